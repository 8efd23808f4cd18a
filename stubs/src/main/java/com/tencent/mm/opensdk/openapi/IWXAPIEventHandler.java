/*
 * Stand-in for the WeChat OpenSDK's event handler (outside code, not available here): what an
 * app's wxapi activity implements to take WeChat's requests and answers.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
