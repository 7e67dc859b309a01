/*
 * Tests the Zunyi tab. setUp seeds weather with one forecast day, three tours, a wine and a tea
 * feature and one company for each; each test then logs in, picks 遵义 and opens the TravelFragment.
 * Tests reach the header's wine, tea, weather and introduction screens, follow a feature to its
 * web page and post a comment, page the company list, and cover a city with no weather. They check
 * shown text, started intents and what the stub server stored. The two helpers read a TextView's
 * text and wait for a toast.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.http.RetrofitBuild;
import com.fenvero.acrophone.http.response.Company;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.zunyi.CompanyInfoActivity;
import com.fenvero.acrophone.zunyi.CompanyListActivity;
import com.fenvero.acrophone.zunyi.OuterWebActivity;
import com.fenvero.acrophone.zunyi.TravelFragment;
import com.fenvero.acrophone.zunyi.WeatherActivity;
import com.fenvero.acrophone.zunyi.WineActivity;
import com.fenvero.acrophone.zunyi.ZunyiIntroduceActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServers;
import stubserver.http.CityRoutes;

/** The Zunyi tab (travel, weather, wine and tea, companies, introduction, web pages). */
@RunWith(RobolectricTestRunner.class)
public class CityZunyiTest {

    private StubServers servers;
    /**
     * Kept for its id, used in the expected feature URL and to look up the comment posted on it.
     */
    private JsonObject wine;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        CityRoutes city = servers.http.city();
        JsonObject weather = city.addWeather("遵义", "贵州", "多云", "18℃", "东风2级");
        // The forecast day's 小雨 is awaited on the weather list, and the current 18℃ is expected to
        // show as 18.
        weather.addProperty("airCondition", "良");
        city.addForecast(weather, "05-03", "星期四", "小雨", "14℃/20℃", "南风1级");
        city.addZunyiTour(20, "0001", "赤水丹霞", "丹霞地貌");
        city.addZunyiTour(9, "0005", "红色之旅一日游", "遵义会议会址");
        city.addZunyiTour(8, "0021", "海龙屯游记", "土司城堡");
        // The feature seeded with 1 is expected in the wine grid, and the one seeded with 2 in the
        // tea grid.
        wine = city.addFeature(1, "茅台酒", "<p>酱香</p>");
        city.addFeature(2, "湄潭翠芽", "<p>绿茶</p>");
        // The company seeded with 2 is expected on the list reached from the wine screen, and the
        // one seeded with 1 on the list reached from the tea screen.
        city.addCompany(2, "茅台集团", "仁怀市茅台镇");
        city.addCompany(1, "湄潭茶业", "湄潭县");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private TravelFragment openZunyiTab(String user) {
        servers.addAccount(user, "pw");
        MainTab main = CityTabs.choose(AppDriver.login(servers, user, "pw"), "遵义", user, "pw");
        return (TravelFragment) CityTabs.open(main, "遵义");
    }

    @Test
    public void zunyiTabLeadsToToursWineFeatureAndCompanies() {
        TravelFragment tab = openZunyiTab("zunyi1");
        CityTabs.waitForRow(tab.recyclerView, "海龙屯游记");
        CityTabs.waitForRow(tab.recyclerView, "多云");
        assertTrue(CityTabs.rowTexts(tab.recyclerView).containsAll(
                Arrays.asList("赤水丹霞", "红色之旅一日游", "景点推荐", "路线推荐", "最新游记")));

        // Row 0 of the tab list is the header with the wine, tea, weather and introduction cells.
        View header = CityTabs.row(tab.recyclerView, 0);
        WineActivity wines = (WineActivity) CityTabs.tap(tab.getActivity(), header.findViewById(R.id.ll_wine));
        CityTabs.waitForText(wines.findViewById(R.id.mgv_pic), "茅台酒");
        assertEquals("遵义的酒", text(wines, R.id.tv_title));
        AdapterView<?> grid = (AdapterView<?>) wines.findViewById(R.id.mgv_pic);
        // Tapping the first grid cell starts a web page whose url extra ends with the feature id.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent page = shadowOf(wines).getNextStartedActivity();
        assertEquals(RetrofitBuild.BASE_URL + "api/feature/" + wine.get("id").getAsString(), page.getStringExtra("url"));

        // The intent is then launched so that the page's comment box can be used.
        OuterWebActivity web = (OuterWebActivity) AppDriver.open(page);
        ((EditText) web.findViewById(R.id.editText)).setText("好酒");
        web.findViewById(R.id.send_btn).performClick();
        waitForToast("评论成功");
        // The stub news store is expected to hold the comment under the feature id.
        assertEquals("好酒", servers.http.news().getComments(wine.get("id").getAsInt()).get(0).get("comment").getAsString());

        wines.findViewById(R.id.select_all).performClick();
        CompanyListActivity companies = AppDriver.waitForActivity(wines, CompanyListActivity.class);
        CityTabs.waitForText(companies.findViewById(R.id.lv_listview), "茅台集团");
        // The tea company is expected to stay off the wine company list.
        assertTrue(!AppDriver.texts(companies.findViewById(R.id.lv_listview)).contains("湄潭茶业"));
        AdapterView<?> rows = (AdapterView<?>) companies.findViewById(R.id.lv_listview);
        // Position 1 is the first company, since position 0 is the list's header.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        CompanyInfoActivity info = AppDriver.waitForActivity(companies, CompanyInfoActivity.class);
        assertEquals("仁怀市茅台镇", text(info, R.id.tv_company_addr));
    }

