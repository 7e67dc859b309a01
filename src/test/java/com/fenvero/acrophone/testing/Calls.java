package com.fenvero.acrophone.testing;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;

import com.bw.acrophone.Engine;
import com.bw.acrophone.MainTab;
import com.bw.acrophone.Screens.ScreenAV;
import com.fenvero.acrophone.R;

import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.impl.NgnSipService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Calls as a user makes them: a login whose account has a SIP number, and the dial tab's pad. */
public final class Calls {

    private static final int[] KEYS = {R.id.rl_dailpad_0, R.id.rl_dailpad_1, R.id.rl_dailpad_2, R.id.rl_dailpad_3,
            R.id.rl_dailpad_4, R.id.rl_dailpad_5, R.id.rl_dailpad_6, R.id.rl_dailpad_7, R.id.rl_dailpad_8,
            R.id.rl_dailpad_9};

    private Calls() {
    }

    /**
     * Makes an account with the rights and the SIP number (e.g. "5002", on acro.local), logs in
     * and waits until the app has registered the number with the SIP engine.
     */
    public static MainTab loginWithSip(StubServers servers, String user, String number, String... rights) {
        servers.addAccount(user, "secret", rights).setSipAccount(number + "@acro.local", number, "sippw", "1");
        MainTab main = AppDriver.login(servers, user, "secret");
        AppDriver.waitUntil("SIP registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Engine.getInstance().getSipService().isRegistered();
            }
        });
        return main;
    }

    /** The dial tab's view. */
    public static View dialTab(MainTab main) {
        return CityTabs.open(main, main.getString(R.string.dial)).getView();
    }

    /** Types the number on the dial tab's pad. */
    public static void type(View dialTab, String number) {
        for (char digit : number.toCharArray()) {
            dialTab.findViewById(KEYS[digit - '0']).performClick();
        }
    }

    /** Types the number on the dial tab's pad and presses call; returns the call screen. */
    public static Activity dial(MainTab main, String number) {
        View tab = dialTab(main);
        type(tab, number);
        tab.findViewById(R.id.iv_call_history_call).performClick();
        return AppDriver.waitForActivity(main, ScreenAV.class);
    }

    /**
     * The number calls the logged-in user (the SIP network hands the call to the engine);
     * returns the call screen the app opens for it.
     */
    public static Activity ring(MainTab main, String number) {
        ((NgnSipService) Engine.getInstance().getSipService()).takeIncomingCall(
                "sip:" + number + "@acro.local", NgnMediaType.Audio);
        return AppDriver.waitForActivity(main, ScreenAV.class);
    }

    /** Waits until the far end has answered and the call screen shows the call. */
    public static void waitAnswered(final Activity call) {
        AppDriver.waitUntil("call answered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.findViewById(R.id.rl_incall_hang_up) != null;
            }
        });
    }

    /** Waits until the call screen closes. */
    public static void waitClosed(final Activity call) {
        AppDriver.waitUntil("call screen closed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return call.isFinishing();
            }
        });
    }

    /** The players the app creates from now on, in order (a ring tone is one). */
    public static List<ShadowMediaPlayer> players() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                players.add(shadow);
            }
        });
        return players;
    }

    /** The data source of a player that plays the app's asset of that name (e.g. a ring). */
    public static DataSource asset(String name) throws IOException {
        DataSource.setFileDescriptorTransform(new DataSource.FileDescriptorTransform() {
            @Override
            public String toString(FileDescriptor fd, long offset) {
                return "asset at " + offset;
            }
        });
        AssetFileDescriptor asset = AppDriver.app().getAssets().openFd(name);
        asset.close();
        return DataSource.toDataSource("asset at " + asset.getStartOffset());
    }
}
