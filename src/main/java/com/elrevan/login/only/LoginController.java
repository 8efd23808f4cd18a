/*
 * Runs account actions for the SDK: automatic login by token, sending a verification code,
 * registration, login, phone binding and password reset. The request's member_level code picks the
 * path, which is WsTicketContoller, the WX or QQ helper classes, or a POST through
 * GameSDKApiNetManager under an action name such as autoLogin, sendMessage, userAction or
 * bindPhone. Each network path puts String parameters into a map, sends it asynchronously, and
 * turns the GameSDKBaseResponse into an ElreVanResult for the caller's ElreVanCallBack: code 200
 * on success, otherwise the server's code and message. Successful generic logins save the user
 * record in the OnlyLogin shared-preferences store, and a rejected auto-login clears the token
 * kept there. Registration, login and phone binding read app id, secret and channel id from
 * ElrevanSDK.getInitBean(), so the SDK's init bean must be set before those calls.
 */
package com.elrevan.login.only;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.ElrevanSDK;
import com.elrevan.SdkConfig;
import com.elrevan.init.InitUtils;
import com.elrevan.init.common.bean.WSResultUser;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.WSImeiUtil;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.dialog.AutoLoginDialog;
import com.elrevan.login.dialog.LoginMainDialog;
import com.elrevan.login.hepler.WSQQLoginHelper;
import com.elrevan.login.hepler.WSWxLoginHelper;
import com.elrevan.login.hepler.WXLoginOnlyHelper;
import com.elrevan.utils.WSGetDeviceid_UUID;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton with no instance fields, so every method works only from its arguments, the static
 * init bean and the shared-preferences store.
 */
public class LoginController {

    /**
     * Public and not final, so it can be replaced from outside; getInstance builds a new instance
     * only when this is null.
     */
    public static LoginController loginController;
    /**
     * These are member_level codes. They are compared as strings against
     * ElrevanLoginRequest.getMember_level().
     */
    public static final String NAME_LOGIN = "2";
    /**
     * GUEST_LOGIN has no branch of its own in this class, so such requests go through the generic
     * userAction post in wsLogin and wsRegist.
     */
    public static final String GUEST_LOGIN = "3";
    /**
     * In wsRegist this level is forwarded to wsLogin, which hands it to WXLoginOnlyHelper instead
     * of posting itself.
     */
    public static final String WX_LOGIN = "4";
    /**
     * Handled only by wsLogin, through WSQQLoginHelper.
     */
    public static final String QQ_LOGIN = "6";
    /**
     * Routed to WsTicketContoller by wsGetCode, wsRegist, wsLogin and forgot, but not by
     * wsAutoLogin or wsBindPhone.
     */
    public static final String WS_LOGIN = "7";

    /**
     * Creates the instance on the first call and returns that same object afterwards, as long as
     * the field is not reassigned.
     */
    public static LoginController getInstance() {
        if (loginController == null) {
            loginController = new LoginController();
        }
        return loginController;
    }


    /**
     * 单独登录自动登录
     *
     * @param activity
     * @param isShowLoading
     * @param token
     * @param callback
     */
    public void wsAutoLogin(final Activity activity, boolean isShowLoading, String token, final ElreVanCallBack callback) {
        // Passes isComeShow false, so a rejected token is reported through the callback rather
        // than by opening the login dialog.
        wsAutoLogin(activity, isShowLoading, token, callback, false);
    }

