// Stand-in for the WeChat SDK (com.tencent.mm.sdk), whose payment service can't be had:
// the handle to the WeChat app. sendReq answers whether the request was handed over.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean sendReq(PayReq req);
}
