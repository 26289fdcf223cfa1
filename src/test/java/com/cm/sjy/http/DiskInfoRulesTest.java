/*
 * Scripts a device disk list with two disks and checks what LoadDeviceInfo2 stores in
 * CMDeviceUtils after getDeviceInfo2 runs. The stored disks must come back in server order, each
 * keeping its own serialNo and diskSn. The serial and diskSn values differ (S1 against D1), so a
 * swap between the two fields would show.
 */
package com.cm.sjy.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.protocol.response.DiskInfoBean;
import com.cm.sjy.testing.FakeServer;
import com.cm.sjy.testing.Screen;
import com.cm.sjy.testing.Session;
import com.cm.sjy.utils.CMDeviceUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device's disks as LoadDeviceInfo2 keeps them for the pages that pick a disk. */
@RunWith(RobolectricTestRunner.class)
public class DiskInfoRulesTest {

    @Test
    public void eachKeptDiskCarriesItsOwnDiskSnNotItsSerial() throws Throwable {
        FakeServer cloud = FakeServer.cloud();
        cloud.command("getDiskListInfo", Screen.ok("{\"list\":[{\"serialNo\":\"S1\",\"diskSn\":\"D1\",\"name\":\"Disk A\",\"status\":1},"
                + "{\"serialNo\":\"S2\",\"diskSn\":\"D2\",\"name\":\"Disk B\",\"status\":1}]}"));
        // getDeviceInfo2 is answered with an empty object, because only the disk list matters
        // here.
        cloud.command("getDeviceInfo2", Screen.ok("{}"));
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel box = Session.device("d1");
        box.setType(2);
        box.deviceSN = "CM3000001";
        assertTrue(Session.online(cloud));

        new LoadDeviceInfo2().getDeviceInfo2();
        // Both disks must be present before their fields are read.
        assertTrue(Session.waitFor(() -> CMDeviceUtils.getDeviceInfo2().getDiskInfo() != null
                && CMDeviceUtils.getDeviceInfo2().getDiskInfo().size() == 2));
        List<DiskInfoBean> disks = CMDeviceUtils.getDeviceInfo2().getDiskInfo();
        assertEquals("S2", disks.get(1).getSerialNo());
        assertEquals("D1", disks.get(0).getDiskSn());
        assertEquals("D2", disks.get(1).getDiskSn());
    }
}
