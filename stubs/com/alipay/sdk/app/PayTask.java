// Stand-in for the Alipay SDK (com.alipay.sdk.app), whose payment service can't be had.
// pay() answers in Alipay's "resultStatus={..};memo={..};result={..}" form with status 6001
// (not paid, cancelled); no order can be paid here.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={支付未完成};result={}";
	}
}
