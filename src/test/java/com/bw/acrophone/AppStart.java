package com.bw.acrophone;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

/**
 * The start command (README): starts the server stand-ins on 127.0.0.1 and points the app's settings
 * at them, creates the application IMSDroid as the manifest declares it, launches
 * the launcher activity under Robolectric, follows it to the screen it opens and prints that screen.
 * Not one of the tests: run it with {@code mvn -q test -Dtest=AppStart -Dsurefire.redirect=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches MainActivity and returns the activity it routes to, created and resumed. */
    public static Activity launch() {
        AppDriver.awaitEarlierConnectionsClosed();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent next = Shadows.shadowOf(launcher).getNextStartedActivity();
        if (next == null) {
            return launcher;
        }
        return Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void start() throws Exception {
        StubServers servers = StubServers.start();
        try {
            servers.addAccount("demo", "demo123");
            servers.pointApp(RuntimeEnvironment.getApplication());
            System.out.println("START: server stand-ins on 127.0.0.1: XMPP " + servers.xmpp.getPort()
                    + ", UUM/SOAP " + servers.soap.getPort() + ", web " + servers.http.getPort()
                    + ", FTP " + servers.ftp.getPort() + " (account demo / demo123)");
            Activity reached = launch();
            View form = reached.findViewById(R.id.et_userid);
            System.out.println("START: reached " + reached.getClass().getName()
                    + (form != null && form.isShown() ? ", showing the login form" : ""));
        } finally {
            servers.stop();
        }
    }
}
