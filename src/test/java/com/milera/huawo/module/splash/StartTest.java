/*
 * Tests the app start. The launcher must resolve to the splash screen, and resource ids and colour
 * constants must match the resources. The splash must lead to the sign chooser without a session
 * or to the main screen with one, and the guide's "new" flag must stay cleared once it has been
 * shown.
 */
package com.milera.huawo.module.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.com.milera.huawo.R;

import com.milera.huawo.Accounts;
import com.milera.huawo.Screens;
import com.milera.huawo.data.SessionManager;
import com.milera.huawo.data.SplashManager;
import com.milera.huawo.module.main.MainActivity;
import com.milera.huawo.module.sign.SignActivity;
import com.milera.huawo.util.LocalColorResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;

/** The start: the launcher, the resources with fixed ids, and splash to sign chooser or main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * This is the intent the launcher would fire, resolved from the manifest. The tests check its
     * target and also follow it.
     */
    private Intent launcher() {
        return mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
    }

    @Test
    public void launcherIsSplashAndFixedIdsResolve() {
        assertEquals(SplashActivity.class.getName(), launcher().getComponent().getClassName());
        assertEquals(0x7f060095, com.tencent.bugly.nativecrashreport.R.string.app_name);
        assertEquals("画我", mApp.getString(R.string.app_name));
        // LocalColorResources.COLOR_PRIMARY is a constant in code, so it must equal the colour the
        // resources give colorPrimary.
        assertEquals(mApp.getResources().getColor(R.color.colorPrimary), LocalColorResources.COLOR_PRIMARY);
    }

    @Test
    public void startWithoutSessionOpensSignChooser() {
        // Signing out first means no session is present, whatever ran before.
        SessionManager.getInstance().signOut();
        Screens.follow(launcher());
        assertEquals(SignActivity.class.getName(), Screens.nextStarted("the splash to move on").getComponent().getClassName());
    }

    /** On a fresh install the guide is new; once shown, it is not new again. */
    @Test
    public void theGuideIsNewOnlyUntilShown() throws Exception {
        // The no-argument constructor is called by reflection so that each instance is built anew.
        // A second new instance then shows whether setNavShown was stored rather than only held in
        // memory.
        Constructor<SplashManager> fresh = SplashManager.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        SplashManager manager = fresh.newInstance();
        assertTrue(manager.hasAnyNewNav());
        manager.setNavShown();
        // The check is repeated until it holds, so a write that lands a little later still passes.
        Screens.waitUntil("the shown guide kept", () -> !fresh.newInstance().hasAnyNewNav());
    }

    @Test
    public void startWithSessionOpensMain() {
        Accounts.signInNew();
        Screens.follow(launcher());
        Intent next = Screens.nextStarted("the splash to move on");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = (MainActivity) Screens.follow(next);
        // The home tab is polled because it appears after the activity starts. The next check
        // shows that main did not close itself.
        Screens.waitUntil("the home tab", main::isHomeShown);
        assertFalse(main.isFinishing());
    }
}
