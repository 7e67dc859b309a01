/*
 * One test registers two service matters on the permission service, logs in and chooses a city
 * through CityTabs. The approval list must then hold only the matter tied to that city's
 * department.
 */
package com.fenvero.acrophone.jobs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.bw.acrophone.MainTab;
import com.fenvero.acrophone.R;
import com.fenvero.acrophone.testing.AppDriver;
import com.fenvero.acrophone.testing.CityTabs;
import com.fenvero.acrophone.testing.OaTab;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

/** The approval list follows the chosen city (own class: the city stays chosen for the whole run). */
@RunWith(RobolectricTestRunner.class)
public class OaApproveCityTest {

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
    public void theChosenCityPicksItsDepartment() {
        // The two matters differ in id, name and department fields. The second uses the same
        // department value that OaApproveJobTest expects in the list when no city is chosen.
        servers.http.permService().addServiceMatter("b1", "毕节人防审批", "009650675", "毕节人防办", "520000");
        servers.http.permService().addServiceMatter("d1", "默认部门事项", "7888553956647849388", "人防办", "520000");
        servers.addAccount("bea", "pw");
        MainTab main = CityTabs.choose(AppDriver.login(servers, "bea", "pw"), "毕节", "bea", "pw");

        Activity approve = OaTab.open(main, R.string.oa_func_approve);
        RecyclerView list = (RecyclerView) approve.findViewById(R.id.rcv_approveonline);
        OaTab.waitForRow(list, "毕节人防审批");
        // waitForRow only proves the row appeared; the count of 1 proves the other matter was left
        // out.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
