/*
 * Drives the SDK's public calls against StubServer. Tests check both what each callback receives
 * and what is left in the "OnlyLogin" preferences. Most answers arrive asynchronously, so each
 * call gets a fresh Results whose await pumps the main looper until a result lands. Levels are
 * strings: "1" sends mobile and code, "2" name and password, "3" nothing, "7" mobile with code or
 * password. StubServer keeps accounts for the whole run, so each test makes a new number or name.
 * Refusals raised before any request answer during the call itself, which several tests check
 * without waiting.
 */
package com.elrevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import com.BelreDex.ProgramTest;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.login.dialog.LoginMainDialog;
import com.elrevan.login.dialog.WSBindDialog;
import com.elrevan.share.ShareDestination;
import com.elrevan.share.ShareEntry;
import com.elrevan.thirdsdk.BaseSdk;
import com.tencent.connect.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's own calls on ElrevanSDK.getInstance() with the program started,
 * against the server stand-in, and the refusals those calls rest on.
 */
public class SdkCallsTest extends ProgramTest {

    private static ElrevanSDK sdk() {
        return ElrevanSDK.getInstance();
    }

    private static Results results() {
        // Each call gets its own recorder, so an answer to one request is never counted as
        // another's.
        return new Results() {
        };
    }

    private static ElrevanLoginRequest request(String level, String mobile, String code, String name, String password) {
        ElrevanLoginRequest request = new ElrevanLoginRequest();
        request.setMember_level(level);
        request.setMobile(mobile);
        request.setValidationCode(code);
        request.setName(name);
        request.setPassword(password);
        return request;
    }

    private String stored(String key) {
        // The preferences file the SDK records the logged-in user in. A missing key reads as "",
        // which tests use to see that logout or a refused auto-login cleared it.
        return activity.getSharedPreferences("OnlyLogin", Context.MODE_PRIVATE).getString(key, "");
    }

    private static String uid(ElreVanResult result) {
        return result.data.get("weuser_id").toString();
    }

    /** Asks for an SMS code through elreVanGetCode and reads it from the stand-in's outbox. */
    private String code(String level, String mobile) {
        Results sent = results();
        // The level goes into the request, so the same helper fetches codes for phone logins (null
        // level) and for level "7". The answer must be 200 before the outbox is read, so the code
        // has been written by then.
        sdk().elreVanGetCode(activity, false, request(level, mobile, null, null, null), sent);
        assertEquals(200, sent.await("code for " + mobile).code);
        String code = smsCode(mobile);
        assertNotNull(code);
        return code;
    }

    private ElreVanResult login(ElrevanLoginRequest request) {
        Results done = results();
        sdk().elreVanLogin(activity, false, request, done);
        return done.await("login level " + request.getMember_level());
    }

    @Test
    public void phoneAndNameLoginsAndTheirTokenLogsInAgain() {
        String mobile = newMobile();
        // Arguments are evaluated first, so code() finishes and the code is in the outbox before
        // the login is sent.
        ElreVanResult phone = login(request("1", mobile, code(null, mobile), null, null));
        assertEquals(200, phone.code);
        String token = phone.data.get("token").toString();
        // A successful login leaves the uid, the token and the level used in the preferences.
        assertEquals(uid(phone), stored("weuser_id"));
        assertEquals(token, stored("token"));
        assertEquals("1", stored("lastLogin"));

        String name = "n" + mobile;
        Results registered = results();
        // Registration answers with the new account's weuser_id, which is compared below with the
        // named login's.
        sdk().wsSaiRegist(activity, false, request("2", null, null, name, "pw1"), registered);
        assertEquals(200, registered.await("register").code);
        ElreVanResult named = login(request("2", null, null, name, "pw1"));
        assertEquals(200, named.code);
        assertEquals(uid(registered.last()), uid(named));
        // The name is "n" plus the phone number, yet it is a separate account from the phone one.
        assertNotEquals(uid(phone), uid(named));

        Results auto = results();
        // The phone login's token still reaches the phone account after the named login has
        // replaced the stored token.
        sdk().elreVanAutoLogin(activity, false, token, auto);
        assertEquals(200, auto.await("auto-login").code);
        assertEquals(uid(phone), uid(auto.last()));
    }

