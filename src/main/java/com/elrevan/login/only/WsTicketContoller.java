/*
 * Sends phone-number account requests (register, password login, SMS code, password reset) to the
 * backend and reports each outcome through an ElreVanCallBack. Each method writes the app id,
 * secret and channel from ElrevanSDK.getInitBean() onto the request and flattens it to a map with
 * WSUtils.objectToMap. It then checks the required fields and posts to a path under ws/ via
 * GameSDKApiNetManager. The reply's data is itself a JSON string with its own code, and each
 * onNext turns it into an ElreVanResult. A successful login does not report directly: it hands off
 * to WXLoginOnlyHelper.thirdLoginRequest and records the login type in the "OnlyLogin"
 * preferences.
 */
package com.elrevan.login.only;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.beans.WXUserInfo;
import com.elrevan.login.hepler.WXLoginOnlyHelper;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method is static and the class has no fields, so calls share no state and may run in any
 * order.
 */
public class WsTicketContoller {
    /**
     * 注册
     */
    public static void wsTicketRegister(final Activity context, boolean isShowLoading, ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            // The setters change the caller's request object in place, so it keeps these three
            // values after the call returns.
            elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
            elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            // If conversion throws, params stays the empty HashMap created above, and only the
            // keys added explicitly below are posted.
            try {
                params = WSUtils.objectToMap(elrevanLoginRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Putting "mobile" again keeps it in params even when objectToMap failed; a null or
            // empty mobile ends the call through InitUtils.backError(callBack) before anything is
            // sent.
            if (!TextUtils.isEmpty(elrevanLoginRequest.getMobile())) {
                params.put("mobile", elrevanLoginRequest.getMobile());
            } else {
                InitUtils.backError(callBack);
                return;
            }
            // The validation code is required too and is sent under the key "verify_code".
            if (!TextUtils.isEmpty(elrevanLoginRequest.getValidationCode())) {
                params.put("verify_code", elrevanLoginRequest.getValidationCode());
            } else {
                InitUtils.backError(callBack);
                return;
            }
            // Added after the conversion, so it replaces any platform_id the converted map may
            // have held.
            params.put("platform_id", SdkConfig.PLATFORM_ID);
            // The data is requested as a String, and each handler parses it by hand with
            // WSJsonParser.
            GameSDKApiNetManager.getInstance().requestPost(context, isShowLoading, "ws/user/register", String.class, params, new SubscriberListener<GameSDKBaseResponse<String>>() {
                @Override
                public void onNext(GameSDKBaseResponse<String> t) {
                    try {
                        final ElreVanResult elreVanResult = new ElreVanResult();
                        // The data is a JSON string with its own "code". Only an inner "0" counts
                        // as success, and then the outer code and message are passed on. Otherwise
                        // the inner code and message are used. A missing key or bad JSON throws
                        // into the catch below, and callBack then gets -1.
                        Map map = WSJsonParser.getMapForJson(t.getData());
                        if ("0".equals(map.get("code").toString())) {
                            elreVanResult.code = t.getCode();
                            elreVanResult.msg = t.getMessage();
                        } else {
                            // The inner code must be numeric text, or Integer.valueOf throws and
                            // the catch below delivers -1.
                            elreVanResult.code = Integer.valueOf(map.get("code").toString());
                            elreVanResult.msg = map.get("message").toString();
                        }

                        callBack.onFinshed(elreVanResult);

                    } catch (Exception e) {
                        e.printStackTrace();
                        InitUtils.backError(callBack);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Transport failures reach onError rather than onNext and are reported as code
                    // -3 with a fixed message.
                    InitUtils.backError(callBack, -3, "通信错误");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录
     */
    public static void wsTicketLogin(final Activity context, boolean isShowLoading, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
            elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            try {
                params = WSUtils.objectToMap(elrevanLoginRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(elrevanLoginRequest.getMobile())) {
                params.put("mobile", elrevanLoginRequest.getMobile());
            } else {
                InitUtils.backError(callBack);
                return;
            }


            // Login needs mobile and password, while registration needs mobile and verification
            // code; an empty value stops the call before the post.
            if (!TextUtils.isEmpty(elrevanLoginRequest.getPassword())) {
                params.put("password", elrevanLoginRequest.getPassword());
            } else {
                InitUtils.backError(callBack);
                return;
            }

            // As in registration, platform_id goes in last and overrides any converted value.
            params.put("platform_id", SdkConfig.PLATFORM_ID);
            GameSDKApiNetManager.getInstance().requestPost(context, isShowLoading, "ws/user/login", String.class, params, new SubscriberListener<GameSDKBaseResponse<String>>() {
                @Override
                public void onNext(GameSDKBaseResponse<String> t) {
                    try {

                        final ElreVanResult elreVanResult = new ElreVanResult();
                        // Unlike registration, the outer response is checked first with isOk(); if
                        // it fails, its own code and message are passed to callBack unchanged and
                        // the data is not parsed.
                        if (t.isOk()) {
                            Map map = WSJsonParser.getMapForJson(t.getData());
                            if ("0".equals(map.get("code").toString())) {

                                try {
                                    WXUserInfo userInfo = new WXUserInfo();
                                    // The nested "data" is itself a JSON string, and its elrevan_uid
                                    // becomes the unionid for the follow-up login.
                                    userInfo.setUnionid(WSJsonParser.getMapForJson(map.get("data").toString()).get("elrevan_uid").toString());
                                    // The member level is set to LoginController.WS_LOGIN before
                                    // the hand-off, and this same value is later stored as
                                    // "lastLogin".
                                    elrevanLoginRequest.setMember_level(LoginController.WS_LOGIN);
                                    // On success callBack is not called here; the same callBack is
                                    // passed on so that thirdLoginRequest delivers the final
                                    // result.
                                    WXLoginOnlyHelper.thirdLoginRequest(context, elrevanLoginRequest, userInfo, callBack);
                                    // The preference is written only after thirdLoginRequest
                                    // returns; if that call throws, the catch below reports
                                    // through InitUtils.backError and lastLogin is not saved.
                                    WSSharedPreferencesHelper sharedPreferencesHelper = WSSharedPreferencesHelper.getInstance(context, "OnlyLogin", Context.MODE_PRIVATE);
                                    sharedPreferencesHelper.put("lastLogin", elrevanLoginRequest.getMember_level());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    InitUtils.backError(callBack);
                                }
                            } else {

                                // The message is optional here; without it msg keeps the
                                // ElreVanResult default.
                                if (map.containsKey("message")) {
                                    elreVanResult.msg = map.get("message").toString();
                                }
                                // A non-numeric inner code makes Integer.valueOf throw, which
                                // lands in the outer catch and InitUtils.backError.
                                elreVanResult.code = Integer.valueOf(map.get("code").toString());
                                callBack.onFinshed(elreVanResult);
                            }

                        } else {
                            elreVanResult.msg = t.getMessage();
                            elreVanResult.code = t.getCode();

                            callBack.onFinshed(elreVanResult);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        InitUtils.backError(callBack);
                    }
                }

                @Override
                public void onError(Throwable e) {

                    super.onError(e);
                    InitUtils.backError(callBack, -3, "通信错误");

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送短信
     */
    public static void wsTicketSendSMS(Activity context, boolean isShowLoading, ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
            elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            try {
                params = WSUtils.objectToMap(elrevanLoginRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the mobile is required here; unlike the other requests, neither platform_id nor
            // a verification code is added before the post.
            if (!TextUtils.isEmpty(elrevanLoginRequest.getMobile())) {
                params.put("mobile", elrevanLoginRequest.getMobile());
            } else {
                InitUtils.backError(callBack);
                return;
            }


            GameSDKApiNetManager.getInstance().requestPost(context, isShowLoading, "ws/smscode/send", String.class, params, new SubscriberListener<GameSDKBaseResponse<String>>() {
                @Override
                public void onNext(GameSDKBaseResponse<String> t) {
                    try {
                        final ElreVanResult elreVanResult = new ElreVanResult();

                        Map map = WSJsonParser.getMapForJson(t.getData());
                        // The inner code is reduced to a fixed 200 or -1, and msg always comes
                        // from the outer response, never from the inner JSON. For example, an
                        // inner code "1001" yields code -1 with the outer message.
                        if ("0".equals(map.get("code").toString())) {
                            elreVanResult.code = 200;
                            elreVanResult.msg = t.getMessage();
                        } else {

                            elreVanResult.code = -1;
                            elreVanResult.msg = t.getMessage();

                        }
                        // Parsing errors skip this call and go to the catch below instead, so
                        // callBack gets exactly one result per response.
                        callBack.onFinshed(elreVanResult);


                    } catch (Exception e) {
                        e.printStackTrace();
                        InitUtils.backError(callBack);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    InitUtils.backError(callBack, -3, "通信错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 忘记密码
     */
    public static void wsTicketForgot(final Activity context, boolean isShowLoading, ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
            elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            try {
                params = WSUtils.objectToMap(elrevanLoginRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Reset needs mobile, new password and verification code; the first empty one, checked
            // in that order, ends the call through backError.
            if (!TextUtils.isEmpty(elrevanLoginRequest.getMobile())) {
                params.put("mobile", elrevanLoginRequest.getMobile());
            } else {
                InitUtils.backError(callBack);
                return;
            }

            if (!TextUtils.isEmpty(elrevanLoginRequest.getPassword())) {
                params.put("password", elrevanLoginRequest.getPassword());
            } else {
                InitUtils.backError(callBack);
                return;
            }

            if (!TextUtils.isEmpty(elrevanLoginRequest.getValidationCode())) {
                params.put("verify_code", elrevanLoginRequest.getValidationCode());
            } else {
                InitUtils.backError(callBack);
                return;
            }


            // Added after the conversion, so it replaces any platform_id from the converted map.
            params.put("platform_id", SdkConfig.PLATFORM_ID);
            GameSDKApiNetManager.getInstance().requestPost(context, isShowLoading, "ws/user/password/reset", String.class, params, new SubscriberListener<GameSDKBaseResponse<String>>() {
                @Override
                public void onNext(GameSDKBaseResponse<String> t) {
                    try {
                        final ElreVanResult elreVanResult = new ElreVanResult();
                        Map map = WSJsonParser.getMapForJson(t.getData());
                        // The same mapping as the SMS request: inner "0" becomes 200, anything
                        // else -1, with the outer message in both cases.
                        if ("0".equals(map.get("code").toString())) {
                            elreVanResult.code = 200;
                            elreVanResult.msg = t.getMessage();
                        } else {

                            elreVanResult.code = -1;
                            elreVanResult.msg = t.getMessage();
                        }
                        callBack.onFinshed(elreVanResult);


                    } catch (Exception e) {
                        e.printStackTrace();
                        InitUtils.backError(callBack);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // As in the other requests, transport errors give code -3 and the fixed
                    // message.
                    InitUtils.backError(callBack, -3, "通信错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
