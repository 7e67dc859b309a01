/*
 * Drives the logged-in app with pushed alert messages against stub servers started fresh for each
 * test, then checks what the app does with them. The phone's location is pinned through system
 * properties in setUp and cleared in tearDown, so every distance check is measured from one fixed
 * point. An accident pushed near that point must raise the alarm dialog, be stored by its eid, be
 * reported read to the HTTP stub and open the map, while one far away must leave no trace. An
 * air-raid push must pick the nearest shelter the HTTP stub serves, store it in preferences and
 * lead to the route map.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.PushService;
import com.fenvero.acrophone.ui.defence.AlarmDialogActivity;
import com.fenvero.acrophone.ui.defence.LinzhanMapActivity;
import com.fenvero.acrophone.ui.defence.MapActivity;
import com.fenvero.acrophone.util.PreferenceUtils;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Accident and air-raid alerts pushed to the app. */
@RunWith(RobolectricTestRunner.class)
public class PushAlertTest {

    /**
     * Started anew before each test and stopped after it, so accounts, shelters and recorded read
     * notices never carry over between tests.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Fixes the phone at latitude 26.6470, longitude 106.6302; the accident and shelter
        // coordinates in the tests are placed relative to this point.
        System.setProperty("baidu.location.lat", "26.6470");
        System.setProperty("baidu.location.lng", "106.6302");
        System.setProperty("baidu.location.city", "贵阳市");
        System.setProperty("baidu.location.addr", "贵州省贵阳市观山湖区长岭北路");
    }

    @After
    public void tearDown() {
        // Clears the same four keys setUp sets, so later tests do not inherit the pinned location.
        for (String key : new String[]{"lat", "lng", "city", "addr"}) {
            System.clearProperty("baidu.location." + key);
        }
        servers.stop();
    }

    /**
     * Builds the extras of an accident push: type 4 marks an accident, and affect is its radius in
     * metres, which the alarm text shows in kilometres ("1000" gives 1公里); position and date stay
     * fixed because no test checks them.
     */
    private static Map<String, String> accident(String eid, double lat, double lng, String affect) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("type", "4");
        extras.put("eid", eid);
        extras.put("position", "长岭北路口");
        extras.put("affect", affect);
        extras.put("latitude", String.valueOf(lat));
        extras.put("longitude", String.valueOf(lng));
        extras.put("date", "2018-05-02 10:00:00");
        return extras;
    }

    @Test
    public void accidentInRangeRaisesTheAlarmAndShowsItOnTheMap() {
        servers.addAccount("alert1", "pw");
        MainTab main = AppDriver.login(servers, "alert1", "pw");

        // The accident lies 0.002 degrees of latitude north of the phone, about 222 m, well inside
        // the 1000 m radius, so the alarm must be raised.
        PushService.xiaomi("化工厂火灾", "", accident("e1", 26.6490, 106.6302, "1000"));
        AlarmDialogActivity alarm = AppDriver.waitForActivity(main, AlarmDialogActivity.class);
        String content = ((TextView) alarm.findViewById(R.id.tv_content)).getText().toString();
        // The content is passed as the failure message so a failure shows the whole text; only the
        // prefix and the radius suffix are checked, because the distance printed between them
        // depends on the distance formula.
        assertTrue(content, content.contains("距离您") && content.endsWith("事故影响范围1公里"));
        assertEquals("e1", XmppEngine.getInstance().getContactManager().getAccidentByEid("e1").getEid());
        // The read notice reaches the HTTP stub some time after the alarm shows, so it is polled
        // for rather than asserted at once.
        AppDriver.waitUntil("the alert marked read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !servers.http.field().getNoticeReads().isEmpty();
            }
        });
        JsonObject read = servers.http.field().getNoticeReads().get(0);
        assertEquals("e1", read.get("eid").getAsString());
        assertEquals("106.6302", read.get("lng").getAsString());

        // Confirming the alarm opens the map for this accident, whose title is the push's title.
        alarm.findViewById(R.id.tv_ok).performClick();
        MapActivity map = (MapActivity) AppDriver.next(alarm);
        assertEquals("化工厂火灾", ((TextView) map.findViewById(R.id.tv_accident_title)).getText().toString());
    }

    @Test
    public void accidentOutOfRangeIsIgnored() {
        servers.addAccount("alert2", "pw");
        AppDriver.login(servers, "alert2", "pw");
        // This accident lies 0.1 degrees of latitude north, about 11 km away, far outside its 1000
        // m radius.
        PushService.xiaomi("远处事故", "", accident("e2", 26.7470, 106.6302, "1000"));
        // An ignored push gives nothing to wait for, so the app is given three seconds before the
        // test checks that no accident was stored and no read notice was sent.
        AppDriver.settle(3000);
        assertNull(XmppEngine.getInstance().getContactManager().getAccidentByEid("e2"));
        assertTrue(servers.http.field().getNoticeReads().isEmpty());
    }

    @Test
    public void airRaidAlertInTheCityLeadsToTheNearestShelter() {
        // The first shelter is about 340 m from the pinned position and the second about 27 km
        // south, so the first must be chosen as nearest.
        servers.http.field().addShelter("观山湖人防工程", "长岭北路地下", 26.6500, 106.6310, "王工", "0851-1234567", 500);
        servers.http.field().addShelter("花溪人防工程", "花溪大道地下", 26.4100, 106.6700, "李工", "0851-7654321", 300);
        servers.addAccount("alert3", "pw");
        MainTab main = AppDriver.login(servers, "alert3", "pw");

        Map<String, String> extras = new HashMap<String, String>();
        // Type 11 is the air-raid alert, and its position names the city the pinned location lies
        // in.
        extras.put("type", "11");
        extras.put("position", "贵阳");
        PushService.xiaomi("空袭警报", "", extras);
        AlarmDialogActivity alarm = AppDriver.waitForActivity(main, AlarmDialogActivity.class);
        assertEquals("发生空袭，请快速疏散到附近的人防工程避险！", ((TextView) alarm.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("观山湖人防工程", PreferenceUtils.getStringValue("point_name", ""));
        // The nearest shelter's coordinates are stored as doubles joined by a comma, so 26.6500
        // and 106.6310 appear as 26.65 and 106.631.
        assertEquals("26.65,106.631", PreferenceUtils.getStringValue("endAddr", ""));

        alarm.findViewById(R.id.tv_ok).performClick();
        // Here the next screen is read from the shadow's record of started intents rather than
        // created, so only its class is checked.
        Intent next = shadowOf(alarm).getNextStartedActivity();
        assertEquals(LinzhanMapActivity.class.getName(), next.getComponent().getClassName());
    }
}