    @Test
    public void ticketAccountRegistersLogsInAndResetsItsPassword() {
        String mobile = newMobile();
        Results registered = results();
        // Registration at level "7" needs the number, a fresh code and a password.
        sdk().wsSaiRegist(activity, false, request("7", mobile, code("7", mobile), null, "old1"), registered);
        assertEquals(200, registered.await("ticket register").code);
        // Later level "7" logins send only the number and the password, with no code.
        ElreVanResult first = login(request("7", mobile, null, null, "old1"));
        assertEquals(200, first.code);
        assertEquals(uid(first), stored("weuser_id"));
        assertEquals("7", stored("lastLogin"));

        Results reset = results();
        // The reset takes a second fresh code and carries the new password.
        sdk().elreVanForgot(activity, false, request("7", mobile, code("7", mobile), null, "new2"), reset);
        assertEquals(200, reset.await("password reset").code);
        // After the reset the old password is refused with 1005, while the new one reaches the
        // same uid.
        assertEquals(1005, login(request("7", mobile, null, null, "old1")).code);
        ElreVanResult again = login(request("7", mobile, null, null, "new2"));
        assertEquals(200, again.code);
        assertEquals(uid(first), uid(again));
    }

    @Test
    public void ticketAnswersWithNoInnerCodeStillReachTheCaller() {
        String mobile = newMobile();
        // Each property changes what StubServer returns as the data of one path, here to null or
        // to a plain string. The answer then holds no object, and every such call must still reach
        // its callback, with -1.
        System.setProperty("stubserver.data.ws/smscode/send", "null");
        Results sent = results();
        sdk().elreVanGetCode(activity, false, request("7", mobile, null, null, null), sent);
        assertEquals(-1, sent.await("ticket code").code);
        System.setProperty("stubserver.data.ws/user/register", "\"not json\"");
        Results registered = results();
        sdk().wsSaiRegist(activity, false, request("7", mobile, "123456", null, "pw"), registered);
        assertEquals(-1, registered.await("ticket register").code);
        System.setProperty("stubserver.data.ws/user/password/reset", "null");
        Results reset = results();
        sdk().elreVanForgot(activity, false, request("7", mobile, "123456", null, "pw"), reset);
        assertEquals(-1, reset.await("ticket reset").code);
        System.setProperty("stubserver.data.ws/user/login", "null");
        assertEquals(-1, login(request("7", mobile, null, null, "pw")).code);
    }

    @Test
    public void qqUserInfoRefusedOrLackingAFieldFailsTheLogin() throws Exception {
        // Two user-info answers: one with a nonzero ret and a message, one with ret 0 and no other
        // field. Both must end the level "6" login with -5.
        for (String answer : new String[] {"{\"ret\":100030,\"msg\":\"no right\"}", "{\"ret\":0}"}) {
            // nextAnswer is static, so it sets the answer for the next user-info request in this
            // JVM.
            UserInfo.nextAnswer = new JSONObject(answer);
            assertEquals(-5, login(request("6", null, null, null, null)).code);
        }
    }

