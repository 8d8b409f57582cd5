/*
 * Checks RecyclerViewGroupAdapter, which lays out groups of items keyed by int id in ascending id
 * order. Each change returns {adapter start, count} for the rows it touched, or null when nothing
 * changed. The group id doubles as the item view type. Binding passes the holder the item and its
 * adapter position. The groups are stored in the SparseArrayCompat handed to the constructor, so
 * that array reflects the adapter's contents.
 */
package com.ixtenor.acommon.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecyclerViewGroupAdapterTest {

    @Test
    public void groupsFollowAscendingIdsAndChangesReportTheirAdapterRange() {
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView recyclerView = new RecyclerView(app);
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        SparseArrayCompat cache = new SparseArrayCompat();
        // An empty anonymous subclass, so the adapter can be built without any subclass behaviour.
        RecyclerViewGroupAdapter adapter = new RecyclerViewGroupAdapter(cache, recyclerView) {
        };

        adapter.setGroupItems(900, Arrays.asList("more"));
        // Group 550 sorts before 900, so its rows start at 0, giving d1 d2 more.
        assertArrayEquals(new int[]{0, 2}, adapter.appendGroupItems(550, Arrays.asList("d1", "d2")));
        // Group 450 sorts first and goes in at 0, giving h d1 d2 more.
        assertArrayEquals(new int[]{0, 1}, adapter.appendGroupItems(450, Arrays.asList("h")));
        // d3 follows h, d1 and d2, so it lands at adapter position 3.
        assertArrayEquals(new int[]{3, 1}, adapter.appendGroupItems(550, Arrays.asList("d3")));
        // Inserting at index 0 of group 550 puts d0 at that group's start, adapter position 1.
        assertArrayEquals(new int[]{1, 1}, adapter.insertGroupItems(550, 0, Arrays.asList("d0")));
        assertNull(adapter.appendGroupItems(10, Collections.emptyList()));
        // h d0 d1 d2 d3 more
        assertEquals(6, adapter.getItemCount());
        // Position 4 holds d3, which is index 3 within group 550 (d0 d1 d2 d3).
        assertArrayEquals(new int[]{550, 3}, adapter.getGroupAndPosition(4));
        assertArrayEquals(new int[]{900, 0}, adapter.getGroupAndPosition(5));
        // A position past the last row gives null.
        assertNull(adapter.getGroupAndPosition(6));
        assertEquals(1, adapter.getGroupPositionStart(550));
        assertEquals(450, adapter.getItemViewType(0));

        List<String> bound = new ArrayList<>();
        RecyclerViewGroupAdapter.RecyclerViewGroupHolder holder = new RecyclerViewGroupAdapter.RecyclerViewGroupHolder(
                adapter, LayoutInflater.from(app), recyclerView, android.R.layout.simple_list_item_1) {
            @Override
            protected void update(@NonNull Object item, int position) {
                bound.add(item + "@" + position);
            }
        };
        adapter.onBindViewHolder(holder, 3);
        // The holder gets adapter position 3, not d2's index 2 within its group.
        assertEquals(Arrays.asList("d2@3"), bound);

        // Removing position 1 takes out d0, so group 550 starts with d1 again.
        assertArrayEquals(new int[]{1, 1}, adapter.removeItem(1));
        assertEquals("d1", adapter.getGroupItem(550, 0));
        // Clearing reports all three remaining rows of group 550, starting at 1; clearing it again
        // reports nothing.
        assertArrayEquals(new int[]{1, 3}, adapter.clearGroupItems(550));
        assertNull(adapter.clearGroupItems(550));
        assertEquals(2, adapter.getItemCount());
        // the groups live in the array handed in, which the feed keeps as its memory cache
        assertEquals(Arrays.asList("more"), cache.get(900));
    }

}
