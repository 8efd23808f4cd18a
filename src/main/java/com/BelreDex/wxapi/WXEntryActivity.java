/*
 * Receives WeChat's callback intents for a login request. Each intent, whether at creation or when
 * the activity is reused, goes to the WeChat API object, which calls back onResp. Authorisation
 * answers are handed to the login helper, and the activity then closes.
 */
package com.BelreDex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrevan.ElrevanSDK;
import com.elrevan.login.hepler.WSWxLoginHelper;

/**
 * 微信登录回调页面: 把登录结果交给 WSWxLoginHelper
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The WeChat app id comes from ElrevanSDK.getInitBean(), so the init data is read each
		// time this screen is created.
		api = WXAPIFactory.createWXAPI(this, ElrevanSDK.getInitBean().getWx_app_id());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when the activity is brought
		// back instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			WSWxLoginHelper.getInstance().handleWeixinResp(resp);
		}
		// Finishes for every answer, authorisation or not, so this screen does not stay on top of
		// the game.
		finish();
	}
}
