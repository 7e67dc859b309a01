/*
 * Robolectric tests that drive the logged-in app through pass-through pushes and OA screens, then
 * check both the screens that open and what the stub servers recorded. Each test starts its own
 * StubServers and MapPlaces location, and tearDown undoes both. The push helper builds a
 * MiPushMessage from key/value pairs, broadcasts it to the app's own package and advances the main
 * looper. AppDriver.waitUntil then polls the servers for the requests the app should send. The
 * last test relies on a card it saved to preferences and a file earlier in the same run.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.MapPlaces;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.AlarmDialogActivity;
import com.fenvero.acrophone.ui.defence.AuthAlarmActivity;
import com.fenvero.acrophone.ui.defence.LinzhanMapActivity;
import com.fenvero.acrophone.ui.defence.MapActivity;
import com.fenvero.acrophone.ui.defence.RfEleCardResultActivity;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;
import stubserver.http.Request;

/**
 * Alarms pushed to the device (the alarm dialog, the map it leads to, the route to a shelter),
 * the server-pushed SMS authorisation and the electronic evacuation card.
 */
@RunWith(RobolectricTestRunner.class)
public class OaAlarmJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        // A fresh set per test matters because later assertions read getNoticeReads and
        // getRequests by index 0 and expect them to start empty.
        servers = StubServers.start();
        MapPlaces.locateInTheField();
    }

    @After
    public void tearDown() {
        // @After also runs after a failed test, so neither the servers nor the location carry into
        // the next one.
        servers.stop();
        MapPlaces.clearLocation();
    }

    /** Delivers a pass-through push to the app as the push service does, and lets a location fix arrive. */
    private static void push(Activity from, String title, String... keysAndValues) {
        // keysAndValues is read as key, value, key, value. An odd count throws
        // ArrayIndexOutOfBoundsException at i + 1, and a repeated key keeps its last value. For
        // example, ("type", "11", "position", "贵阳") gives a map of two entries.
        Map<String, String> extra = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extra.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        MiPushMessage message = new MiPushMessage();
        message.setTitle(title);
        message.setPassThrough(1);
        message.setExtra(extra);
        // setPackage limits the broadcast to receivers in the app's own package, and the message
        // travels as the mipush_message extra.
        from.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(from.getPackageName())
                .putExtra("mipush_message", message));
        // Runs everything posted to the main looper and moves its clock ten seconds ahead, so
        // delayed work has run before the caller asserts.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    /**
     * An accident push of type 6 with an eid, an affect value and coordinates opens the alarm
     * dialog. It is reported once to the field server with its eid, and the dialog's OK button
     * opens the map for that accident.
     */
    @Test
    public void accidentAlarmLeadsToTheAccidentOnTheMap() {
        servers.addAccount("ann", "pw");
        MainTab main = AppDriver.login(servers, "ann", "pw");
        push(main, "加油站爆炸", "type", "6", "eid", "e77", "position", "云岩区加油站", "affect", "3000",
                "latitude", "26.59", "longitude", "106.72", "date", "2024-05-02 08:00:00");

        AlarmDialogActivity alarm = AppDriver.waitForActivity(main, AlarmDialogActivity.class);
        assertEquals("警报", ((TextView) alarm.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) alarm.findViewById(R.id.tv_content)).getText().toString().startsWith("发生"));
        // The receipt is sent asynchronously, so the test polls until exactly one notice read
        // exists before reading entry 0.
        AppDriver.waitUntil("the alarm receipt", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.http.field().getNoticeReads().size() == 1;
            }
        });
        assertEquals("e77", servers.http.field().getNoticeReads().get(0).get("eid").getAsString());

        // CityTabs.tap returns the activity the click started. The dialog must be finishing
        // afterwards, and the map shows the push title as the accident title.
        MapActivity map = (MapActivity) CityTabs.tap(alarm, alarm.findViewById(R.id.tv_ok));
        assertTrue(alarm.isFinishing());
        assertEquals("加油站爆炸", ((TextView) map.findViewById(R.id.tv_accident_title)).getText().toString());
    }

    /**
     * This is the same kind of push as the first test, but at 27.70, 106.93 with affect 1000
     * instead of 26.59, 106.72 with 3000. Here the app must neither start an activity nor send a
     * receipt.
     */
    @Test
    public void noAlarmOutsideTheAffectRange() {
        servers.addAccount("ben", "pw");
        MainTab main = AppDriver.login(servers, "ben", "pw");
        push(main, "遵义山火", "type", "3", "eid", "e78", "position", "遵义", "affect", "1000",
                "latitude", "27.70", "longitude", "106.93");
        // An absent result cannot be polled for, so the test settles for a fixed 500 to give a
        // wrongly started screen or receipt time to appear.
        AppDriver.settle(500);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
        assertTrue(servers.http.field().getNoticeReads().isEmpty());
    }

    /**
     * An air-raid push of type 11 carries no coordinates or eid. The dialog text is fixed, and OK
     * opens the route screen for the one shelter registered on the field server.
     */
    @Test
    public void airRaidAlarmRoutesToTheNearestShelter() {
        servers.http.field().addShelter("中华路人防工程", "中华北路地下", 26.585, 106.715, "王工", "13600000003", 800);
        servers.addAccount("cal", "pw");
        MainTab main = AppDriver.login(servers, "cal", "pw");
        push(main, "空袭警报", "type", "11", "position", "贵阳");

        AlarmDialogActivity alarm = AppDriver.waitForActivity(main, AlarmDialogActivity.class);
        assertEquals("发生空袭，请快速疏散到附近的人防工程避险！", ((TextView) alarm.findViewById(R.id.tv_content)).getText().toString());
        LinzhanMapActivity route = (LinzhanMapActivity) CityTabs.tap(alarm, alarm.findViewById(R.id.tv_ok));
        assertEquals("中华路人防工程", ((TextView) route.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("中华北路地下", ((TextView) route.findViewById(R.id.tv_address)).getText().toString());
        assertEquals("负责人：王工  13600000003", ((TextView) route.findViewById(R.id.tv_contact)).getText().toString());
        // The current count is 1 here, whereas the card test expects 3 after registering a
        // household of three.
        assertEquals("当前疏散人数：1", ((TextView) route.findViewById(R.id.tv_current_num)).getText().toString());
    }

    /**
     * The two authorisation tasks pushed through the app server differ only in id and phone
     * number. The seven-digit 1381234 ends in the sms_code_fail toast with the screen left open.
     * The eleven-digit 13812345678 finishes the screen with the success toast.
     */
    @Test
    public void pushedAuthorisationSendsTheSmsCode() {
        servers.addAccount("dan", "pw");
        MainTab main = AppDriver.login(servers, "dan", "pw");
        final String msgId = servers.app.pushTask("dan", "12", "通话授权", "{\"id\":\"a1\",\"phoneNumber\":\"1381234\"}");
        final AuthAlarmActivity bad = AppDriver.waitForActivity(main, AuthAlarmActivity.class);
        // the app sends its acknowledgement (a message, no answer) before it opens the screen
        AppDriver.waitUntil("the push acknowledged", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.app.isPushAcknowledged(msgId);
            }
        });
        bad.findViewById(R.id.btn_sure).performClick();
        AppDriver.waitUntil("the refusal", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bad.getString(R.string.sms_code_fail).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(bad.isFinishing());

        servers.app.pushTask("dan", "12", "通话授权", "{\"id\":\"a2\",\"phoneNumber\":\"13812345678\"}");
        final AuthAlarmActivity good = AppDriver.waitForActivity(main, AuthAlarmActivity.class);
        good.findViewById(R.id.btn_sure).performClick();
        AppDriver.waitUntil("the code sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return good.isFinishing();
            }
        });
        assertEquals("授权成功，请到后台输入手机获取的验证码继续操作。", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The card form sends the household to the field server, which counts it at the shelter.
     * Saving the card stores a file path in preferences, and a later air-raid push uses that card
     * with no second path query.
     */
    @Test
    public void evacuationCardRegistersTheHouseholdAtTheNearestShelter() {
        servers.http.field().addShelter("中华路人防工程", "中华北路地下", 26.585, 106.715, "王工", "13600000003", 800);
        servers.addAccount("eve", "pw");
        MainTab main = AppDriver.login(servers, "eve", "pw");
        Activity form = OaTab.open(main, R.string.oa_func_collection);
        // Advances the looper ten seconds so a location fix arrives and the form can fill in its
        // address.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        CityTabs.waitForText(form.findViewById(R.id.tv_card_address), "贵州省贵阳市云岩区中华北路1号");
        form.findViewById(R.id.btn_card_commit).performClick();
        // Submitting with name and phone empty is rejected at once with a toast and sends nothing,
        // so no wait is needed.
        assertEquals(form.getString(R.string.screens_card_name_phone_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_card_name)).setText("Eve Zhang");
        ((EditText) form.findViewById(R.id.et_card_phone)).setText("13500000004");
        ((EditText) form.findViewById(R.id.et_card_num)).setText("3");
        form.findViewById(R.id.btn_card_commit).performClick();

        // The valid submit opens the result screen. The count for shelter 1 reaching 3 shows that
        // the size typed into et_card_num was registered.
        final RfEleCardResultActivity card = AppDriver.waitForActivity(form, RfEleCardResultActivity.class);
        AppDriver.waitUntil("the shelter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.http.field().getShelterCount(1) == 3;
            }
        });
        // The only path query carries the typed name and phone, the address the form filled in,
        // and a longitude of 106.72.
        Request sent = servers.http.getRequests("queryEmeEvacuatePathByPoint").get(0);
        assertEquals("Eve Zhang", sent.get("name"));
        assertEquals("13500000004", sent.get("tel"));
        assertEquals("贵州省贵阳市云岩区中华北路1号", sent.get("addr"));
        assertEquals("106.72", sent.get("lng"));

        // The header button is enabled only once the route is drawn, so the test polls its state
        // before clicking.
        final View save = card.findViewById(R.id.btn_header_send);
        AppDriver.waitUntil("the route drawn", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return save.isEnabled();
            }
        });
        save.performClick();
        AppDriver.waitUntil("the card saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.isFinishing();
            }
        });
        // electronicCard holds the path of the saved card, which both the toast text and the
        // non-empty file check use.
        String saved = PreferenceUtils.getStringValue("electronicCard", "");
        assertEquals("已保存到" + saved, ShadowToast.getTextOfLatestToast());
        assertTrue(new File(saved).length() > 0);

        // With the card saved, an air raid leads to its shelter without asking the server again.
        push(main, "空袭警报", "type", "11", "position", "贵阳");
        // The route shows the shelter and the count 3 from the saved card, while the path query
        // count stays at 1.
        AlarmDialogActivity alarm = AppDriver.waitForActivity(main, AlarmDialogActivity.class);
        LinzhanMapActivity route = (LinzhanMapActivity) CityTabs.tap(alarm, alarm.findViewById(R.id.tv_ok));
        assertEquals("中华路人防工程", ((TextView) route.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("当前疏散人数：3", ((TextView) route.findViewById(R.id.tv_current_num)).getText().toString());
        assertEquals(1, servers.http.getRequests("queryEmeEvacuatePathByPoint").size());
    }
}
