/*
 * Checks ContractUtil's contract page and device policy requests against the loopback server,
 * reading each result with reply() from the base class. Uploaded pages are read back as base64
 * images and found by page number with page(), which also shows when a deleted page is gone.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

/** Contract pages and device policy through ContractUtil against the loopback server. */
@RunWith(RobolectricTestRunner.class)
public class ContractUtilTest extends LoggedInHttp {

    @Test
    public void uploadReadAndDeleteAContractPage() throws Exception {
        // A 2000 by 1000 bitmap is written as JPEG so the upload has an image large enough to be
        // scaled down.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "contract.jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, fos);
        }
        ContractUtil.getSingleton().reqUpdateUserContractReq(m_handler, "B2C00001", 3, file.getPath());
        // The reply names the page that was stored, 3.
        assertEquals(3, reply().getJSONObject("data").getInt("page"));

        ContractUtil.getSingleton().reqGetUserContractImgBinReq(m_handler, "B2C00001");
        // Page images come back base64 encoded in "img"; decoding them lets the test measure the
        // stored width.
        byte[] byImg = Base64.getDecoder().decode(page(reply().getJSONArray("data"), 3).getString("img"));
        // the compressed copy went up: long side 2000 halved to 1000
        assertEquals(1000, BitmapFactory.decodeByteArray(byImg, 0, byImg.length).getWidth());

        ContractUtil.getSingleton().reqDeleteUserContractReq(m_handler, "B2C00001", 3);
        // A result of 0 answers the delete; the listing after it no longer holds page 3, so page()
        // returns null.
        assertEquals(0, reply().getInt("result"));
        ContractUtil.getSingleton().reqGetUserContractImgBinReq(m_handler, "B2C00001");
        assertNull(page(reply().getJSONArray("data"), 3));
    }

    @Test
    public void setAndGetDevicePolicy() throws Exception {
        ContractUtil.getSingleton().reqSetDevPolicyInfo(m_handler,
                new JSONObject().put("devId", "B2C00001").put("note", "Büro"));
        assertEquals(0, reply().getInt("result"));
        ContractUtil.getSingleton().reqGetDevPolicyInfo(m_handler, "B2C00001");
        assertEquals("Büro", reply().getJSONObject("data").getString("note"));
    }

    /**
     * Linear search over the pages: returns the first entry whose "page" matches, or null when
     * none does.
     */
    private static JSONObject page(JSONArray arrayPages, int s32Page) throws Exception {
        for (int i = 0; i < arrayPages.length(); i++) {
            if (arrayPages.getJSONObject(i).getInt("page") == s32Page) {
                return arrayPages.getJSONObject(i);
            }
        }
        return null;
    }
}
