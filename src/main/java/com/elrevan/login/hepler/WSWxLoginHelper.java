/*
 * Wraps the WeChat OpenSDK authorization flow. login sends an authorization request to the
 * installed WeChat app. handleWeixinResp takes the app's response, exchanges the code for an
 * access token on a background thread, then fetches the user profile over HTTP. initWXLogin must
 * be called first to build the singleton. The LoginCall stored by login is a static field, and
 * each path through login and handleWeixinResp reports one result to it, followed by endLogin.
 */
package com.elrevan.login.hepler;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrevan.login.beans.WXAccessToken;
import com.elrevan.login.beans.WXUserInfo;
import com.elrevan.utils.BaseHttpUrlUtils;
import com.elrevan.utils.WSLog;
import com.elrevan.utils.WXUtils;

/**
 * 微信登录用
 * 
 */
public class WSWxLoginHelper {

	public static final int WXLogin_OK = 1;//微信登录成功
	public static final int WXLogin_NO = 2;//微信登录失败
	public static final int WXLogin_CANCEL = 3;//微信登录取消
	public static final int WXLogin_NOSUPPORT = 4;//未安装微信
	public static final int KEY_STORE_NO = 6; //签名错误
	private IWXAPI api = null;
	public static final String Tag = "WSWxLoginHelper";

	/**
	 * Static and replaced by each login() call, so a response goes to whichever caller started the
	 * latest login.
	 */
	private static LoginCall call;
	public static final String WX_URL_GET_USER_INFO = "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s";
	private Context context;
	private String wxAppId;
	private String wxSecret;
	private static WSWxLoginHelper instance;
	
	private WSWxLoginHelper(Context context,String wxAppid,String secret){
		this.context = context;
		this.wxAppId = wxAppid;
		this.wxSecret = secret;
		api = WXAPIFactory.createWXAPI(context, wxAppid, true);
	}
	
	public static void initWXLogin(Context context,String wxAppid,String secret){
		// Replaces any earlier instance; getInstance returns null until this has run.
		instance = new WSWxLoginHelper(context,wxAppid,secret);
	}
	public static WSWxLoginHelper getInstance(){
		return instance;
	}

	public void login(LoginCall call) {
	    WSWxLoginHelper.call = call;
	    try
        {
            if (call != null) {
                call.startLogin();
            }
            // If the app is not installed, no request is sent and WXLogin_NOSUPPORT is reported at
            // once.
            if (!api.isWXAppInstalled()) {
                //提醒用户没有按照微信客户端
                callBack(WXLogin_NOSUPPORT, null);
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The snsapi_userinfo scope requests profile access, which the later userinfo
                // request depends on.
                req.state = "none";
                api.sendReq(req);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            callBack(WXLogin_NO,null);
        }
	}

	public interface LoginCall {
		void startLogin();
		void callBack(int type, WXUserInfo data);
		void endLogin();
	}

	/**
	 * Does nothing if no LoginCall was set; otherwise endLogin always follows the result.
	 */
	private void callBack(int type, WXUserInfo data){
		if (call != null) {
            call.callBack(type, data);
            call.endLogin();
		}
	}
	
	/**
	 * Success runs on a new thread because the token exchange and profile fetch are blocking
	 * network calls. Results from that path arrive on the worker thread, so callers must switch
	 * threads for UI work. errCode -2 maps to WXLogin_CANCEL, -6 to KEY_STORE_NO and any other
	 * non-zero value to WXLogin_NO.
	 */
	public void handleWeixinResp(BaseResp resp) {
		WSLog.i("elreVanSdk","weiXinEntryResponse登录");
		final SendAuth.Resp authResp = (SendAuth.Resp) resp;
		if (resp.errCode == 0) {
			new Thread() {
				@Override
				public void run() {
                    try
                    {
                        WXAccessToken wxAccessToken = new WXUtils(context, wxAppId, wxSecret).getToken(authResp.code);
                        if (wxAccessToken != null) {
                            WXUserInfo data = getWXUserInfo(wxAccessToken);
                            // A profile without a unionid counts as a failure, but the partial
                            // data is still passed along with WXLogin_NO.
                            if (data != null && !TextUtils.isEmpty(data.getUnionid())){
                        	         //微信登录成功
                        	         callBack(WXLogin_OK, data);
                            } else {
                                //微信登录失败
                                callBack(WXLogin_NO, data);
                            }
                        } else {
                            //微信登录失败
                        	callBack(WXLogin_NO,null);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        //微信登录失败
                    	callBack(WXLogin_NO,null);
                    }
				}
			}.start();
		} else if (-2 == resp.errCode) {
            callBack(WXLogin_CANCEL,null);
		} else if (resp.errCode == -6) {
            callBack(KEY_STORE_NO,null);
        } else{
            WSLog.i("handleWeixinResp",resp.errCode + "");
            callBack(WXLogin_NO,null);
        }
	}

	/**
	 * Returns null when the HTTP call throws or returns null; otherwise the body is parsed with
	 * Gson into a WXUserInfo.
	 */
	private WXUserInfo getWXUserInfo(WXAccessToken token) {
		String url = String.format(WX_URL_GET_USER_INFO,
				token.getAccessToken(), token.getOpenId());
        String respString = null;
        WXUserInfo data = null;
        try
        {
            respString = BaseHttpUrlUtils.sendGetRequest(url);
            WSLog.i("elreVanSdk","getWXUserInfo:respString=" +respString);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
		if (respString != null) {
			Gson gson = new Gson();
			data = gson.fromJson(respString, WXUserInfo.class);
		}
		return data;
	}
}