    @Test
    public void headerOpensWeatherTeaAndIntroduction() {
        TravelFragment tab = openZunyiTab("zunyi2");
        CityTabs.waitForRow(tab.recyclerView, "赤水丹霞");
        View header = CityTabs.row(tab.recyclerView, 0);

        Activity weather = CityTabs.tap(tab.getActivity(), header.findViewById(R.id.ll_weather));
        assertTrue(weather instanceof WeatherActivity);
        CityTabs.waitForText(weather.findViewById(R.id.lv_listview), "小雨");
        assertEquals("18", text(weather, R.id.tv_temperature));

        Activity tea = CityTabs.tap(tab.getActivity(), header.findViewById(R.id.ll_tea));
        assertEquals("遵义的茶", text(tea, R.id.tv_title));
        CityTabs.waitForText(tea.findViewById(R.id.mgv_pic), "湄潭翠芽");
        tea.findViewById(R.id.select_all).performClick();
        CompanyListActivity companies = AppDriver.waitForActivity(tea, CompanyListActivity.class);
        CityTabs.waitForText(companies.findViewById(R.id.lv_listview), "湄潭茶业");

        Activity intro = CityTabs.tap(tab.getActivity(), header.findViewById(R.id.fl));
        assertTrue(intro instanceof ZunyiIntroduceActivity);
        // The introduction is expected to show the city's English name.
        assertEquals("Zunyi City", text(intro, R.id.city_english_name));
    }

    @Test
    public void companyListKeepsItsFirstPageWhenTheNextIsLoaded() {
        for (int i = 1; i <= CityRoutes.PAGE_SIZE; i++) {
            // Adding PAGE_SIZE more wine companies to setUp's one makes PAGE_SIZE + 1, one over a
            // page.
            servers.http.city().addCompany(2, "酒企" + i, "仁怀市");
        }
        TravelFragment tab = openZunyiTab("zunyi3");
        CityTabs.waitForRow(tab.recyclerView, "赤水丹霞");
        Activity wines = CityTabs.tap(tab.getActivity(), CityTabs.row(tab.recyclerView, 0).findViewById(R.id.ll_wine));
        wines.findViewById(R.id.select_all).performClick();
        CompanyListActivity companies = AppDriver.waitForActivity(wines, CompanyListActivity.class);
        final ListView rows = (ListView) companies.findViewById(R.id.lv_listview);
        CityTabs.waitForText(rows, "茅台集团");
        // The footer is the adapter's last item; its view is built here and kept, so its label can
        // be read after each tap.
        View footer = rows.getAdapter().getView(rows.getCount() - 1, null, rows);
        footer.performClick();
        AppDriver.waitUntil("the second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Passes once the row before the footer is 酒企10, the last of the seeded companies.
                return "酒企10".equals(((Company) rows.getItemAtPosition(rows.getCount() - 2)).getName());
            }
        });
        assertEquals(CityRoutes.PAGE_SIZE + 1, rows.getCount() - 2); // less the header and the footer
        // The head of the first page is expected to survive the load of the next.
        assertEquals("茅台集团", ((Company) rows.getItemAtPosition(1)).getName());
        assertTrue(AppDriver.texts(footer).contains("查看更多"));
        // With every company loaded, another tap is expected to change the footer label at once,
        // without a wait.
        footer.performClick();
        assertTrue(AppDriver.texts(footer).contains("已经全部加载"));
    }

    @Test
    public void weatherOfACityTheServiceDoesNotKnowStopsLoading() {
        // Clearing the stored weather leaves the city unknown to the weather route.
        servers.http.store().items("weather").clear();
        TravelFragment tab = openZunyiTab("zunyi4");
        CityTabs.waitForRow(tab.recyclerView, "赤水丹霞");
        final Activity weather = CityTabs.tap(tab.getActivity(), CityTabs.row(tab.recyclerView, 0).findViewById(R.id.ll_weather));
        AppDriver.waitUntil("the weather answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spinner going away shows the answer was handled; the list is then expected
                // to stay visible.
                return weather.findViewById(R.id.pb_load_change).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.VISIBLE, weather.findViewById(R.id.lv_listview).getVisibility());
    }

    private static String text(Activity activity, int id) {
        // Reads the text of the TextView with the id; a missing view makes the test fail.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForToast(final String text) {
        AppDriver.waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Compares against the latest toast's text on each poll, so an earlier toast with
                // other text does not match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
