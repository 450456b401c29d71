// Stand-in for the Alipay SDK's pay call: there is no Alipay client or cashier here, so an order
// is never paid. Only a test's own call to approveNextPayment() makes the next order answer paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean approveNext;

	public PayTask(Activity activity) {
	}

	/** For tests only: the next order handed to pay() is answered as paid (once). */
	public static synchronized void approveNextPayment() {
		approveNext = true;
	}

	private static synchronized boolean takeApproval() {
		boolean approved = approveNext;
		approveNext = false;
		return approved;
	}

	/** Answers in the SDK's result form: resultStatus={..};memo={..};result={..}. */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		// Shows no cashier and ignores isShowPayLoading, unlike Alipay's SDK, which runs its
		// payment page.
		if (takeApproval()) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={4000};memo={未安装支付宝客户端，订单未支付};result={}";
	}
}
