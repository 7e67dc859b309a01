package com.bw.acrophone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): creates the application IMSDroid as the manifest declares it, launches
 * the launcher activity under Robolectric and prints the screen it reached. Not one of the tests: run
 * it with {@code mvn -q test -Dtest=AppStart -Dsurefire.redirect=false}.
 */
public class AppStart {

    @Test
    public void start() {
        try {
            Class.forName("com.bw.acrophone.IMSDroid");
            Class.forName("com.bw.acrophone.MainActivity");
        } catch (ClassNotFoundException e) {
            System.out.println("START: " + e.getMessage() + " is not in the build yet");
            return;
        }
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("START failed: " + failure.getTrace());
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {
        @Test
        public void launch() throws Exception {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName("com.bw.acrophone.MainActivity");
            Activity activity = Robolectric.buildActivity(launcher).setup().get();
            System.out.println("START: reached " + activity.getClass().getName());
        }
    }
}
