/*
 * Checks where the launcher goes on start. With no service registered in the activity manager, it
 * lands on the login form with its user id field and login button showing. With XmppService listed
 * as running, it starts MainTab instead. A language index stored in the settings sets the locale
 * of the screen it reaches. Two tests go through AppStart.launch, while the MainTab test builds
 * MainActivity directly so it can read the next started intent from its shadow.
 */
package com.bw.acrophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bw.acrophone.Utils.XMPPConfiguration;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.ui.LoginActivity;
import com.fenvero.acrophone.xmpp.XmppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** The launcher routes to the login form, or to MainTab while XmppService runs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginForm() {
        Activity reached = AppStart.launch();
        assertTrue(reached instanceof LoginActivity);
        assertTrue(reached.findViewById(R.id.et_userid).isShown());
        assertTrue(reached.findViewById(R.id.btn_login).isShown());
    }

    @Test
    public void launcherOpensMainTabWhileTheXmppServiceRuns() {
        Context context = RuntimeEnvironment.getApplication();
        // Lists XmppService as a running service in the shadow ActivityManager, so the launcher's
        // check of running services finds it and the MainTab path is taken.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, XmppService.class);
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper clock by 600 ms, so work the launcher posted with a delay up to
        // that long has run before the started intent is read.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainTab.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void launcherTakesTheLanguageFromSettings() {
        // Stores index 3 with the flag true before launch, so the launcher can read it on start;
        // the assertion expects index 3 to give English.
        new XMPPConfiguration(RuntimeEnvironment.getApplication()).putInt("app_language_index", 3, true);
        Activity reached = AppStart.launch();
        assertEquals("en", reached.getResources().getConfiguration().locale.getLanguage());
    }
}
