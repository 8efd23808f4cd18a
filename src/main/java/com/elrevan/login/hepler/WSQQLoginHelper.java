/*
 * Runs QQ login through the Tencent SDK and passes the resulting profile to the shared third-party
 * login request in WXLoginOnlyHelper. initQQLoginHelper must run first, because it creates the
 * static Tencent instance. qqLogin either starts the SDK login or, if the session is still valid,
 * goes straight to fetching the user profile. An SDK login result comes back through
 * onActivityResult into BaseUiListener and then into the static mLoginCall. All state is static,
 * so only one login is tracked at a time, and the callback from the latest qqLogin call receives
 * the result.
 */
package com.elrevan.login.hepler;

import android.app.Activity;
import android.content.Intent;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elrevan.ElreVanCallBack;
import com.elrevan.ElrevanSDK;
import com.elrevan.init.common.bean.ElrevanLoginRequest;
import com.elrevan.init.common.utils.WSJsonParser;
import com.elrevan.login.beans.WSQQUserInfo;
import com.elrevan.login.beans.WXUserInfo;
import com.elrevan.utils.ResultCode;
import com.elrevan.utils.WSCallBackUtil;
import com.elrevan.utils.WSLog;

import java.net.URLEncoder;

import org.json.JSONObject;

public class WSQQLoginHelper {

	/**
	 * Created from the QQ app id in the SDK init bean; null until initQQLoginHelper runs.
	 */
	static Tencent mTencent;
	static BaseUiListener qqUiListener;
	static IUiListener userInfoListener;

	/**
	 * Set by qqLogin. The UI listeners call it with 0 for an error, 1 for a cancel and 2 for
	 * success with the parsed token data.
	 */
	static LoginCall mLoginCall;
	
	public static void initQQLoginHelper(Activity activity){
		mTencent = Tencent.createInstance(ElrevanSDK.getInitBean().getQq_app_id(), activity.getApplicationContext());
	}
	
	/**
	 * Lazily creates one shared listener, so login() and onActivityResultData receive the same
	 * object.
	 */
	private static BaseUiListener getQQUiListener(){
		if (qqUiListener == null) {
			qqUiListener = new BaseUiListener();
		}
		return qqUiListener;
	}
	

	public interface LoginCallback {
		void startLogin2();
		void callBack2(int type, WSQQUserInfo wsqqInfo);
	}
	
	public interface LoginCall {
		void startLogin();
		void callBack(int type, WSQQUserInfo wsqqInfo);
	}
	
	public static void qqLogin(final Activity activity, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callBack) {
		// mLoginCall is assigned right after login() returns. The SDK result reaches the listener
		// later through onActivityResult, and the listener then reads mLoginCall.
		if(!mTencent.isSessionValid()){
	        mTencent.login(activity, "all", getQQUiListener(), true);
	        mLoginCall = new LoginCall() {
				@Override
				public void startLogin() {
					
				}
				@Override
				public void callBack(int type, WSQQUserInfo wsqqInfo) {
					switch (type) {
					case 0:
						WSCallBackUtil.callBack(callBack, ResultCode.LoginFail);
						break;
					case 1:
						WSCallBackUtil.callBack(callBack, ResultCode.LoginCannle);
						break;
					case 2:
						// The openid and access token from the login response are stored on the
						// Tencent instance, so getQQUserData can build its QQToken from them.
						mTencent.setOpenId(wsqqInfo.getOpenid());
						mTencent.setAccessToken(wsqqInfo.getAccess_token(), wsqqInfo.getExpires_in());
						getQQUserData(activity, elrevanLoginRequest, callBack);
						break;
					}
				}
			};
		}else{
			// With a valid session the stored token is reused and the login screen is skipped.
			getQQUserData(activity, elrevanLoginRequest, callBack);
		}
	}
	
