/*
 * Exercises the Bijie city tab end to end under Robolectric. setUp starts stub servers and seeds
 * their city routes with weather, attractions, specialties, a farm, news articles, an exchange
 * project and land records; each test then logs in a new account, picks 毕节 and opens the tab.
 * Tests tap through the tab's grid, header cells and list rows, wait on the text shown, and
 * compare it with the seeded values, with the intents the screens start, or with state the stub
 * server records, such as likes. The private helpers share the steps of finding a grid cell,
 * finding a fragment's list, paging a land list and opening a land row. tearDown stops the
 * servers, so no seeded data outlives a test.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alravik.BJFragment;
import com.alravik.ExchangeCenterActivity;
import com.alravik.ExchangeInfoWebActivity;
import com.alravik.FamousFarmDetailsActivity;
import com.alravik.LandPlanActivity;
import com.alravik.LandResultActivity;
import com.alravik.LandResultInfoActivity;
import com.alravik.LocalAlravikDetailsActivity;
import com.alravik.SJFragment;
import com.alravik.SpecialAlravikFragment;
import com.alravik.SpecialAlravikListActivity;
import com.alravik.TravelAlravikDetailsActivity;
import com.alravik.TravelMapActivity;
import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.ContactScreens;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.util.DefenceUtil;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.http.CityRoutes;

/**
 * The Bijie tab (banners, weather, attractions with list, detail, like and map, specialties,
 * farms, exchange centre, land plans and results) and the Bijie news tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class CityBijieTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test sees only the data seeded for
     * it.
     */
    private StubServers servers;
    /**
     * The city routes of the HTTP stub; tests add records through it and read back likes with
     * isLiked.
     */
    private CityRoutes city;
    /**
     * Kept so the like test can read the attraction id that isLiked is queried with.
     */
    private JsonObject azalea;
    /**
     * The plan and block records are kept for their ids, which the expected web page URLs end
     * with.
     */
    private JsonObject landPlan;
    private JsonObject landBlock;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        city = servers.http.city();
        // Its condition 小雨 is what the home's weather view is awaited to show.
        city.addWeather("毕节", "贵州", "小雨", "16℃", "西风3级");
        azalea = city.addAttraction(2, 2, "百里杜鹃", "黔西县", 27.21, 105.92);
        // The home test waits for records seeded with top set; 威宁荞酥, which lacks it, is asserted
        // absent from the home.
        azalea.addProperty("top", 1);
        azalea.addProperty("introduction", "杜鹃花海");
        azalea.addProperty("price", "130元");
        // 韭菜坪 shares 百里杜鹃's first two numbers and is expected on the 自然风光 list; 织金洞 below differs
        // in the second number and is expected to be absent from that list.
        city.addAttraction(2, 2, "韭菜坪", "赫章县", 27.12, 104.55).addProperty("introduction", "石林");
        city.addAttraction(2, 3, "织金洞", "织金县", 26.66, 105.76).addProperty("top", 1);
        JsonObject tianma = city.addLocalProduct(2, "大方天麻", "大方县", 27.14, 105.61);
        tianma.addProperty("top", 1);
        tianma.addProperty("introduction", "药材");
        // Served by the stub so that both specialty covers point at an image that exists.
        servers.http.putImage("images/product.png", 0x996633);
        tianma.addProperty("cover", servers.http.getBaseUrl() + "images/product.png");
        JsonObject qiaosu = city.addLocalProduct(2, "威宁荞酥", "威宁县", 26.86, 104.28);
        qiaosu.addProperty("introduction", "糕点");
        qiaosu.addProperty("cover", servers.http.getBaseUrl() + "images/product.png");
        JsonObject farm = city.addFarm("海子街农家", "七星关区", 27.35, 105.25);
        farm.addProperty("top", 1);
        farm.addProperty("introduction", "农家乐");
        // Both articles carry the same two ids and differ in title, link, date and the last flag;
        // the slider is expected to show 毕节新闻一, and the news tabs to split the two between
        // BJFragment and SJFragment.
        city.addBJArticle("11190", "2107", "毕节新闻一", "http://127.0.0.1/bj/1.html", "b1.png", "2018-05-02T10:00:00", true);
        city.addBJArticle("11191", "2107", "毕节要闻", "http://127.0.0.1/bj/2.html", "b2.png", "2018-05-03T10:00:00", false);
        city.addExchange("七星关区地块出让", "20180502", "<p>招标公告正文</p>");
        landPlan = city.addLandPlan("2018年供地计划", "2018-01-05", "七星关区", "<p>计划</p>");
        landBlock = city.addLandBlock("碧阳湖地块公示", "2018-03-01", "七星关区", "<p>公示</p>");
        // The user field is expected on the result detail after the 土地使用权人： label, and the single
        // pay record's 800 in its pay list.
        JsonObject result = city.addLandResult("2018-04-01", "碧阳湖片区", "七星关区", "5000", "挂牌", "新增");
        result.addProperty("user", "毕节置业公司");
        city.addLandPay(result, "第一期", "800", "2018-05-01", "首付");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /**
     * Registers the account with password pw, logs in and picks 毕节. The credentials also go to
     * choose because picking a city finishes the main screen and leads back through login, as
     * CityPickerTest shows. The cast fails the test if the tab is not a SpecialAlravikFragment.
     */
    private SpecialAlravikFragment openBijieTab(String user) {
        servers.addAccount(user, "pw");
        MainTab main = CityTabs.choose(AppDriver.login(servers, user, "pw"), "毕节", user, "pw");
        return (SpecialAlravikFragment) CityTabs.open(main, "毕节");
    }

    @Test
    public void bijieTabShowsHomeAndAnAttractionIsLikedAndUnliked() {
        SpecialAlravikFragment tab = openBijieTab("bijie1");
        View home = tab.getView();
        // Each awaited name was seeded with top; the list screens below show the others.
        CityTabs.waitForText(home, "百里杜鹃");
        CityTabs.waitForText(home, "大方天麻");
        CityTabs.waitForText(home, "海子街农家");
        CityTabs.waitForText(home.findViewById(R.id.slider), "毕节新闻一");
        CityTabs.waitForText(home.findViewById(R.id.tv_weather), "小雨");
        // 威宁荞酥 was seeded without top, so the home is expected to leave it out.
        assertFalse(AppDriver.texts(home).contains("威宁荞酥"));

        // The grid cell opens the nature list, which is expected to hold 韭菜坪 but not 织金洞.
        SpecialAlravikListActivity nature = (SpecialAlravikListActivity) tapCell(tab, "自然风光");
        CityTabs.waitForRow(nature.recyclerView, "韭菜坪");
        assertFalse(CityTabs.rowTexts(nature.recyclerView).contains("织金洞"));

        // select_all opens the map screen, whose POI list is expected to carry the same
        // attractions.
        nature.findViewById(R.id.select_all).performClick();
        TravelMapActivity map = (TravelMapActivity) AppDriver.next(nature);
        CityTabs.waitForRow((RecyclerView) map.findViewById(R.id.rv_travel_poi), "韭菜坪");

        // Row 0 is 百里杜鹃, as its detail's 黔西县 location confirms.
        CityTabs.row(nature.recyclerView, 0).performClick();
        TravelAlravikDetailsActivity detail = (TravelAlravikDetailsActivity) AppDriver.next(nature);
        CityTabs.waitForText(detail.findViewById(R.id.tv_local), "黔西县");
        // The server records likes per device id, so the id is read from the detail activity and
        // used to query isLiked.
        String device = DefenceUtil.getDeviceId(detail);
        // The same button toggles: a first tap sets the count to 1 and records the like, and a
        // second takes the count back to 0 and removes it.
        detail.findViewById(R.id.ll_zan).performClick();
        CityTabs.waitForText(detail.findViewById(R.id.tv_zan), "1");
        assertTrue(city.isLiked("attractions", azalea.get("id").getAsString(), device));
        detail.findViewById(R.id.ll_zan).performClick();
        CityTabs.waitForText(detail.findViewById(R.id.tv_zan), "0");
        assertFalse(city.isLiked("attractions", azalea.get("id").getAsString(), device));
    }

    @Test
    public void bijieTabAnsweredWithAnErrorOffersTheRetry() {
        // The account logs in while the backend still answers; the backend is lost only after
        // that.
        servers.addAccount("bijie6", "pw");
        MainTab main = AppDriver.login(servers, "bijie6", "pw");
        // the web backend has moved: its old address answers 404
        OaTab.loseWebBackend(servers);
        final View home = CityTabs.open(CityTabs.choose(main, "毕节", "bijie6", "pw"), "毕节").getView();
        // Passes once the loading spinner is gone and the net-off overlay that offers the retry is
        // visible.
        AppDriver.waitUntil("the retry overlay", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.pb_load_change).getVisibility() == View.GONE
                        && home.findViewById(R.id.fl_net_off).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void specialtiesAndFarmsAreListedAndLiked() {
        SpecialAlravikFragment tab = openBijieTab("bijie2");
        CityTabs.waitForText(tab.getView(), "海子街农家");

        // ll_2 is the header cell for the specialty list; both seeded specialties are expected
        // there, with 威宁荞酥 in row 0.
        Activity products = CityTabs.tap(tab.getActivity(), tab.getView().findViewById(R.id.ll_2));
        RecyclerView rows = (RecyclerView) products.findViewById(R.id.rv);
        CityTabs.waitForRow(rows, "大方天麻");
        assertTrue(AppDriver.texts(CityTabs.row(rows, 0)).contains("威宁荞酥"));
        // Row 0's detail is therefore 威宁荞酥's, located in 威宁县, and a single like brings its count
        // to 1.
        CityTabs.row(rows, 0).performClick();
        LocalAlravikDetailsActivity product = (LocalAlravikDetailsActivity) AppDriver.next(products);
        CityTabs.waitForText(product.findViewById(R.id.tv_local), "威宁县");
        product.findViewById(R.id.ll_zan).performClick();
        CityTabs.waitForText(product.findViewById(R.id.tv_zan), "1");

        // ll_3 opens the farm list, where the one seeded farm is row 0.
        Activity farms = CityTabs.tap(tab.getActivity(), tab.getView().findViewById(R.id.ll_3));
        RecyclerView farmRows = (RecyclerView) farms.findViewById(R.id.rv);
        CityTabs.waitForRow(farmRows, "海子街农家");
        CityTabs.row(farmRows, 0).performClick();
        FamousFarmDetailsActivity farm = (FamousFarmDetailsActivity) AppDriver.next(farms);
        CityTabs.waitForText(farm.findViewById(R.id.tv_local), "七星关区");
        farm.findViewById(R.id.ll_zan).performClick();
        CityTabs.waitForText(farm.findViewById(R.id.tv_zan), "1");
    }

    @Test
    public void aSpecialtyWithNoCoverOrPhoneShowsItsDetailAndDialsNothing() throws Exception {
        // Seeded with no cover and a telephone made only of spaces, so the detail has neither to
        // show.
        JsonObject zhusun = city.addLocalProduct(2, "织金竹荪", "织金县", 26.66, 105.76);
        zhusun.addProperty("introduction", "菌类");
        zhusun.addProperty("telephone", "  ");
        ContactScreens.installDialer();
        SpecialAlravikFragment tab = openBijieTab("bijie5");
        CityTabs.waitForText(tab.getView(), "海子街农家");

        Activity products = CityTabs.tap(tab.getActivity(), tab.getView().findViewById(R.id.ll_2));
        RecyclerView rows = (RecyclerView) products.findViewById(R.id.rv);
        CityTabs.waitForRow(rows, "织金竹荪");
        CityTabs.row(rows, 0).performClick(); // sorted by location, 织金县 first
        LocalAlravikDetailsActivity product = (LocalAlravikDetailsActivity) AppDriver.next(products);
        CityTabs.waitForText(product.findViewById(R.id.tv_local), "织金县");
        // A blank telephone is expected to show as 暂无.
        assertEquals("暂无", ((TextView) product.findViewById(R.id.tv_phone)).getText().toString());
        product.findViewById(R.id.tv_phone).performClick();
        // Drains every intent the detail started and fails on any ACTION_DIAL, whatever its
        // number; other started intents are allowed.
        for (Intent started; (started = shadowOf(product).getNextStartedActivity()) != null; ) {
            assertFalse("dialled " + started.getDataString(), Intent.ACTION_DIAL.equals(started.getAction()));
        }
    }

    @Test
    public void exchangeCentreAndLandScreensShowTheirDocuments() {
        SpecialAlravikFragment tab = openBijieTab("bijie3");
        CityTabs.waitForText(tab.getView(), "百里杜鹃");

        // The exchange list is expected to hold the one seeded project in row 0.
        ExchangeCenterActivity exchange = (ExchangeCenterActivity) tapCell(tab, "交易中心");
        RecyclerView projects = (RecyclerView) exchange.findViewById(R.id.rv);
        CityTabs.waitForRow(projects, "七星关区地块出让");
        CityTabs.row(projects, 0).performClick();
        final ExchangeInfoWebActivity info = (ExchangeInfoWebActivity) AppDriver.next(exchange);
        // The check reads the shadow's last loadDataWithBaseURL data and looks for the seeded body
        // text; the null check comes first because nothing has been loaded until the reply
        // arrives.
        AppDriver.waitUntil("the tender page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = (WebView) info.findViewById(R.id.webview);
                return shadowOf(web).getLastLoadDataWithBaseURL() != null
                        && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("招标公告正文");
            }
        });

        // Plan and block rows are each expected to open OuterWebActivity with a URL built from the
        // API base, a route for the kind of record, and the record id.
        assertEquals(RetrofitBuild.BASE_URL + "api/DLandSupplyPlan/" + landPlan.get("id").getAsString(),
                openLandRow(tapCell(tab, "供地计划"), "2018年供地计划").getStringExtra("url"));
        assertEquals(RetrofitBuild.BASE_URL + "api/DLandBlockPublicity/" + landBlock.get("id").getAsString(),
                openLandRow(tapCell(tab, "地块公示"), "碧阳湖地块公示").getStringExtra("url"));

        // The result detail is expected to list the pay record's amount and the owner taken from
        // the seeded user field.
        LandResultActivity results = (LandResultActivity) tapCell(tab, "结果公告");
        RecyclerView resultRows = (RecyclerView) results.findViewById(R.id.rv);
        CityTabs.waitForRow(resultRows, "碧阳湖片区");
        CityTabs.row(resultRows, 0).performClick();
        LandResultInfoActivity result = (LandResultInfoActivity) AppDriver.next(results);
        CityTabs.waitForText(result.findViewById(R.id.ll_pay), "800");
        assertEquals("土地使用权人：毕节置业公司", ((TextView) result.findViewById(R.id.tv_use_person)).getText().toString());
    }

    @Test
    public void landListsLoadTheirSecondPageAtTheEnd() {
        // Adding PAGE_SIZE more of each to setUp's one makes PAGE_SIZE + 1, one more than a page.
        // The seeded dates, 2018-02-11 to 02-20 for plans and 2018-05-11 to 05-20 for results, are
        // all newer than setUp's. With newest first, 供地计划1 and 片区1 close the first page, and
        // setUp's records only come with the second.
        for (int i = 1; i <= CityRoutes.PAGE_SIZE; i++) {
            city.addLandPlan("供地计划" + i, "2018-02-" + (10 + i), "七星关区", "<p>计划</p>");
            city.addLandResult("2018-05-" + (10 + i), "片区" + i, "七星关区", "100", "挂牌", "新增");
        }
        SpecialAlravikFragment tab = openBijieTab("bijie8");
        CityTabs.waitForText(tab.getView(), "百里杜鹃");
        RecyclerView plans = scrollToNextPage(tapCell(tab, "供地计划"), "供地计划1");
        // The literal 12 assumes CityRoutes.PAGE_SIZE is 10.
        assertEquals(12, plans.getAdapter().getItemCount()); // eleven plans and the footer
        assertTrue(CityTabs.rowTexts(plans).contains("2018年供地计划"));
        RecyclerView results = scrollToNextPage(tapCell(tab, "结果公告"), "片区1");
        assertEquals(12, results.getAdapter().getItemCount());
        assertTrue(CityTabs.rowTexts(results).contains("碧阳湖片区"));
    }

    @Test
    public void landPlansPulledToRefreshWithADragBeforeTheReplyAreListedOnce() {
        for (int i = 1; i <= CityRoutes.PAGE_SIZE; i++) {
            city.addLandPlan("供地计划" + i, "2018-02-" + (10 + i), "七星关区", "<p>计划</p>");
        }
        SpecialAlravikFragment tab = openBijieTab("bijie9");
        CityTabs.waitForText(tab.getView(), "百里杜鹃");
        LandPlanActivity plans = (LandPlanActivity) tapCell(tab, "供地计划");
        RecyclerView rows = (RecyclerView) plans.findViewById(R.id.rv);
        CityTabs.waitForRow(rows, "供地计划1");

        // pull to refresh, and drag to the end of the list (and hold still there) before the reply
        final SwipeRefreshLayout pull = (SwipeRefreshLayout) plans.findViewById(R.id.srl);
        // Sets the spinner and calls the activity's refresh listener directly, as a pull gesture
        // would, so the reply is still pending during the drag below.
        pull.setRefreshing(true);
        plans.onRefresh();
        // The drag starts at the list's bottom edge and moves far past its top, so the list
        // scrolls to its end; a second move to the same spot 850 ms later, then the up 100 ms
        // after that, hold it there before release.
        long t = SystemClock.uptimeMillis();
        float x = rows.getWidth() / 2f;
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, rows.getHeight() - 1, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, -10000, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x, -10000, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, -10000, 0));
        // Passes once the refresh reply has stopped the spinner.
        AppDriver.waitUntil("the refresh", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
        // Leaves 300 ms for any load-more reply the drag started to arrive.
        AppDriver.settle(300);
        // With PAGE_SIZE + 1 plans seeded, a larger count would mean a second page or a repeated
        // first page had been appended.
        assertEquals(CityRoutes.PAGE_SIZE, rows.getAdapter().getItemCount()); // the first page, once
    }

    @Test
    public void newsTabsListTheBijieChannels() {
        // Four more articles with newer dates, 2018-05-04 to 05-07, and the last flag false.
        String[] more = {"二", "三", "四", "五"};
        for (int i = 0; i < more.length; i++) {
            city.addBJArticle("11190", "2107", "毕节新闻" + more[i], "http://127.0.0.1/bj/" + (i + 3) + ".html", "b1.png",
                    "2018-05-0" + (i + 4) + "T10:00:00", false);
        }
        SpecialAlravikFragment tab = openBijieTab("bijie4");
        Activity news = OaTab.open((MainTab) tab.getActivity(), R.string.oa_func_news);
        TabLayout tabs = (TabLayout) news.findViewById(R.id.tabs);
        // Five channel tabs are expected; indexes 3 and 4 hold the BJFragment and SJFragment
        // lists.
        assertEquals(5, tabs.getTabCount());
        tabs.getTabAt(3).select();
        CityTabs.waitForRow(list(news, BJFragment.class), "毕节要闻");
        tabs.getTabAt(4).select();
        RecyclerView rows = list(news, SJFragment.class);
        CityTabs.waitForRow(rows, "毕节新闻一");
        // 毕节要闻 is expected only on the BJFragment channel.
        assertFalse(CityTabs.rowTexts(rows).contains("毕节要闻"));

        // pull to refresh, and scroll on before the first page is back
        ViewPager pager = (ViewPager) news.findViewById(R.id.vp_body);
        // instantiateItem on a position the pager already holds returns the existing fragment, so
        // this is the SJFragment whose list is checked.
        SJFragment sj = (SJFragment) pager.getAdapter().instantiateItem(pager, 4);
        ((SwipeRefreshLayout) sj.getView().findViewById(R.id.srl_fragment_change)).setRefreshing(true);
        sj.onRefresh();
        // Scrolls a whole screen while the refresh reply is still outstanding; afterwards the list
        // must still hold each article once.
        rows.scrollBy(0, rows.getHeight());
        CityTabs.waitForRow(rows, "毕节新闻五");
        assertEquals(6, rows.getAdapter().getItemCount()); // the banner header and five articles
    }

    @Test
    public void aFullPageOfBijieNewsShowsItsLastArticle() {
        // Nine more, dated 2018-04-11 to 04-19, all older than setUp's articles. With 毕节新闻一 on
        // this channel they make ten rows, and 快讯1, the oldest, comes last.
        for (int i = 1; i <= 9; i++) {
            city.addBJArticle("11190", "2107", "毕节快讯" + i, "http://127.0.0.1/bj/k" + i + ".html", "b1.png",
                    "2018-04-1" + i + "T10:00:00", false);
        }
        SpecialAlravikFragment tab = openBijieTab("bijie7");
        Activity news = OaTab.open((MainTab) tab.getActivity(), R.string.oa_func_news);
        ((TabLayout) news.findViewById(R.id.tabs)).getTabAt(4).select();
        // ten articles, newest first: the oldest is the tenth row
        CityTabs.waitForRow(list(news, SJFragment.class), "毕节快讯1");
    }

    private static RecyclerView list(final Activity host, final Class<? extends Fragment> type) {
        // A one-slot array carries the result out of the anonymous Callable, which can only
        // capture final locals.
        final RecyclerView[] found = new RecyclerView[1];
        AppDriver.waitUntil(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every fragment the activity holds on each poll. A fragment of the type
                // counts only once its view exists, and if several match, the last one scanned
                // wins.
                for (Fragment f : ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments()) {
                    if (type.isInstance(f) && f.getView() != null) {
                        found[0] = (RecyclerView) f.getView().findViewById(R.id.rv_fragment_change);
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps the tab's function grid cell with the label and opens the screen it starts. */
    private static Activity tapCell(SpecialAlravikFragment tab, String label) {
        AdapterView<?> grid = (AdapterView<?>) tab.getView().findViewById(R.id.mgv_fuc);
        // Only the grid's laid-out children are searched, so a cell that is not on screen is not
        // found and the helper throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (AppDriver.texts(grid.getChildAt(i)).contains(label)) {
                // The child index is passed as the item position, which matches only while the
                // grid is scrolled to its top.
                grid.performItemClick(grid.getChildAt(i), i, 0);
                return AppDriver.next(tab.getActivity());
            }
        }
        throw new AssertionError("no cell " + label);
    }

    /** Waits for the land list's first page down to the row, scrolls to its end and waits for the next page. */
    private static RecyclerView scrollToNextPage(Activity landList, String last) {
        final RecyclerView rows = (RecyclerView) landList.findViewById(R.id.rv);
        CityTabs.waitForRow(rows, last);
        // The scroll to the last item is expected to trigger the request for the next page.
        rows.smoothScrollToPosition(rows.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count above PAGE_SIZE means rows beyond the first page arrived.
                return rows.getAdapter().getItemCount() > CityRoutes.PAGE_SIZE;
            }
        });
        return rows;
    }

    /** Waits for the land list row with the title and taps it; returns the page it opens. */
    private static Intent openLandRow(Activity landList, String title) {
        RecyclerView rows = (RecyclerView) landList.findViewById(R.id.rv);
        CityTabs.waitForRow(rows, title);
        // Row 0 is tapped once the titled row has shown, so the titled record must sort first.
        CityTabs.row(rows, 0).performClick();
        // The intent is only read, not launched, so the web page itself never loads.
        Intent page = shadowOf(landList).getNextStartedActivity();
        assertEquals(OuterWebActivity.class.getName(), page.getComponent().getClassName());
        // Both the plan cell and the block cell are expected to open LandPlanActivity.
        assertTrue(landList instanceof LandPlanActivity);
        return page;
    }
}
