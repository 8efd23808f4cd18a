/*
 * Fetches the product list and the user's order list through one shared POST routine; the two
 * calls differ only in the endpoint path. Neither sends a request until init data carries an app
 * id. Each then posts the app id, secret, channel and user id, turns the backend reply into an
 * ElreVanResult and passes it to the caller's callback.
 */
package com.elrevan.product;

import android.app.Activity;
import android.text.TextUtils;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 产品列表和用户订单(追踪)
 */
public class ProductUtils {

    public static void getProductList(Activity act, String userId, boolean isShowDialog, ElreVanCallBack callBack) {
        request(act, "productList", userId, isShowDialog, callBack);
    }

    public static void getPayTracker(Activity act, String userId, boolean isShowDialog, ElreVanCallBack callBack) {
        request(act, "orderList", userId, isShowDialog, callBack);
    }

    private static void request(Activity act, String path, String userId, boolean isShowDialog, final ElreVanCallBack callBack) {
        // Without an app id from init, the callback is answered through InitUtils.backError and no
        // request is sent.
        if (TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_id())) {
            InitUtils.backError(callBack);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("appId", ElrevanSDK.getInitBean().getApp_id());
        params.put("appKey", ElrevanSDK.getInitBean().getApp_secret());
        params.put("channelId", ElrevanSDK.getInitBean().getChannelId());
        // HashMap accepts a null userId, so it is passed on unchecked.
        params.put("userID", userId);
        GameSDKApiNetManager.getInstance().requestPost(act, isShowDialog, path, Map.class, params, new SubscriberListener<GameSDKBaseResponse<Map>>() {
            @Override
            public void onNext(GameSDKBaseResponse<Map> response) {

                try {
                    ElreVanResult elreVanResult = new ElreVanResult();
                    // Success is reported as code 200 whatever code the response carried. On
                    // failure the server's code and message pass through with no data.
                    if (response != null && response.isOk()) {
                        elreVanResult.code = 200;
                        elreVanResult.msg = response.getMessage();
                        elreVanResult.data = response.getData();
                    } else {
                        elreVanResult.code = response.getCode();
                        elreVanResult.msg = response.getMessage();
                    }
                    callBack.onFinshed(elreVanResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Transport failures are answered with code -3 and a fixed communication-error
                // message.
                InitUtils.backError(callBack, -3, "通信错误");
            }
        });
    }
}