    @Test
    public void tencentLoginAnswersTheLoginListener() {
        Results listener = results();
        sdk().addLoginListener(listener);
        // This call takes no callback. Its result goes to listeners added with addLoginListener,
        // and it stores the uid and level "6" like a login call.
        sdk().tencentLogin(activity, 6);
        ElreVanResult result = listener.await("tencent login");
        assertEquals(200, result.code);
        assertFalse(uid(result).isEmpty());
        assertEquals(uid(result), stored("weuser_id"));
        assertEquals("6", stored("lastLogin"));
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws InterruptedException {
        List<ElreVanResult> refused = new ArrayList<>();
        // A plain list instead of Results, because nothing here waits: every refusal must arrive
        // during its own call.
        ElreVanCallBack callBack = refused::add;
        // Eleven calls, each missing one thing: an empty or null mobile for the code; a missing
        // level, name, password or code for registration; an empty password for login; a missing
        // code for the reset; a missing token or empty code for binding; an empty token for
        // auto-login.
        sdk().elreVanGetCode(activity, false, request(null, "", null, null, null), callBack);
        sdk().elreVanGetCode(activity, false, request("7", null, null, null, null), callBack);
        sdk().wsSaiRegist(activity, false, request(null, null, null, "someone", "pw"), callBack);
        sdk().wsSaiRegist(activity, false, request("2", null, null, "", "pw"), callBack);
        sdk().wsSaiRegist(activity, false, request("2", null, null, "someone", ""), callBack);
        sdk().wsSaiRegist(activity, false, request("7", newMobile(), "", null, "pw"), callBack);
        sdk().elreVanLogin(activity, false, request("7", newMobile(), null, null, ""), callBack);
        sdk().elreVanForgot(activity, false, request("7", newMobile(), null, null, "pw"), callBack);
        ElrevanLoginRequest noToken = request(null, newMobile(), "123456", null, null);
        sdk().elreVanBindPhone(activity, false, noToken, callBack);
        ElrevanLoginRequest noCode = request(null, newMobile(), "", null, null);
        noCode.setToken("t");
        sdk().elreVanBindPhone(activity, false, noCode, callBack);
        sdk().elreVanAutoLogin(activity, false, "", callBack);
        // all answered at once, before the main looper delivered any server answer
        assertEquals(11, refused.size());
        for (ElreVanResult result : refused) {
            assertEquals(-1, result.code);
        }
        // After 300 ms and a looper round, an answer to any request these calls had sent could
        // have been delivered. An unchanged count of 11 shows that none was sent.
        Thread.sleep(300);
        idle();
        assertEquals(11, refused.size());
    }

    @Test
    public void serverRefusalsReachTheCaller() {
        // "dup" plus a new number gives a name no earlier test registered.
        String name = "dup" + newMobile();
        Results first = results();
        sdk().wsSaiRegist(activity, false, request("2", null, null, name, "right"), first);
        assertEquals(200, first.await("register").code);
        Results duplicate = results();
        sdk().wsSaiRegist(activity, false, request("2", null, null, name, "other"), duplicate);
        // The same name with another password is refused with 409; a login with a wrong password
        // then gets 401.
        assertEquals(409, duplicate.await("duplicate register").code);
        assertEquals(401, login(request("2", null, null, name, "wrong")).code);

        String mobile = newMobile();
        // Appending "9" makes the code one digit longer, so it can never equal the real one.
        String wrong = code(null, mobile) + "9";
        assertEquals(403, login(request("1", mobile, wrong, null, null)).code);
        String ticket = newMobile();
        Results ticketRegister = results();
        // At level "7" a wrong code at registration comes back as 1003, not 403.
        sdk().wsSaiRegist(activity, false, request("7", ticket, code("7", ticket) + "9", null, "pw"), ticketRegister);
        assertEquals(1003, ticketRegister.await("ticket register, wrong code").code);

        ElreVanResult guest = login(request("3", null, null, null, null));
        // The bind uses a guest's token and a wrong code for the number from the refused login
        // above.
        ElrevanLoginRequest bind = request(null, mobile, code(null, mobile) + "9", null, null);
        bind.setToken(guest.data.get("token").toString());
        Results bound = results();
        sdk().elreVanBindPhone(activity, false, bind, bound);
        assertEquals(403, bound.await("bind, wrong code").code);

        // The guest login's stored token must be present first, so the "" afterward shows that the
        // refused auto-login removed it.
        assertFalse(stored("token").isEmpty());
        Results auto = results();
        sdk().elreVanAutoLogin(activity, false, "no-such-token", auto);
        assertEquals(401, auto.await("auto-login, unknown token").code);
        assertEquals("", stored("token"));
    }

    @Test
    public void bindPhoneLinksTheNumberToTheAccount() {
        ElreVanResult guest = login(request("3", null, null, null, null));
        String mobile = newMobile();
        // Binding takes the code and the guest's token in one request.
        ElrevanLoginRequest bind = request(null, mobile, code(null, mobile), null, null);
        bind.setToken(guest.data.get("token").toString());
        Results bound = results();
        sdk().elreVanBindPhone(activity, false, bind, bound);
        assertEquals(200, bound.await("bind").code);
        // A new code is fetched for this login. The matching uid shows the number now leads to the
        // guest's account.
        ElreVanResult phone = login(request("1", mobile, code(null, mobile), null, null));
        assertEquals(200, phone.code);
        assertEquals(uid(guest), uid(phone));
    }

    @Test
    public void bindDialogSendsACodeRefusesAWrongOneAndBinds() {
        ElreVanResult guest = login(request("3", null, null, null, null));
        String token = guest.data.get("token").toString();
        Results bound = results();
        sdk().elreVanBindPhoneShow(activity, token, bound);
        // elreVanBindPhoneShow shows the dialog at once; latestDialog is whichever dialog
        // Robolectric saw shown last.
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof WSBindDialog && dialog.isShowing());

        String mobile = newMobile();
        ((EditText) view(dialog, "login_edt_phone")).setText(mobile);
        // The click sends the number just typed. The wait below covers both the code reaching the
        // outbox and the button turning unclickable while its countdown runs.
        click(dialog, "login_btn_code");
        await("code sent and countdown", () -> smsCode(mobile) != null && !view(dialog, "login_btn_code").isClickable());
        ((EditText) view(dialog, "login_edt_code")).setText(smsCode(mobile) + "9");
        click(dialog, "login_btn_phone");
        // A wrong code shows this toast, keeps the dialog open and leaves the callback uncalled.
        await("refusal shown", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertTrue(bound.all.isEmpty());

        ((EditText) view(dialog, "login_edt_code")).setText(smsCode(mobile));
        click(dialog, "login_btn_phone");
        // With the right code the callback gets 200 and the dialog closes.
        assertEquals(200, bound.await("bound").code);
        assertFalse(dialog.isShowing());

        Results cancelled = results();
        sdk().elreVanBindPhoneShow(activity, token, cancelled);
        Dialog second = latestDialog();
        // The back button of a second dialog answers -1 and closes it.
        click(second, "ws_pay_back");
        idle();
        assertEquals(-1, cancelled.await("cancelled").code);
        assertFalse(second.isShowing());
    }

    @Test
    public void logoutClearsTheUserAndShowsTheLoginDialog() {
        // The guest login makes sure there is a stored user for logout to clear.
        assertEquals(200, login(request("3", null, null, null, null)).code);
        assertFalse(stored("weuser_id").isEmpty());
        Results loggedOut = results();
        sdk().addLogoutListener(loggedOut);
        Results loginAgain = results();
        // Logout answers the listener added with addLogoutListener. loginAgain is meant for the
        // login dialog that opens afterward.
        sdk().elreVanLogoutShow(activity, loginAgain);
        assertEquals(200, loggedOut.await("logout").code);
        // Logout empties the uid, the nickname and the token in the preferences.
        assertEquals("", stored("weuser_id"));
        assertEquals("", stored("nickName"));
        assertEquals("", stored("token"));

        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof LoginMainDialog && dialog.isShowing());
        // the dialog answers the callback given to elreVanLogoutShow
        click(dialog, "ws_login_main_tourist");
        assertEquals(200, loginAgain.await("login after logout").code);
    }

