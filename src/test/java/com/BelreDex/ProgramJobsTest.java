/*
 * Exercises the SDK the way the Unity side does: it calls WSClass entry points and checks the
 * messages Unity receives, the dialogs shown, stored preferences, toasts and log output. The tests
 * rely on ProgramTest's setup, in which WSActivity has already started the SDK. restoreInitData
 * puts back the init data one test changes, so later tests see the original values. Time is
 * stepped explicitly with advance, which is how the splash window and the login it defers are
 * checked.
 */
package com.BelreDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.ad.AdSdk;
import com.elrevan.dot.DotSDK;
import com.elrevan.dot.SQLiteUtils;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.bean.InitBean;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.init.splash.SplashScreenDialog;
import com.elrevan.login.dialog.LoginMainDialog;
import com.elrevan.paysdk.view.ElreVanPayDialog;
import com.elrevan.thirdsdk.BaseSdk;
import com.elrevan.utils.MyResource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start, splash, login, exit, ads, settings and checks, and the splash's deferral of login and
 * auto-login, as Unity drives them through WSClass and WSActivity.
 */
public class ProgramJobsTest extends ProgramTest {

    /**
     * Position used for the reward-video readiness and show checks; the test compares it with
     * AdSdk.wsAdvertiseId after showing.
     */
    private static final String AD_POSITION = "10080001";
    /** What WSActivity passes to setConfigure. */
    private static final String PAY_PHONE = "电话\ufffd?";

    /**
     * Set only by initCheckRefusesMissingChannelAppIdOrSecret. The array holds app id, channel id
     * and secret in that order, matching restoreInitData's indexes.
     */
    private InitBean savedBean;
    private String[] savedInit;

    @After
    public void restoreInitData() {
        // Null in every other test, so the restore runs only after the test that blanks fields. It
        // reinstalls the bean as well, because that test also sets mloginBean to null, and as an
        // @After it runs even if an assertion failed.
        if (savedInit != null) {
            ElrevanSDK.getInstance().mloginBean = savedBean;
            savedBean.setApp_id(savedInit[0]);
            savedBean.setChannelId(savedInit[1]);
            savedBean.setApp_secret(savedInit[2]);
        }
    }

    @Test
    public void startLoadsManifestDataListenersPayPhoneTrackingAndAds() {
        InitBean init = ElrevanSDK.getInitBean();
        // Values loaded from the test app's manifest data during start.
        assertEquals("10001", init.getApp_id());
        assertEquals("1", init.getChannelId());
        assertEquals("sampleappsecret10001", init.getApp_secret());
        assertEquals("20001", init.getGame_id());
        assertEquals("1000001", init.getQq_app_id());
        assertTrue(init.isOrientation());

        // All four listener fields are static in BaseSdk, so these checks confirm that start
        // registered each of them.
        assertNotNull(BaseSdk.elreVanLoginCallBack);
        assertNotNull(BaseSdk.elreVanLogoutCallBack);
        assertNotNull(BaseSdk.elreVanExitCallBack);
        assertNotNull(BaseSdk.elreVanPayCallBack);
        assertEquals(PAY_PHONE, activity.getSharedPreferences("configure", Context.MODE_PRIVATE)
                .getString("payPhone", null));

        // tracking: onStart stored this session's start (seconds)
        long session = SQLiteUtils.getInstance(activity).queryTime();
        long now = System.currentTimeMillis() / 1000;
        // A 60-second window tolerates a slow run yet proves the stored start is in seconds, since
        // a value in milliseconds would be far larger than now.
        assertTrue("session start " + session, session > now - 60 && session <= now);
        // ads: onCreate handed the activity on, and the position's reward video loads
        assertSame(activity, AdSdk.mActivity);
        // Ad readiness loads asynchronously, so it is polled rather than asserted once.
        await("ads ready", () -> ElrevanSDK.getInstance().adIsReady(activity, AD_POSITION));
    }

    @Test
    public void showLogoAnswers200AndLoginAskedDuringSplashOpensAfterIt() {
        // The splash opens first; a login requested while it is showing must wait for it.
        WSClass.ShowLogo();
        idle();
        Dialog splash = latestDialog();
        assertTrue(splash instanceof SplashScreenDialog && splash.isShowing());

        WSClass.SaiLoginShow();
        idle();
        // At 2900 ms, just inside the splash time, the same dialog is still showing and no
        // ShowLogoRes has been sent. The next 100 ms reach 3000 ms: the splash closes, Unity gets
        // "ShowLogoRes: 200" and the deferred login dialog opens.
        advance(Duration.ofMillis(2900));
        assertSame(splash, latestDialog());
        assertTrue(splash.isShowing());
        assertFalse(unity().contains("ShowLogoRes: 200"));

        advance(Duration.ofMillis(100));
        assertFalse(splash.isShowing());
        assertEquals(Arrays.asList("ShowLogoRes: 200"), unity());
        Dialog login = latestDialog();
        assertTrue(login instanceof LoginMainDialog && login.isShowing());

        // a later splash with nothing asked opens no login
        login.cancel();
        idle();
        WSClass.ShowLogo();
        idle();
        advance(Duration.ofSeconds(3));
        // Cancelling the login sent "LoginBack: fail" between the two splash answers, and the
        // earlier login request does not carry over to the second splash.
        assertEquals(Arrays.asList("ShowLogoRes: 200", "LoginBack: fail", "ShowLogoRes: 200"), unity());
        assertFalse(latestDialog() instanceof LoginMainDialog);
    }