    public void wsAutoLogin(final Activity activity, boolean isShowLoading, String token, final ElreVanCallBack callback, final boolean isComeShow) {
        try {
            // A null or empty token never reaches the network; the caller gets
            // InitUtils.backError's default error at once.
            if (TextUtils.isEmpty(token)) {
                WSLog.i("elreVanSdk", "自动登录token为空");
                InitUtils.backError(callback);
                return;
            }
            Map<String, String> map = new HashMap<>();
            map.put("platform_id", SdkConfig.PLATFORM_ID);
            map.put("token", token);

            // The post is asynchronous. Results arrive only in onNext or onError, and the
            // surrounding try catches only failures that happen while the call is being set up.
            GameSDKApiNetManager.getInstance().requestPost(activity, isShowLoading, "autoLogin",WSResultUser.class,map , new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
                @Override
                public void onNext(GameSDKBaseResponse<WSResultUser> bean) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        if (bean != null && bean.isOk()) {
                            // The data bean is serialised to JSON and parsed back, so callers get
                            // the user fields as a plain map instead of a WSResultUser.
                            result.data = WSJsonParser.getMapForJson(WSJsonParser.bean2Json(bean.getData()));
                            result.code = 200;
                            result.msg = bean.getMessage();
                            callback.onFinshed(result);
                        } else {
                            // Any non-OK answer empties the stored token in OnlyLogin before
                            // either branch below runs.
                            WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("token", "");
                            // With isComeShow true, the callback is not called here. It is
                            // attached to a new LoginMainDialog that is shown after a short toast.
                            if (isComeShow) {
                                Toast.makeText(activity, "自动登录失败", Toast.LENGTH_SHORT).show();
                                LoginMainDialog loginMainDialog = new LoginMainDialog(activity);
                                loginMainDialog.addLoginListener(callback);
                                loginMainDialog.show();
                            } else {
                                result.code = bean.getCode();
                                result.msg = bean.getMessage();
                                callback.onFinshed(result);
                            }
                        }
                        // myCancel runs after both branches and again in the catch below. The
                        // onError path does not call it.
                        AutoLoginDialog.myCancel();
                    } catch (Exception e) {
                        e.printStackTrace();
                        InitUtils.backError(callback);
                        AutoLoginDialog.myCancel();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    // Transport failures are reported as code -3 by every network call in this
                    // class.
                    InitUtils.backError(callback,-3,"通信错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取验证码
     */
    public void wsGetCode(final Activity activity, boolean isShowLoading, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callback) {
        try {
            // WS_LOGIN requests go to the ticket controller's SMS sender. Every other level,
            // including an empty one, uses the sendMessage post below.
            if (!TextUtils.isEmpty(elrevanLoginRequest.getMember_level()) && elrevanLoginRequest.getMember_level().equals(WS_LOGIN)) {
                WsTicketContoller.wsTicketSendSMS(activity, isShowLoading, elrevanLoginRequest, callback);
            } else {
                Map<String, String> map = new HashMap<>();
                // name is optional and is sent only when present, while an empty mobile ends the
                // call with backError before any request.
                if (!TextUtils.isEmpty(elrevanLoginRequest.getName())) {
                    map.put("name", elrevanLoginRequest.getName());
                }
                if (TextUtils.isEmpty(elrevanLoginRequest.getMobile())) {
                    InitUtils.backError(callback);
                    return;
                }
                map.put("mobile", elrevanLoginRequest.getMobile());
                map.put("platform_id", SdkConfig.PLATFORM_ID);

                GameSDKApiNetManager.getInstance().requestPost(activity, isShowLoading, "sendMessage", WSResultUser.class, map, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
                    @Override
                    public void onNext(GameSDKBaseResponse<WSResultUser> resultUserGameSDKBaseResponse) {
                        try {
                            ElreVanResult result = new ElreVanResult();
                            if (resultUserGameSDKBaseResponse != null && resultUserGameSDKBaseResponse.isOk()) {
                                // Success reports a fixed message and no data, because only the
                                // sending of the code matters to the caller.
                                result.msg = "验证码获取成功";
                                result.code = 200;
                                callback.onFinshed(result);
                            } else {
                                result.msg = resultUserGameSDKBaseResponse.getMessage();
                                result.code = resultUserGameSDKBaseResponse.getCode();
                                callback.onFinshed(result);
                            }
                        } catch (Exception e) {
                            // If building the result throws, the error is only logged and the
                            // callback is not called.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        InitUtils.backError(callback,-3,"通信错误");
                    }

                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     */
    public void wsRegist(final Activity activity, boolean isShowLoading, ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callback) {
        try {
            Map map = new HashMap<>();
            // An empty or null member_level is rejected by the else branch at the end of this
            // block, before any request is made.
            if (!TextUtils.isEmpty(elrevanLoginRequest.getMember_level())) {
                //微信注册接口兼容微信登录
                if (elrevanLoginRequest.getMember_level().equals(WX_LOGIN)) {
                    // WX_LOGIN registration is the same as logging in. The whole call moves to
                    // wsLogin, and the result comes back from there.
                    wsLogin(activity, isShowLoading, elrevanLoginRequest, callback);
                    return;
                }
                //微赛票务注册接口
                if (elrevanLoginRequest.getMember_level().equals(WS_LOGIN)) {
                    WsTicketContoller.wsTicketRegister(activity, isShowLoading, elrevanLoginRequest, callback);
                    return;
                }
                // Credentials are set on the request before objectToMap so that they end up in the
                // map that is posted.
                elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
                elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
                elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());


                try {
                    // If conversion throws, map stays the empty HashMap created above, and only
                    // the fields put below are sent. For NAME_LOGIN that would be name, password,
                    // accountType and member_level.
                    map = WSUtils.objectToMap(elrevanLoginRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //用户名密码注册
                if (elrevanLoginRequest.getMember_level().equals(NAME_LOGIN)) {
                    if (TextUtils.isEmpty(elrevanLoginRequest.getName())) {
                        InitUtils.backError(callback);
                        return;
                    }
                    map.put("name", elrevanLoginRequest.getName());
                    if (TextUtils.isEmpty(elrevanLoginRequest.getPassword())) {
                        InitUtils.backError(callback);
                        return;
                    }
                    map.put("password", elrevanLoginRequest.getPassword());
                    map.put("accountType", "1");
                }

                if (TextUtils.isEmpty(elrevanLoginRequest.getMember_level())) {
                    InitUtils.backError(callback);
                    return;
                }
                map.put("member_level", elrevanLoginRequest.getMember_level());
            } else {
                InitUtils.backError(callback);
                return;
            }
            // Every registration that is not WX_LOGIN or WS_LOGIN posts to userAction, the same
            // action name wsLogin uses; only the parameters in the map differ.
            GameSDKApiNetManager.getInstance().requestPost(activity, isShowLoading, "userAction", WSResultUser.class, map, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
                @Override
                public void onNext(GameSDKBaseResponse<WSResultUser> resultUserGameSDKBaseResponse) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        if (resultUserGameSDKBaseResponse != null && resultUserGameSDKBaseResponse.isOk()) {
                            result.data = WSJsonParser.getMapForJson(WSJsonParser.bean2Json(resultUserGameSDKBaseResponse.getData()));
                            result.code = 200;
                            result.msg = resultUserGameSDKBaseResponse.getMessage();
                            callback.onFinshed(result);
                        } else {
                            // Here the response is assumed non-null. A failure in this block is
                            // only logged and does not reach the callback.
                            result.code = resultUserGameSDKBaseResponse.getCode();
                            result.msg = resultUserGameSDKBaseResponse.getMessage();
                            callback.onFinshed(result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    InitUtils.backError(callback,-3,"通信错误");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the caller's callback in one that only forwards the result, then runs wsLogin, so the
     * outcome matches a direct wsLogin call.
     */
    public void initWsLogin(final Activity activity, boolean isShowLoading, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callback) {
        wsLogin(activity, isShowLoading, elrevanLoginRequest, new ElreVanCallBack() {
            @Override
            public void onFinshed(ElreVanResult result) {
                callback.onFinshed(result);
            }
        });
    }

    /**
     * 登录
     */
    public void wsLogin(final Activity activity, boolean isShowLoading, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callback) {
        try {
            Map map = new HashMap<>();
            // App id, channel id and app secret from the init bean must all be non-empty.
            // Otherwise the error goes back through InitUtils.backError before any device files are touched or
            // any request is made.
            if (TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_id())) {
                InitUtils.backError(callback);
                return;
            }
            if (TextUtils.isEmpty(ElrevanSDK.getInitBean().getChannelId())) {
                InitUtils.backError(callback);
                return;
            }
            if (TextUtils.isEmpty(ElrevanSDK.getInitBean().getApp_secret())) {
                InitUtils.backError(callback);
                return;
            }
            //保存IMEI码
            String imeiStr = WSImeiUtil.getImei(activity);
            // Reads the IMEI stored earlier and the installation id from files in the app's
            // private files directory.
            String imeiIdStr_old = WSGetDeviceid_UUID.readInstallationFile(new File(activity.getFilesDir(), "INSTALLATION_IMEI"));
            String _deviceId = WSGetDeviceid_UUID.readInstallationFile(new File(activity.getFilesDir(), "INSTALLATION"));
            // If no IMEI is available now and neither file holds a value, the INSTALLATION file is
            // written. If an IMEI is available, it overwrites INSTALLATION_IMEI. If only the
            // stored files hold values, nothing is written.
            if (TextUtils.isEmpty(imeiStr) && TextUtils.isEmpty(imeiIdStr_old) && TextUtils.isEmpty(_deviceId)) {
                WSGetDeviceid_UUID.writeInstallationFile(new File(activity.getFilesDir(), "INSTALLATION"), "");
            } else if (!TextUtils.isEmpty(imeiStr)) {
                WSGetDeviceid_UUID.writeInstallationFile(new File(activity.getFilesDir(), "INSTALLATION_IMEI"), imeiStr);
            }

            // The request gets the app credentials before branching, so the WX, QQ and WS_LOGIN
            // handlers also receive them.
            elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
            elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());

            if (!TextUtils.isEmpty(elrevanLoginRequest.getMember_level())) {
                map.put("member_level", elrevanLoginRequest.getMember_level());
                //发起微信登录
                if (elrevanLoginRequest.getMember_level().equals(WX_LOGIN)) {
                    //调起微信登录接口
                    //先初始化微信，再进行登录
                    WSWxLoginHelper.initWXLogin(activity, ElrevanSDK.getInitBean().getWx_app_id(), ElrevanSDK.getInitBean().getWx_app_secret());
                    // Returns right after starting the WX flow. The result reaches the caller
                    // through WXLoginOnlyHelper, and none of the preference writes below happen on
                    // this path.
                    WXLoginOnlyHelper.wxLogin(activity, elrevanLoginRequest, callback);
                    return;
                } else if (elrevanLoginRequest.getMember_level().equals(QQ_LOGIN)) {

                    // Same pattern as WX: the helper is set up first, then performs the login and
                    // reports to the callback itself.
                    WSQQLoginHelper.initQQLoginHelper(activity);
                    WSQQLoginHelper.qqLogin(activity, elrevanLoginRequest, callback);
                    return;
                } else if (elrevanLoginRequest.getMember_level().equals(WS_LOGIN)) {
                    WsTicketContoller.wsTicketLogin(activity, isShowLoading, elrevanLoginRequest, callback);
                    return;
                } else if(NAME_LOGIN.equals(elrevanLoginRequest.getMember_level())){
                    elrevanLoginRequest.setAccountType("2");
                }

            }
            try {
                // If conversion throws, map keeps what was built so far, which is only
                // member_level when it was set, or nothing.
                map = WSUtils.objectToMap(elrevanLoginRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            GameSDKApiNetManager.getInstance().requestPost(activity, isShowLoading, "userAction", WSResultUser.class, map, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
                @Override
                public void onNext(GameSDKBaseResponse<WSResultUser> re) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        if (re != null && re.isOk()) {
                            result.data = WSJsonParser.getMapForJson(WSJsonParser.bean2Json(re.getData()));

                            // On success, the returned weuser_id and token, the nickName if
                            // present, and the member_level used as lastLogin become the OnlyLogin
                            // store's record of this login.
                            WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("weuser_id", result.data.get("weuser_id"));
                            WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("token", result.data.get("token"));
                            if (result.data.containsKey("nickName")) {
                                WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("nickName", result.data.get("nickName"));
                            }
                            WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("lastLogin", elrevanLoginRequest.getMember_level());

                            result.code = 200;
                            result.msg = re.getMessage();
                            callback.onFinshed(result);
                        } else {
                            // The response is assumed non-null here. If it is null, the exception
                            // goes to the catch below, which reports backError.
                            result.code = re.getCode();
                            result.msg = re.getMessage();
                            callback.onFinshed(result);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike wsRegist, a failure while parsing or saving still reaches the
                        // caller through backError.
                        InitUtils.backError(callback);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    InitUtils.backError(callback,-3,"通信错误");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定手机
     */
    public void wsBindPhone(final Activity activity, boolean isShowLoading, ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callback) {

        try {
            Map map = new HashMap<>();
            // The app credentials are copied onto the request so that objectToMap includes them
            // with the caller's fields.
            elrevanLoginRequest.setAppId(ElrevanSDK.getInitBean().getApp_id());
            elrevanLoginRequest.setAppKey(ElrevanSDK.getInitBean().getApp_secret());
            elrevanLoginRequest.setChannelId(ElrevanSDK.getInitBean().getChannelId());

            try {
                // If conversion throws, map stays empty and only the fields put explicitly below
                // are sent.
                map = WSUtils.objectToMap(elrevanLoginRequest);//ElrevanLoginRequest 字段转换Map
            } catch (Exception e) {
                e.printStackTrace();
            }

            // mobile, validationCode and token are each required and checked in that order. The
            // first empty one ends the call with backError and no request.
            if (TextUtils.isEmpty(elrevanLoginRequest.getMobile())) {
                InitUtils.backError(callback);
                return;
            }
            map.put("mobile", elrevanLoginRequest.getMobile());

            if (TextUtils.isEmpty(elrevanLoginRequest.getValidationCode())) {
                InitUtils.backError(callback);
                return;
            }
            map.put("validationCode", elrevanLoginRequest.getValidationCode());

            if (TextUtils.isEmpty(elrevanLoginRequest.getToken())) {
                InitUtils.backError(callback);
                return;
            }
            map.put("token", elrevanLoginRequest.getToken());
            // platform_id is added explicitly here, as in wsAutoLogin and wsGetCode. The
            // userAction calls do not put it themselves.
            map.put("platform_id", SdkConfig.PLATFORM_ID);

            GameSDKApiNetManager.getInstance().requestPost(activity, isShowLoading, "bindPhone", WSResultUser.class, map, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {

                @Override
                public void onNext(GameSDKBaseResponse<WSResultUser> userInfo) {
                    try {
                        ElreVanResult result = new ElreVanResult();
                        if (userInfo != null && userInfo.isOk()) {
                            // Success returns a fixed message and no user data.
                            result.msg = "绑定成功";
                            result.code = 200;
                            callback.onFinshed(result);
                        } else {
                            result.msg = userInfo.getMessage();
                            result.code = userInfo.getCode();
                            callback.onFinshed(result);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    InitUtils.backError(callback,-3,"通信错误");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 忘记密码，仅支持微赛票务账号
     *
     * @param activity
     * @param elrevanLoginRequest
     * @param callback
     */
    public void forgot(Activity activity, boolean isShowLoading, ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callback) {

        // Only WS_LOGIN requests are handled. For an empty or any other level the method returns
        // without calling the callback.
        if (!TextUtils.isEmpty(elrevanLoginRequest.getMember_level())) {
            if (WS_LOGIN.equals(elrevanLoginRequest.getMember_level())) {
                WsTicketContoller.wsTicketForgot(activity, isShowLoading, elrevanLoginRequest, callback);
            }
        }
    }

}
