/*
 * Starts a payment for an order and reports the outcome to an ElreVanCallBack. wsDoPay checks the
 * request, fills in app credentials from the SDK init data, posts it to "doWSPay", and then hands
 * the reply to Alipay, WeChat app pay, or a WeChat H5 page in a web view. The order id, product
 * name and price from that reply go into static fields, and the callback goes into static
 * mCallBack. The Alipay handler, the WeChat broadcast receiver and getOrderStatus then all report
 * on the most recent order. Alipay runs on a worker thread and returns through a Handler message;
 * WeChat returns through a broadcast caught by a receiver registered just before the request is
 * sent.
 */
package com.elrevan.paysdk.only;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.WSPayBeanRequest;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.paysdk.beans.AliPayResult;
import com.elrevan.paysdk.beans.WSPayResponse;
import com.elrevan.paysdk.beans.WxParams;
import com.elrevan.paysdk.view.MyWebView;
import com.elrevan.paysdk.view.ElreVanPayDialog;
import com.elrevan.init.InitUtils;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

import java.util.HashMap;
import java.util.Map;

public class OnlyPayUtils {


    /**
     * Used as the Context for PayTask, receiver registration and the Toast, so an instance is tied
     * to the Activity it was built with.
     */
    private Activity mActivity = null;
    private Handler aliPayHandler = null;
    /**
     * Only created when the init data carries a WeChat app id; otherwise it stays null.
     */
    private IWXAPI wxApi;
    /**
     * AliPayHandler treats a message with this what as a cancellation; nothing in this class sends
     * it.
     */
    public static final int SDK_CHECK_FLAG = 2;
    /**
     * Set from a successful doWSPay reply and read by both result paths to build the success data
     * map. They are static so the static AliPayHandler can reach them, and each new order
     * overwrites them.
     */
    private static String mOrderId;
    private static String mProductName;
    private static String mProductPrice;

    /**
     * The only action the WeChat receiver listens for; the result arrives as an int extra under
     * Wx_Pay_Result_Code.
     */
    public static final String ELREVAN_PAY_RESULT_BROADCAST_ACTION = "ELREVAN_PAY_RESULT_BROADCAST_ACTION_WX";
    public static final String Wx_Pay_Result_Code = "Wx_Pay_Result_Code";  //微信支付返回的code   0成功  -1失败 -2取消
    /**
     * Sent as the PayReq extData value.
     */
    public static final String Wx_Pay_ExtData = "elrevan_pay_wx_extData";

    /**
     * Message what that payAli's worker thread uses to pass the raw Alipay result string to
     * AliPayHandler.
     */
    public static final int WHAT_ALIPAY = 20001;



    /**
     * A single instance, reused across payments; payWx registers it, and it unregisters itself on
     * the first broadcast it receives.
     */
    private WXPayResultReceiver mWXPayResultReceiver = null;
    /**
     * Public and static, and replaced on every wsDoPay call. The Alipay handler, the WeChat
     * receiver and getOrderStatus all answer to whichever callback was stored last.
     */
    public static ElreVanCallBack mCallBack;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * payWx posts the WeChat send to that thread.
     */
    private Handler wxHandler = new Handler();

    /**
     * Both Handlers are created here, so the constructor must run on a thread that has a Looper.
     * Alipay results are then delivered on that thread.
     */
    public OnlyPayUtils(Activity activity) {
        aliPayHandler = new AliPayHandler();
        mWXPayResultReceiver = new WXPayResultReceiver();
        this.mActivity = activity;
        // The app id is registered once here; payWx registers the id from the server reply again
        // before each request.
        if (!TextUtils.isEmpty(ElrevanSDK.getInitBean().getWx_app_id())) {
            wxApi = WXAPIFactory.createWXAPI(mActivity, ElrevanSDK.getInitBean().getWx_app_id());
            wxApi.registerApp(ElrevanSDK.getInitBean().getWx_app_id());
        }
    }


