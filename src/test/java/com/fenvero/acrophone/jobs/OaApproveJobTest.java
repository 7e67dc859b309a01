/*
 * Tests the online approval list and the service guide behind each row, using matters registered
 * on the stub permission service. The list shows only one department's matters, and the guide
 * loads its details when a row is tapped. The second test empties the stub's store between those
 * two steps to check that the guide copes with an empty answer.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;
import com.fenvero.acrophone.ui.oa.ServiceGuideActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServers;

/** Online approval (the department's service matters) and a matter's service guide. */
@RunWith(RobolectricTestRunner.class)
public class OaApproveJobTest {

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
    public void mattersListAndGuide() {
        // Only m1 carries the department the list shows. m2 has another department value and the
        // extra SPTJ property, and must not appear.
        servers.http.permService().addServiceMatter("m1", "人防工程竣工验收", "7888553956647849388", "人防办", "520000");
        servers.http.permService().addServiceMatter("m2", "其他部门事项", "123", "别的部门", "520000")
                .addProperty("SPTJ", "none");
        // The SQCL value added to m1 after registering it is what the guide later shows as a row.
        servers.http.permService().getServiceMatters().get(0).addProperty("SQCL", "竣工图纸");
        servers.addAccount("ada", "pw");
        MainTab main = AppDriver.login(servers, "ada", "pw");

        Activity approve = OaTab.open(main, R.string.oa_func_approve);
        RecyclerView list = (RecyclerView) approve.findViewById(R.id.rcv_approveonline);
        OaTab.waitForRow(list, "人防工程竣工验收");
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(CityTabs.rowTexts(list).contains("人防办"));

        // Tapping the rlv_item_approveonline container of row 0 opens the guide, whose title is
        // the matter's name.
        Activity guide = CityTabs.tap(approve, CityTabs.row(list, 0).findViewById(R.id.rlv_item_approveonline));
        assertTrue(guide instanceof ServiceGuideActivity);
        RecyclerView rows = (RecyclerView) guide.findViewById(R.id.rcv_serviceguide);
        OaTab.waitForRow(rows, "竣工图纸");
        assertEquals("人防工程竣工验收", ((TextView) guide.findViewById(R.id.tv_serviceguide_title)).getText().toString());
    }

    @Test
    public void aMatterWithdrawnAfterTheListOpensAnEmptyGuide() {
        servers.http.permService().addServiceMatter("m1", "人防工程竣工验收", "7888553956647849388", "人防办", "520000");
        servers.addAccount("abe", "pw");
        MainTab main = AppDriver.login(servers, "abe", "pw");
        Activity approve = OaTab.open(main, R.string.oa_func_approve);
        RecyclerView list = (RecyclerView) approve.findViewById(R.id.rcv_approveonline);
        OaTab.waitForRow(list, "人防工程竣工验收");

        // Clearing the store after the list has loaded leaves the row on screen while the guide's
        // own request finds nothing.
        servers.http.store().clear();
        Activity guide = CityTabs.tap(approve, CityTabs.row(list, 0).findViewById(R.id.rlv_item_approveonline));
        final RecyclerView rows = (RecyclerView) guide.findViewById(R.id.rcv_serviceguide);
        // With nothing to show, the guide still makes its list visible, hides the pb_load_change
        // progress bar and stays open.
        AppDriver.waitUntil("the empty guide", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, guide.findViewById(R.id.pb_load_change).getVisibility());
        assertFalse(guide.isFinishing());
    }
}
