// Stand-in for the WeChat SDK's API handle (IWXAPI). WeChat itself is not here.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