    /**
     * Validates the request, posts it, and dispatches on the payment type the server returns
     * rather than the one requested.
     */
    public void wsDoPay(final Activity act, boolean isShowDialog, WSPayBeanRequest bean, final ElreVanCallBack callBack) {
        if (bean == null) {
            InitUtils.backError(callBack);
            return;
        }
        mCallBack = callBack;
        Map params = new HashMap<>();
        // All of these are required: app id, channel id and secret from the init data, plus
        // product id, user id and a nonzero payment type. If any is missing, the error is reported
        // at once and no request is made.
        if (TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_id()) || TextUtils.isEmpty(ElrevanSDK.getInitBean().getChannelId())
                || TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_secret()) ||
                TextUtils.isEmpty(bean.getProductId()) || TextUtils.isEmpty(bean.getUserID()) || bean.getPayMentType() == 0) {
            InitUtils.backError(callBack);
            return;
        }
        // Writes the credentials into the caller's bean, so the bean is changed by this call.
        bean.setAppId(ElrevanSDK.getInitBean().getApp_id());
        bean.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
        bean.setChannelId(ElrevanSDK.getInitBean().getChannelId());
        // If conversion throws, params stays the empty map and the request is still posted without
        // fields.
        try {
            params = WSUtils.objectToMap(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GameSDKApiNetManager.getInstance().requestPost(act, isShowDialog, "doWSPay", WSPayResponse.class, params, new SubscriberListener<GameSDKBaseResponse<WSPayResponse>>() {
            @Override
            public void onNext(GameSDKBaseResponse<WSPayResponse> response) {

                try {
                    ElreVanResult elreVanResult = new ElreVanResult();
                    if (response != null && response.isOk()) {
                        // Stored before dispatch so the success maps built later can include them.
                        mOrderId = response.getData().getOrderId();
                        mProductName = response.getData().getProductName();
                        mProductPrice = response.getData().getProductPrice();
                        //判断支付渠道
                        //支付宝支付
                        if (response.getData().getPayMentType() == 2) {
                            // For Alipay the data field is turned into the order-info string with
                            // toString.
                            payAli(response.getData().getData().toString(), callBack);
                        }
                        //微信支付
                        else if (response.getData().getPayMentType() == 1) {
                            // For WeChat the data field must be a Map; any other type throws a
                            // ClassCastException, which the catch below reports as -3.
                            WxParams entity = WSJsonParser.getBeanFromMap((Map) response.getData().getData(), WxParams.class);
                            payWx(entity, callBack);
                        }
                        //微信h5支付
                        else if (response.getData().getPayMentType() == 501) {
                            // Nothing on the H5 path calls the callback. A payment type other than
                            // 2, 1 or 501 also returns without calling it.
                            payWxH5(act, response.getData().getData().toString());
                        }
                    } else {
                        elreVanResult.code = response.getCode();
                        elreVanResult.msg = response.getMessage();
                        callBack.onFinshed(elreVanResult);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    InitUtils.backError(callBack, -3, "通信错误");
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                InitUtils.backError(callBack, -3, "通信错误");
            }
        });
    }

    private void payWxH5(Activity act, String url) {

        // Loads the server-supplied URL into the web view that MyWebView.initWebview returns.
        MyWebView.initWebview(act).loadUrl(url);
    }

    /**
     * Asks the server about the order stored by the last successful wsDoPay; the timestamp is in
     * milliseconds.
     */
    public void getOrderStatus(final Activity act, boolean isShowDialog) {

        Map<String, Object> params = new HashMap<>();
        params.put("orderId", mOrderId);
        params.put("timestamp", System.currentTimeMillis());
        GameSDKApiNetManager.getInstance().requestPost(act, isShowDialog, "pay/orderStatus", String.class, params, new SubscriberListener<GameSDKBaseResponse<String>>() {
            @Override
            public void onNext(GameSDKBaseResponse<String> bean) {

                try {
                    ElreVanResult elreVanResult = new ElreVanResult();
                    if (bean != null && bean.isOk()) {
                        // Server status "1" or "6" becomes code 200, "0" becomes 0, and any other
                        // value becomes -9; in every case the server message is passed through.
                        switch (bean.getData()) {
                            case "1":
                            case "6":
                                elreVanResult.code = 200;
                                elreVanResult.msg = bean.getMessage();
                                break;
                            case "0":
                                elreVanResult.code = 0;
                                elreVanResult.msg = bean.getMessage();
                                break;
                            default:
                                elreVanResult.code = -9;
                                elreVanResult.msg = bean.getMessage();

                        }
                    } else {
                        elreVanResult.code = bean.getCode();
                        elreVanResult.msg = bean.getMessage();
                    }
                    // Reports to the static mCallBack rather than a parameter, so it reaches the
                    // callback of the latest wsDoPay.
                    mCallBack.onFinshed(elreVanResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                InitUtils.backError(mCallBack, -3, "通信错误");
            }
        });
    }


    /**
     * An empty order string is reported as an error at once. Otherwise PayTask.pay blocks until
     * the Alipay flow ends, so it runs on a new thread.
     */
    private void payAli(final String orderInfo, final ElreVanCallBack callBack) {

        if (TextUtils.isEmpty(orderInfo)) {
            InitUtils.backError(callBack);
        } else {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {

                    try {
                        PayTask alipay = new PayTask(mActivity);
                        String result = alipay.pay(orderInfo, true);
                        // The raw result string travels in msg.obj, and aliPayHandler brings it
                        // back to the thread that built this object.
                        Message msg = new Message();
                        msg.what = WHAT_ALIPAY;
                        msg.obj = result;
                        aliPayHandler.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            new Thread(payRunnable).start();
        }
    }

    private void payWx(final WxParams bean, final ElreVanCallBack callBack) {
        try {
            // A null WxParams means the map could not be converted, so it is reported as an error.
            if (bean == null) {
                InitUtils.backError(callBack);
                return;
            }
            // When WeChat is not installed, the Toast is shown and code -7 is returned without
            // registering the receiver.
            if (!wxApi.isWXAppInstalled()) {
                ElreVanResult elreVanResult = new ElreVanResult();
                elreVanResult.code = -7;
                elreVanResult.msg = "未安装微信";
                Toast.makeText(mActivity, "您未安装微信客户端，请安装后支付", Toast.LENGTH_SHORT).show();
                callBack.onFinshed(elreVanResult);
                return;
            }

            // The receiver is registered before the request is sent so the result broadcast cannot
            // arrive before anyone is listening.
            IntentFilter intentFilter = new IntentFilter(ELREVAN_PAY_RESULT_BROADCAST_ACTION);
            if (mWXPayResultReceiver == null) {
                mWXPayResultReceiver = new WXPayResultReceiver();
            }
            // On API 33 and later the receiver is marked not exported. Earlier versions instead
            // require senders to hold a permission named after this app's package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mActivity.registerReceiver(mWXPayResultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mActivity.registerReceiver(mWXPayResultReceiver, intentFilter, mActivity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            Runnable wXPayTask = new Runnable() {
                @Override
                public void run() {

                    try {
                        // Every PayReq field is copied one-to-one from the server's WxParams;
                        // packageStr maps to packageValue.
                        wxApi.registerApp(bean.appid);
                        PayReq requestWx = new PayReq();
                        requestWx.appId = bean.appid;
                        requestWx.partnerId = bean.partnerid;
                        requestWx.prepayId = bean.prepayid;
                        requestWx.packageValue = bean.packageStr;
                        requestWx.nonceStr = bean.noncestr;
                        requestWx.timeStamp = bean.timestamp;
                        requestWx.sign = bean.sign;
                        requestWx.extData = Wx_Pay_ExtData; // optional
                        wxApi.sendReq(requestWx);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // Posted rather than run inline, so sendReq runs on the thread that owns wxHandler.
            wxHandler.post(wXPayTask);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the WeChat result broadcast into an ElreVanResult for mCallBack.
     */
    class WXPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            // Unregisters itself first, so one registration handles exactly one broadcast. An
            // exception, such as the receiver already being unregistered, is logged and ignored.
            try {
                if (mWXPayResultReceiver != null) {
                    context.unregisterReceiver(mWXPayResultReceiver);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (data == null) {
                    InitUtils.backError(mCallBack, -3, "通信错误");
                    return;
                }
                ElreVanResult elreVanResult = new ElreVanResult();
                // A missing extra defaults to -1 and is treated as a failure. Codes other than 0,
                // -1 and -2 leave the result's code and msg unset before it is delivered.
                int retCode = data.getIntExtra(Wx_Pay_Result_Code, -1);
                if (retCode == 0) { //0 成功
                    elreVanResult.code = 200;
                    elreVanResult.msg = "微信支付成功";
                    // Only the success result carries data: a map with the stored orderId,
                    // productName and productPrice.
                    Map<String, Object> map = new HashMap<>();
                    map.put("orderId", mOrderId);
                    map.put("productName", mProductName);
                    map.put("productPrice", mProductPrice);
                    elreVanResult.data = map;
                } else if (retCode == -1) {
                    elreVanResult.code = -9;
                    elreVanResult.msg = "微信支付失败";
                } else if (retCode == -2) {
                    elreVanResult.code = -8;
                    elreVanResult.msg = "微信支付取消";
                }
                mCallBack.onFinshed(elreVanResult);
            } catch (Exception e) {
                e.printStackTrace();
                InitUtils.backError(mCallBack, -3, "通信错误");
            }
        }
    }


    /**
     * Static, so it reads only the static order fields and mCallBack. Messages are handled on the
     * Looper of the thread that created it in the constructor.
     */
    static class AliPayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            try {
                ElreVanResult elreVanResult = new ElreVanResult();
                switch (msg.what) {
                    case WHAT_ALIPAY:
                        // AliPayResult parses the raw string; for example, a resultStatus of
                        // "6001" gives code -8 with the Alipay-cancel message.
                        AliPayResult aliParams = new AliPayResult((String) msg.obj);
                        String resultStatus = aliParams.getResultStatus();
                        if (TextUtils.equals(resultStatus, "9000")) {
                            //支付成功
                            elreVanResult.code = 200;
                            elreVanResult.msg = "支付宝支付成功";
                            Map<String, Object> map = new HashMap<>();
                            map.put("orderId", mOrderId);
                            map.put("productName", mProductName);
                            map.put("productPrice", mProductPrice);
                            elreVanResult.data = map;
                        } else if (TextUtils.equals(resultStatus, "8000")) {
                            //等待支付结果
                            elreVanResult.code = -10;
                            elreVanResult.msg = "等待支付结果";
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            //支付取消
                            elreVanResult.code = -8;
                            elreVanResult.msg = "支付宝支付取消";
                        } else {
                            //支付失败
                            elreVanResult.code = -9;
                            elreVanResult.msg = "支付宝支付失败";
                        }
                        break;
                    // Handled the same way as a user cancellation, with code -8.
                    case SDK_CHECK_FLAG: {
                        elreVanResult.code = -8;
                        elreVanResult.msg = "支付宝支付取消";
                        break;
                    }
                    default:
                        //支付失败
                        elreVanResult.code = -9;
                        elreVanResult.msg = "支付宝支付失败";
                        break;
                }
                // Every message type ends in one callback call; exceptions are only logged, so a
                // failure here produces no callback.
                mCallBack.onFinshed(elreVanResult);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Looks up product details and, if the lookup succeeds, hands the purchase to the payment
     * dialog instead of paying directly. Only the app id is checked up front.
     */
    public static void getProductInfo(final Activity act, boolean isShowDialog, final WSPayBeanRequest bean,
                                      final ElreVanPayDialog elreVanPayDialog,
                                      final ElreVanCallBack callBack) {
        if (TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_id())) {
            InitUtils.backError(callBack);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("appKey", ElrevanSDK.getInitBean().getApp_secret());
        params.put("channelId", ElrevanSDK.getInitBean().getChannelId());
        // The user id saved under "weuser_id" in the "OnlyLogin" preferences is sent only when it
        // is non-empty; productCode and productId likewise.
        String locUserId = WSSharedPreferencesHelper.getInstance(act, "OnlyLogin", Context.MODE_PRIVATE).get("weuser_id", "");
        if (!TextUtils.isEmpty(locUserId)) {
            params.put("userID", locUserId);
        }
        if (!TextUtils.isEmpty(bean.getProductCode()))
            params.put("productCode", bean.getProductCode());
        if (!TextUtils.isEmpty(bean.getProductId()))
            params.put("productId", bean.getProductId());
        GameSDKApiNetManager.getInstance().requestPost(act, isShowDialog, "productInfo", Map.class, params, new SubscriberListener<GameSDKBaseResponse<Map<String, String>>>() {
            @Override
            public void onNext(GameSDKBaseResponse<Map<String, String>> response) {

                try {
                    ElreVanResult elreVanResult = new ElreVanResult();
                    if (response != null && response.isOk()) {
                        // The dialog is given the product data and then wired to pay with the same
                        // bean and callback. Cancelling it reports through the callback before it
                        // is shown.
                        elreVanPayDialog.setData(response.getData());
                        elreVanPayDialog.payWithRequest(act, isShowDialog, bean, callBack);
                        elreVanPayDialog.setOnCancelListener(callBack);
                        elreVanPayDialog.show();
                    } else {
                        // A non-OK reply passes the server's code and message straight to the
                        // callback.
                        elreVanResult.code = response.getCode();
                        elreVanResult.msg = response.getMessage();
                        callBack.onFinshed(elreVanResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                InitUtils.backError(callBack, -3, "通信错误");
            }
        });
    }
}
