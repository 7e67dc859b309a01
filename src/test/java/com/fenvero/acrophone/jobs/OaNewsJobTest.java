/*
 * Exercises the notice and news screens through the app UI against stub servers. The areas covered
 * are the notice list, an article's comment count, posting a comment, copying a share link, a
 * next-page load racing a pull-to-refresh, the three news tabs, and keyword search. Data is seeded
 * through servers.http.news() before login, so the first fetch already sees it. Assertions then
 * read back from the same stub, such as stored comments and logged requests. findGrid walks the
 * share dialog's view tree to reach the grid of share targets.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.SingleFragmentActivity;
import com.fenvero.acrophone.ui.defence.NewsActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Notices and news: the lists, an article with its comments and sharing, the news tabs, search. */
@RunWith(RobolectricTestRunner.class)
public class OaNewsJobTest {

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void noticeArticleTakesCommentsAndShares() {
        // addNotice returns the stored record, and its generated id is needed to build the article
        // URL and to read the comments back.
        JsonObject notice = servers.http.news().addNotice(0, "防空演练通知", "人防办", "<p>周五演练</p>");
        final int id = notice.get("id").getAsInt();
        // One seeded comment makes the article open with a count of 1, so the test can watch it
        // become 2.
        servers.http.news().addComment(id, "101", "Lee", null, "收到");
        servers.addAccount("nora", "pw");
        MainTab main = AppDriver.login(servers, "nora", "pw");

        Activity notices = OaTab.open(main, R.string.oa_func_notice);
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.rv_fragment_change);
        OaTab.waitForRow(list, "防空演练通知");
        final Activity article = CityTabs.tap(notices, CityTabs.row(list, 0));
        assertTrue(article instanceof NewsActivity);
        // The article URL is the Retrofit base URL plus "api/news/", the id and "?type=11".
        assertEquals(RetrofitBuild.BASE_URL + "api/news/" + id + "?type=11", article.getIntent().getStringExtra("url"));
        RecyclerView rows = (RecyclerView) article.findViewById(R.id.news_content_rv);
        OaTab.waitForRow(rows, "收到");
        final TextView count = (TextView) article.findViewById(R.id.comment);
        assertEquals("1评论", count.getText().toString());

        ((EditText) article.findViewById(R.id.editText)).setText("明白");
        article.findViewById(R.id.send_btn).performClick();
        // Posting is asynchronous, so the test polls the count label instead of asserting right
        // after the click.
        AppDriver.waitUntil("the comment", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2评论".contentEquals(count.getText());
            }
        });
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // The seeded comment stays at index 0, so the new one is read at index 1.
        assertEquals("明白", servers.http.news().getComments(id).get(1).get("comment").getAsString());
        OaTab.waitForRow(rows, "明白");

        article.findViewById(R.id.btn_share).performClick();
        // Gives the share dialog time to show before its decor view is searched.
        AppDriver.settle(100);
        GridView targets = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Every share target is a map whose ItemText is compared; only the copy-link target is
        // clicked, and if none matches nothing is clicked and the clipboard check below fails.
        for (int i = 0; i < targets.getCount(); i++) {
            if ("复制链接".equals(((Map<?, ?>) targets.getItemAtPosition(i)).get("ItemText"))) {
                targets.performItemClick(targets.getChildAt(i), i, i);
            }
        }
        ClipboardManager clip = (ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the prefix is checked, because the uuid value appended to the article URL is not
        // fixed.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString()
                .startsWith(RetrofitBuild.BASE_URL + "api/news/" + id + "?type=11&uuid="));
    }

    @Test
    public void aPullToRefreshWhileTheNextPageIsOnItsWayListsTheFirstPageOnce() {
        // Twelve notices against a first page of 10 leave 2 for page 2, so reaching the list's end
        // has a next page to ask for.
        for (int i = 1; i <= 12; i++) {
            servers.http.news().addNotice(0, "通知" + i, "人防办", "<p>" + i + "</p>");
        }
        servers.addAccount("nell", "pw");
        MainTab main = AppDriver.login(servers, "nell", "pw");
        Activity notices = OaTab.open(main, R.string.oa_func_notice);
        RecyclerView list = (RecyclerView) notices.findViewById(R.id.rv_fragment_change);
        OaTab.waitForRow(list, "人防办");
        // Only the first page is listed: 10 of the 12 notices.
        assertEquals(10, list.getAdapter().getItemCount());

        // drag to the end of the list, which asks for page 2, and pull to refresh before it is back
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // A press at the bottom edge and a move to y=-10000 drag the list to its end in one
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, list.getHeight() - 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, -10000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, -10000, 0));
        // no fling left running: one that ends after the refresh's reply would rightly ask for page 2 again
        list.stopScroll();
        SwipeRefreshLayout pull = (SwipeRefreshLayout) notices.findViewById(R.id.srl_fragment_change);
        // Shows the spinner and calls the fragment's onRefresh directly, as a real pull would.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ((SingleFragmentActivity) notices).getSupportFragmentManager()
                .getFragments().get(0)).onRefresh();
        // Three requests are expected: the first page, page 2 from the drag, and page 1 again from
        // the refresh.
        AppDriver.waitUntil("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.http.getRequests("getNoticeData").size() == 3;
            }
        });
        // Lets any reply that arrives late land before the list is checked.
        AppDriver.settle(300);
        // Request index 1 must be the page-2 load, which proves the drag really asked for the next
        // page.
        assertEquals(2, servers.http.getRequests("getNoticeData").get(1).getInt("page", 0));
        // After the refresh the list holds one first page, 10 rows; a late page-2 reply being
        // appended would make it 12.
        assertEquals(10, list.getAdapter().getItemCount());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void newsTabsAndSearch() {
        // The first argument selects the category; the loop below expects category n's item on tab
        // n-1.
        servers.http.news().addNews(1, 0, "要闻：新规发布", "人防办", "<p>a</p>");
        servers.http.news().addNews(2, 0, "动态：演练结束", "人防办", "<p>b</p>");
        servers.http.news().addNews(3, 0, "公告：设施检查", "人防办", "<p>c</p>");
        servers.addAccount("ned", "pw");
        MainTab main = AppDriver.login(servers, "ned", "pw");

        Activity news = OaTab.open(main, R.string.oa_func_news);
        ViewPager pager = (ViewPager) news.findViewById(R.id.vp_body);
        String[] expected = {"要闻：新规发布", "动态：演练结束", "公告：设施检查"};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            AppDriver.settle(100);
            // instantiateItem returns the fragment the adapter holds for that position, which
            // gives access to its list.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv_fragment_change);
            OaTab.waitForRow(list, expected[tab]);
            assertEquals(news.getResources().getStringArray(R.array.news_tab)[tab], pager.getAdapter().getPageTitle(tab));
        }

        Activity search = CityTabs.tap(news, news.findViewById(R.id.ibtn_search));
        search.findViewById(R.id.tv_search).performClick();
        // Searching with an empty field only shows this prompt.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        ((EditText) search.findViewById(R.id.et_search_content)).setText("演练");
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.rcv_search_result);
        OaTab.waitForRow(results, "动态：演练结束");
        // Of the three seeded items only one contains the keyword, so exactly one result row is
        // expected.
        assertEquals(1, results.getAdapter().getItemCount());
    }

    /**
     * Depth-first search in child order; returns the first GridView found, or null if the tree has
     * none.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
