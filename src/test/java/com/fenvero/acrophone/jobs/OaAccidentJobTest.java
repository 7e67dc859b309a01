/*
 * Exercises the OA tab's accident screens against stub HTTP and chat servers. The tests cover
 * reporting an accident, reporting on-site handling with a picture, and viewing an accident
 * alerted by push on the map together with its handling progress. A last test opens an accident
 * from a new intent to the running main screen. The screens start pickers for a result (map,
 * accident list, gallery), and their results are fed back by hand through the activity shadow.
 * setUp fixes the device location through MapPlaces, and each test reads what the screens
 * submitted back from the stub HTTP field service.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.MapPlaces;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.AccidentDisposeActivity;
import com.fenvero.acrophone.ui.defence.AccidentListActivity;
import com.fenvero.acrophone.ui.defence.AccidentUploadActivity;
import com.fenvero.acrophone.ui.defence.AllAccidentListActivity;
import com.fenvero.acrophone.ui.defence.MapActivity;
import com.fenvero.acrophone.ui.defence.ProgressActivity;
import com.fenvero.acrophone.xmpp.XmppEngine;
import com.google.gson.JsonObject;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;
import stubserver.http.HttpStubServer;

/** Accidents: the report, on-site handling, the handling progress and the alerted accidents on the map. */
@RunWith(RobolectricTestRunner.class)
public class OaAccidentJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // The device location is fixed before each test; it is cleared in tearDown, after the
        // servers stop, so later tests do not inherit it.
        MapPlaces.locateInTheField();
    }

    @After
    public void tearDown() {
        servers.stop();
        MapPlaces.clearLocation();
    }

    /** Logs in and opens the accident page of the OA tab. */
    private Activity accidentPage(String user) {
        servers.addAccount(user, "pw");
        // The unit and the member record give the user a phone number, mobile1, which the on-site
        // handling record later carries as its telephone.
        servers.app.addUnit("10", "0", "应急办");
        servers.app.addMember("m-" + user, "10", "Officer " + user, user + "@" + servers.xmpp.getDomain())
                .set("mobile1", "13700000001");
        MainTab main = AppDriver.login(servers, user, "pw");
        return OaTab.open(main, R.string.oa_func_accident);
    }

    /** Answers the map chooser the screen opened, as the chooser returns the picked place. */
    private static void answerMap(Activity screen, String place) {
        // Takes the intent the screen just started for a result; the call must come right after
        // the tap that opened the map picker.
        Intent map = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Passes back the extras the screens read for a picked place. Latitude and longitude go as
        // strings, and the report test later expects "26.59" in the submitted event.
        shadowOf(screen).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("location_place", place)
                .putExtra("latitude", "26.59").putExtra("longitude", "106.73")
                .putExtra("city", "贵阳市").putExtra("district", "云岩区"));
    }

    @Test
    public void reportAnAccident() {
        Activity page = accidentPage("ada");
        // CityTabs.tap taps the view and returns the activity the tap started.
        final AccidentUploadActivity upload = (AccidentUploadActivity) CityTabs.tap(page, page.findViewById(R.id.tv_report_upload));
        ((EditText) upload.findViewById(R.id.et_accident_name)).setText("云岩区地震");
        upload.findViewById(R.id.tv_accident_type).performClick();
        ContactScreens.chooseItem("地震类");
        // Lets the chooser's pick reach the form before committing; each failed commit shows the
        // next missing field as a toast.
        AppDriver.settle(100);
        upload.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择事故发生地址", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.tv_addr).performClick();
        answerMap(upload, "云岩区中华北路");
        AppDriver.settle(100);
        upload.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择影响范围", ShadowToast.getTextOfLatestToast());

        upload.findViewById(R.id.tv_affect).performClick();
        ContactScreens.chooseItem("3000米");
        AppDriver.settle(100);
        // The name, category, address and range are all set now, so the commit goes through and
        // the screen closes once the upload succeeds.
        upload.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil("the report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return upload.isFinishing();
            }
        });
        assertEquals("上报成功", ShadowToast.getTextOfLatestToast());
        // The first event the stub HTTP field service received; the category picked earlier
        // arrives as the numeric eventsType the next assertions expect.
        JsonObject event = servers.http.field().getEvents().get(0);
        assertEquals("云岩区地震", event.get("eventsName").getAsString());
        assertEquals(2, event.get("eventsType").getAsInt());
        // The range picked as "3000米" is sent as the bare number "3000".
        assertEquals("3000", event.get("eventsAffect").getAsString());
        assertEquals("云岩区中华北路", event.get("eventsPos").getAsString());
        assertEquals("26.59", event.get("eventsLatitude").getAsString());
    }

    @Test
    public void aTntWithDecimalsAsksForAValidNumber() {
        Activity page = accidentPage("eve");
        AccidentUploadActivity upload = (AccidentUploadActivity) CityTabs.tap(page, page.findViewById(R.id.tv_report_upload));
        ((EditText) upload.findViewById(R.id.et_accident_name)).setText("空袭演练");
        upload.findViewById(R.id.tv_addr).performClick();
        answerMap(upload, "云岩区中华北路");
        ((EditText) upload.findViewById(R.id.et_tnt)).setText("1.5");
        AppDriver.settle(100);
        upload.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        // After a 300 ms settle, the stub still holds no events, so the rejected form sent no
        // request.
        AppDriver.settle(300);
        assertTrue(servers.http.field().getEvents().isEmpty());
    }

    @Test
    public void onSiteHandlingOfAReportedAccident() throws Exception {
        // The stub returns the stored event as JSON; its eventsId is used later to read back the
        // records of that event.
        String eid = servers.http.field().addEvent("化工厂泄漏", 6, "白云区厂区", "26.60", "106.70", "泄漏").get("eventsId").getAsString();
        Activity page = accidentPage("bo");
        final AccidentDisposeActivity dispose = (AccidentDisposeActivity) CityTabs.tap(page, page.findViewById(R.id.tv_report_dispose));
        // Committing with no accident chosen only shows a toast.
        dispose.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择事故", ShadowToast.getTextOfLatestToast());

        dispose.findViewById(R.id.ll_accident).performClick();
        Intent choose = shadowOf(dispose).getNextStartedActivityForResult().intent;
        // The accident list is run as a real activity from the intent the handling screen started;
        // tapping a row sets its result, which is then handed back to the handling screen by hand.
        AllAccidentListActivity events = (AllAccidentListActivity) AppDriver.open(choose);
        ListView rows = (ListView) events.findViewById(R.id.lv_listview);
        ContactScreens.tap(rows, ContactScreens.awaitRow(rows, "化工厂泄漏"));
        shadowOf(dispose).receiveResult(choose, shadowOf(events).getResultCode(), shadowOf(events).getResultIntent());
        assertEquals("化工厂泄漏", ((TextView) dispose.findViewById(R.id.tv_accident)).getText().toString());

        dispose.findViewById(R.id.rl_choose_addr).performClick();
        answerMap(dispose, "白云区厂区东门");
        ((EditText) dispose.findViewById(R.id.et_content)).setText("已疏散周边群众");
        // The picture must exist on disk, because the gallery result below only passes its path.
        File picture = new File(dispose.getExternalFilesDir(null), "scene.png");
        Files.write(picture.toPath(), servers.http.getFile(HttpStubServer.WINE_IMAGE));
        GridView pictures = (GridView) dispose.findViewById(R.id.gv_pic);
        // Tapping the first cell of the picture grid opens the gallery for a result, which returns
        // the paths in a string list under select_result.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent gallery = shadowOf(dispose).getNextStartedActivityForResult().intent;
        shadowOf(dispose).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));

        dispose.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil("the feedback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dispose.isFinishing();
            }
        });
        assertEquals("事故处置上报成功", ShadowToast.getTextOfLatestToast());
        List<JsonObject> records = servers.http.field().getEventRecords(eid);
        // The event has two records after the feedback: index 1 is the one just sent, index 0 was
        // there before.
        assertEquals(2, records.size());
        // The handling text is sent with a fixed prefix in front of what was typed.
        assertEquals("手机现场反馈：已疏散周边群众", records.get(1).get("recordDetail").getAsString());
        assertEquals("白云区厂区东门", records.get(1).get("place").getAsString());
        // The telephone is the mobile1 number from the member record made in accidentPage, not
        // anything typed on the screen.
        assertEquals("13700000001", records.get(1).get("telephone").getAsString());
        assertEquals(1, records.get(1).getAsJsonArray("files").size());
    }

    @Test
    public void alertedAccidentsOnTheMapWithTheirProgress() {
        String eid = servers.http.field().addEvent("仓库爆炸", 6, "南明区仓库", "26.57", "106.71", "爆炸").get("eventsId").getAsString();
        // A progress record the progress screen is later expected to list first.
        servers.http.field().addEventRecord(eid, "2024-05-01 10:00:00", "消防到场");
        Activity page = accidentPage("cy");

        // The accident alert arrives by push; the device is inside its affect range.
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("type", "6");
        extra.put("eid", eid);
        extra.put("position", "南明区仓库");
        extra.put("affect", "5000");
        extra.put("latitude", "26.57");
        extra.put("longitude", "106.71");
        extra.put("date", "2024-05-01 09:30:00");
        MiPushMessage push = new MiPushMessage();
        push.setTitle("仓库爆炸");
        push.setPassThrough(1);
        push.setExtra(extra);
        // The broadcast is limited to the app's package and carries the push message under
        // mipush_message.
        page.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(page.getPackageName())
                .putExtra("mipush_message", push));
        // Idles the main looper for 10 seconds of shadow time so the receiver and anything it
        // posts run before the wait below.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AppDriver.waitUntil("the alerted accident", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The alert counts as handled once the contact manager can find the accident by
                // its id.
                return XmppEngine.getInstance().getContactManager().getAccidentByEid(eid) != null;
            }
        });

        MapActivity map = (MapActivity) CityTabs.tap(page, page.findViewById(R.id.tv_report_map));
        // The select-all control opens the list of alerted accidents, where the pushed one must
        // appear.
        AccidentListActivity list = (AccidentListActivity) CityTabs.tap(map, map.findViewById(R.id.select_all));
        ListView rows = (ListView) list.findViewById(R.id.lv_listview);
        ContactScreens.tap(rows, ContactScreens.awaitRow(rows, "仓库爆炸"));
        // Picking a row finishes the list, and the map then shows that accident's title and
        // position.
        assertTrue(list.isFinishing());
        assertEquals("仓库爆炸", ((TextView) map.findViewById(R.id.tv_accident_title)).getText().toString());
        assertEquals("南明区仓库", ((TextView) map.findViewById(R.id.tv_accident_position)).getText().toString());

        final ProgressActivity progress = (ProgressActivity) CityTabs.tap(map, map.findViewById(R.id.tv_accident_progress));
        AppDriver.waitUntil("the progress", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The step view's texts are read by reflection from its mTexts field; the wait
                // ends once the progress has been loaded into it.
                return !ReflectionHelpers.<List<String>>getField(progress.findViewById(R.id.vertical_stepview), "mTexts").isEmpty();
            }
        });
        List<String> steps = ReflectionHelpers.getField(progress.findViewById(R.id.vertical_stepview), "mTexts");
        // Each step joins its text and time with a newline. The record added in the test comes
        // first, then the report step with the accident's name.
        assertEquals("消防到场\n2024-05-01 10:00:00", steps.get(0));
        assertTrue(steps.get(1).startsWith("事故上报：仓库爆炸"));
    }

    @Test
    public void anAccidentOpenedOnTheRunningMainScreenShowsThatAccident() {
        servers.addAccount("dan", "pw");
        MainTab main = AppDriver.login(servers, "dan", "pw");
        // A new intent to the running main screen carries the show-accident action and an event
        // id, and the main screen must answer by starting the map screen with that same id.
        AppDriver.controller(main).newIntent(new Intent(main, MainTab.class)
                .putExtra("action", MainTab.ACTION_SHOW_ACCIDENT).putExtra("eid", "e-7"));
        Intent map = shadowOf(main).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("e-7", map.getStringExtra("eid"));
    }
}
