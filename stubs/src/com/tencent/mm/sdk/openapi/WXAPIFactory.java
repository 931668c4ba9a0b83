// Stand-in for the WeChat SDK's WXAPIFactory: WeChat is not installed here, so the handle it gives
// registers nothing and delivers no request (both answer false).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				android.util.Log.i("WXAPI", "WeChat not installed, request not sent: " + req.transaction);
				return false;
			}
		};
	}
}
