/*
 * Tests the duty log form and the duty sign-in screen, each run by a user whom login registers as
 * an account and as a member of one unit. setUp fixes the reported location through
 * baidu.location.* system properties, and tearDown clears them. pickTime drives the form's
 * time-picker dialog by walking its view tree. The tests check validation toasts shown at once on
 * submit, the JSON the field server receives, and that a failed request leaves the form open.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.view.time.LoopView;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;
import stubserver.http.HttpStubServer;

/** The duty log and the duty sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OaDutyJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // System properties are JVM-wide, so these four are cleared after every test. The sign-in
        // test expects the city and district joined as its location text.
        System.setProperty("baidu.location.lat", "26.57");
        System.setProperty("baidu.location.lng", "106.71");
        System.setProperty("baidu.location.city", "贵阳市");
        System.setProperty("baidu.location.district", "云岩区");
    }

    @After
    public void tearDown() {
        servers.stop();
        for (String key : new String[]{"lat", "lng", "city", "district"}) {
            System.clearProperty("baidu.location." + key);
        }
    }

    /** Logs in as a member of the enterprise tree. */
    private MainTab login(String user) {
        servers.addAccount(user, "pw");
        // Creates unit "10" under parent "0" and attaches the member to it. The member's name
        // "Duty " + user becomes dutyName in a sent log, and its user@domain address becomes
        // userId in a sign-in.
        servers.app.addUnit("10", "0", "人防办");
        servers.app.addMember("m-" + user, "10", "Duty " + user, user + "@" + servers.xmpp.getDomain());
        return AppDriver.login(servers, user, "pw");
    }

    /** Opens the time picker of the field and confirms the given time today. */
    private static void pickTime(Activity screen, int fieldId, int hour) {
        // This assumes the click shows a dialog with at least five LoopView wheels and a button
        // whose text equals the platform OK string. Otherwise wheels.get or ok.performClick
        // throws.
        screen.findViewById(fieldId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<View>();
        collect(picker.getWindow().getDecorView(), views);
        List<LoopView> wheels = new ArrayList<LoopView>();
        Button ok = null;
        for (View v : views) {
            if (v instanceof LoopView) {
                wheels.add((LoopView) v);
            } else if (v instanceof Button && screen.getString(android.R.string.ok).contentEquals(((Button) v).getText())) {
                ok = (Button) v;
            }
        }
        // Wheels are counted in tree order, with index 3 setting the hour and index 4 the minute.
        // Picking 8 therefore yields a sent time ending in " 08:00:00".
        wheels.get(3).setPosition(hour);
        wheels.get(4).setPosition(0);
        ok.performClick();
    }

    /**
     * A pre-order walk adds each view before its children, so the wheels come out in layout order.
     */
    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void dutyLogIsSentWithItsPicture() throws Exception {
        MainTab main = login("dora");
        final Activity log = OaTab.open(main, R.string.oa_func_duty_log);
        ((EditText) log.findViewById(R.id.et_finish)).setText("巡查三处工程");
        ((EditText) log.findViewById(R.id.et_unfinish)).setText("复查二号口部");
        ((EditText) log.findViewById(R.id.et_problem)).setText("无");
        ((EditText) log.findViewById(R.id.et_do)).setText("已上报");
        ((EditText) log.findViewById(R.id.et_remark)).setText("夜班");
        pickTime(log, R.id.tv_choose_start, 8);
        pickTime(log, R.id.tv_choose_end, 17);

        // The picture is written from the stub's image bytes into the app's external files dir, so
        // the path handed back to the form names a real file.
        File picture = new File(log.getExternalFilesDir(null), "gate.png");
        Files.write(picture.toPath(), servers.http.getFile(HttpStubServer.WINE_IMAGE));
        GridView pictures = (GridView) log.findViewById(R.id.gv_pic);
        // Clicking the first grid cell starts an activity for result. The test answers that
        // request itself with RESULT_OK and the file path in select_result.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent chooser = shadowOf(log).getNextStartedActivityForResult().intent;
        shadowOf(log).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));
        AppDriver.settle(100);
        // With one picture chosen the adapter reports two items, yet the sent log below holds one
        // attachment.
        assertEquals(2, pictures.getAdapter().getCount());

        log.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil("the duty log", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return log.isFinishing();
            }
        });
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.http.field().getDutyLogs().get(0);
        assertEquals("巡查三处工程", sent.get("done").getAsString());
        assertEquals("复查二号口部", sent.get("toDo").getAsString());
        assertEquals("Duty dora", sent.get("dutyName").getAsString());
        assertTrue(sent.get("dutyStartDate").getAsString().endsWith(" 08:00:00"));
        assertTrue(sent.get("dutyEndDate").getAsString().endsWith(" 17:00:00"));
        assertEquals(1, sent.getAsJsonArray("attachments").size());
    }

    /**
     * Submit checks run in order: a start time, then an end time, then an end later than the
     * start. Picking 17 and then 8 reaches the third check. Each toast is read without waiting.
     * After a pause, no log has been sent and the form is still open.
     */
    @Test
    public void dutyLogNeedsAStartBeforeItsEnd() {
        MainTab main = login("eli");
        Activity log = OaTab.open(main, R.string.oa_func_duty_log);
        log.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择值班开始时间", ShadowToast.getTextOfLatestToast());
        pickTime(log, R.id.tv_choose_start, 17);
        log.findViewById(R.id.btn_commit).performClick();
        assertEquals("请选择值班结束时间", ShadowToast.getTextOfLatestToast());
        pickTime(log, R.id.tv_choose_end, 8);
        log.findViewById(R.id.btn_commit).performClick();
        assertEquals("值班结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(300);
        assertTrue(servers.http.field().getDutyLogs().isEmpty());
        assertFalse(log.isFinishing());
    }

    @Test
    public void dutyLogAnsweredWithAnErrorLeavesTheScreenOpen() {
        MainTab main = login("gus");
        final Activity log = OaTab.open(main, R.string.oa_func_duty_log);
        ((EditText) log.findViewById(R.id.et_finish)).setText("巡查一处工程");
        pickTime(log, R.id.tv_choose_start, 8);
        pickTime(log, R.id.tv_choose_end, 17);
        // the web backend has moved: its old address answers 404
        OaTab.loseWebBackend(servers);

        log.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil("the failure", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "操作失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure the latest dialog shown is no longer showing, and the form stays open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(log.isFinishing());
    }

    @Test
    public void dutySignInSendsPlaceAndType() {
        MainTab main = login("finn");
        final Activity sign = OaTab.open(main, R.string.oa_func_duty_sign);
        // The location helper reports a fix every ten seconds.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The text is the city and district from setUp joined: 贵阳市 + 云岩区 gives 贵阳市云岩区.
        CityTabs.waitForText(sign.findViewById(R.id.tv_location), "贵阳市云岩区");
        // Before a type is chosen, tapping sign only shows a toast and sends nothing.
        sign.findViewById(R.id.rv_sign).performClick();
        assertEquals("请选择签到类型", ShadowToast.getTextOfLatestToast());

        sign.findViewById(R.id.ll_type).performClick();
        // The first sign_type entry is picked through the list dialog and must come back as state
        // in the sent JSON.
        String type = sign.getResources().getStringArray(R.array.sign_type)[0];
        ContactScreens.chooseItem(type);
        ((EditText) sign.findViewById(R.id.et_remark)).setText("  早班  ");
        sign.findViewById(R.id.rv_sign).performClick();
        AppDriver.waitUntil("the duty sign-in", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sign.isFinishing();
            }
        });
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.http.field().getDutySigns().get(0);
        assertEquals("贵阳市云岩区", sent.get("location").getAsString());
        assertEquals(type, sent.get("state").getAsString());
        // The remark was typed with spaces around it and is sent trimmed.
        assertEquals("早班", sent.get("remark").getAsString());
        assertEquals("finn@" + servers.xmpp.getDomain(), sent.get("userId").getAsString());
    }
}
