/*
 * Exercises the login screen under Robolectric, from what a cold launch shows, through full logins
 * against a server on the loopback address, to the saved-account picker, the address dialog and
 * the account manager screen. Each test seeds state through SharedPreferencesUtil, drives the
 * screen through TestApp helpers and view clicks, then reads the outcome back from toasts,
 * preferences, MaApplication lists, MaDataBase and the next started intent. Server replies arrive
 * asynchronously, so results are awaited with TestApp.waitFor or TestApp.stepUntil under
 * millisecond timeouts. A null from TestApp.nextStarted with a short timeout is how each test
 * asserts that no further screen was opened.
 */
package com.activity.defense;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.MaApplication;
import com.activity.sms.MaIndexActivity;
import com.database.MaDataBase;
import com.ndk.manage.NetManage;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the main looper and the shadows every test reads back: latest toast, latest
 * dialog and started intents.
 */
@RunWith(RobolectricTestRunner.class)
public class MaLoginActivityTest {

    /**
     * Reads the current text of the EditText with this id; the cast throws if the id belongs to
     * another kind of view.
     */
    private static String text(MaLoginActivity login, int s32Id) {
        return ((EditText) login.findViewById(s32Id)).getText().toString();
    }

    /**
     * Expected toast texts are resolved from resources, so assertions follow the string table
     * rather than a hard-coded literal.
     */
    private static String string(int s32Id) {
        return RuntimeEnvironment.getApplication().getString(s32Id);
    }

    @Test
    public void launchFillsSavedAccountWithoutAutoLogin() {
        SharedPreferencesUtil.saveAccount("demo");
        SharedPreferencesUtil.savePassword("demo123");
        // Auto-login is saved as true on purpose: the assertions below show that a launch fills
        // the fields but clears the flag instead of logging in.
        SharedPreferencesUtil.saveAutoLogin(true);
        MaLoginActivity login = TestApp.startLogin();
        assertEquals("demo", text(login, R.id.et_name));
        assertEquals("demo123", text(login, R.id.et_pwd));
        assertFalse(SharedPreferencesUtil.isAutoLogin());
        // A launch also leaves the push switch on and the first-start flag cleared.
        assertTrue(SharedPreferencesUtil.isPushSwitch());
        assertFalse(SharedPreferencesUtil.isFirstStartApp());
        // Nothing is started within 200 ms, so the saved credentials did not trigger a login.
        assertNull(TestApp.nextStarted(login, 200));
    }

