/*
 * Sends the phone-account requests (register, password login, SMS code and password reset) to the
 * backend and reports each outcome to an ElreVanCallBack. Each method fills the request bean with
 * app id, secret and channel from the SDK init data, turns it into a parameter map, and checks the
 * required fields. A missing field is reported through LegacyInitUtils.backError and the method
 * returns without any network call. Otherwise it POSTs to its endpoint. The anonymous
 * SubscriberListener then parses the response's data string as JSON and turns the inner "code"
 * into an ElreVanResult. A successful password login is passed on to
 * WXLoginOnlyHelper.thirdLoginRequest, and the login type is saved in the "OnlyLogin" preferences.
 */
package com.elrevan.login.account;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.init.LegacyInitUtils;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.only.LoginController;
import com.elrevan.login.beans.WXUserInfo;
import com.elrevan.login.hepler.WXLoginOnlyHelper;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

import java.util.HashMap;
import java.util.Map;

public class AccountRequest {

    // 注册
    public static void register(final Activity mContext, final boolean showDialog, final ElrevanLoginRequest bean, final ElreVanCallBack loginCallBack) {

        // Exceptions thrown before the request starts, such as from the init data lookups, are
        // only printed here, so loginCallBack then gets no result.
        try {
            Map<String, String> params = new HashMap<String, String>();
            // These are set before objectToMap so they are already on the bean when it is
            // converted.
            bean.setAppId(ElrevanSDK.getInitBean().getApp_id());
            bean.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            bean.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            // If conversion throws, params stays the empty map made above, and only the explicit
            // puts below are sent.
            try {
                params = WSUtils.objectToMap(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // TextUtils.isEmpty treats both null and "" as empty, so either one stops the call
            // before any request is made.
            if (TextUtils.isEmpty(bean.getMobile())) {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }else {
                // put replaces any "mobile" entry the conversion may have produced.
                params.put("mobile", bean.getMobile());
            }

            // The verification code is required, and platform_id is added only once it has passed.
            if (!TextUtils.isEmpty(bean.getValidationCode())) {
                params.put("verify_code", bean.getValidationCode());
                params.put("platform_id", SdkConfig.PLATFORM_ID);
            } else {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }
            // The response type String.class means the handler receives the data payload as a raw
            // JSON string, which it parses itself.
            GameSDKApiNetManager.getInstance().requestPost(mContext, showDialog, "ws/user/register", String.class, params, new SubscriberListener() {

                @Override
                public void onNext(Object t) {
                    GameSDKBaseResponse  t1 = (GameSDKBaseResponse) t;
                    handleRegisterResult(t1);
                }

                // On inner code "0" the outer code and message are reported; otherwise the inner
                // code and message are. A missing or non-numeric inner code throws, the exception
                // is printed, and the callback gets -1.
                public void handleRegisterResult(GameSDKBaseResponse<String> data) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        Map<String, Object> json = WSJsonParser.getMapForJson(data.getData());
                        // Compares the string form of the inner code. For example, a data payload
                        // of {"code":"0"} takes this branch, and the outer response's code and
                        // message are reported instead of the inner ones.
                        if ("0".equals(json.get("code").toString())) {
                            result.code = data.getCode();
                            result.msg = data.getMessage();
                        } else {
                            // For example, an inner code of "1002" with message "exists" gives
                            // result.code 1002 and result.msg "exists".
                            result.code = Integer.valueOf(json.get("code").toString());
                            result.msg = json.get("message").toString();
                        }
                        loginCallBack.onFinshed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LegacyInitUtils.backError(loginCallBack);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    // super.onError runs first, and then the callback gets code -3 with the
                    // message "通信错误" (communication error).
                    super.onError(t);
                    LegacyInitUtils.backError(loginCallBack, -3, "通信错误");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //密码登陆
    public static void loginWithPassword(final Activity mContext, final boolean showDialog, final ElrevanLoginRequest bean, final ElreVanCallBack loginCallBack) {

        // Same preparation as register, but the password takes the place of the verification code.
        try {
            Map<String, String> params = new HashMap<String, String>();
            bean.setAppId(ElrevanSDK.getInitBean().getApp_id());
            bean.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            bean.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            try {
                params = WSUtils.objectToMap(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(bean.getMobile())) {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }else {
                params.put("mobile", bean.getMobile());
            }

            // platform_id is added only after the password check passes, so a rejected call never
            // reaches the request.
            if (!TextUtils.isEmpty(bean.getPassword())) {
                params.put("password", bean.getPassword());
                params.put("platform_id", SdkConfig.PLATFORM_ID);
            } else {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }
            // The login endpoint's handler reports back only when the login fails. On success the
            // result comes from the third-party login step.
            GameSDKApiNetManager.getInstance().requestPost(mContext, showDialog, "ws/user/login", String.class, params, new SubscriberListener() {
                @Override
                public void onNext(Object t) {
                    GameSDKBaseResponse  t1 = (GameSDKBaseResponse) t;
                    handleLoginResult(t1);
                }

                public void handleLoginResult(GameSDKBaseResponse<String> data) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        // If the outer response is not OK, its own code and message are reported
                        // and the data payload is never parsed.
                        if (data.isOk()) {
                            Map<String, Object> json = WSJsonParser.getMapForJson(data.getData());
                            // Only an inner code of "0" counts as success, and it takes the
                            // hand-off path.
                            if ("0".equals(json.get("code").toString())) {
                                try {
                                    WXUserInfo wxui = new WXUserInfo();
                                    // The id comes from the nested "data" object's "elrevan_uid". If
                                    // it is missing, the catch below reports -1.
                                    wxui.setUnionid(WSJsonParser.getMapForJson(json.get("data").toString()).get("elrevan_uid").toString());
                                    // Set before thirdLoginRequest so the bean it receives carries
                                    // level "7". The same value is then stored as "lastLogin".
                                    bean.setMember_level(LoginController.WS_LOGIN);
                                    // On success no result is sent from here; loginCallBack is
                                    // handed to thirdLoginRequest.
                                    WXLoginOnlyHelper.thirdLoginRequest(mContext, bean, wxui, loginCallBack);
                                    // Runs only if thirdLoginRequest returns normally.
                                    WSSharedPreferencesHelper.getInstance(mContext, "OnlyLogin", Context.MODE_PRIVATE).put("lastLogin", bean.getMember_level());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LegacyInitUtils.backError(loginCallBack);
                                }

                            } else {
                                // "message" is optional. Without it, result.msg keeps the value
                                // ElreVanResult starts with.
                                if (json.containsKey("message")) {
                                    result.msg = json.get("message").toString();
                                }
                                // The inner code is parsed as an integer. A non-numeric value
                                // throws and ends in the outer catch's backError.
                                result.code = Integer.valueOf(json.get("code").toString());
                                loginCallBack.onFinshed(result);
                            }
                        } else {
                            // The outer code and message are reported as they are.
                            result.msg = data.getMessage();
                            result.code = data.getCode();
                            loginCallBack.onFinshed(result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        LegacyInitUtils.backError(loginCallBack);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LegacyInitUtils.backError(loginCallBack, -3, "通信错误");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //发送短信验证码
    public static void sendSmsCode(final Activity mContext, final boolean showDialog, final ElrevanLoginRequest bean, final ElreVanCallBack loginCallBack) {
        // Only the mobile number is required here, and unlike the other requests no platform_id is
        // added.
        try {
            Map<String, String> params = new HashMap<String, String>();
            bean.setAppId(ElrevanSDK.getInitBean().getApp_id());
            bean.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            bean.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            try {
                params = WSUtils.objectToMap(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(bean.getMobile())) {
                LegacyInitUtils.backError(loginCallBack);
                return;
            } else {
                params.put("mobile", bean.getMobile());
            }
            // The SMS endpoint's result is reduced to success or failure by the handler below.
            GameSDKApiNetManager.getInstance().requestPost(mContext, showDialog, "ws/smscode/send", String.class, params, new SubscriberListener() {
                @Override
                public void onNext(Object t) {
                    GameSDKBaseResponse  t1 = (GameSDKBaseResponse) t;
                    handleSmsResult(t1);
                }

                public void handleSmsResult(GameSDKBaseResponse<String> data) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        Map<String, Object> json = WSJsonParser.getMapForJson(data.getData());
                        // The inner code only picks the result code: "0" gives 200 and anything
                        // else gives -1. The message always comes from the outer response.
                        if ("0".equals(json.get("code").toString())) {
                            result.code = 200;
                            result.msg = data.getMessage();
                        } else {
                            result.code = -1;
                            result.msg = data.getMessage();
                        }
                        loginCallBack.onFinshed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LegacyInitUtils.backError(loginCallBack);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LegacyInitUtils.backError(loginCallBack, -3, "通信错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //重置密码
    public static void resetPassword(final Activity mContext, final boolean showDialog, final ElrevanLoginRequest bean, final ElreVanCallBack loginCallBack) {
        // Checks mobile, then password, then verification code, in that order. The first one found
        // empty reports the error and ends the call.
        try {
            Map<String, String> params = new HashMap<String, String>();
            bean.setAppId(ElrevanSDK.getInitBean().getApp_id());
            bean.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            bean.setChannelId(ElrevanSDK.getInitBean().getChannelId());
            try {
                params = WSUtils.objectToMap(bean);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(bean.getMobile())) {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }else {
                params.put("mobile", bean.getMobile());
            }

            if (!TextUtils.isEmpty(bean.getPassword())) {
                params.put("password", bean.getPassword());
            } else {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }

            if (!TextUtils.isEmpty(bean.getValidationCode())) {
                params.put("verify_code", bean.getValidationCode());
                // platform_id is added only when all three fields are present.
                params.put("platform_id", SdkConfig.PLATFORM_ID);
            } else {
                LegacyInitUtils.backError(loginCallBack);
                return;
            }

            // The reset endpoint uses the same result mapping as sendSmsCode.
            GameSDKApiNetManager.getInstance().requestPost(mContext, showDialog, "ws/user/password/reset", String.class, params, new SubscriberListener() {
                @Override
                public void onNext(Object t) {
                    GameSDKBaseResponse  t1 = (GameSDKBaseResponse) t;
                    handlePasswordResetResult(t1);
                }

                public void handlePasswordResetResult(GameSDKBaseResponse<String> data) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        Map<String, Object> json = WSJsonParser.getMapForJson(data.getData());
                        // For example, an inner code of "0" gives 200 and an inner code of "3"
                        // gives -1, with the outer message in both cases.
                        if ("0".equals(json.get("code").toString())) {
                            result.code = 200;
                            result.msg = data.getMessage();
                        } else {
                            result.code = -1;
                            result.msg = data.getMessage();
                        }
                        loginCallBack.onFinshed(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LegacyInitUtils.backError(loginCallBack);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    super.onError(t);
                    LegacyInitUtils.backError(loginCallBack, -3, "通信错误");
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
