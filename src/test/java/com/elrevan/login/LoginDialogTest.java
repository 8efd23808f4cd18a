/*
 * Drives the login and auto-login dialogs through WSClass.SaiLoginShow and through their own
 * views, which are looked up by resource name. Text is typed into edit fields and panels are
 * switched by clicks. Outcomes are read from three places: the latest toast, the LoginBack
 * messages sent to Unity, and the OnlyLogin shared preferences. A successful LoginBack carries a
 * numeric user id, and a cancel carries fail. SMS codes come from the stub server through smsCode,
 * and countdowns and the auto-login delay are moved on with advance. The panel flow the tests
 * assert is as follows: chooser (login_bottom_one), phone (two), account (third), register or
 * forgot (four).
 */
package com.elrevan.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.BelreDex.ProgramTest;
import com.BelreDex.WSClass;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.login.dialog.AutoLoginDialog;
import com.elrevan.login.dialog.LoginMainDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The login dialog (guest login is ProgramJobsTest's) and the auto-login dialog, driven through
 * WSClass and the dialogs' own views; results as Unity's LoginBack messages.
 */
public class LoginDialogTest extends ProgramTest {

    @Test
    public void phoneCodeLogin() {
        LoginMainDialog dialog = openLogin();
        click(dialog, "ws_login_main_phone");
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_two").getVisibility());
        TextView codeButton = view(dialog, "login_btn_code");
        // This captures the idle label, so the button can be compared after a refused request to
        // show that no countdown started.
        String idle = codeButton.getText().toString();

        // a bad number: no code is asked for
        type(dialog, "login_edt_phone", "2380013800");
        click(dialog, "login_btn_code");
        idle();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(codeButton.isClickable());
        assertEquals(idle, codeButton.getText().toString());

        // A fresh number keeps this test's codes and registrations apart from those of other
        // tests.
        String mobile = newMobile();
        type(dialog, "login_edt_phone", mobile);
        click(dialog, "login_btn_phone");
        idle();
        // The expected toast says the code must not be empty, which shows the code field is
        // checked before anything is sent.
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());

        click(dialog, "login_btn_code");
        // The wait needs both the issued code and a disabled button, because the label then shows
        // the countdown in the form digits followed by seconds.
        await("sms code", () -> smsCode(mobile) != null && !codeButton.isClickable());
        assertTrue(codeButton.getText().toString().matches("\\d+秒后重新获取"));
        // Advancing 61 seconds runs the countdown out, which brings back a clickable button with
        // the retry label.
        advance(Duration.ofSeconds(61));
        assertTrue(codeButton.isClickable());
        assertEquals("重新获取验证码", codeButton.getText().toString());

        // a wrong code: the server refuses it, the dialog stays
        String code = smsCode(mobile);
        // This picks whichever of two codes differs from the issued one, so the server is sure to
        // refuse it.
        type(dialog, "login_edt_code", code.equals("000000") ? "111111" : "000000");
        click(dialog, "login_btn_phone");
        awaitToast("验证码错误");
        assertTrue(dialog.isShowing());
        assertTrue(loginBacks().isEmpty());

        type(dialog, "login_edt_code", code);
        click(dialog, "login_btn_phone");
        String id = awaitLoginBack(1);
        assertFalse(dialog.isShowing());
        // The tests expect each method to record its own lastLogin value: 1 for phone, 7 for
        // account, 6 for QQ, and 3 for guest.
        assertEquals(id, pref("weuser_id"));
        assertEquals("1", pref("lastLogin"));
    }

    // the account is registered through the SDK, then logs in through the dialog's panel three
    @Test
    public void accountLogin() {
        String mobile = newMobile();
        ElrevanLoginRequest ask = new ElrevanLoginRequest();
        ask.setMobile(mobile);
        ask.setMember_level("7");
        Results sent = new Results() { };
        ElrevanSDK.getInstance().elreVanGetCode(activity, false, ask, sent);
        // await returns the result the SDK reported, and code 200 is what the test takes as
        // success.
        assertEquals(200, sent.await("code sent").code);
        ElrevanLoginRequest register = new ElrevanLoginRequest();
        register.setMobile(mobile);
        register.setPassword("secret1");
        // Registration reuses the code issued by the elreVanGetCode request above.
        register.setValidationCode(smsCode(mobile));
        register.setMember_level("7");
        Results registered = new Results() { };
        ElrevanSDK.getInstance().wsSaiRegist(activity, false, register, registered);
        assertEquals(200, registered.await("registered").code);

        LoginMainDialog dialog = openLogin();
        click(dialog, "ws_login_main_elrevan");
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_third").getVisibility());
        type(dialog, "ws_login_edt_phone", "1380013");
        click(dialog, "ws_login_btn");
        // A seven-digit number is refused before the password is checked. The next click shows
        // that the empty password is checked second.
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(dialog, "ws_login_edt_phone", mobile);
        click(dialog, "ws_login_btn");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        type(dialog, "ws_login_edt_ps", "secret2");
        click(dialog, "ws_login_btn");
        // A wrong password is refused by the server. The dialog stays open and Unity hears
        // nothing.
        awaitToast("密码错误");
        assertTrue(dialog.isShowing());
        assertTrue(loginBacks().isEmpty());

        type(dialog, "ws_login_edt_ps", "secret1");
        click(dialog, "ws_login_btn");
        String id = awaitLoginBack(1);
        assertFalse(dialog.isShowing());
        assertEquals(id, pref("weuser_id"));
        assertEquals("7", pref("lastLogin"));
    }

    @Test
    public void registerAndForgotPassword() {
        String mobile = newMobile();
        LoginMainDialog dialog = openLogin();
        click(dialog, "ws_login_main_elrevan");
        click(dialog, "ws_login_regist");
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_four").getVisibility());
        type(dialog, "ws_phone_edt_regist_forgot", mobile);
        click(dialog, "ws_login_btn_code_regist_forgot");
        await("register code", () -> smsCode(mobile) != null);
        String first = smsCode(mobile);
        type(dialog, "ws_login_edt_ps_regist_forgot", "old-pass");
        type(dialog, "ws_login_edt_code_regist_forgot", first);
        click(dialog, "ws_login_btn_regist_forgot");
        // A successful registration moves the dialog to the account panel and hides the register
        // panel.
        awaitToast("注册成功");
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_third").getVisibility());
        assertEquals(View.GONE, view(dialog, "login_bottom_four").getVisibility());

        // the same number a second time: refused with the server's message, the panel stays
        click(dialog, "ws_login_regist");
        type(dialog, "ws_phone_edt_regist_forgot", mobile);
        type(dialog, "ws_login_edt_ps_regist_forgot", "other");
        type(dialog, "ws_login_edt_code_regist_forgot", "123456");
        click(dialog, "ws_login_btn_regist_forgot");
        // A second registration of the same number is expected to get the server's
        // already-registered message, and the register panel stays.
        awaitToast("该手机号已注册");
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_four").getVisibility());

        click(dialog, "ws_login_back_four");
        click(dialog, "ws_login_forgot");
        // The forgot flow reuses the register panel's fields, and the test expects the phone field
        // to be empty when entering it.
        assertEquals("", ProgramTest.<EditText>view(dialog, "ws_phone_edt_regist_forgot").getText().toString());
        type(dialog, "ws_phone_edt_regist_forgot", mobile);
        click(dialog, "ws_login_btn_code_regist_forgot");
        // The reset request is recognised by smsCode changing from the code issued at
        // registration.
        await("reset code", () -> !first.equals(smsCode(mobile)));
        type(dialog, "ws_login_edt_ps_regist_forgot", "new-pass");
        type(dialog, "ws_login_edt_code_regist_forgot", smsCode(mobile));
        click(dialog, "ws_login_btn_regist_forgot");
        awaitToast("修改密码成功");
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_third").getVisibility());

        type(dialog, "ws_login_edt_phone", mobile);
        type(dialog, "ws_login_edt_ps", "old-pass");
        click(dialog, "ws_login_btn");
        // After the reset, the old password is refused and only the new one logs in.
        awaitToast("密码错误");
        type(dialog, "ws_login_edt_ps", "new-pass");
        click(dialog, "ws_login_btn");
        awaitLoginBack(1);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void qqAndWeChatLogin() {
        // WeChat is not installed: the dialog shows why and stays, Unity hears nothing
        LoginMainDialog dialog = openLogin();
        // WeChat is not installed under Robolectric, so the click only shows the not-installed
        // toast.
        click(dialog, "ws_login_main_wachat");
        idle();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(loginBacks().isEmpty());
        // the same login through the SDK reports -7
        ElrevanLoginRequest wx = new ElrevanLoginRequest();
        wx.setMember_level("4");
        Results results = new Results() { };
        ElrevanSDK.getInstance().elreVanLogin(activity, false, wx, results);
        // In the SDK, the same WeChat case is reported as code -7 to the listener.
        assertEquals(-7, results.await("wechat").code);

        // A QQ click completes a login in this environment, recorded as lastLogin 6.
        click(dialog, "ws_login_main_qq");
        String id = awaitLoginBack(1);
        assertFalse(dialog.isShowing());
        assertEquals("6", pref("lastLogin"));
        assertEquals(id, pref("weuser_id"));
    }

    // back steps through the panels, on the chooser it cancels (-6)
    @Test
    public void backAndCancel() {
        LoginMainDialog dialog = openLogin();
        click(dialog, "ws_login_main_phone");
        back(dialog);
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_one").getVisibility());
        assertEquals(View.GONE, view(dialog, "login_bottom_two").getVisibility());
        click(dialog, "ws_login_main_elrevan");
        click(dialog, "ws_login_regist");
        // Back from the register panel goes to the account panel, not to the chooser.
        back(dialog);
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_third").getVisibility());
        back(dialog);
        assertEquals(View.VISIBLE, view(dialog, "login_bottom_one").getVisibility());
        assertTrue(loginBacks().isEmpty());
        // Back on the chooser dismisses the dialog and sends LoginBack: fail.
        back(dialog);
        assertFalse(dialog.isShowing());
        assertEquals(List.of("LoginBack: fail"), loginBacks());

        // the close button cancels too, each time in a new dialog; a game's own listener sees the code
        LoginMainDialog again = openLogin();
        // Each SaiLoginShow builds a new dialog instance.
        assertNotSame(dialog, again);
        click(again, "ws_pay_back_one");
        idle();
        assertFalse(again.isShowing());
        assertEquals(List.of("LoginBack: fail", "LoginBack: fail"), loginBacks());
        Results results = new Results() { };
        // An added login listener receives -6 for the cancel, in addition to the message sent to
        // Unity.
        ElrevanSDK.getInstance().addLoginListener(results);
        click(openLogin(), "ws_pay_back_one");
        assertEquals(-6, results.await("cancel").code);
    }

    // the LOGIN entry of assets elrevan/ws_sdk_config.json hides methods
    @Test
    public void methodsHiddenByConfig() throws Exception {
        // useLoginConfig replaces the SDK's context for everything that runs later, so the
        // original is saved here and restored in finally.
        Context sdkContext = ElrevanSDK.getInstance().mActivity;
        try {
            // Methods set to 1 are hidden, and TOURIST at 0 stays visible.
            useLoginConfig("{\"WX\":1,\"QQ\":1,\"TOURIST\":0}");
            LoginMainDialog dialog = openLogin();
            assertEquals(View.GONE, view(dialog, "login_ll_wx").getVisibility());
            assertEquals(View.GONE, view(dialog, "login_ll_qq").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "login_ll_tourist").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "login_ll_ws2").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "login_bottom_one").getVisibility());
            click(dialog, "ws_pay_back_one");

            // only the phone method left: the dialog opens on it, and back cancels; a guest login last
            // gets no badge, its entry being hidden
            activity.getSharedPreferences("OnlyLogin", Context.MODE_PRIVATE).edit().putString("lastLogin", "3").apply();
            // Only PHONE is left unlisted, so the dialog opens straight on the phone panel. Its
            // back button cancels, adding the second fail after the close at the start.
            useLoginConfig("{\"WX\":1,\"QQ\":1,\"TOURIST\":1,\"ELREVAN_WS\":1}");
            dialog = openLogin();
            assertEquals(View.GONE, view(dialog, "login_bottom_one").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "login_bottom_two").getVisibility());
            click(dialog, "ws_pay_back_two");
            idle();
            assertFalse(dialog.isShowing());
            assertEquals(List.of("LoginBack: fail", "LoginBack: fail"), loginBacks());

            // none left: no dialog at all
            useLoginConfig("{\"PHONE\":1,\"WX\":1,\"QQ\":1,\"TOURIST\":1,\"ELREVAN_WS\":1}");
            WSClass.SaiLoginShow();
            idle();
            assertNull(shown(LoginMainDialog.class));
            assertEquals("请选择至少一个登录方式", ShadowToast.getTextOfLatestToast());

            // phone and account left: the chooser offers both
            useLoginConfig("{\"WX\":1,\"QQ\":1,\"TOURIST\":1}");
            dialog = openLogin();
            assertEquals(View.VISIBLE, view(dialog, "login_bottom_one").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "login_ll_ws1").getVisibility());
            assertEquals(View.VISIBLE, view(dialog, "login_ll_ws2").getVisibility());
        } finally {
            ElrevanSDK.getInstance().mActivity = sdkContext;
        }
    }

    // after a login by one method the next dialog marks it
    @Test
    public void lastLoginBadge() {
        LoginMainDialog dialog = openLogin();
        for (String badge : new String[] {"ws_login_yk_last", "ws_login_qq_last", "ws_login_wx_last"}) {
            // Before any login, no last-login badge shows.
            assertEquals(View.GONE, view(dialog, badge).getVisibility());
        }
        click(dialog, "ws_login_main_tourist");
        awaitLoginBack(1);

        // Showing the logout opens a new login dialog, which should mark the guest entry just
        // used.
        ElrevanSDK.getInstance().elreVanLogoutShow(activity);
        idle();
        LoginMainDialog next = shown(LoginMainDialog.class);
        assertNotEquals(dialog, next);
        assertEquals(View.VISIBLE, view(next, "ws_login_yk_last").getVisibility());
        assertEquals(View.GONE, view(next, "ws_login_qq_last").getVisibility());
        assertEquals(View.GONE, view(next, "ws_login_wx_last").getVisibility());
    }

    @Test
    public void autoLoginAndSwitchAccount() {
        LoginMainDialog dialog = openLogin();
        click(dialog, "ws_login_main_tourist");
        String id = awaitLoginBack(1);

        // Once a user is stored, SaiLoginShow opens the auto-login dialog instead, showing the
        // guest prefix followed by the id.
        WSClass.SaiLoginShow();
        idle();
        AutoLoginDialog auto = shown(AutoLoginDialog.class);
        assertEquals("游客" + id, ProgramTest.<TextView>view(auto, "auto_login_name").getText().toString());
        // Three seconds of delay trigger the auto login, which sends a second LoginBack with the
        // same id.
        advance(Duration.ofSeconds(3));
        assertEquals(id, awaitLoginBack(2));
        assertFalse(auto.isShowing());

        // switch account: the stored user is cleared and the login dialog comes instead
        WSClass.SaiLoginShow();
        idle();
        auto = shown(AutoLoginDialog.class);
        // Switching account clears the stored token and user id and opens the login dialog.
        click(auto, "auto_login_switch");
        idle();
        assertFalse(auto.isShowing());
        assertNotNull(shown(LoginMainDialog.class));
        assertEquals("", pref("token"));
        assertEquals("", pref("weuser_id"));
        // Advancing past the delay confirms that no auto login still fires after the switch: the
        // count stays at two.
        advance(Duration.ofSeconds(4));
        assertEquals(2, loginBacks().size());
    }

    // closed by back, or through myCancel, before the 3 seconds are up: no auto login follows
    @Test
    public void autoLoginClosedEarly() {
        click(openLogin(), "ws_login_main_tourist");
        awaitLoginBack(1);
        WSClass.SaiLoginShow();
        idle();
        AutoLoginDialog auto = shown(AutoLoginDialog.class);
        // A down event followed by back's up event makes one full back key press.
        auto.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(auto);
        assertFalse(auto.isShowing());
        WSClass.SaiLoginShow();
        idle();
        // myCancel is static and closes the auto-login dialog that is showing. The advance
        // afterwards checks that no delayed login fires.
        AutoLoginDialog.myCancel();
        advance(Duration.ofSeconds(4));
        settle();
        assertEquals(1, loginBacks().size());
    }

    // a token the server no longer knows: cleared, and the login dialog is shown
    @Test
    public void autoLoginWithStaleToken() {
        // A token the server does not know is seeded, so the auto login fails after the delay.
        activity.getSharedPreferences("OnlyLogin", Context.MODE_PRIVATE).edit()
                .putString("token", "stale").putString("nickName", "old").apply();
        WSClass.SaiLoginShow();
        idle();
        AutoLoginDialog auto = shown(AutoLoginDialog.class);
        advance(Duration.ofSeconds(3));
        await("login dialog", () -> shown(LoginMainDialog.class) != null);
        assertFalse(auto.isShowing());
        assertEquals("自动登录失败", ShadowToast.getTextOfLatestToast());
        assertEquals("", pref("token"));
        assertTrue(loginBacks().isEmpty());
    }

    private LoginMainDialog openLogin() {
        WSClass.SaiLoginShow();
        idle();
        // This asserts that the latest dialog is a LoginMainDialog that is showing.
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof LoginMainDialog && dialog.isShowing());
        return (LoginMainDialog) dialog;
    }

    /** The last showing dialog of this type, or null. */
    private static <D extends Dialog> D shown(Class<D> type) {
        D found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The loop does not stop at the first match, so the last showing dialog of the type
            // wins.
            if (type.isInstance(dialog) && dialog.isShowing()) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    private static void type(Dialog dialog, String id, String text) {
        ProgramTest.<EditText>view(dialog, id).setText(text);
    }

    private static void back(Dialog dialog) {
        // Only the up event is sent. backAndCancel shows the dialogs already react to it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static List<String> loginBacks() {
        List<String> backs = new ArrayList<>();
        for (String message : unity()) {
            if (message.startsWith("LoginBack")) {
                backs.add(message);
            }
        }
        return backs;
    }

    /** Waits for the n-th LoginBack, which must carry a user id; returns it. */
    private static String awaitLoginBack(int n) {
        await("LoginBack " + n, () -> loginBacks().size() >= n);
        // The prefix is stripped and the rest must be digits, so a fail message fails the
        // assertion with its text.
        String id = loginBacks().get(n - 1).replaceFirst("^LoginBack: ", "");
        assertTrue(id, id.matches("\\d+"));
        return id;
    }

    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private String pref(String key) {
        // The empty default matches the empty values the tests expect after stored data is
        // cleared.
        return activity.getSharedPreferences("OnlyLogin", Context.MODE_PRIVATE).getString(key, "");
    }

    /** The SDK's context answers assets from a package holding a config with this LOGIN entry. */
    private void useLoginConfig(String login) throws Exception {
        File apk = File.createTempFile("login-config", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The generated package holds only the config asset, in the path the SDK reads. The
            // base URL and log switch are written next to the given LOGIN entry.
            zip.putNextEntry(new ZipEntry("assets/elrevan/ws_sdk_config.json"));
            zip.write(("{\"BaseUrl\":\"http://127.0.0.1:18090/\",\"IS_OPEN_LOG\":true,\"LOGIN\":" + login + "}")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // AssetManager's no-argument constructor and addAssetPath are not public API, so they are
        // reached by reflection. A cookie of 0 means the path was not added.
        final AssetManager assets = AssetManager.class.getConstructor().newInstance();
        int cookie = (Integer) AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        assertNotEquals(0, cookie);
        // The wrapper sends every call to the application except getAssets, which serves the
        // generated config to the SDK.
        ElrevanSDK.getInstance().mActivity = new ContextWrapper(activity.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
