// Stand-in for the WeChat SDK (com.tencent.mm.sdk), whose payment service can't be had:
// a WeChat Pay request as the app fills it in.
package com.tencent.mm.sdk.modelpay;

public class PayReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
