/*
 * Receives WeChat's callback intents for a payment and relays the result as a broadcast. Every
 * answer's errCode is sent under OnlyPayUtils' action and extra key, and the activity then closes.
 * Unlike the login entry, no answer type is filtered here.
 */
package com.BelreDex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elrevan.ElrevanSDK;
import com.elrevan.paysdk.only.OnlyPayUtils;

/**
 * 微信支付回调页面: 用广播把 errCode 交给 OnlyPayUtils
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, ElrevanSDK.getInitBean().getWx_app_id());
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	/**
	 * Requests from WeChat are ignored; only answers matter here.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent(OnlyPayUtils.ELREVAN_PAY_RESULT_BROADCAST_ACTION);
		// errCode travels as an int extra, and the receiver decides what each value means.
		intent.putExtra(OnlyPayUtils.Wx_Pay_Result_Code, resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
