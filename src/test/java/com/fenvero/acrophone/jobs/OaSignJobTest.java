/*
 * Robolectric tests for the quality sign-in screen and the per-person, per-day sign statistics,
 * run against fresh stub servers for each test. System properties give the app's location a fixed
 * point at 26.57, 106.71 in 贵阳市 云岩区; tearDown clears all four keys. Signs by another user on today
 * and yesterday are seeded before login, so the statistics have known counts to check after the
 * test user signs in.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.sign.ChooseDateActivity;
import com.fenvero.acrophone.ui.sign.SignInfoActivity;
import com.fenvero.acrophone.ui.sign.SignListActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubserver.StubServers;

/** The quality sign-in and the sign statistics (on a phone-sized screen: the sign-in screen stacks many views). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class OaSignJobTest {

    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private StubServers servers;
    /**
     * The XMPP stub's domain, used to build user ids such as "kim@" + domain.
     */
    private String domain;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        domain = servers.xmpp.getDomain();
        // The sign screen later shows city plus district, "贵阳市云岩区", taken from these values.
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

    /**
     * Formats as yyyy-MM-dd in the default time zone; the result prefixes the "HH:mm:ss" times of
     * the seeded signs and is what the statistics screen shows as its date.
     */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    @Test
    public void signInThenCountsPerPersonAndDay() {
        String today = day(System.currentTimeMillis());
        String yesterday = day(System.currentTimeMillis() - DAY);
        // Kim signs once today and twice yesterday, so today has two people (Kim and Sam after
        // signing) and yesterday one person with a count of 2.
        servers.http.field().addSign("kim@" + domain, "Kim", today + " 08:01:00", "贵阳市南明区", "上班签到");
        servers.http.field().addSign("kim@" + domain, "Kim", yesterday + " 08:05:00", "贵阳市南明区", "上班签到");
        servers.http.field().addSign("kim@" + domain, "Kim", yesterday + " 17:30:00", "贵阳市南明区", "下班签退");
        // "engineerSignIn" is the right that puts the sign function on the OA tab.
        servers.addAccount("sam", "pw", "engineerSignIn");
        servers.app.addUnit("10", "0", "质监站");
        servers.app.addMember("m-sam", "10", "Sam Wu", "sam@" + domain);
        MainTab main = AppDriver.login(servers, "sam", "pw");

        Activity sign = OaTab.open(main, R.string.oa_func_sign);
        RecyclerView mine = (RecyclerView) sign.findViewById(R.id.rlv);
        // With no signs of its own yet, the list shows this placeholder row.
        OaTab.waitForRow(mine, "美好的一天从签到开始吧");
        // The location helper reports a fix every ten seconds.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        CityTabs.waitForText(sign.findViewById(R.id.tv_location), "贵阳市云岩区");
        sign.findViewById(R.id.ll_type).performClick();
        // Picks the sign type from the chooser opened by ll_type before signing.
        ContactScreens.chooseItem("上班签到");
        sign.findViewById(R.id.rv_sign).performClick();
        OaTab.waitForRow(mine, "贵阳市云岩区");
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Index 3, because the three seeded signs take indexes 0 to 2.
        JsonObject sent = servers.http.field().getSigns().get(3);
        assertEquals("sam@" + domain, sent.get("userId").getAsString());
        assertEquals("上班签到", sent.get("state").getAsString());

        SignListActivity counts = (SignListActivity) CityTabs.tap(sign, sign.findViewById(R.id.select_all));
        RecyclerView people = (RecyclerView) counts.findViewById(R.id.rlv);
        OaTab.waitForRow(people, "Kim");
        // Two rows for today, Kim and Sam.
        assertEquals(2, people.getAdapter().getItemCount());
        // The statistics screen opens on today's date.
        assertEquals(today, ((TextView) counts.findViewById(R.id.tv_time)).getText().toString());

        // The date picker answers the chosen day.
        counts.findViewById(R.id.iv_date).performClick();
        Intent pick = shadowOf(counts).getNextStartedActivityForResult().intent;
        assertEquals(ChooseDateActivity.class.getName(), pick.getComponent().getClassName());
        // The date picker's answer is faked with yesterday under "date".
        shadowOf(counts).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("date", yesterday));
        // The row text is screens_sign_count formatted with "2", Kim's two signs yesterday.
        OaTab.waitForRow(people, counts.getString(R.string.screens_sign_count, "2"));
        assertEquals(1, people.getAdapter().getItemCount());

        SignInfoActivity records = (SignInfoActivity) CityTabs.tap(counts, CityTabs.row(people, 0));
        assertEquals("Kim", ((TextView) records.findViewById(R.id.tv_name)).getText().toString());
        RecyclerView rows = (RecyclerView) records.findViewById(R.id.rlv);
        OaTab.waitForRow(rows, "下班签退");
        // Both of Kim's signs from yesterday are listed.
        assertEquals(2, rows.getAdapter().getItemCount());
    }
}
