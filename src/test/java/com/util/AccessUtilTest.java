/*
 * Checks AccessUtil's door requests end to end: each test sends a request with the base class's
 * handler and reads the result through reply(), which waits for and removes the oldest CMD_JSON
 * reply. HttpStandIn.served(name) counts the requests the server got under a name, so tests read a
 * count before a call and compare after it to learn how many requests that call caused. The base
 * class leaves the access token empty, so the first request of a test always has to fetch one.
 */
package com.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ndk.api.cloud.HttpStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Door access through AccessUtil against the loopback third-party server. */
@RunWith(RobolectricTestRunner.class)
public class AccessUtilTest extends LoggedInHttp {

    @Test
    public void grantInfoFetchesATokenFirst() throws Exception {
        // Counted before the call so that only the difference is checked, whatever earlier
        // requests the counter holds.
        int s32Tokens = HttpStandIn.served("token");
        AccessUtil.getSingleton().reqGetAppGrantInfo(m_handler);
        JSONArray arrayDoors = reply().getJSONArray("data");
        assertEquals("D0000001", arrayDoors.getJSONObject(0).getString("doorId"));
        assertEquals(2, arrayDoors.length());
        // Exactly one token request: the grant request fetched the missing token before it went
        // out, and the token was then saved.
        assertEquals(s32Tokens + 1, HttpStandIn.served("token"));
        assertTrue(SharedPreferencesUtil.getAccessToken().length() > 0);
    }

    @Test
    public void openDoorAndReadItsRecords() throws Exception {
        AccessUtil.getSingleton().reqAppOpenDoor(m_handler, "D0000001");
        // The app open and the dial open reply with different types, 4 and 3.
        assertEquals(4, reply().getJSONObject("data").getInt("type"));
        AccessUtil.getSingleton().reqDialOpenDoor(m_handler, "D0000001");
        assertEquals(3, reply().getJSONObject("data").getInt("type"));
        AccessUtil.getSingleton().reqGetAppTrafficRecordList(m_handler, "D0000001", 3, 1);
        JSONObject jsonRecords = reply();
        // At least one record, the dial open just made; the first record carries that open's type
        // 3.
        assertTrue(jsonRecords.getInt("total") >= 1);
        assertEquals(3, jsonRecords.getJSONArray("data").getJSONObject(0).getInt("type"));
    }

    @Test
    public void makeTemporaryPasswordAndListIt() throws Exception {
        AccessUtil.getSingleton().reqMakeTemporaryPassword(m_handler, "D0000002");
        String strPassword = reply().getJSONObject("data").getString("password");
        AccessUtil.getSingleton().reqGetTemporaryPasswordList(m_handler, "D0000002", 1);
        // The password just made for door D0000002 is the first entry of that door's list.
        assertEquals(strPassword, reply().getJSONArray("data").getJSONObject(0).getString("password"));
    }

    @Test
    public void roomsAndDoNotDisturb() throws Exception {
        AccessUtil.getSingleton().reqGetUserRoomInfoList(m_handler, "U01");
        JSONArray arrayRooms = reply().getJSONArray("data");
        assertEquals(1, arrayRooms.length());
        assertEquals("R0101", arrayRooms.getJSONObject(0).getString("roomId"));
        AccessUtil.getSingleton().reqDonotDisturb(m_handler, "R0101", "1");
        // The do-not-disturb value sent, "1", comes back in the reply.
        assertEquals("1", reply().getJSONObject("data").getString("donotDisturb"));
    }

    /** A refused token ends each held request: a later refresh (ContractUtil's) sends none of them. */
    @Test
    public void wrongPasswordGetsNoTokenAndSendsNothing() throws Exception {
        // With a wrong password each of the three requests, from three different utils, asks for a
        // token once, so the auth count must rise by exactly 3.
        SharedPreferencesUtil.savePassword("wrong");
        int s32Auth = HttpStandIn.served("3rdPartyAuth");
        int s32Opened = HttpStandIn.served("AppOpenDoor");
        AccessUtil.getSingleton().reqAppOpenDoor(m_handler, "D0000001");
        ContractUtil.getSingleton().reqDeleteUserContractReq(m_handler, "B2C00001", 1);
        AppUpdateUtil.getSingleton().reqUpdateAppReq(m_handler);
        assertTrue(runUntil(() -> HttpStandIn.served("3rdPartyAuth") == s32Auth + 3));
        // Half a second more of looper time shows that no reply arrives and no door request is
        // sent late.
        settle();
        assertEquals(0, m_listJson.size());
        assertEquals(s32Opened, HttpStandIn.served("AppOpenDoor"));
        assertEquals("", SharedPreferencesUtil.getAccessToken());

        // With the right password a ContractUtil request gets its token and answers; the settle
        // after it shows that the two requests refused earlier are not sent along with it.
        SharedPreferencesUtil.savePassword(PASSWORD);
        int s32Updates = HttpStandIn.served("UpdateAppReq");
        ContractUtil.getSingleton().reqGetDevPolicyInfo(m_handler, "B2C00001");
        assertEquals("B2C00001", reply().getJSONObject("data").getString("devId"));
        settle();
        assertEquals(0, m_listJson.size());
        assertEquals(s32Opened, HttpStandIn.served("AppOpenDoor"));
        assertEquals(s32Updates, HttpStandIn.served("UpdateAppReq"));
    }

    @Test
    public void expiredTokenIsRefreshedOnceAndTheDoorOpensOnce() throws Exception {
        AccessUtil.getSingleton().reqGetAppGrantInfo(m_handler);
        reply();
        // The token fetched by the grant request is now refused, so the door request needs a new
        // one.
        HttpStandIn.expireTokens();
        int s32Tokens = HttpStandIn.served("token");
        int s32Opened = HttpStandIn.served("AppOpenDoor");
        AccessUtil.getSingleton().reqAppOpenDoor(m_handler, "D0000002");
        assertEquals("D0000002", reply().getJSONObject("data").getString("doorId"));
        assertEquals(s32Tokens + 1, HttpStandIn.served("token"));
        // One refused try plus one replay after the single refresh gives +2.
        assertEquals(s32Opened + 2, HttpStandIn.served("AppOpenDoor")); // refused, then replayed

        // A later refresh (here ContractUtil's) must not open the door again.
        HttpStandIn.expireTokens();
        // After a second expiry, a refresh caused by another util raises the token count to +2 but
        // leaves the door count at +2 and queues no extra reply.
        ContractUtil.getSingleton().reqGetDevPolicyInfo(m_handler, "B2C00001");
        assertEquals("B2C00001", reply().getJSONObject("data").getString("devId"));
        settle();
        assertEquals(s32Tokens + 2, HttpStandIn.served("token"));
        assertEquals(s32Opened + 2, HttpStandIn.served("AppOpenDoor"));
        assertEquals(0, m_listJson.size());
    }
}
