package com.fenvero.acrophone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.AppStart;
import com.bw.asmack.im.comm.ConnectionUtils;
import com.fenvero.acrophone.R;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

/**
 * Drives the app under Robolectric the way the system and a user do: runs the main looper while
 * the app's background work talks to the server stand-ins, starts the services the app asks for,
 * and logs in through the login form.
 */
public final class AppDriver {

    public static final long TIMEOUT_MS = 60000;

    private static final List<Service> sServices = new ArrayList<Service>();

    private static final Map<Activity, ActivityController<? extends Activity>> sControllers =
            new HashMap<Activity, ActivityController<? extends Activity>>();

    /**
     * The app's XMPP connections seen open, each with the application it belongs to. When a test
     * stops its servers, Smack tells the app that its connection closed on the connection's reader
     * thread, after a 150 ms pause, and the app (StatusManager) then resets ConnectionUtils'
     * connection: by then that can be the connection the next test is logging in with.
     */
    private static final Map<XMPPConnection, Closing> sConnections = new HashMap<XMPPConnection, Closing>();

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (and starts requested services) until the condition holds. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            Throwable last;
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                last = null;
            } catch (Throwable e) {
                last = e; // a screen still on its way: ask again until the time is up
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what, last);
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            runStartedServices();
            watchConnection();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Idles the main looper for a while, so posted and delayed work runs. */
    public static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            runStartedServices();
            watchConnection();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits until the app of an earlier test is told of the closing of its connections and done with
     * it, as if its process had ended: called before the app starts, so that nothing of the earlier
     * app closes a connection of this one.
     */
    public static void awaitEarlierConnectionsClosed() {
        List<Closing> earlier = new ArrayList<Closing>();
        synchronized (sConnections) {
            for (java.util.Iterator<Closing> it = sConnections.values().iterator(); it.hasNext(); ) {
                Closing closing = it.next();
                if (closing.app != app()) {
                    earlier.add(closing);
                    it.remove();
                }
            }
        }
        try {
            for (Closing closing : earlier) {
                if (!closing.told.await(TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    throw new AssertionError("timed out waiting for the connection of an earlier test to close");
                }
                if (closing.teller != null) {
                    closing.teller.join(TIMEOUT_MS); // the reader ends once every listener has run
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Notes the app's connection while it is open, to learn when and on which thread it is told of its closing. */
    private static void watchConnection() {
        if (!ConnectionUtils.isConnect()) {
            return;
        }
        XMPPConnection connection = ConnectionUtils.getConnection();
        final Closing closing = new Closing(app());
        synchronized (sConnections) {
            if (sConnections.containsKey(connection)) {
                return;
            }
            sConnections.put(connection, closing);
        }
        try {
            connection.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connectionClosed() {
                    closing.told.countDown(); // closed by the app itself, on its own thread
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    closing.teller = Thread.currentThread();
                    closing.told.countDown();
                }
            });
        } catch (IllegalStateException e) {
            closing.told.countDown(); // closed in the meantime: Smack takes no listener any more
        }
    }

    private static final class Closing {
        final Application app;
        final CountDownLatch told = new CountDownLatch(1);
        volatile Thread teller;

        Closing(Application app) {
            this.app = app;
        }
    }

    /** Creates and starts each service the app asked for, as the system would, and lists it as running. */
    public static void runStartedServices() {
        for (java.util.Iterator<Service> it = sServices.iterator(); it.hasNext(); ) {
            if (it.next().getApplication() != app()) {
                it.remove(); // created in an earlier test, whose application is gone
            }
        }
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                // an implicit intent (action and package): the service of the manifest that takes it
                android.content.pm.ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
                if (info == null) {
                    continue;
                }
                intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            Class<? extends Service> type = classOf(intent.getComponent().getClassName(), Service.class);
            Service running = find(type);
            if (running == null) {
                running = Robolectric.buildService(type, intent).create().get();
                sServices.add(running);
                listRunning();
            }
            running.onStartCommand(intent, 0, sServices.size());
        }
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            Service running = intent.getComponent() == null ? null
                    : find(classOf(intent.getComponent().getClassName(), Service.class));
            if (running != null) {
                sServices.remove(running);
                listRunning();
                running.onDestroy();
            }
        }
    }

    /** A service the driver runs, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T find(Class<T> type) {
        for (Service service : sServices) {
            if (type.isInstance(service)) {
                return (T) service;
            }
        }
        return null;
    }

    private static void listRunning() {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
        for (Service service : sServices) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), service.getClass());
            list.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** The activity an activity started last (created and resumed), or null. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent == null ? null : open(intent);
    }

    /** Creates and resumes the activity an intent names. */
    public static Activity open(Intent intent) {
        Class<? extends Activity> type = classOf(intent.getComponent().getClassName(), Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        sControllers.put(controller.get(), controller);
        return controller.get();
    }

    /** The controller of an activity the driver opened (to pause, resume or close it as the system does). */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        return (ActivityController<T>) sControllers.get(activity);
    }

    /** Waits until an activity starts another of the given class, and opens it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T waitForActivity(final Activity from, final Class<T> type) {
        final Intent[] found = new Intent[1];
        waitUntil(type.getSimpleName() + " to start", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent = shadowOf(from).getNextStartedActivity();
                if (intent == null) {
                    intent = shadowOf(app()).getNextStartedActivity();
                }
                if (intent != null && intent.getComponent() != null
                        && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
                return found[0] != null;
            }
        });
        return (T) open(found[0]);
    }

    /** Starts the app from its launcher, fills in the login form and waits for the main screen. */
    public static com.bw.acrophone.MainTab login(StubServers servers, String user, String password) {
        servers.pointApp(app());
        playsSounds();
        return login(AppStart.launch(), user, password);
    }

    /** Fills in the login form of the login screen and waits for the main screen. */
    public static com.bw.acrophone.MainTab login(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.et_userid)).setText(user);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return waitForActivity(login, com.bw.acrophone.MainTab.class);
    }

    /**
     * Lets the device play any sound for a second (the app plays its alert sound, a raw resource,
     * on each new message; Robolectric's player knows no sound by itself).
     */
    public static void playsSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }

    /** The texts of the TextViews (buttons included) under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(texts(group.getChildAt(i)));
            }
        }
        return texts;
    }

    private static <T> Class<? extends T> classOf(String name, Class<T> base) {
        try {
            return Class.forName(name).asSubclass(base);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