    @Test
    public void guestLoginSendsUserIdToUnityStoresTheUserAndSubmitsRoleData() {
        // guestLogin returns the id Unity received in LoginBack. The following lines check each
        // place that id is stored: preferences, role data, DotSDK and WSActivity.
        String id = guestLogin();
        assertTrue(id, id.matches("\\d+"));
        SharedPreferences login = activity.getSharedPreferences("OnlyLogin", Context.MODE_PRIVATE);
        assertEquals(id, login.getString("weuser_id", ""));
        assertFalse(login.getString("token", "").isEmpty());
        assertEquals("3", login.getString("lastLogin", ""));
        assertEquals("游客" + id, login.getString("nickName", ""));
        assertEquals(id, ElrevanSDK.getThirdInitBean().getGameRoleId());
        assertEquals(0, doType());
        assertEquals(id, dotUserId());
        assertEquals(id, WSActivity.id);
    }

    @Test
    public void exitSends100AndTheExitListenerPassesOnly200And100() {
        WSClass.Exit();
        idle();
        assertEquals(Arrays.asList("ExitBack: 100"), unity());

        // Calls the static listener directly: -1 produces no Unity message and 200 is forwarded,
        // so only 200 and 100 reach Unity.
        BaseSdk.elreVanExitCallBack.onFinshed(result(-1));
        BaseSdk.elreVanExitCallBack.onFinshed(result(200));
        assertEquals(Arrays.asList("ExitBack: 100", "ExitBack: 200"), unity());
    }

    @Test
    public void rewardVideoPlaysOnceReadyForTheLoggedInUserAndSubmitRoleDataFirst() {
        await("ads ready", () -> ElrevanSDK.getInstance().adIsReady(activity, AD_POSITION));
        // without a logged-in user the ad is refused: one answer, no video
        WSActivity.id = null;
        WSClass.ShowActivery();
        settle();
        assertEquals(1, adAnswers());

        String id = guestLogin();
        await("ads ready", () -> ElrevanSDK.getInstance().adIsReady(activity, AD_POSITION));
        WSClass.show();
        // At least four answers in total: the earlier refusal plus three or more from the played
        // video.
        await("video events", () -> adAnswers() >= 4);
        // Confirms the show used the guest's id and AD_POSITION.
        assertEquals(id, AdSdk.wsUserId);
        assertEquals(AD_POSITION, AdSdk.wsAdvertiseId);

        WSClass.submitRoleDataFirst();
        // doType becomes 2 and the role id is cleared, yet DotSDK keeps the login id. This matches
        // BaseSdk.submitRoleData, which forwards only a non-empty role id.
        assertEquals(2, doType());
        assertNull(ElrevanSDK.getThirdInitBean().getGameRoleId());
        assertEquals(id, dotUserId());
    }

    @Test
    public void autoLoginDuringSplashRunsAfterIt() {
        // Logging in first stores the token that the auto login below needs.
        String id = guestLogin();
        String token = activity.getSharedPreferences("OnlyLogin", Context.MODE_PRIVATE).getString("token", "");
        assertFalse(token.isEmpty());

        WSClass.ShowLogo();
        idle();
        ElrevanSDK.getInstance().elreVanAutoLogin(activity, false, token);
        settle();
        // Still only the guest login's answer: the auto login is held while the splash is up.
        assertEquals(Arrays.asList(id), loginBacks());

        advance(Duration.ofSeconds(3));
        // After the three-second splash, the held auto login runs and answers with the same user
        // id.
        await("auto login", () -> loginBacks().size() == 2);
        assertEquals(Arrays.asList(id, id), loginBacks());
        assertTrue(unity().contains("ShowLogoRes: 200"));

        // a later splash with nothing asked sends no second auto login
        WSClass.ShowLogo();
        idle();
        advance(Duration.ofSeconds(3));
        settle();
        assertEquals(Arrays.asList(id, id), loginBacks());
    }

