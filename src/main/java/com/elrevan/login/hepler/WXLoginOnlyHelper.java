/*
 * Turns third-party login results into calls to the game server. wxLogin starts the WeChat flow
 * through the WSWxLoginHelper singleton and maps each outcome to an ElreVanResult on the UI
 * thread. A successful WeChat profile, and also the QQ profile built by WSQQLoginHelper, goes to
 * thirdLoginRequest. That method posts to the server's userAction action, saves the returned
 * session fields in the OnlyLogin preferences and reports the final result to the caller's
 * listener.
 */
package com.elrevan.login.hepler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.elrevan.SdkConfig;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ElreVanResult;
import com.elrevan.init.common.bean.WSResultUser;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.net.GameSDKApiNetManager;
import com.elrevan.init.common.net.response.GameSDKBaseResponse;
import com.elrevan.init.common.net.subscribers.SubscriberListener;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.beans.WXUserInfo;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WSSharedPreferencesHelper;
import com.elrevan.utils.WSUtils;

import java.util.HashMap;
import java.util.Map;

public class WXLoginOnlyHelper {
	
	public static void wxLogin(final Activity activity, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack loginListener){
		// WSWxLoginHelper.initWXLogin must have run first, or getInstance returns null here.
		WSWxLoginHelper.getInstance().login(new WSWxLoginHelper.LoginCall() {
            @Override
            public void callBack(final int result, final WXUserInfo data) {
            	// The WeChat success result arrives on a worker thread, so every branch, including
            	// toasts and the listener call, is moved to the UI thread.
            	activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WSLog.i("elreVanSdk","wxLogin:result=" + result + ";data=" + data+ "");
		                switch (result) {
		                    case WSWxLoginHelper.WXLogin_OK:{
		                    	// A WXLogin_OK with null data reports nothing to the listener.
		                    	if (data != null) {
		                    		thirdLoginRequest(activity, elrevanLoginRequest, data, loginListener);
								}
		                    }
		                    break;
		                    case WSWxLoginHelper.WXLogin_NO:{
		                    	ElreVanResult elreVanResult = new ElreVanResult();
		                 		// Failure and cancel reuse the SDK's ResultCode values; their
		                 		// messages tell them apart for the caller.
		                 		elreVanResult.code = ResultCode.LoginFail.getCode();
		                 		elreVanResult.msg = "微信登录失败";
		                 		loginListener.onFinshed(elreVanResult);
		                    }
		                    break;
		                    case WSWxLoginHelper.WXLogin_CANCEL:{
		                    	ElreVanResult elreVanResult = new ElreVanResult();
		                 		elreVanResult.code = ResultCode.LoginCannle.getCode();
		                 		elreVanResult.msg = "微信登录取消";
		                 		loginListener.onFinshed(elreVanResult);
		                    }
		                    break;
		                    case WSWxLoginHelper.WXLogin_NOSUPPORT:{
		                    	ElreVanResult elreVanResult = new ElreVanResult();
		                 		// When WeChat is not installed, the code is -7 and a toast also
		                 		// asks the user to install it.
		                 		elreVanResult.code = -7;
		                 		elreVanResult.msg = "未安装微信";
		                 		Toast.makeText(activity, "您未安装微信客户端，请安装后登录", Toast.LENGTH_SHORT).show();
		                 		loginListener.onFinshed(elreVanResult);
		                    }
		                    break;
		                    case WSWxLoginHelper.KEY_STORE_NO:{
		                    	ElreVanResult elreVanResult = new ElreVanResult();
		                 		// A signature error and an unknown result type both report -1 and
		                 		// differ only in their message.
		                 		elreVanResult.code = -1;
		                 		elreVanResult.msg = "微信签名错误";
		                 		loginListener.onFinshed(elreVanResult);
		                    }
		                    break;
		                    default:{
		                    	ElreVanResult elreVanResult = new ElreVanResult();
		                 		elreVanResult.code = -1;
		                 		elreVanResult.msg = "其他错误";
		                 		loginListener.onFinshed(elreVanResult);
		                    }
		                    break;
		                }
					}
				});
            }
			@Override
			public void startLogin() {
				
			}
			@Override
			public void endLogin() {
				
			}
        });
	}
	

	/**
     * 微信渠道登录
     */
    public static void thirdLoginRequest(final Activity activity,final ElrevanLoginRequest elrevanLoginRequest,WXUserInfo data,final ElreVanCallBack loginListener) {
        // If the request cannot be turned into a map, the post still goes ahead with only the
        // fields added below.
        Map params = new HashMap<>();
        try {
            params = WSUtils.objectToMap(elrevanLoginRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fixed fields are the SDK platform id and the third-party unionid, which holds the openid
        // for QQ logins.
        params.put("platform_id",SdkConfig.PLATFORM_ID);
        params.put("unionid",data.getUnionid());
        // The avatar and nickname are sent only when present, and member_level only when it is
        // non-empty.
        if (data.getHeadimgurl() != null) {
            params.put("head_img_url",data.getHeadimgurl());        	
		}
        if (data.getNickname() != null) {
            params.put("nickName",data.getNickname());
		}
        if (! TextUtils.isEmpty(elrevanLoginRequest.getMember_level())) {
            params.put("member_level",elrevanLoginRequest.getMember_level());
        }
        // Posts the form to the userAction action and expects a WSResultUser payload.
        GameSDKApiNetManager.getInstance().requestPost(activity, "userAction", WSResultUser.class, params, new SubscriberListener<GameSDKBaseResponse<WSResultUser>>() {
	        @Override
	       public void onNext(GameSDKBaseResponse<WSResultUser> t) {
	        	try {
                	// A null response is ignored and the listener is never called.
                	if (t != null) {
                        ElreVanResult elreVanResult = new ElreVanResult();
	       		 		if (t != null && t.isOk()) {
                            // The data bean goes through JSON into a map, so the caller receives
                            // plain key/value data.
                            elreVanResult.data = WSJsonParser.getMapForJson(WSJsonParser.bean2Json(t.getData()));
                            // weuser_id and token are always saved and nickName only when the
                            // server returns it. lastLogin stores the member_level from the
                            // request, which may be null or empty.
                            WSSharedPreferencesHelper.getInstance(activity, "OnlyLogin", Context.MODE_PRIVATE).put("weuser_id",elreVanResult.data.get("weuser_id"));
                               WSSharedPreferencesHelper.getInstance(activity,"OnlyLogin", Context.MODE_PRIVATE).put("token", elreVanResult.data.get("token"));
                               if(elreVanResult.data.containsKey("nickName"))
                               	WSSharedPreferencesHelper.getInstance(activity,"OnlyLogin", Context.MODE_PRIVATE).put("nickName",elreVanResult.data.get("nickName"));
                               WSSharedPreferencesHelper.getInstance(activity,"OnlyLogin", Context.MODE_PRIVATE).put("lastLogin",elrevanLoginRequest.getMember_level());
                            // Success is reported as 200 whatever the server's own code is; on
                            // failure the server code and message are passed through unchanged.
                            elreVanResult.code = 200;
                            elreVanResult.msg = t.getMessage();
                            loginListener.onFinshed(elreVanResult);
	       		 		}else{
                            elreVanResult.code = t.getCode();
                            elreVanResult.msg = t.getMessage();
                            loginListener.onFinshed(elreVanResult);
	       		 		}
                	}
                } catch (Exception e) {
                    // Any exception while handling the response, such as a null data map, is
                    // reported as LoginFail.
                    e.printStackTrace();
                    WSCallBackUtil.callBack(loginListener, ResultCode.LoginFail);
                }
	       }
	       @Override
	       public void onError(Throwable e) {
	    	   super.onError(e);
	    	   try {
                    ElreVanResult elreVanResult = new ElreVanResult();
                    // Transport errors report -3 with the exception message, after super.onError
                    // has run.
                    elreVanResult.code = -3;
                    elreVanResult.msg = e.getMessage();
                    loginListener.onFinshed(elreVanResult);
               } catch (Exception ex) {
                   ex.printStackTrace();
               }
	       }
	    });
    }
}
