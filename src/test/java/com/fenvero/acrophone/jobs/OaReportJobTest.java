/*
 * Robolectric tests for the OA tab's illegal-event report function, run against a fresh set of
 * stub servers per test; each test logs in a seeded member and checks what reached the HTTP stub's
 * news service. Robolectric does not run the screens the app starts, so the tests take each intent
 * started for result and either open it as a real activity or build its answer, then hand the
 * answer back with receiveResult. Submissions finish in the background, so each test polls with
 * AppDriver.waitUntil until the screen is finishing before it checks the server.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.MapPlaces;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.JBInfoActivity;
import com.fenvero.acrophone.ui.defence.JBListActivity;
import com.fenvero.acrophone.ui.defence.MapChooseActivity;
import com.fenvero.acrophone.ui.defence.ReportReplyActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;
import stubserver.http.HttpStubServer;
import stubserver.http.Request;

/** Illegal-event reports: a report with pictures, video and map point; the list; a report's detail; replies. */
@RunWith(RobolectricTestRunner.class)
public class OaReportJobTest {

    /**
     * Started in setUp and stopped in tearDown, so no account, report or upload carries over from
     * one test to the next.
     */
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        // Gives the map screens a location fix; tearDown clears it so later tests start without
        // one.
        MapPlaces.locateInTheField();
    }

    @After
    public void tearDown() {
        servers.stop();
        MapPlaces.clearLocation();
    }

    /**
     * Registers the account with password "pw", a unit "10" under parent "0", and a member
     * "m-"+user of that unit whose XMPP address is user@domain, then logs in; the report test
     * expects "Citizen rex" and "13900000001" from this member.
     */
    private MainTab login(String user) {
        servers.addAccount(user, "pw");
        servers.app.addUnit("10", "0", "街道办");
        servers.app.addMember("m-" + user, "10", "Citizen " + user, user + "@" + servers.xmpp.getDomain())
                .set("mobile1", "13900000001");
        return AppDriver.login(servers, user, "pw");
    }

    @Test
    public void reportWithPicturesVideoAndMapPoint() throws Exception {
        MainTab main = login("rex");
        final Activity report = OaTab.open(main, R.string.oa_func_report);
        report.findViewById(R.id.rlv_shangbao_wgzd).performClick();
        ((EditText) report.findViewById(R.id.et_shangbao)).setText("路口被违章建筑占用");

        // Picking the address starts the map chooser for result; the test opens that intent for
        // real so the chooser's own lookup fills in the address.
        report.findViewById(R.id.rl_choose_addr).performClick();
        Intent map = shadowOf(report).getNextStartedActivityForResult().intent;
        MapChooseActivity chooser = (MapChooseActivity) AppDriver.open(map);
        // Runs ten seconds of posted and delayed main-looper work so the chooser can receive its
        // location before the text is awaited.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        CityTabs.waitForText(chooser.findViewById(R.id.et_location_place), "贵州省贵阳市云岩区中华北路1号");
        // The chooser's select_all confirms the place; its result code and intent are then passed
        // back to the report screen as the chooser set them.
        chooser.findViewById(R.id.select_all).performClick();
        shadowOf(report).receiveResult(map, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("贵州省贵阳市云岩区中华北路1号", ((TextView) report.findViewById(R.id.tv_location)).getText().toString());

        // The picture is written from the stub's image bytes into the app's external files dir;
        // the gallery never opens, and its answer is faked with the path under "select_result".
        File picture = new File(report.getExternalFilesDir(null), "site.png");
        Files.write(picture.toPath(), servers.http.getFile(HttpStubServer.WINE_IMAGE));
        GridView pictures = (GridView) report.findViewById(R.id.gv_pic);
        // The grid's first cell starts the picture picker for result.
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        Intent gallery = shadowOf(report).getNextStartedActivityForResult().intent;
        shadowOf(report).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));

        // The recorder needs a camera: its answer is handed back as the recorder gives it.
        report.findViewById(R.id.iv_add_video).performClick();
        Intent recorder = shadowOf(report).getNextStartedActivityForResult().intent;
        // The recorder intent names the output file through "vedio_path" and "vedio_name", so the
        // test writes the video exactly where the app will look for it.
        File video = new File(recorder.getStringExtra("vedio_path"), recorder.getStringExtra("vedio_name"));
        Files.write(video.toPath(), "mp4 data".getBytes("UTF-8"));
        // A real image is also written at the video path plus ".jpeg".
        Files.write(new File(video.getPath() + ".jpeg").toPath(), servers.http.getFile(HttpStubServer.TEA_IMAGE));
        shadowOf(report).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("vedio_path", video.getPath()));

        report.findViewById(R.id.btn_submit).performClick();
        // The report screen finishes once the upload has succeeded, so that is the signal that the
        // report reached the server.
        AppDriver.waitUntil("the report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return report.isFinishing();
            }
        });
        assertEquals("违法事件上传成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.http.news().getReports().get(0);
        assertEquals("路口被违章建筑占用", sent.get("title").getAsString());
        assertEquals(2, sent.get("type").getAsInt());
        assertEquals("贵州省贵阳市云岩区中华北路1号", sent.get("position").getAsString());
        // 26.58 is the latitude of the fix set in setUp; the tolerance of 1e-6 allows for the
        // double conversion.
        assertEquals(26.58, sent.get("latitude").getAsDouble(), 1e-6);
        assertEquals("Citizen rex", sent.get("uname").getAsString());
        assertEquals("13900000001", sent.get("phone").getAsString());
        // Looks through every upload for one whose file name equals the video's; the name alone
        // identifies it.
        boolean videoSent = false;
        for (Request.Upload upload : servers.http.getUploads()) {
            videoSent |= upload.fileName.equals(video.getName());
        }
        assertTrue(videoSent);
        // Exactly two uploads in all, one of which is the video checked above.
        assertEquals(2, servers.http.getUploads().size());
    }

    @Test
    public void reportListDetailAndReply() {
        // The report (kind 3, address, coordinates, reporter and phone) is seeded before login, so
        // the list already has it on its first load.
        servers.http.news().addReport(3, "井盖损坏", "市西路12号", 26.57, 106.71, "Ann", "13800000002");
        MainTab main = login("ray");
        Activity report = OaTab.open(main, R.string.oa_func_report);
        // On the report screen select_all opens the report list; CityTabs.tap returns the activity
        // it started.
        JBListActivity list = (JBListActivity) CityTabs.tap(report, report.findViewById(R.id.select_all));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_jb);
        OaTab.waitForRow(rows, "井盖损坏");

        // Row 0 is the seeded report; its detail shows "未回复" because no reply exists yet.
        JBInfoActivity info = (JBInfoActivity) CityTabs.tap(list, CityTabs.row(rows, 0));
        CityTabs.waitForText(info.findViewById(R.id.tv_status), "未回复");
        assertEquals("市西路12号", ((TextView) info.findViewById(R.id.tv_addr)).getText().toString());

        // The detail's select_all starts the reply screen for result, which the test opens as a
        // real activity.
        info.findViewById(R.id.select_all).performClick();
        Intent answer = shadowOf(info).getNextStartedActivityForResult().intent;
        final ReportReplyActivity reply = (ReportReplyActivity) AppDriver.open(answer);
        // An empty reply is refused with a toast; the screen stays open for the text entered next.
        reply.findViewById(R.id.btn_commit).performClick();
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) reply.findViewById(R.id.et_reply)).setText("已通知维修");
        reply.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil("the reply", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reply.isFinishing();
            }
        });
        // The reply is stored on the news stub under the id the server gave the seeded report.
        assertEquals("已通知维修", servers.http.news().getReportReply(servers.http.news().getReports().get(0).get("id").getAsInt())
                .get("reply").getAsString());
        // Passing the reply screen's result back makes the detail reload, which is how its status
        // turns to "已回复".
        shadowOf(info).receiveResult(answer, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        CityTabs.waitForText(info.findViewById(R.id.tv_status), "已回复");
        CityTabs.waitForText(info.findViewById(R.id.tv_reply), "已通知维修");
    }

    @Test
    public void reportsAnsweredWithAnErrorStatusOfferTheRetryView() {
        servers.http.news().addReport(3, "井盖损坏", "市西路12号", 26.57, 106.71, "Ann", "13800000002");
        MainTab main = login("rob");
        Activity report = OaTab.open(main, R.string.oa_func_report);
        final JBListActivity list = (JBListActivity) CityTabs.tap(report, report.findViewById(R.id.select_all));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv_jb);
        OaTab.waitForRow(rows, "井盖损坏");

        // the web backend answers "not found" to every call
        OaTab.loseWebBackend(servers);
        // Opened after the backend is lost, the detail load fails; the retry view fl_net_off shows
        // and the content view sv is hidden.
        final JBInfoActivity info = (JBInfoActivity) CityTabs.tap(list, CityTabs.row(rows, 0));
        AppDriver.waitUntil("the detail's retry view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return info.findViewById(R.id.fl_net_off).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, info.findViewById(R.id.sv).getVisibility());

        // Pull-to-refresh is simulated by setting the spinner on and calling onRefresh directly;
        // after the failed reload the list must show its retry view and clear the spinner.
        final SwipeRefreshLayout pull = (SwipeRefreshLayout) list.findViewById(R.id.srl);
        pull.setRefreshing(true);
        list.onRefresh();
        AppDriver.waitUntil("the list's retry view", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.fl_net_off).getVisibility() == View.VISIBLE;
            }
        });
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aReportNeedsAPlaceTextAndPicture() {
        MainTab main = login("roy");
        Activity report = OaTab.open(main, R.string.oa_func_report);
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("请先选择位置", ShadowToast.getTextOfLatestToast());
        report.findViewById(R.id.rl_choose_addr).performClick();
        Intent map = shadowOf(report).getNextStartedActivityForResult().intent;
        // The map answer is built by hand: place under "location_place", latitude and longitude as
        // strings.
        shadowOf(report).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("location_place", "中华北路")
                .putExtra("latitude", "26.58").putExtra("longitude", "106.72"));
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("请填写事故内容", ShadowToast.getTextOfLatestToast());
        ((EditText) report.findViewById(R.id.et_shangbao)).setText("占道");
        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("请至少选择一张照片", ShadowToast.getTextOfLatestToast());
        // Gives any stray request 300 ms, then checks that no report was sent.
        AppDriver.settle(300);
        assertTrue(servers.http.news().getReports().isEmpty());
    }
}
