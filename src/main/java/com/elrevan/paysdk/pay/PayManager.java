/*
 * Runs an in-app payment: it asks the game server to create an order, hands the returned payload
 * to Alipay, WeChat or a web page, and turns each channel's outcome into an ElreVanResult for the
 * caller's callback. requestPay posts the order, keeps the order id, product name and price in
 * static fields, and picks the channel from the payment type the server returns. Alipay runs on a
 * worker thread and reports back through AliPayHandler. WeChat is launched through the main
 * handler and reports through a broadcast caught by WxPayReceiver. Both result paths and
 * queryOrderStatus read the shared static order fields and callback, so a new requestPay replaces
 * what an earlier unfinished payment will report.
 */
package com.elrevan.paysdk.pay;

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
import com.elrevan.paysdk.dialog.PayDialog;
import com.elrevan.paysdk.view.MyWebView;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;
import com.elrevan.init.InitUtils;

import java.util.HashMap;
import java.util.Map;

public class PayManager {

    /**
     * Order details from the last ok doWSPay response; they are copied into the success result of
     * both the Alipay and WeChat paths, and orderId keys queryOrderStatus. Being static, they are
     * shared by every PayManager instance.
     */
    private static String orderId;
    private static String productName;
    private static String productPrice;

    /**
     * Static and public: requestPay overwrites it, and the Alipay handler, the WeChat receiver and
     * queryOrderStatus all report through whichever callback was stored last.
     */
    public static ElreVanCallBack callBack;

    /**
     * Message.what values that AliPayHandler switches on; the worker thread only ever sends
     * ALIPAY_RESULT_WHAT, and any value other than these two falls to the failure branch.
     */
    public static final int ALIPAY_RESULT_WHAT = 20001;
    public static final int ALIPAY_CANCEL_WHAT = 2;
    /**
     * Broadcast action the WeChat result receiver listens for, and the int extra it reads the
     * WeChat response code from.
     */
    public static final String WX_PAY_RESULT_ACTION = "ELREVAN_PAY_RESULT_BROADCAST_ACTION_WX";
    public static final String WX_PAY_RESULT_CODE_KEY = "Wx_Pay_Result_Code";
    /**
     * Sent as extData on every WeChat PayReq built here.
     */
    public static final String WX_EXT_DATA = "elrevan_pay_wx_extData";

    private Activity activity = null;
    private Handler handler = null;
    private IWXAPI wxApi;
    private WxPayReceiver wxReceiver = null;
    /**
     * A Handler built with no Looper binds to the current thread's looper, so PayManager must be
     * constructed on a looper thread, normally the main one; WeChat requests are posted through
     * it, and AliPayHandler below binds the same way.
     */
    private Handler mainHandler = new Handler();

    public PayManager(Activity context) {
        handler = new AliPayHandler();
        wxReceiver = new WxPayReceiver();
        activity = context;
        // The WeChat API object is created only when the init data carries a WeChat app id;
        // otherwise wxApi stays null.
        if (!TextUtils.isEmpty(ElrevanSDK.getInitBean().getWx_app_id())) {
            wxApi = WXAPIFactory.createWXAPI(activity, ElrevanSDK.getInitBean().getWx_app_id());
            wxApi.registerApp(ElrevanSDK.getInitBean().getWx_app_id());
        }
    }

