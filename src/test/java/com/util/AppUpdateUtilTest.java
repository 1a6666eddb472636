/*
 * Checks that AppUpdateUtil's update request answers through the handler with version data and
 * that download paths are turned into URLs on the update server set up in the base class.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ndk.api.cloud.HttpStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The update check through AppUpdateUtil (token first, then the update server). */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateUtilTest extends LoggedInHttp {

    @Test
    public void checkForAnUpdate() throws Exception {
        AppUpdateUtil.getSingleton().reqUpdateAppReq(m_handler);
        JSONObject jsonData = reply().getJSONObject("data");
        assertTrue(jsonData.getBoolean("update"));
        assertEquals(67, jsonData.getInt("versionCode"));
        assertEquals("http://127.0.0.1:" + HttpStandIn.port() + jsonData.getString("path"),
                AppUpdateUtil.getSingleton().createAppDownloadUri(jsonData.getString("path")));
    }
}
