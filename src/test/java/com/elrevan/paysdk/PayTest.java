package com.elrevan.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BelreDex.ProgramTest;
import com.alipay.sdk.app.PayTask;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.init.common.utils.NetLoadingDialog;
import com.elrevan.login.dialog.QuitDialog;
import com.elrevan.paysdk.dialog.PayDialog;
import com.elrevan.paysdk.only.OnlyPayController;
import com.elrevan.paysdk.only.OnlyPayUtils;
import com.elrevan.paysdk.view.ElreVanPayDialog;
import com.elrevan.utils.MyResource;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * The pay dialog (Alipay, WeChat, H5 and its order check), direct pay, product list and
 * order tracker, the pay type chooser and the quit dialog.
 */
@Config(shadows = PayTest.RecordingWebView.class)
public class PayTest extends ProgramTest {

    /** Keeps the URL the SDK's detached WebView was asked to load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because the SDK's WebView is never handed to the test. Each load overwrites it,
         * so a test that waits for a second load must null it first.
         */
        static String lastUrl;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Recorded before delegating, so ShadowWebView still does its own bookkeeping of the
            // load.
            lastUrl = url;
            super.loadUrl(url);
        }
    }

    /**
     * These values are static and outlive a test. Without this reset, a later test would inherit
     * the previous test's Alipay answer, an installed WeChat, or an old URL.
     */
    @After
    public void resetStandIns() {
        PayTask.setPayAnswer(null);
        WXAPIFactory.installed = false;
        RecordingWebView.lastUrl = null;
    }

    /** Product, price and tiles; WeChat is not installed (-7 stays in the dialog); Alipay answers unpaid. */
    @Test
    public void payDialogShowsProductThenWeChatAndAlipay() {
        // The new guest's weuser_id. It has no orders yet, so order counts in each test are exact.
        String uid = guestLogin();
        Results pay = new Results() { };
        // The same Results is registered as the SDK's pay listener and also passed as this call's
        // callback.
        ElrevanSDK.getInstance().addPayListener(pay);
        ElrevanSDK.getInstance().elreVanPayShow(activity, request(uid, "1001"), pay);
        ElreVanPayDialog dialog = awaitPayDialog();
        assertEquals("60钻石", PayTest.<TextView>view(dialog, "tv_productName").getText().toString());
        // The price is shown in yuan with two decimals; tilesSkipUnknownTypes traces how a cent
        // value is converted.
        assertEquals("¥ 6.00", PayTest.<TextView>view(dialog, "tv_productPrice").getText().toString());
        // Tiles follow the product's payment types as the server lists them; product 1001 offers
        // all three.
        assertEquals("[微信支付, 支付宝, 微信H5]", labels(dialog));

        // WeChat is not installed, so clicking its tile only shows a toast. Nothing is reported
        // and the dialog stays open. Direct pay reports -7 for the same case.
        tile(dialog, "微信支付").performClick();
        await("WeChat toast", () -> ShadowToast.showedToast("您未安装微信客户端，请安装后支付"));
        assertTrue(dialog.isShowing());
        assertTrue(pay.all.isEmpty());

        // With no Alipay answer set, the result is reported as -9 and the dialog closes.
        tile(dialog, "支付宝").performClick();
        ElreVanResult result = pay.await("Alipay answer");
        assertEquals(-9, result.code);
        assertEquals("支付宝支付失败", result.msg);
        assertFalse(dialog.isShowing());
    }

    /** Alipay's answers: only a final one closes the dialog; 9000 reports the order. */
    @Test
    public void payDialogPassesOnlyFinalAlipayAnswers() throws JSONException {
        String uid = guestLogin();
        Results pay = new Results() { };
        ElrevanSDK.getInstance().addPayListener(pay);
        ElrevanSDK.getInstance().elreVanPayShow(activity, request(uid, "1003"), pay);
        ElreVanPayDialog dialog = awaitPayDialog();
        // Product 1003 offers no H5 type, so it has no H5 tile.
        assertEquals("[微信支付, 支付宝]", labels(dialog));

        // cancelled (6001 -> -8) and waiting (8000 -> -10): the dialog stays for another choice
        for (String status : new String[] {"6001", "8000"}) {
            // The answer uses Alipay's resultStatus={..};memo={..};result={..} form.
            PayTask.setPayAnswer("resultStatus={" + status + "};memo={};result={}");
            // Counted before the click, so the await below can tell that this round's order was
            // posted. It is a fresh local each round because the lambda needs an effectively final
            // value.
            int orders = requests("doWSPay");
            tile(dialog, "支付宝").performClick();
            await("order " + status, () -> requests("doWSPay") > orders);
            // Lets the Alipay answer be handled before checking that nothing was reported.
            settle();
            assertTrue(dialog.isShowing());
            assertTrue(pay.all.isEmpty());
        }
        PayTask.setPayAnswer("resultStatus={9000};memo={};result={}");
        tile(dialog, "支付宝").performClick();
        ElreVanResult result = pay.await("Alipay paid");
        assertEquals(200, result.code);
        // The order data comes back with the result. productPrice is the server's price in cents
        // as text, "2500" for 月卡.
        assertEquals("月卡", result.data.get("productName"));
        assertEquals("2500", result.data.get("productPrice"));
        assertFalse(dialog.isShowing());
        // The reported orderId is the tracker's newest order, because the server lists orders in
        // creation order.
        assertEquals(result.data.get("orderId"), lastOrder(uid).getString("orderId"));
    }

    /** H5 (501): the order's URL is loaded; the order is checked 5 s after the game comes back, only then. */
    @Test
    public void h5PaymentChecksOrderOnRestart() throws JSONException {
        String uid = guestLogin();
        Results pay = new Results() { };
        ElrevanSDK.getInstance().addPayListener(pay);
        ElrevanSDK.getInstance().elreVanPayShow(activity, request(uid, "1002"), pay);
        ElreVanPayDialog dialog = awaitPayDialog();

        tile(dialog, "微信H5").performClick();
        await("H5 URL", () -> RecordingWebView.lastUrl != null);
        // The server answers a 501 order with its BASE plus pay/h5?orderId=<orderId>, and the SDK
        // loads that URL.
        assertEquals("http://127.0.0.1:18090/pay/h5?orderId=" + lastOrder(uid).getString("orderId"), RecordingWebView.lastUrl);
        Dialog waiting = waitingDialog();
        assertNotNull(waiting);

        // Time spent away from the game does not count toward the check: after 20 s the wait is
        // still showing.
        controller.pause().stop();
        advance(Duration.ofSeconds(20));
        assertTrue("leaving keeps the wait", waiting.isShowing());
        // The 5 s delay runs from the return. At 4 s no orderStatus post has been made; at 5 s
        // exactly one has, and the waiting dialog closes.
        controller.restart().start().resume();
        advance(Duration.ofSeconds(4));
        assertTrue(waiting.isShowing());
        assertEquals(0, requests("pay/orderStatus"));
        advance(Duration.ofSeconds(1));
        assertFalse(waiting.isShowing());
        assertEquals(1, requests("pay/orderStatus"));
        settle();
        // billing answers unpaid ("0"): nothing is reported, the dialog stays for another choice
        assertTrue(pay.all.isEmpty());
        assertTrue(dialog.isShowing());

        // not leaving within 10 s ends the wait: a later return checks nothing
        RecordingWebView.lastUrl = null;
        tile(dialog, "微信H5").performClick();
        await("second H5 URL", () -> RecordingWebView.lastUrl != null);
        Dialog second = waitingDialog();
        // Ten seconds without leaving ends the wait by itself.
        advance(Duration.ofSeconds(10));
        assertFalse(second.isShowing());
        controller.pause().stop().restart().start().resume();
        // Six seconds covers the 5 s delay. The count staying at 1 shows that a return after the
        // wait has ended posts no check.
        advance(Duration.ofSeconds(6));
        assertEquals(1, requests("pay/orderStatus"));
    }

    /** Refusals: empty user id, unknown product, no payment type, a type the product lacks. */
    @Test
    public void payRefusals() throws JSONException {
        String uid = guestLogin();
        Results pay = new Results() { };
        ElrevanSDK.getInstance().addPayListener(pay);
        ElrevanSDK.getInstance().elreVanPayShow(activity, request("", "1001"), pay);
        // An empty user id is refused with -1 before any request is made, so last() is read
        // without awaiting.
        assertEquals(-1, pay.last().code);
        assertEquals("用户id为空", pay.last().msg);

        pay.all.clear();
        ElrevanSDK.getInstance().elreVanPayShow(activity, request(uid, "9999"), pay);
        // The server's productInfo answers 404 for an unknown product, and its message is passed
        // through unchanged.
        assertEquals(404, pay.await("unknown product").code);
        assertEquals("商品不存在", pay.last().msg);
        assertNull(shownPayDialog());

        Results direct = new Results() { };
        // request() never sets a payment type, so direct pay refuses at once with -1.
        ElrevanSDK.getInstance().elreVanPay(activity, false, request(uid, "1003"), direct);
        assertEquals(-1, direct.last().code);
        direct.all.clear();
        WSPayBeanRequest h5 = request(uid, "1003");
        // 501 is the H5 type, which product 1003 lacks. The server's doWSPay refuses with 400
        // before storing an order, so the tracker stays empty.
        h5.setPayMentType(501);
        ElrevanSDK.getInstance().elreVanPay(activity, false, h5, direct);
        assertEquals(400, direct.await("unsupported type").code);
        assertEquals(0, orders(uid).length());
    }

    /** Direct pay creates orders (Alipay unpaid, WeChat -7), the product list, the tracker lists the orders. */
    @Test
    public void directPayProductListAndTracker() throws JSONException {
        String uid = guestLogin();
        WSPayBeanRequest alipay = request(uid, "1002");
        // Type 2 is Alipay and type 1 is WeChat, matching the tile labels.
        alipay.setPayMentType(2);
        Results paid = new Results() { };
        ElrevanSDK.getInstance().elreVanPay(activity, false, alipay, paid);
        assertEquals(-9, paid.await("direct pay").code);
        WSPayBeanRequest weChat = request(uid, "1002");
        weChat.setPayMentType(1);
        Results notInstalled = new Results() { };
        ElrevanSDK.getInstance().elreVanPay(activity, false, weChat, notInstalled);
        // Unlike the dialog, which only shows a toast, direct pay reports -7 with a message when
        // WeChat is missing.
        assertEquals(-7, notInstalled.await("WeChat pay").code);
        assertEquals("未安装微信", notInstalled.last().msg);

        Results products = new Results() { };
        ElrevanSDK.getInstance().elreVanGetProductList(activity, uid, false, products);
        assertEquals(200, products.await("product list").code);
        // The products arrive as JSON text (data's toString) and are parsed again here.
        JSONArray list = new JSONArray(products.last().data.get("products").toString());
        assertEquals(3, list.length());
        assertEquals("300钻石", list.getJSONObject(1).getString("product_name"));

        JSONArray orders = orders(uid);
        // The WeChat attempt still left an order, so there are two. The first is the Alipay one.
        // Its price is stored as a cent string, "3000". Its status is "0" because the server never
        // marks an order paid.
        assertEquals(2, orders.length());
        assertEquals("1002", orders.getJSONObject(0).getString("productId"));
        assertEquals("3000", orders.getJSONObject(0).getString("productPrice"));
        assertEquals("0", orders.getJSONObject(0).getString("status"));
    }

    /** Tiles per payment type: 1, 2, 501 get one; unknown types none; a tile pays with its own entry. */
    @Test
    public void tilesSkipUnknownTypes() {
        Map<String, Object> data = new HashMap<>();
        data.put("product_name", "x");
        data.put("product_price", 1999.0);
        // payment_type 7 gets no tile. 501.0 is a double, as parsed JSON numbers often are, and
        // still counts as 501.
        data.put("productPayMents", "[{\"payment_type\":7,\"productid\":\"1\"},{\"payment_type\":501.0,\"productid\":\"2\"}]");
        ElreVanPayDialog dialog = new ElreVanPayDialog(activity, data);
        dialog.show();
        // Without window focus no tiles are built.
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        // 1999.0 cents becomes ¥ 19.99: divided by 100 and shown with two decimals.
        assertEquals("¥ 19.99", PayTest.<TextView>view(dialog, "tv_productPrice").getText().toString());
        assertEquals("[微信H5]", labels(dialog));
        Map<?, ?>[] chosen = new Map<?, ?>[1];
        // The listener receives the clicked tile's own entry map, so productid "2" comes from the
        // 501 entry.
        dialog.setOnClickListener(map -> chosen[0] = map);
        tile(dialog, "微信H5").performClick();
        assertEquals("2", chosen[0].get("productid"));
    }

    /** WeChat's answer arrives as a broadcast: one without a result code is no success. */
    @Test
    public void weChatAnswerWithoutCodeIsNoSuccess() {
        String uid = guestLogin();
        // With WeChat installed, the pay is sent and the SDK then waits for a broadcast answer.
        WXAPIFactory.installed = true;
        WSPayBeanRequest weChat = request(uid, "1002");
        weChat.setPayMentType(1);
        Results pay = new Results() { };
        ElrevanSDK.getInstance().elreVanPay(activity, false, weChat, pay);
        Intent answer = new Intent(OnlyPayUtils.ELREVAN_PAY_RESULT_BROADCAST_ACTION);
        // Waiting for the SDK's receiver to be registered prevents the broadcast from being sent
        // before anyone listens. If it were sent too early it would be lost and the await would
        // time out.
        await("WeChat pay sent", () -> shadowOf(activity.getApplication()).hasReceiverForIntent(answer));
        // The broadcast carries no result code extra, which is reported as -9.
        activity.sendBroadcast(answer);
        assertEquals(-9, pay.await("WeChat answer").code);
    }

    /** Both pay dialogs: a tile pays its entry's product_id; an entry without a product id is refused, unsent. */
    @Test
    public void tilesPayTheirEntrysProduct() {
        String uid = guestLogin();
        // The same checks run first on ElreVanPayDialog (false), then on PayDialog (true).
        for (boolean twin : new boolean[] {false, true}) {
            WSPayBeanRequest request = request(uid, "1001");
            Results pay = new Results() { };
            tile(twin(twin, "[{\"payment_type\":2,\"product_id\":\"1003\"}]", request, pay), "支付宝").performClick();
            // The entry's product_id 1003 overwrites the 1001 in the very request object passed
            // in.
            assertEquals("1003", request.getProductId());
            assertEquals(-9, pay.await("Alipay answer").code);

            Results refused = new Results() { };
            // Counted before the click. After settle, any late doWSPay post would still show up in
            // the comparison.
            int orders = requests("doWSPay");
            tile(twin(twin, "[{\"payment_type\":2}]", request(uid, "1001"), refused), "支付宝").performClick();
            assertEquals(-1, refused.await("refusal").code);
            settle();
            assertEquals(orders, requests("doWSPay"));
        }
    }

    /** ElreVanPayDialog, or its twin PayDialog, shown with these entries and paying for the request. */
    private Dialog twin(boolean twin, String entries, WSPayBeanRequest request, Results pay) {
        // Prices are in cents. The request and callback are attached before the dialog is shown
        // and given focus, the point at which its tiles are built.
        Map<String, Object> data = new HashMap<>();
        data.put("product_name", "x");
        data.put("product_price", 600.0);
        data.put("productPayMents", entries);
        Dialog dialog;
        if (twin) {
            PayDialog payDialog = new PayDialog(activity, data);
            payDialog.payWithRequest(activity, false, request, pay);
            dialog = payDialog;
        } else {
            ElreVanPayDialog payDialog = new ElreVanPayDialog(activity, data);
            payDialog.payWithRequest(activity, false, request, pay);
            dialog = payDialog;
        }
        dialog.show();
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return dialog;
    }

    /** The pay type chooser (grey WeChat without the app, selection moves) and QuitDialog. */
    @Test
    public void payTypeChooserAndQuitDialog() {
        // Resource ids are compared with the ids the row icons' drawables were created from.
        int selected = MyResource.getDrawableId("ws_pay_icon_game_pay_selected");
        int unselected = MyResource.getDrawableId("ws_pay_icon_game_pay_unselect2");
        LinearLayout root = new LinearLayout(activity);
        // The argument is a bitmask of the rows to show: one bit for Alipay, one for WeChat.
        OnlyPayController noWeChat = new OnlyPayController(OnlyPayController.COMPONENT_ALIPAY | OnlyPayController.COMPONENT_WECHAT);
        noWeChat.initView(activity, root);
        assertEquals(2, root.getChildCount());
        // With no com.tencent.mm package, the WeChat row comes first but is disabled with a grey
        // icon, and the selection falls to Alipay.
        assertFalse(root.getChildAt(0).isEnabled());
        assertEquals(MyResource.getDrawableId("ws_pay_icon_wechat_gray"), icon(root.getChildAt(0), "iv_icon"));
        assertEquals(OnlyPayController.TYPE_ALIPAY, noWeChat.getSelectedValue());
        assertEquals(selected, icon(root.getChildAt(1), "iv_select"));

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm makes WeChat count as installed for a newly
        // built controller.
        shadowOf(activity.getPackageManager()).installPackage(weChat);
        root = new LinearLayout(activity);
        OnlyPayController both = new OnlyPayController(OnlyPayController.COMPONENT_ALIPAY | OnlyPayController.COMPONENT_WECHAT);
        both.initView(activity, root);
        View weChatRow = root.getChildAt(0);
        View alipayRow = root.getChildAt(1);
        assertTrue(weChatRow.isEnabled());
        assertEquals(OnlyPayController.TYPE_WECHAT, both.getSelectedValue());
        alipayRow.performClick();
        assertEquals(OnlyPayController.TYPE_ALIPAY, both.getSelectedValue());
        assertEquals(selected, icon(alipayRow, "iv_select"));
        assertEquals(unselected, icon(weChatRow, "iv_select"));

        // A mask of 0 builds no rows and selects TYPE_UNKNOWN.
        OnlyPayController none = new OnlyPayController(0);
        none.initView(activity, root = new LinearLayout(activity));
        assertEquals(0, root.getChildCount());
        assertEquals(OnlyPayController.TYPE_UNKNOWN, none.getSelectedValue());

        // Both the close button and the quit button cancel the dialog and dismiss it.
        for (String button : new String[] {"ws_sdk_bt_close", "ws_sdk_bt_quit"}) {
            QuitDialog quit = new QuitDialog(activity);
            boolean[] cancelled = new boolean[1];
            quit.setOnCancelListener(d -> cancelled[0] = true);
            quit.show();
            click(quit, button);
            // Dialog.cancel posts the cancel callback instead of calling it at once, so queued
            // work must run before checking.
            idle();
            assertTrue(button, cancelled[0]);
            assertFalse(quit.isShowing());
        }
    }

    /**
     * Each tile's child at index 1 is its label TextView. The labels are joined as "[a, b]" so a
     * whole list can be compared at once.
     */
    private static String labels(Dialog dialog) {
        LinearLayout tiles = view(dialog, "HS_Linerar");
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            text.append(i == 0 ? "" : ", ").append(((TextView) ((ViewGroup) tiles.getChildAt(i)).getChildAt(1)).getText());
        }
        return "[" + text + "]";
    }

    private static View tile(Dialog dialog, String label) {
        LinearLayout tiles = view(dialog, "HS_Linerar");
        for (int i = 0; i < tiles.getChildCount(); i++) {
            ViewGroup tile = (ViewGroup) tiles.getChildAt(i);
            if (label.equals(((TextView) tile.getChildAt(1)).getText().toString())) {
                return tile;
            }
        }
        // The error names the labels that are present, to show what the dialog built instead.
        throw new AssertionError("no tile " + label + " in " + labels(dialog));
    }

    private static int icon(View row, String idName) {
        ImageView image = row.findViewById(MyResource.getViewID(idName));
        // The shadow gives back the resource id the drawable was created from.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** The H5 payment's waiting dialog (the request's own loading dialog is gone by then). */
    private static Dialog waitingDialog() {
        // getShownDialogs also keeps dialogs that were dismissed later, so only a NetLoadingDialog
        // still showing counts.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof NetLoadingDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /** How many requests the SDK posted to this server path. */
    private static int requests(String path) {
        int count = 0;
        // Depends on the SDK logging each post under tag elreVanSdk with exactly this text. A
        // change to that log line makes every count 0.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("elreVanSdk")) {
            if (item.msg.equals("requestPost http://127.0.0.1:18090/" + path)) {
                count++;
            }
        }
        return count;
    }

    /** The user's orders, as the SDK's tracker reports them (nested data arrives as JSON text). */
    private JSONArray orders(String uid) throws JSONException {
        Results tracker = new Results() { };
        ElrevanSDK.getInstance().elreVanGetTracker(activity, uid, false, tracker);
        assertEquals(200, tracker.await("tracker").code);
        // The orders, like other nested data, arrive as JSON text and are parsed again.
        return new JSONArray(tracker.last().data.get("orders").toString());
    }

    private JSONObject lastOrder(String uid) throws JSONException {
        JSONArray orders = orders(uid);
        // The newest order, since the server keeps orders in insertion order. An empty list gives
        // index -1, and getJSONObject throws.
        return orders.getJSONObject(orders.length() - 1);
    }

    private String guestLogin() {
        ElrevanLoginRequest login = new ElrevanLoginRequest();
        // Member level 3 makes the server create a new user on every call, with the nickname 游客
        // followed by the id.
        login.setMember_level("3");
        Results results = new Results() { };
        ElrevanSDK.getInstance().elreVanLogin(activity, false, login, results);
        ElreVanResult result = results.await("guest login");
        assertEquals(200, result.code);
        return result.data.get("weuser_id").toString();
    }

    private static WSPayBeanRequest request(String userId, String productId) {
        // The payment type is left unset. payRefusals relies on this for its "no type" case.
        WSPayBeanRequest request = new WSPayBeanRequest();
        request.setUserID(userId);
        request.setProductId(productId);
        return request;
    }

    private static ElreVanPayDialog awaitPayDialog() {
        await("pay dialog", () -> shownPayDialog() != null);
        ElreVanPayDialog dialog = shownPayDialog();
        // Android gives the shown window focus: the tiles are built then
        dialog.getWindow().getDecorView().dispatchWindowFocusChanged(true);
        return dialog;
    }

    private static ElreVanPayDialog shownPayDialog() {
        // The isShowing check skips pay dialogs that have already been dismissed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ElreVanPayDialog && dialog.isShowing()) {
                return (ElreVanPayDialog) dialog;
            }
        }
        return null;
    }
}
