/*
 * Checks the rules of the map's place search on top of a fixed device position, with each test
 * seeding its own places. A place picked in the search screen becomes the origin for the distances
 * in the list. A kind with no results empties the list and hides the all button. Places of other
 * kinds open a general detail screen, and their navigate button ends in a toast when no map app is
 * present. The search screen's result has to be handed back to the map by hand, because
 * Robolectric does not deliver activity results between activities.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.MapPlaces;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.defence.DetailActivity;
import com.fenvero.acrophone.ui.defence.MapSearchActivity;
import com.fenvero.acrophone.ui.map.BaiduMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServers;

/** The rules of the map's place search: where distances are measured from, nothing found, other places. */
@RunWith(RobolectricTestRunner.class)
public class MapParkingRulesTest {

    /**
     * Same line format as the seeded places elsewhere: city, name, address, latitude, longitude.
     * This lot is 111 m north of the fixed position.
     */
    private static final String LOT_NEAR = "贵阳市\t长岭北路停车场\t长岭北路8号\t26.6480\t106.6302";
    /**
     * This lot is 0.014 degree of latitude north of the fixed position, about 1.56 km, and 0.001
     * degree (111 m) south of the park that the first test picks.
     */
    private static final String LOT_FAR = "贵阳市\t林城西路停车场\t林城西路\t26.6610\t106.6302";

    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        System.setProperty("baidu.location.lat", "26.6470");
        // No places are seeded here. Each test calls MapPlaces.set with its own set, and tearDown
        // clears it.
        System.setProperty("baidu.location.lng", "106.6302");
    }

    @After
    public void tearDown() {
        System.clearProperty("baidu.location.lat");
        System.clearProperty("baidu.location.lng");
        MapPlaces.clear();
        servers.stop();
    }

    @Test
    public void placePickedInTheSearchIsWhereDistancesAreMeasuredFrom() {
        // The park at 26.6620 is 0.015 degree from the device, about 1.67 km, which shows as 1.7千米
        // in the search results. It is 0.014 degree from the first lot and 0.001 degree from the
        // second.
        MapPlaces.set(LOT_NEAR, LOT_FAR, "贵阳市\t观山湖公园\t观山湖区\t26.6620\t106.6302");
        BaiduMapActivity map = MapPlaces.open(login("park2"));
        map.findViewById(R.id.tv_map_parking).performClick();
        final RecyclerView rows = (RecyclerView) map.findViewById(R.id.rv_map_poi);
        OaTab.waitForRow(rows, "111m");

        map.findViewById(R.id.tv_map_search).performClick();
        // The map starts the search screen for a result. The shadow hands over that intent so the
        // test can build the screen itself and later send its result back to the original request.
        ShadowActivity.IntentForResult request = shadowOf(map).getNextStartedActivityForResult();
        MapSearchActivity search = (MapSearchActivity) AppDriver.open(request.intent);
        EditText keyword = (EditText) search.findViewById(R.id.et_search_content);
        keyword.setText("观山湖公园");
        // Firing IME_ACTION_SEARCH on the field runs the search the way the keyboard's search key
        // would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView places = (RecyclerView) search.findViewById(R.id.lv_search_result);
        OaTab.waitForRow(places, "1.7千米");
        CityTabs.row(places, 0).performClick();
        // receiveResult passes the search screen's result code and intent to the map's
        // onActivityResult, which Robolectric does not do on its own.
        shadowOf(map).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());

        // The rows are recomputed asynchronously after the new origin arrives, so the test polls
        // until row 0 shows the new distance.
        AppDriver.waitUntil("distances measured from the park", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.texts(CityTabs.row(rows, 0)).contains("1.6km");
            }
        });
        // Rows keep their order after the origin moves. Row 0 is still the lot on 长岭北路, now 0.0142
        // degree (about 1.58 km) from the park.
        assertEquals(Arrays.asList("长岭北路8号", "未知", "1.6km"), AppDriver.texts(CityTabs.row(rows, 0)).subList(0, 3));
        // Row 1, the lot on 林城西路, is now the closer one at 111 m.
        assertEquals(Arrays.asList("林城西路", "未知", "111m"), AppDriver.texts(CityTabs.row(rows, 1)).subList(0, 3));
    }

    @Test
    public void kindWithNothingFoundTakesTheFormerPlacesOff() {
        MapPlaces.set(LOT_NEAR, LOT_FAR);
        BaiduMapActivity map = MapPlaces.open(login("park3"));
        map.findViewById(R.id.tv_map_parking).performClick();
        RecyclerView rows = (RecyclerView) map.findViewById(R.id.rv_map_poi);
        OaTab.waitForRow(rows, "1. 长岭北路停车场");
        // The all button shows while there are parking rows. The next step checks that it hides
        // again.
        assertEquals(View.VISIBLE, map.findViewById(R.id.select_all).getVisibility());

        // The search for the hospital kind finds nothing among these two places. The former
        // parking rows must go, not stay on screen.
        map.findViewById(R.id.tv_map_hospital).performClick();
        AppDriver.waitUntil("nothing found", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty search shows no rows to wait for, so its toast is the signal that the
                // search has finished.
                return "未找到相关信息".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, map.findViewById(R.id.select_all).getVisibility());
    }

    @Test
    public void placeOfAnotherKindShowsItsDetailAndCannotNavigateWithoutTheMapApp() {
        // A sixth field is a phone number. The second hospital has none, which the last checks of
        // this test rely on.
        MapPlaces.set(LOT_NEAR, "贵阳市\t省人民医院观山湖院区\t长岭北路10号\t26.6490\t106.6302\t0851-85920000",
                "贵阳市\t金阳医院\t金阳南路\t26.6500\t106.6302");
        BaiduMapActivity map = MapPlaces.open(login("park4"));
        map.findViewById(R.id.tv_map_hospital).performClick();
        RecyclerView rows = (RecyclerView) map.findViewById(R.id.rv_map_poi);
        OaTab.waitForRow(rows, "2. 金阳医院");
        View first = CityTabs.row(rows, 0);
        // The first hospital is 0.002 degree of latitude north of the device, about 222 m.
        assertEquals(Arrays.asList("1. 省人民医院观山湖院区", "222米", "长岭北路10号"), AppDriver.texts(first).subList(0, 3));
        // For this kind the all button stays hidden even though rows are found.
        assertEquals(View.GONE, map.findViewById(R.id.select_all).getVisibility());

        first.findViewById(R.id.ll_map_source_nav).performClick();
        // No map app is installed under Robolectric, so the navigate tap only shows this toast.
        assertEquals("您尚未安装百度地图或地图版本过低", ShadowToast.getTextOfLatestToast());

        Activity detail = CityTabs.tap(map, first.findViewById(R.id.ll_map_source_content));
        assertTrue(detail instanceof DetailActivity);
        assertEquals("省人民医院观山湖院区", text(detail, R.id.tv_detail_name));
        assertEquals("长岭北路10号", text(detail, R.id.tv_detail_addr));
        // The phone number comes from the sixth field of the seeded line.
        assertEquals("0851-85920000", text(detail, R.id.tv_detail_phone));

        Activity noPhone = CityTabs.tap(map, CityTabs.row(rows, 1).findViewById(R.id.ll_map_source_content));
        assertEquals("金阳医院", text(noPhone, R.id.tv_detail_name));
        // Without a phone number the view is hidden rather than left empty.
        assertEquals(View.GONE, noPhone.findViewById(R.id.tv_detail_phone).getVisibility());
    }

    /**
     * Registers the user on the stub server with password pw and returns the app's main tab logged
     * in as that user.
     */
    private MainTab login(String user) {
        servers.addAccount(user, "pw");
        return AppDriver.login(servers, user, "pw");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
