// Stand-in for the WeChat SDK (com.tencent.mm.sdk), whose payment service can't be had.
// The handle it makes has no WeChat app to talk to: every request is refused (sendReq false), so
// nothing gets paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
