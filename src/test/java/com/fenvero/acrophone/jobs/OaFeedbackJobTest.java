/*
 * Tests the feedback form reached from the More tab through the About screen, the list of sent
 * feedback, and a feedback's detail. openFeedback registers the user as an account and unit
 * member, so the sent feedback carries the member's name. The stub news server records each
 * feedback and can attach a reply, which the list and detail screens must then show.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.OnLineFeedbackActivity;
import com.fenvero.acrophone.ui.defence.OnLineFeedbackDetailActivity;
import com.fenvero.acrophone.ui.defence.OnLineFeedbackListActivity;
import com.fenvero.acrophone.ui.setting.SettingAboutActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Online feedback: adding one, the list, a feedback's detail with the reply. */
@RunWith(RobolectricTestRunner.class)
public class OaFeedbackJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Logs in and opens the feedback form: More tab, About, Feedback. */
    private OnLineFeedbackActivity openFeedback(String user) {
        servers.addAccount(user, "pw");
        servers.app.addUnit("10", "0", "人防办");
        servers.app.addMember("m-" + user, "10", "User " + user, user + "@" + servers.xmpp.getDomain());
        MainTab main = AppDriver.login(servers, user, "pw");
        // The path runs from the More tab's fragment view to its about entry, then to
        // about_feed_back on SettingAboutActivity, and each step waits for the next activity.
        CityTabs.open(main, main.getString(R.string.more)).getView().findViewById(R.id.more_fragment_about).performClick();
        SettingAboutActivity about = AppDriver.waitForActivity(main, SettingAboutActivity.class);
        about.findViewById(R.id.about_feed_back).performClick();
        return AppDriver.waitForActivity(about, OnLineFeedbackActivity.class);
    }

    @Test
    public void feedbackIsSentListedAndShowsItsReply() {
        final OnLineFeedbackActivity form = openFeedback("fay");
        ((EditText) form.findViewById(R.id.et_content)).setText("通知公告页面加载太慢，希望改进");
        ((EditText) form.findViewById(R.id.et_phone)).setText(" 13300000005 ");
        form.findViewById(R.id.btn_commit).performClick();
        AppDriver.waitUntil("the feedback", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        });
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        JsonObject sent = servers.http.news().getFeedbacks().get(0);
        assertEquals("通知公告页面加载太慢，希望改进", sent.get("title").getAsString());
        // The phone was typed with a space on each side and is sent trimmed.
        assertEquals("13300000005", sent.get("phone").getAsString());
        assertEquals("User fay", sent.get("uname").getAsString());
        // The reply is added on the stub only after submission, so the list and detail below must
        // load fresh data to show it.
        servers.http.news().replyFeedback(sent.get("id").getAsInt(), "客服", "4000000000", "已优化，请更新");

        // The select_all view on the form opens the list of sent feedback. That row shows the
        // replied label, and the detail shows the reply text and status.
        OnLineFeedbackListActivity list = (OnLineFeedbackListActivity) CityTabs.tap(form, form.findViewById(R.id.select_all));
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.rv);
        OaTab.waitForRow(rows, "通知公告页面加载太慢，希望改进");
        assertTrue(CityTabs.rowTexts(rows).contains(list.getString(R.string.screens_feedback_replied)));

        OnLineFeedbackDetailActivity detail = (OnLineFeedbackDetailActivity) CityTabs.tap(list, CityTabs.row(rows, 0));
        CityTabs.waitForText(detail.findViewById(R.id.tv_reply), "已优化，请更新");
        assertEquals("已回复", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
    }

    /**
     * Whitespace-only content counts as empty and gets the first toast. The three-character text
     * gets the ten-character toast, while the fifteen-character text in the first test passes.
     * Neither attempt sends anything or closes the form.
     */
    @Test
    public void feedbackNeedsTenCharacters() {
        OnLineFeedbackActivity form = openFeedback("gil");
        ((EditText) form.findViewById(R.id.et_content)).setText("   ");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请输入遇到的问题或建议", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_content)).setText("太慢了");
        form.findViewById(R.id.btn_commit).performClick();
        assertEquals("请至少输入10个字", ShadowToast.getTextOfLatestToast());
        // A fixed pause comes before checking that nothing reached the server, since an absent
        // request cannot be waited for.
        AppDriver.settle(300);
        assertTrue(servers.http.news().getFeedbacks().isEmpty());
        assertFalse(form.isFinishing());
    }
}