    @Test
    public void shareNeedsAnAppForTheDestination() throws Exception {
        ShareEntry entry = new ShareEntry("标题", "一起来玩", "http://127.0.0.1:18090/");
        // The empty body only drains activities the launch started, so the asserts below see
        // nothing but what sharing starts.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the start's own requests (permissions)
        }
        Results missing = results();
        // Sharing answers during the call, so last() is read without waiting. With no app for the
        // destination it gives -1 and starts nothing.
        sdk().elreVanShare(activity, ShareDestination.WX, entry, missing::onFinshed);
        assertEquals(-1, missing.last().code);
        assertNull(shadowOf(activity).getNextStartedActivity());

        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        // An activity in the com.tencent.mm package that accepts ACTION_SEND with text/plain is
        // enough for the WX destination to resolve.
        packages.addActivityIfNotPresent(wechat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        packages.addIntentFilterForActivity(wechat, filter);

        Results shared = results();
        sdk().elreVanShare(activity, ShareDestination.WX, entry, shared::onFinshed);
        assertEquals(200, shared.last().code);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, started.getAction());
        assertEquals("com.tencent.mm", started.getPackage());
        // The entry's text must appear in EXTRA_TEXT of the intent sent to that package.
        assertTrue(started.getStringExtra(Intent.EXTRA_TEXT).contains("一起来玩"));

        Results qq = results();
        sdk().elreVanShare(activity, ShareDestination.QQ, entry, qq::onFinshed);
        // The QQ destination still answers -1, since only the WX package was registered.
        assertEquals(-1, qq.last().code);
    }

    @Test
    public void loginAndPayFromAWorkerThreadReturnAndAskForTheMainThread() throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        // Both calls are made off the main thread. Each must return rather than block, and must
        // ask for the main thread through a toast.
        Thread worker = new Thread(() -> {
            sdk().elreVanLoginShow(activity);
            sdk().elreVanPayShow(activity, new WSPayBeanRequest());
        });
        // As a daemon, a thread that does block cannot keep the test JVM alive after join gives
        // up.
        worker.setDaemon(true);
        worker.start();
        worker.join(3000);
        assertFalse("worker thread still blocked", worker.isAlive());
        // The toasts are posted to the main looper and only counted once it has run.
        idle();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("请在主线程中调用", ShadowToast.getTextOfLatestToast());
        // The refused login call must not have shown a login dialog.
        assertFalse(latestDialog() instanceof LoginMainDialog);
    }

    @Test
    public void payWithoutUserIdBeforeAnyPayListenerReportsMinusOne() {
        // The pay listener is static, so it is saved here and restored in finally for the other
        // tests.
        ElreVanCallBack listener = BaseSdk.elreVanPayCallBack;
        BaseSdk.elreVanPayCallBack = null;
        try {
            // A pay show with neither a callback nor a pay listener must not throw. The next call,
            // with a callback but no user id, answers -1 during the call.
            sdk().elreVanPayShow(activity, new WSPayBeanRequest());
            Results refused = results();
            sdk().elreVanPayShow(activity, new WSPayBeanRequest(), refused);
            assertEquals(-1, refused.last().code);
        } finally {
            BaseSdk.elreVanPayCallBack = listener;
        }
    }
}