    @Test
    public void payDialogShowsPayPhoneAndSettingsComeFromAssets() throws Exception {
        ElrevanSDK sdk = ElrevanSDK.getInstance();
        // After this call, the dialog below still shows the phone WSActivity configured at start.
        sdk.setConfigure(activity, "");
        WSPayBeanRequest request = new WSPayBeanRequest();
        request.setUserID("10001");
        request.setProductCode("gem_60");
        sdk.elreVanPayShow(activity, request);
        // The pay dialog appears asynchronously, so its presence is polled.
        await("pay dialog", () -> latestDialog() instanceof ElreVanPayDialog && latestDialog().isShowing());
        // Views are found by resource name; both phone views must be visible and the right-hand
        // one must hold the configured phone.
        TextView phone = view(latestDialog(), "tv_phone_reght");
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals(PAY_PHONE, phone.getText().toString());
        assertEquals(View.VISIBLE, view(latestDialog(), "tv_phone_left").getVisibility());

        assertEquals("1.3.6", sdk.getSdkVersion());
        JSONObject config;
        try (InputStream in = activity.getAssets().open("elrevan/ws_sdk_config.json")) {
            config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Compares the runtime settings with the same asset the SDK reads, so SdkConfig cannot
        // drift from the asset unnoticed.
        assertEquals(config.getString("BaseUrl"), SdkConfig.BASE_URL);
        assertEquals(config.getBoolean("IS_OPEN_LOG"), SdkConfig.isLogOpen);
        assertFalse(ShadowLog.getLogsForTag("elreVanSdk").isEmpty());
    }

    @Test
    public void initCheckRefusesMissingChannelAppIdOrSecret() {
        // Keeps the real bean and its three fields so restoreInitData can put them back even if an
        // assertion fails.
        savedBean = ElrevanSDK.getInstance().mloginBean;
        savedInit = new String[]{savedBean.getApp_id(), savedBean.getChannelId(), savedBean.getApp_secret()};

        // the login asked for by Unity does not open
        savedBean.setChannelId("");
        WSClass.SaiLoginShow();
        idle();
        assertFalse(latestDialog() instanceof LoginMainDialog);
        // Each missing field gives its own toast, checked by resource name. The channel is checked
        // through SaiLoginShow, then the app id and secret through isOkInit directly.
        assertToast("ws_user_login_error_market");

        // Each step restores the previous field before blanking the next, so exactly one field is
        // missing at a time and the toast names that field.
        savedBean.setChannelId(savedInit[1]);
        savedBean.setApp_id("");
        assertFalse(InitUtils.isOkInit(activity));
        assertToast("ws_user_login_error_appid");

        savedBean.setApp_id(savedInit[0]);
        savedBean.setApp_secret("");
        assertFalse(InitUtils.isOkInit(activity));
        assertToast("ws_user_login_error_appsecret");

        // A null bean gives the pay-init toast instead of a field-specific one.
        ElrevanSDK.getInstance().mloginBean = null;
        assertFalse(InitUtils.isOkInit(activity));
        assertToast("ws_user_payinit_error");

        ElrevanSDK.getInstance().mloginBean = savedBean;
        savedBean.setApp_secret(savedInit[2]);
        assertTrue(InitUtils.isOkInit(activity));
    }

    /** Logs in as a guest through the login dialog; returns the user id Unity received. */
    private String guestLogin() {
        WSClass.SaiLoginShow();
        idle();
        Dialog login = latestDialog();
        assertTrue(login instanceof LoginMainDialog && login.isShowing());
        // Counting earlier answers lets this helper run after other logins; the id it returns is
        // the first new LoginBack.
        int before = loginBacks().size();
        click(login, "ws_login_main_tourist");
        await("LoginBack", () -> loginBacks().size() > before);
        // The login dialog must have closed itself on success.
        assertFalse(login.isShowing());
        return loginBacks().get(before);
    }

    private static List<String> loginBacks() {
        // Strips the "LoginBack: " prefix from Unity's messages in arrival order; a failed login
        // appears as "fail".
        List<String> backs = new ArrayList<>();
        for (String message : unity()) {
            if (message.startsWith("LoginBack: ")) {
                backs.add(message.substring("LoginBack: ".length()));
            }
        }
        return backs;
    }

    /** Answers WSClass.ShowActivery's callback received (it logs each one). */
    private static int adAnswers() {
        int count = 0;
        // Counts log lines with this tag and message; other messages under the same tag are
        // ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("1111111111111111")) {
            if ("ShowActiveryFinish".equals(item.msg)) {
                count++;
            }
        }
        return count;
    }

    /** The do type of the role data last submitted (the bean has no getter for it). */
    private static int doType() {
        try {
            // Serializes the role-data bean and reads doType from the JSON. A missing key throws,
            // which surfaces as an AssertionError.
            return new JSONObject(WSJsonParser.bean2Json(ElrevanSDK.getThirdInitBean())).getInt("doType");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private String dotUserId() {
        try {
            // Reads DotSDK's private userId by reflection; if the field is renamed, the test fails
            // with an AssertionError.
            java.lang.reflect.Field field = DotSDK.class.getDeclaredField("userId");
            field.setAccessible(true);
            return (String) field.get(DotSDK.getInstance(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private void assertToast(String stringName) {
        // Compares the resolved string text, so the check follows whatever the resource currently
        // says.
        assertEquals(activity.getString(MyResource.getStringID(stringName)), ShadowToast.getTextOfLatestToast());
    }

    private static ElreVanResult result(int code) {
        // Builds a result with only code set, for calling listeners directly.
        ElreVanResult result = new ElreVanResult();
        result.code = code;
        return result;
    }
}