    @Test
    public void loginFetchesListsAndOpensMain() {
        MaMainActivity main = TestApp.login();
        // The demo account yields 8 main devices in 2 areas, and the same 8 devices are written to
        // MaDataBase.
        assertEquals(8, MaApplication.getMainDevList().size());
        assertEquals(2, MaApplication.getMainAreaList().size());
        assertEquals(8, new MaDataBase().fetchDeviceAllData().size());
        assertTrue(SharedPreferencesUtil.isAutoLogin());
        assertEquals("127.0.0.1", SharedPreferencesUtil.getRegAddress());
        // Saved accounts are kept as account/password/customId strings, here with custom id 1.
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().contains("demo/demo123/1"));
        assertFalse(main.isFinishing());
    }

    @Test
    public void subUserGetsSubAreaAndDeviceLists() {
        // The family account fills the sub lists; its control list has the same 2 devices as the
        // sub device list.
        TestApp.login("family", "family123");
        assertEquals(2, MaApplication.getSubDevList().size());
        assertFalse(MaApplication.getSubAreaList().isEmpty());
        assertEquals(2, MaApplication.getCtrlDevList().size());
    }

    @Test
    public void wrongPasswordShowsServerError() {
        MaLoginActivity login = TestApp.startLogin();
        TestApp.pointAtLoopback(login);
        TestApp.tapLogin(login, "demo", "nope");
        // The rejection comes from the server as cmd_result_07, so the latest toast is polled for
        // up to 10 s.
        assertTrue(TestApp.waitFor(() -> string(R.string.cmd_result_07).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(TestApp.nextStarted(login, 200));
    }

    @Test
    public void unreachableServerFailsLogin() {
        MaLoginActivity login = TestApp.startLogin();
        // Saved after the screen starts so that the tap uses this address; the 15 s wait leaves
        // room for the connection attempt to fail.
        SharedPreferencesUtil.saveLoginAddress("192.0.2.1");
        TestApp.tapLogin(login, "demo", "demo123");
        assertTrue(TestApp.waitFor(() -> string(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertNull(TestApp.nextStarted(login, 200));
    }

    @Test
    public void securityCodeIsAskedAndCheckedByServer() {
        MaLoginActivity login = TestApp.startLogin();
        TestApp.pointAtLoopback(login);
        TestApp.tapLogin(login, "guest", "guest123");
        // The guest login is answered with a dialog; it is recognised by having a btn_sure view.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure) != null, 10000));
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.et_code)).setText("111111");
        code.findViewById(R.id.btn_sure).performClick();
        // A wrong code gives the error toast and the dialog stays open for another try.
        assertTrue(TestApp.waitFor(() -> string(R.string.register_security_code_error).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(code.isShowing());
        ((EditText) code.findViewById(R.id.et_code)).setText("246810");
        code.findViewById(R.id.btn_sure).performClick();
        // The accepted code ends the login, and the main screen is started within 10 s.
        Intent intent = TestApp.nextStarted(login, 10000);
        assertEquals(MaMainActivity.class.getName(), intent.getComponent().getClassName());
    }

    /** Back on the loading dialog while the Login reply is on its way: nothing more follows. */
    @Test
    public void cancelStopsTheLogin() throws Exception {
        MaLoginActivity login = TestApp.startLogin();
        TestApp.pointAtLoopback(login);
        TestApp.tapLogin(login, "demo", "demo123");
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Step by step until the Login request is out on the login link, then wait for its reply to be queued.
        TestApp.stepUntil(() -> NetManage.getSingleton().getManageEx() != 0, 10000);
        long s64End = System.currentTimeMillis() + 10000;
        // The paused main looper stays idle until the reply is posted, so this loop ends once the
        // reply is queued but not yet handled, or after 10 s.
        while (looper.isIdle() && System.currentTimeMillis() < s64End) {
            Thread.sleep(5);
        }
        Dialog wait = ShadowDialog.getLatestDialog();
        // The cancel listener is called directly, as Back on the dialog would call it, and the
        // dialog is then dismissed.
        shadowOf(wait).getOnCancelListener().onCancel(wait);
        wait.dismiss();
        // Any toast posted after the cancel would change this count.
        int s32Toasts = ShadowToast.shownToastCount();
        assertNull(TestApp.nextStarted(login, 1500));
        assertEquals(s32Toasts, ShadowToast.shownToastCount());
        // Auto-login stays off because the login never completed.
        assertFalse(SharedPreferencesUtil.isAutoLogin());
    }

    /** Back while the device list is read leaves the user on the login screen with nothing more. */
    @Test
    public void cancelWhileTheDeviceListIsRead() throws Exception {
        MaLoginActivity login = TestApp.startLogin();
        TestApp.pointAtLoopback(login);
        TestApp.tapLogin(login, "demo", "demo123");
        // The reference is taken once through reflection, so the wait below only ends when this
        // very list gets entries.
        List<?> listDev = ReflectionHelpers.getField(login, "m_listMapMainDev");
        assertTrue(TestApp.stepUntil(() -> !listDev.isEmpty(), 10000));   // filled while the reply is read
        // Cancelled while the rest of the reply is still being read.
        ShadowDialog.getLatestDialog().cancel();
        int s32Toasts = ShadowToast.shownToastCount();
        assertNull(TestApp.nextStarted(login, 1500));
        assertEquals(s32Toasts, ShadowToast.shownToastCount());
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtil.isAutoLogin());
    }

    /** SMS opens the SMS screen. */
    @Test
    public void smsOpensTheSmsScreen() {
        MaLoginActivity login = TestApp.startLogin();
        login.findViewById(R.id.tv_sms).performClick();
        assertEquals(MaIndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedAccountsArePickedAndDeletedWithTheirCustomId() {
        // The second entry's password holds a slash: the first segment is read as the account, the
        // last as the custom id (7), and everything between as the password (p/w).
        SharedPreferencesUtil.saveAccountSetInfo(new HashSet<>(Arrays.asList("demo/demo123/1", "other/p/w/7")));
        MaLoginActivity login = TestApp.startLogin();
        login.findViewById(R.id.iv_spinner).performClick();
        ListView list = (ListView) login.m_popupAccount.getContentView().findViewById(R.id.lv_account);
        // HashSet order is not fixed, so the row holding "other" is located first.
        int s32Other = list.getAdapter().getItem(0).toString().startsWith("other") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(s32Other, null, list), s32Other, s32Other);
        assertEquals("other", text(login, R.id.et_name));
        assertEquals("p/w", text(login, R.id.et_pwd));
        assertEquals(7, SharedPreferencesUtil.getLoginCustomId());

        login.findViewById(R.id.iv_spinner).performClick();
        list = (ListView) login.m_popupAccount.getContentView().findViewById(R.id.lv_account);
        // The delete button sits on the row view from getView; the confirm dialog's positive
        // button removes the entry.
        list.getAdapter().getView(s32Other, null, list).findViewById(R.id.ibtn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the deletion completes before checking.
        TestApp.idle();
        assertEquals(new HashSet<>(Arrays.asList("demo/demo123/1")), SharedPreferencesUtil.getAccountSetInfo());
        // After the deletion the remaining account refills the fields and its custom id 1 is
        // restored.
        assertEquals("demo", text(login, R.id.et_name));
        assertEquals(1, SharedPreferencesUtil.getLoginCustomId());
    }

    @Test
    public void editAddressSavesAndResets() {
        MaLoginActivity login = TestApp.startLogin();
        TestApp.pointAtLoopback(login);
        assertEquals("127.0.0.1", SharedPreferencesUtil.getLoginAddress());
        assertEquals(string(R.string.all_save_success), ShadowToast.getTextOfLatestToast());
        // A long click on the logo opens the address dialog; btn_init restores the defaults, which
        // Save then stores (LOGIN_ADDRESS[0], custom id 1).
        login.findViewById(R.id.iv_logo).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_init).performClick();
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(com.quatalin.AppDefined.LOGIN_ADDRESS[0], SharedPreferencesUtil.getLoginAddress());
        assertEquals(1, SharedPreferencesUtil.getLoginCustomId());

        // An empty custom id is asked for again; nothing is saved.
        login.findViewById(R.id.iv_logo).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.et_code)).setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        // With the custom id empty, the all_input toast appears, the dialog stays open and the
        // stored address is unchanged.
        assertEquals(string(R.string.all_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(com.quatalin.AppDefined.LOGIN_ADDRESS[0], SharedPreferencesUtil.getLoginAddress());
    }

    @Test
    public void backKeyLeaves() {
        MaLoginActivity login = TestApp.startLogin();
        // Back on the login screen finishes it.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountManagerAddsAndDeletesAccounts() {
        TestApp.startLogin();
        // The account manager is built on its own, after the login screen has been started.
        MaAccountManagerActivity manager = Robolectric.buildActivity(MaAccountManagerActivity.class).setup().get();
        manager.findViewById(R.id.iv_more).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.et_phone)).setText("new/one");
        ((EditText) add.findViewById(R.id.et_pass)).setText("pw");
        ((EditText) add.findViewById(R.id.et_service_code)).setText("3");
        // Saving the add dialog stores the account, with the service code field as the login
        // custom id.
        add.findViewById(R.id.btn_save).performClick();
        assertEquals("new/one", SharedPreferencesUtil.getAccount());
        assertEquals(3, SharedPreferencesUtil.getLoginCustomId());

        // An account with a slash is read back whole.
        ListView list = (ListView) manager.findViewById(R.id.lv_account);
        assertEquals("new/one", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_account)).getText().toString());
        // The long-click listener is called directly with a null view; confirming removes the only
        // account, leaving the set empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().isEmpty());
    }
}
