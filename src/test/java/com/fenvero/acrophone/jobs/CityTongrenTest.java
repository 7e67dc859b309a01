/*
 * Tests the Tongren tab. setUp serves one cover image and seeds weather and tours, including
 * twelve under the first number 4 for the food list; each test then logs in, picks 铜仁 and opens
 * the TRTourFragment. One test checks which tours the tab lists and where a row and its title
 * lead. The other pages through the food list and checks, from the stub's request log, that pages
 * 1 and 2 were each requested once.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.gardelio.TRTourFragment;
import com.gardelio.TRTourListActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.http.CityRoutes;
import stubserver.http.Request;

/** The Tongren tab and its lists. */
@RunWith(RobolectricTestRunner.class)
public class CityTongrenTest {

    private StubServers servers;
    /**
     * Kept for its id, which the expected web page URL ends with.
     */
    private JsonObject fanjingshan;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        CityRoutes city = servers.http.city();
        servers.http.putImage("images/tr.png", 0x3366CC);
        String cover = servers.http.getBaseUrl() + "images/tr.png";
        city.addWeather("铜仁", "贵州", "晴", "22℃", "北风1级");
        // 九龙洞 differs from 梵净山 only in its second number and is expected on the spot list but not
        // on the tab.
        fanjingshan = city.addTRTour(1, 1, "梵净山", cover, "<p>佛教名山</p>");
        city.addTRTour(1, 0, "九龙洞", cover, "<p>溶洞</p>");
        city.addTRTour(2, 1, "梵净山二日游", cover, "<p>线路</p>");
        // Twelve food tours overrun the first page, which is expected to end at 美食10.
        for (int i = 1; i <= 12; i++) {
            city.addTRTour(4, 0, "美食" + i, cover, "<p>小吃</p>");
        }
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private TRTourFragment openTongrenTab(String user) {
        servers.addAccount(user, "pw");
        MainTab main = CityTabs.choose(AppDriver.login(servers, user, "pw"), "铜仁", user, "pw");
        return (TRTourFragment) CityTabs.open(main, "铜仁");
    }

    @Test
    public void tongrenTabShowsTopSpotsAndRoutesAndOpensTheirPagesAndLists() {
        TRTourFragment tab = openTongrenTab("tongren1");
        CityTabs.waitForRow(tab.recyclerView, "梵净山二日游");
        // The weather row is awaited by its 晴 condition.
        CityTabs.waitForRow(tab.recyclerView, "晴");
        List<String> rows = CityTabs.rowTexts(tab.recyclerView);
        assertTrue(rows.contains("梵净山") && rows.contains("景点推荐") && rows.contains("路线推荐"));
        assertFalse(rows.contains("九龙洞"));

        // Row 0 is the header, so row 1 is the first recommendation. Tapping the row opens 梵净山's
        // web page, while tapping its title opens the full spot list.
        CityTabs.row(tab.recyclerView, 1).performClick();
        // The intent is read rather than launched, so only its target and its url extra are
        // checked.
        Intent page = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(OuterWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(RetrofitBuild.BASE_URL + "api/DTrTouristAttraction/" + fanjingshan.get("id").getAsString(),
                page.getStringExtra("url"));

        CityTabs.row(tab.recyclerView, 1).findViewById(R.id.tour_title).performClick();
        TRTourListActivity spots = (TRTourListActivity) AppDriver.next(tab.getActivity());
        assertEquals("旅游景点", ((TextView) spots.findViewById(R.id.tv_title)).getText().toString());
        CityTabs.waitForRow(spots.recyclerView, "九龙洞");
        assertTrue(CityTabs.rowTexts(spots.recyclerView).contains("梵净山"));
    }

    @Test
    public void foodListLoadsTheNextPageAtItsEnd() {
        TRTourFragment tab = openTongrenTab("tongren2");
        CityTabs.waitForRow(tab.recyclerView, "梵净山");
        View header = CityTabs.row(tab.recyclerView, 0);
        // The header's ll_wine and ll_tea cells are expected to carry these labels.
        assertEquals(Arrays.asList("民俗风情"), AppDriver.texts(header.findViewById(R.id.ll_wine)));
        assertEquals(Arrays.asList("特色美食"), AppDriver.texts(header.findViewById(R.id.ll_tea)));
        final TRTourListActivity food = (TRTourListActivity) CityTabs.tap(tab.getActivity(), header.findViewById(R.id.ll_tea));
        assertEquals("特色美食", ((TextView) food.findViewById(R.id.tv_title)).getText().toString());
        CityTabs.waitForRow(food.recyclerView, "美食10");
        assertFalse(CityTabs.rowTexts(food.recyclerView).contains("美食11"));

        final RecyclerView list = food.recyclerView;
        // Scrolling to the last item is expected to request the next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.waitUntil("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 12;
            }
        });
        assertTrue(CityTabs.rowTexts(list).contains("美食12"));
        List<String> pages = new ArrayList<String>();
        // Only requests with type 4 are kept; exactly pages 1 then 2 means the next page was
        // requested once and no page was repeated.
        for (Request r : servers.http.getRequests("DTrTouristAttractionList")) {
            if ("4".equals(r.get("type"))) {
                pages.add(r.get("page"));
            }
        }
        assertEquals(Arrays.asList("1", "2"), pages);
    }
}
