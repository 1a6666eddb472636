package com.activity.wpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.MaApplication;
import com.activity.defense.MaForgetEmailActivity;
import com.activity.defense.MaRegisterEmailActivity;
import com.activity.defense.MainLoggedIn;
import com.activity.sms.MaIndexActivity;
import com.quatalin.R;
import com.quatalin.TestApp;
import com.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The WPRO login screen, started by intent, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WpLoginActivityTest extends WpLoggedIn {

    /**
     * Reads a private field declared directly on the object's runtime class. getDeclaredField does
     * not search superclasses, so a field inherited from a base activity throws
     * NoSuchFieldException.
     */
    private static Object field(Object obj, String strName) throws Exception {
        Field field = obj.getClass().getDeclaredField(strName);
        field.setAccessible(true);
        return field.get(obj);
    }

    /** A login fetches the lists, keeps the account and opens the main screen. */
    @Test
    public void login() throws Exception {
        WpLoginActivity login = startWpLogin();
        // The address dialog in startWpLogin has already saved the address, so it is stored before
        // any login is tried.
        assertEquals("127.0.0.1", SharedPreferencesUtil.getLoginAddress());
        tapLogin(login, "demo", "demo123");
        assertOpensMain(login);
        // For demo the reply yields eight devices in two areas.
        assertEquals(8, MaApplication.getMainDevList().size());
        assertEquals(2, MaApplication.getMainAreaList().size());
        // Accounts are saved as account/password/customId strings; the custom id 1 here comes from
        // the address dialog.
        assertTrue(SharedPreferencesUtil.getAccountSetInfo().contains("demo/demo123/1"));
        assertTrue(SharedPreferencesUtil.isAutoLogin());
    }

    /** A wrong password is refused with the server's reason. */
    @Test
    public void wrongPassword() throws Exception {
        WpLoginActivity login = startWpLogin();
        tapLogin(login, "demo", "nope");
        String strWrong = login.getString(R.string.cmd_result_07);
        // Polls until the latest toast equals the cmd_result_07 text, then checks that no screen
        // was started, so a refused login stays on this screen.
        assertTrue(MainLoggedIn.runUntil(() -> strWrong.equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /** The security code dialog, with no login timer running under it; a wrong code asks again. */
    @Test
    public void securityCode() throws Exception {
        WpLoginActivity login = startWpLogin();
        tapLogin(login, "guest", "guest123");
        // guest's login answers with a code dialog, which is recognised by its btn_sure view
        // rather than by merely being the latest dialog.
        assertTrue(MainLoggedIn.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_sure) != null;
        }));
        // m_timer must be null while the dialog waits for a code, and it is checked again after a
        // wrong code, so no login timeout can fire under the dialog.
        assertNull("login timer runs under the code dialog", field(login, "m_timer"));
        Dialog dialogCode = ShadowDialog.getLatestDialog();
        ((EditText) dialogCode.findViewById(R.id.et_code)).setText("111111");
        // 111111 is refused with the error toast while the same dialog stays open; 246810 is then
        // accepted and the login opens the main screen.
        dialogCode.findViewById(R.id.btn_sure).performClick();
        String strError = login.getString(R.string.register_security_code_error);
        assertTrue(MainLoggedIn.runUntil(() -> strError.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(dialogCode.isShowing());
        assertNull(field(login, "m_timer"));
        ((EditText) dialogCode.findViewById(R.id.et_code)).setText("246810");
        dialogCode.findViewById(R.id.btn_sure).performClick();
        assertOpensMain(login);
    }

    /** A saved account picked or left after a delete brings its own custom id. */
    @Test
    public void savedAccounts() throws Exception {
        // Saved entries are split into name, password and custom id. shop/shop/123/7 checks that a
        // password containing a slash, shop/123, is kept whole and that only the last part becomes
        // custom id 7.
        SharedPreferencesUtil.saveAccountSetInfo(new HashSet<>(Arrays.asList("demo/demo123/1", "shop/shop/123/7")));
        WpLoginActivity login = startWpLogin();
        login.findViewById(R.id.iv_spinner).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = (ListView) popup.getContentView().findViewById(R.id.lv_account);
        // The saved HashSet does not fix the popup's row order, so the shop row's index is found
        // by its text.
        int s32Shop = "shop/shop/123/7".equals(lv.getAdapter().getItem(0)) ? 0 : 1;
        // With a null view, performItemClick passes the index as both position and id.
        lv.performItemClick(null, s32Shop, s32Shop);
        assertEquals("shop", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        assertEquals("shop/123", ((EditText) login.findViewById(R.id.et_pwd)).getText().toString());
        assertEquals(7, SharedPreferencesUtil.getLoginCustomId());

        // Deleting the shop entry leaves demo, with custom id 1.
        login.findViewById(R.id.iv_spinner).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        lv = (ListView) popup.getContentView().findViewById(R.id.lv_account);
        // The popup is built again on the second tap, so the list and the shop row's index are
        // looked up afresh.
        int s32Row = "shop/shop/123/7".equals(lv.getAdapter().getItem(0)) ? 0 : 1;
        // getView builds a new row for the shop entry; its delete button asks for confirmation in
        // an alert dialog.
        lv.getAdapter().getView(s32Row, null, lv).findViewById(R.id.ibtn_delete).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper so that work posted by the confirm click finishes before the form
        // and preferences are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("demo", ((EditText) login.findViewById(R.id.et_name)).getText().toString());
        // After the delete, the remaining demo entry fills the form and restores custom id 1, and
        // only that entry stays saved.
        assertEquals(1, SharedPreferencesUtil.getLoginCustomId());
        assertEquals(new HashSet<>(Arrays.asList("demo/demo123/1")), SharedPreferencesUtil.getAccountSetInfo());
    }

    /** An empty custom id in the address dialog is refused; the dialog stays and nothing is saved. */
    @Test
    public void emptyCustomIdRefused() {
        WpLoginActivity login = startWpLogin();
        login.findViewById(R.id.iv_logo).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_ip)).setText("10.0.0.9");
        ((EditText) dialog.findViewById(R.id.et_code)).setText("");
        dialog.findViewById(R.id.btn_save).performClick();
        assertEquals(login.getString(R.string.all_input), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals("127.0.0.1", SharedPreferencesUtil.getLoginAddress());
        assertEquals(1, SharedPreferencesUtil.getLoginCustomId());
    }

    /** The eye shows and hides the password. */
    @Test
    public void passwordVisible() {
        WpLoginActivity login = startWpLogin();
        EditText etPwd = (EditText) login.findViewById(R.id.et_pwd);
        login.findViewById(R.id.iv_pwd_visible).performClick();
        // Each click toggles the input type between visible-password and password variations, both
        // within TYPE_CLASS_TEXT.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, etPwd.getInputType());
        login.findViewById(R.id.iv_pwd_visible).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, etPwd.getInputType());
    }

    /** Register and forgot open the e-mail screens, SMS the SMS screen. */
    @Test
    public void registerAndForget() {
        WpLoginActivity login = startWpLogin();
        login.findViewById(R.id.tv_regist).performClick();
        assertEquals(MaRegisterEmailActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_forget).performClick();
        assertEquals(MaForgetEmailActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.tv_sms).performClick();
        assertEquals(MaIndexActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** User type 2: the sub areas and sub devices are fetched too. */
    @Test
    public void subLists() throws Exception {
        WpLoginActivity login = startWpLogin();
        // family is a type-2 user: besides one main device, the login fetches one sub area and two
        // sub devices and stores a sub mark of 3.
        tapLogin(login, "family", "family123");
        assertOpensMain(login);
        assertEquals(1, MaApplication.getMainDevList().size());
        assertEquals(1, MaApplication.getSubAreaList().size());
        assertEquals(2, MaApplication.getSubDevList().size());
        assertEquals(3, SharedPreferencesUtil.getMarkSub());
    }

    /** Back while the device list is read leaves the user on the login screen with nothing more. */
    @Test
    public void cancelWhileTheDeviceListIsRead() throws Exception {
        WpLoginActivity login = startWpLogin();
        tapLogin(login, "demo", "demo123");
        // The list object is captured before it fills, so the poll below can see it grow while the
        // reply is still being read; this works only while the screen fills that same list rather
        // than replacing it.
        List<?> listDev = (List<?>) field(login, "m_listMapMainDev");
        assertTrue(TestApp.stepUntil(() -> !listDev.isEmpty(), 10000));   // filled while the reply is read
        // Cancelling the wait dialog mid-read must stop the login: no screen starts, this screen
        // does not finish and auto login is not saved.
        ShadowDialog.getLatestDialog().cancel();
        // settle lets pending replies run, so the checks see the state after any late reply.
        MainLoggedIn.settle();
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtil.isAutoLogin());
    }

    /** After a cancelled type-2 login, a type-1 login fetches no sub list. */
    @Test
    public void subListFlagReset() throws Exception {
        WpLoginActivity login = startWpLogin();
        tapLogin(login, "family", "family123");
        Dialog dialogWait = ShadowDialog.getLatestDialog();
        // The cancel comes only after the user type 2 has been stored, so it interrupts a login
        // that has already learned it needs sub lists.
        assertTrue(MainLoggedIn.runUntil(() -> SharedPreferencesUtil.getUserType() == 2));
        dialogWait.cancel();
        MainLoggedIn.settle();
        assertFalse(dialogWait.isShowing());
        // The second login on the same screen is type 1, so m_bIsHaveSubList must be false again
        // and no sub device list set; this shows that the earlier type-2 state did not carry over.
        tapLogin(login, "demo", "demo123");
        assertOpensMain(login);
        assertFalse((Boolean) field(login, "m_bIsHaveSubList"));
        assertNull(MaApplication.getSubDevList());
    }
}