    /**
     * 发起支付请求
     *
     * @param isShowLoadingDialog
     * @param bean
     */
    public void requestPay(final Activity context, final boolean isShowLoadingDialog, WSPayBeanRequest bean, final ElreVanCallBack callBack) {

        if (bean != null) {
            this.callBack = callBack;

            Map<String, Object> map = new HashMap<>();
            // App id, channel id and secret from init, plus product id, user id and a nonzero
            // payment type, must all be present; otherwise the callback gets the default error
            // from InitUtils.backError and nothing is sent.
            if (!TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_id()) && !TextUtils.isEmpty(ElrevanSDK.getInitBean().getChannelId()) && !TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_secret())
                    && !TextUtils.isEmpty(bean.getProductId()) && !TextUtils.isEmpty(bean.getUserID()) && bean.getPayMentType() != 0) {
                // Credentials from the init data overwrite whatever the caller set on the bean, so
                // the request always carries the SDK's own app id, secret and channel.
                bean.setAppId(ElrevanSDK.getInitBean().getApp_id());
                bean.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
                bean.setChannelId(ElrevanSDK.getInitBean().getChannelId());
                try {
                    // If the conversion throws, map stays the empty HashMap and the request is
                    // still posted, just without parameters.
                    map = WSUtils.objectToMap(bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GameSDKApiNetManager.getInstance().requestPost(context, isShowLoadingDialog, "doWSPay", WSPayResponse.class, map, new SubscriberListener<GameSDKBaseResponse<WSPayResponse>>() {
                    @Override
                    public void onNext(GameSDKBaseResponse<WSPayResponse> response) {
                        try {
                            ElreVanResult result = new ElreVanResult();
                            if (null != response && response.isOk()) {
                                // Order fields are saved before dispatch so a later success result
                                // or status query can report them.
                                orderId = response.getData().getOrderId();
                                productName = response.getData().getProductName();
                                productPrice = response.getData().getProductPrice();
                                // The payment type in the server response, not the one requested,
                                // picks the channel: 2 sends the payload string to Alipay, 1
                                // converts the payload map into WxParams for WeChat, 501 treats
                                // the payload as a URL for a web view. Any other type reaches no
                                // callback.
                                if (response.getData().getPayMentType() == 2) {
                                    payWithAlipay(response.getData().getData().toString(), callBack);
                                } else if (response.getData().getPayMentType() == 1) {
                                    // The cast expects the payload to arrive as a Map; a
                                    // ClassCastException lands in the catch below and is reported
                                    // as -3.
                                    WxParams wxParams = WSJsonParser.getBeanFromMap((Map) response.getData().getData(), WxParams.class);
                                    payWithWeChat(wxParams, callBack);
                                } else if (response.getData().getPayMentType() == 501) {
                                    openPayUrl(context, response.getData().getData().toString());
                                }
                            } else {
                                // Reached for a non-ok response; the server's own code and message
                                // go to the caller unchanged.
                                result.code = response.getCode();
                                result.msg = response.getMessage();
                                callBack.onFinshed(result);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while reading the response or starting a channel
                            // becomes code -3 with a communication-error message.
                            InitUtils.backError(callBack, -3, "通信错误");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Network or transport failures are reported with the same -3 code as a
                        // parse failure.
                        InitUtils.backError(callBack, -3, "通信错误");
                    }
                });
            } else {
                InitUtils.backError(callBack);
            }
        } else {
            InitUtils.backError(callBack);
        }
    }

    private void openPayUrl(final Activity context, String url) {
        // The server-provided URL opens in the web view returned by MyWebView.initWebview; this
        // path sends nothing to the callback.
        MyWebView.initWebview(context).loadUrl(url);
    }
    /**
     * 服务器订单状态查询
     *
     * @param context
     * @param isShowLoadingDialog
     */
    public void queryOrderStatus(final Activity context, final boolean isShowLoadingDialog) {
        Map<String, Object> map = new HashMap<>();
        // Uses the static orderId from the most recent ok doWSPay response, so the query refers to
        // an order only after requestPay has reached the server; the timestamp is epoch
        // milliseconds.
        map.put("orderId", orderId);
        map.put("timestamp", System.currentTimeMillis());
        GameSDKApiNetManager.getInstance().requestPost(context, isShowLoadingDialog, "pay/orderStatus", String.class, map, new SubscriberListener<GameSDKBaseResponse<String>>() {
            @Override
            public void onNext(GameSDKBaseResponse<String> response) {
                try {
                    ElreVanResult result = new ElreVanResult();
                    if (null != response && response.isOk()) {
                        // Maps the server's status string to a result code: "1" or "6" give 200,
                        // "0" gives 0, any other string gives -9; the server message is kept in
                        // every case.
                        switch (response.getData()) {
                            case "6":
                            case "1":
                                result.code = 200;
                                result.msg = response.getMessage();
                                break;
                            case "0":
                                result.code = 0;
                                result.msg = response.getMessage();
                                break;
                            default:
                                result.code = -9;
                                result.msg = response.getMessage();
                                break;
                        }
                    } else {
                        result.code = response.getCode();
                        result.msg = response.getMessage();
                    }
                    callBack.onFinshed(result);
                } catch (Exception e) {
                    // Exceptions here are only printed; the callback is not invoked for them.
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

    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    private void payWithAlipay(final String orderInfo, final ElreVanCallBack callBack) {
        // An empty payload is reported as the default error without starting a thread.
        if (TextUtils.isEmpty(orderInfo)) {
            InitUtils.backError(callBack);
        } else {
            final Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    try {
                        PayTask alipay = new PayTask(activity);
                        // PayTask.pay blocks until the Alipay flow finishes, which is why this
                        // runs on a new thread rather than the caller's.
                        String result = alipay.pay(orderInfo, true);

                        // The raw result string travels through a message to AliPayHandler, which
                        // runs on the looper of the thread that built PayManager.
                        Message msg = new Message();
                        msg.what = ALIPAY_RESULT_WHAT;
                        msg.obj = result;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                        // If pay throws, no message is sent and the callback hears nothing about
                        // this attempt.
                        e.printStackTrace();
                    }
                }
            };
            new Thread(payRunnable).start();
        }
    }

    /**
     * 微信支付
     */
    private void payWithWeChat(final WxParams bean, final ElreVanCallBack callBack) {
        try {
            if (bean == null) {
                InitUtils.backError(callBack);
            } else {
                // Without the WeChat app the user gets a toast and the callback gets -7; no
                // receiver is registered in that case.
                if (!wxApi.isWXAppInstalled()) {
                    ElreVanResult result = new ElreVanResult();
                    result.code = -7;
                    result.msg = "未安装微信";
                    Toast.makeText(activity, "您未安装微信客户端，请安装后支付", Toast.LENGTH_SHORT).show();
                    callBack.onFinshed(result);
                } else {
                    // The receiver is registered before the request is posted so the result
                    // broadcast cannot arrive unheard; it unregisters itself when the first result
                    // comes in.
                    IntentFilter filter = new IntentFilter(WX_PAY_RESULT_ACTION);
                    if (wxReceiver == null) {
                        wxReceiver = new WxPayReceiver();
                    }
                    // On Android 13 (API 33) and later the receiver is registered as not exported;
                    // earlier versions instead require senders to hold a permission scoped to this
                    // package.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        activity.registerReceiver(wxReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        activity.registerReceiver(wxReceiver, filter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                    }
                    final Runnable wxPayTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each request re-registers with the app id from the server
                                // payload, which may differ from the init app id used in the
                                // constructor.
                                wxApi.registerApp(bean.appid);
                                // Every PayReq field is copied one-for-one from the server's
                                // WxParams, and the sign also comes from the server, so the values
                                // must stay exactly as received for WeChat to accept the
                                // signature.
                                PayReq req = new PayReq();
                                req.appId = bean.appid;
                                req.partnerId = bean.partnerid;
                                req.prepayId = bean.prepayid;
                                req.packageValue = bean.packageStr;
                                req.nonceStr = bean.noncestr;
                                req.timeStamp = bean.timestamp;
                                req.sign = bean.sign;
                                req.extData = WX_EXT_DATA;
                                wxApi.sendReq(req);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // sendReq is posted rather than called directly, so it runs on the main
                    // handler's looper after this method returns.
                    mainHandler.post(wxPayTask);
                }
            }
        } catch (Exception e) {
            // Exceptions here are only printed and the callback is not called.
            e.printStackTrace();
        }
    }

    /**
     * 支付弹框
     *
     * @param context
     * @param isShowLoadingDialog
     * @param bean
     */
    public static void showPayDialog(final Activity context, final boolean isShowLoadingDialog, final WSPayBeanRequest bean,
                                     final PayDialog elreVanPayDialog, final ElreVanCallBack callBack) {
        // Only the app id is checked; secret and channel id are sent as they are, even if empty.
        if (!TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_id())) {

            Map<String, String> paraMap = new HashMap<>();
            paraMap.put("appId", ElrevanSDK.getInitBean().getApp_id());
            paraMap.put("appKey", ElrevanSDK.getInitBean().getApp_secret());
            paraMap.put("channelId", ElrevanSDK.getInitBean().getChannelId());
            // The user id comes from the "OnlyLogin" preferences under weuser_id and is sent only
            // when non-empty; productCode and productId are optional too, so the server may
            // receive either, both or neither.
            String locUserId = WSSharedPreferencesHelper.getInstance(context, "OnlyLogin", Context.MODE_PRIVATE)
                    .get("weuser_id", "");
            if (!TextUtils.isEmpty(locUserId)) {
                paraMap.put("userID", locUserId);
            }
            if (!TextUtils.isEmpty(bean.getProductCode())) {
                paraMap.put("productCode", bean.getProductCode());
            }
            if (!TextUtils.isEmpty(bean.getProductId())) {
                paraMap.put("productId", bean.getProductId());
            }

            // On success the dialog gets the product map, then the request bean and callback, then
            // the cancel callback, and is shown last so it opens with its data already set.
            GameSDKApiNetManager.getInstance().requestPost(context, isShowLoadingDialog, "productInfo", Map.class, paraMap, new SubscriberListener<GameSDKBaseResponse<Map<String, String>>>() {
                @Override
                public void onNext(GameSDKBaseResponse<Map<String, String>> response) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        if (null != response && response.isOk()) {
                            elreVanPayDialog.setData(response.getData());
                            elreVanPayDialog.payWithRequest(context, isShowLoadingDialog, bean, callBack);
                            elreVanPayDialog.setCancelCallback(callBack);
                            elreVanPayDialog.show();
                        } else {
                            result.code = response.getCode();
                            result.msg = response.getMessage();
                            callBack.onFinshed(result);
                        }
                    } catch (Exception e) {
                        // Exceptions are only printed here; the callback is not called.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    InitUtils.backError(callBack, -3, "通信错误");
                }
            });
        } else {
            InitUtils.backError(callBack);
        }
    }

    /**
     * Turns the Alipay result string into exactly one callback result, running on the looper of
     * the thread that created PayManager.
     */
    class AliPayHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                ElreVanResult result = new ElreVanResult();
                switch (msg.what) {
                    case ALIPAY_RESULT_WHAT: {
                        AliPayResult alibean = new AliPayResult((String) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = alibean.getResultStatus();
                        // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                        if (TextUtils.equals(resultInfo, "9000")) {
                            // Only the success result carries a data map, holding the saved order
                            // id, product name and price.
                            result.code = 200;
                            result.msg = "支付宝支付成功";
                            Map<String, String> map = new HashMap<>();
                            map.put("orderId", orderId);
                            map.put("productName", productName);
                            map.put("productPrice", productPrice);
                            result.data = map;
                        } else if (TextUtils.equals(resultInfo, "8000")) {
                            //等待结果
                            result.code = -10;
                            // A pending status is reported as -10, distinct from both success and
                            // failure, so the caller can confirm later with queryOrderStatus.
                            result.msg = "等待支付结果";
                        } else if (TextUtils.equals(resultInfo, "6001")) {
                            // A 6001 status is reported like the explicit cancel message, code -8;
                            // any status matching none of these, including a missing one, becomes
                            // -9.
                            result.code = -8;
                            result.msg = "支付宝支付取消";
                        } else {
                            result.code = -9;
                            result.msg = "支付宝支付失败";
                        }
                        break;
                    }
                    case ALIPAY_CANCEL_WHAT:
                        result.code = -8;
                        result.msg = "支付宝支付取消";
                        break;
                    default:
                        result.code = -9;
                        result.msg = "支付宝支付失败";
                        break;
                }
                // Called once per message, after the switch has set the code.
                callBack.onFinshed(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 用于接收微信回调
     */
    class WxPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                try {
                    // The receiver unregisters itself first, so each registration in payWithWeChat
                    // handles one broadcast; a failed unregister is printed and processing
                    // continues.
                    if (wxReceiver != null)
                        context.unregisterReceiver(wxReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (intent == null) {
                    // A null intent carries no response code, so it is reported as the -3
                    // communication error.
                    InitUtils.backError(callBack, -3, "通信错误");
                    return;
                }
                ElreVanResult result = new ElreVanResult();
                // A missing extra defaults to -1 and is reported as failure.
                int respCode = intent.getIntExtra(WX_PAY_RESULT_CODE_KEY, -1);//成功为0，取消为-2
                // Code 0 gives 200 with the saved order data, -1 gives -9, and -2 gives -8.
                if (respCode == 0) {
                    result.code = 200;
                    result.msg = "微信支付成功";
                    Map<String, String> map = new HashMap<>();
                    map.put("orderId", orderId);
                    map.put("productName", productName);
                    map.put("productPrice", productPrice);
                    result.data = map;
                } else if (respCode == -1) {
                    result.code = -9;
                    result.msg = "微信支付失败";
                } else if (respCode == -2) {
                    result.code = -8;
                    result.msg = "微信支付取消";
                }
                callBack.onFinshed(result);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building the result is reported as -3 after being printed.
                InitUtils.backError(callBack, -3, "通信错误");
            }
        }
    }
}
