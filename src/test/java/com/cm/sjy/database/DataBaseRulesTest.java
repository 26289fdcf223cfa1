/*
 * Saves a device so the device table has a row, then runs DataBaseConfigs' column check on it.
 * checkTableIsCreate returns a SQL string for the table, and isTableColExist looks a column name
 * up in that string. It finds the mixed-case disExtranetAccess and rejects an unknown name.
 */
package com.cm.sjy.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cm.sjy.base.WorkApp;
import com.cm.sjy.model.DeviceModel;
import com.cm.sjy.testing.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The column check of the media database's upgrade step (DataBaseConfigs), on the app's own device table. */
@RunWith(RobolectricTestRunner.class)
public class DataBaseRulesTest {

    @Test
    public void aColumnNamedInMixedCaseIsFoundInItsTable() throws Throwable {
        Session.agreed();
        Session.loggedIn("u1");
        DeviceModel box = Session.device("d1");
        WorkApp.getWXJMediaDb().saveOrUpdate(box);
        String sql = DataBaseConfigs.checkTableIsCreate(WorkApp.getWXJMediaDb(), "wxj_device", "disExtranetAccess");
        // The SQL string serves as the failure message.
        assertTrue(sql, DataBaseConfigs.isTableColExist(sql, "disExtranetAccess"));
        assertFalse(DataBaseConfigs.isTableColExist(sql, "noSuchColumn"));
    }
}
