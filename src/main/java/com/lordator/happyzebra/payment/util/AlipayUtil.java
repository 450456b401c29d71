/*
 * Builds an order string from subject, body and price, pays it on a new thread through PayTask,
 * and posts the raw result to the given Handler, where PayResult can split it.
 */
package com.lordator.happyzebra.payment.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：按金额、描述和标题生成订单串，交给支付宝 SDK 支付，并把 SDK 返回的结果串
 * 作为 what=1 的消息发回调用方的 Handler。
 */
public class AlipayUtil {

	/**
	 * The what value the Handler checks to tell the pay result from its other messages.
	 */
	public static final int SDK_PAY_FLAG = 1;

	private final Activity activity;
	private final Handler handler;

	public AlipayUtil(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** price 以元为单位，如 "12.0"。SDK 的支付调用会阻塞，所以在子线程里执行。 */
	public void pay(String price, String body, String subject) {
		final String orderInfo = getOrderInfo(subject, body, price);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The Handler delivers the message on its own looper's thread, so the caller may
				// update views there.
				handler.sendMessage(msg);
			}
		}).start();
	}

	private String getOrderInfo(String subject, String body, String price) {
		// The order number is the current time in milliseconds; each value goes between double
		// quotes exactly as passed.
		return "out_trade_no=\"" + System.currentTimeMillis() + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}
}