    /**
     * The host activity must forward its results here; otherwise the login listener never fires
     * and the caller never gets a result.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
    	WSLog.i("elreVanSdk", "-->onActivityResult " + requestCode  + " resultCode=" + resultCode);
        // request codes used by the QQ SDK login flow
        if(requestCode == 11101 || requestCode == 10102){
            Tencent.onActivityResultData(requestCode,resultCode,data,getQQUiListener());
        }
    }
	
    /**
     * Maps results the same way BaseUiListener does: cancel to 1, non-empty JSON parsed to 2,
     * error to 0.
     */
    public static class FallbackUiListener implements IUiListener{
        @Override
        public void onCancel() {
            mLoginCall.callBack(1, null);
        }
        @Override
        public void onComplete(Object response) {
            // Null or empty JSON responses return without calling mLoginCall, so in that case the
            // caller gets no result.
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            try {
                WSLog.i("elreVanSdk", "WSQQLoginHelper");
            	WSQQUserInfo wsqqInfo = WSJsonParser.getBeanFromJson(jsonResponse.toString(), WSQQUserInfo.class);
                mLoginCall.callBack(2, wsqqInfo);
            }catch (Exception e){
                // A parse failure is only printed and no result is reported.
                e.printStackTrace();
            }
        }
        
        @Override
        public void onError(UiError e) {
            WSLog.i("elreVanSdk", "-------------UiError");
           mLoginCall.callBack(0, null);
        }
    }

    public static class BaseUiListener implements IUiListener {
	    @Override
        public void onComplete(Object response) {
            if (null == response) {
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                return;
            }
            try {
            	WSLog.i("elreVanSdk", "WSQQLoginHelper");
            	WSQQUserInfo wsqqInfo = WSJsonParser.getBeanFromJson(jsonResponse.toString(), WSQQUserInfo.class);
            	mLoginCall.callBack(2, wsqqInfo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
        	WSLog.i("elreVanSdk", "-------------UiError");
        	mLoginCall.callBack(0, null);
        }

        @Override
        public void onCancel() {
            mLoginCall.callBack(1, null);
        }

    }
	/**
	 * Fetches the QQ profile with the token held on mTencent and turns it into a WXUserInfo, so
	 * the WeChat server login path can be reused. The listener stays in a static field while the
	 * request runs.
	 */
	private static void getQQUserData(final Activity activity, final ElrevanLoginRequest elrevanLoginRequest, final ElreVanCallBack callBack){
        final UserInfo userInfo = new UserInfo(activity, mTencent.getQQToken());
        userInfoListener = new IUiListener() {
             @Override
             public void onError(UiError uiError) {
            	 WSLog.i("elreVanSdk", "WSQQLoginHelper:onError" + uiError.toString());
            	 WSCallBackUtil.callBack(callBack, ResultCode.LoginFail);
             }

             @Override
             public void onComplete(Object response) {
                 if (response == null) {
                     return;
                 }
                 try {
                     final JSONObject jo = (JSONObject) response;
                     // A ret of 0 means the profile call succeeded; any other value is reported as
                     // LoginFail.
                     int ret = jo.getInt("ret");
                     if (ret == 0) {
	                    	 final String nickName = jo.getString("nickname");
	                    	 final String gender = jo.getString("gender");
	                    	 String headUrl = "";
	                    	 try {
	                    		 // The avatar URL is URL-encoded as UTF-8 before it is sent. If
	                    		 // the key lookup or the encoding fails, an empty string is sent
	                    		 // instead.
	                    		 headUrl = URLEncoder.encode(jo.getString("figureurl_qq"), "UTF-8");
							} catch (Exception e) {
								e.printStackTrace();
							}
	                    	 WXUserInfo data = new WXUserInfo();
	                    	 // The QQ openid goes into the unionid field, and thirdLoginRequest
	                    	 // sends it to the server as unionid.
	                    	 data.setUnionid(mTencent.getOpenId());
                	 		 data.setNickname(nickName);
                	 		 data.setHeadimgurl(headUrl);
                	 		 data.setSex(gender);
                	 		 WXLoginOnlyHelper.thirdLoginRequest(activity, elrevanLoginRequest, data, callBack);
                     } else {
                    	 WSCallBackUtil.callBack(callBack, ResultCode.LoginFail);
                     }
                     WSLog.i("elreVanSdk", "WSQQLoginHelper:onComplete" + jo.toString());
                 } catch (Exception e) {
                	 // A missing nickname, gender or ret key, or a response that is not a
                	 // JSONObject, ends up here and is reported as LoginFail.
                	 WSCallBackUtil.callBack(callBack, ResultCode.LoginFail);
                 }
             }

             @Override
             public void onCancel() {
            	 WSLog.i("elreVanSdk", "WSQQLoginHelper:onCancel");
            	 // A cancel on the profile request is reported as LoginCannle, not as a failure.
            	 WSCallBackUtil.callBack(callBack, ResultCode.LoginCannle);
             }
         };
         userInfo.getUserInfo(userInfoListener);
	}
	
	

	
}
