/*
 * Checks that SimpleDB values persist across instances that share a database name, and are kept
 * apart from a database with another name.
 */
package com.ixtenor.acommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ixtenor.acommon.internal.db.SimpleDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleDBTest {

    @Before
    public void setUp() {
        // Runs before each test so that the application context is set before any SimpleDB is
        // built.
        AppContext.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void valuesOutliveTheInstanceThatWroteThemAndStayInTheirOwnDb() {
        SimpleDB writer = new SimpleDB("hw_doodle");
        writer.set("huawo.drafts", "[\"a\"]");
        // A second set on the same key replaces the first value.
        writer.set("huawo.drafts", "[\"a\",\"b\"]");
        writer.set("draft-1", "{}");
        writer.set("draft-2", "{'x':1}");
        writer.remove("draft-1");

        // A separate instance with the same name reads what the writer stored, including the
        // removal of draft-1.
        SimpleDB reader = new SimpleDB("hw_doodle");
        assertEquals("[\"a\",\"b\"]", reader.get("huawo.drafts"));
        assertNull(reader.get("draft-1"));
        assertEquals("{'x':1}", reader.get("draft-2"));
        // The same key under another database name is not found.
        assertNull(new SimpleDB("other").get("huawo.drafts"));
    }

}
