/*
 * Opens the Payment activity with fixed extras and a price, clicks one of its payment rows, and
 * checks the toasts, result codes, dialog and next started activity that follow. Alipay goes
 * through PayTask: the paid case calls approveNextPayment first, and the unpaid case does not. The
 * pay result lands in a shared preferences file that payByAlipay seeds and then polls. The WeChat
 * row starts PayActivity with the price given in hundredths and a body string built from the
 * extras.
 */
package com.lordator.happyzebra.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lordator.base.Await;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.payment.activity.Payment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * This is the file the screen writes PayResult into, and the tests read that value back from
	 * here.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("ADHZ_FiILE", Context.MODE_PRIVATE);

	private static Payment open(String price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Payment.class).putExtra("user_id", "2")
				.putExtra("musicFlag", "vip1").putExtra("musicCollectionID", "c1").putExtra("musicId", "m1")
				.putExtra("price", price);
		return Robolectric.buildActivity(Payment.class, intent).setup().get();
	}

	/** Clicks the Alipay row and lets the pay thread's answer reach the screen's handler. */
	private Payment payByAlipay() throws InterruptedException {
		// A non-empty stale value is stored with commit(), which writes it at once; the unpaid
		// test later finds it empty, so the screen replaced it.
		prefs.edit().putString("PayResult", "old").commit();
		Payment payment = open("30");
		payment.findViewById(R.id.alipay_payment_Layout).performClick();
		// The pay work runs off the main thread, so this waits for either the screen to finish
		// (failure) or a result to be written (success).
		Await.until(() -> payment.isFinishing() || !prefs.getString("PayResult", "").isEmpty());
		return payment;
	}

	@Test
	public void alipayUnpaidFails() throws Exception {
		Payment payment = payByAlipay();
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// A failed payment sets RESULT_FIRST_USER and finishes at once.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());
		assertEquals("", prefs.getString("PayResult", null));
	}

	@Test
	public void alipayPaidSucceedsAfterThreeSeconds() throws Exception {
		PayTask.approveNextPayment();
		Payment payment = payByAlipay();
		assertEquals("9000", prefs.getString("PayResult", null));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// On success the screen first shows a dialog and stays open.
		assertFalse(payment.isFinishing());
		// Advancing the main looper by three seconds runs the delayed step that sets RESULT_OK,
		// finishes the screen and dismisses the dialog.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		assertTrue(payment.isFinishing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void weChatRowOpensPayScreenWithFenWhichFindsNoClient() {
		Payment payment = open("12.34");
		payment.findViewById(R.id.wechat_payment_Layout).performClick();
		Intent next = shadowOf(payment).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
		// The price string "12.34" becomes the integer 1234 in hundredths.
		assertEquals(1234, next.getIntExtra("payment", 0));
		// After a fixed title, the body carries the user id, then the flag, collection id and
		// music id from the extras, joined by hyphens.
		assertEquals("快乐斑马一个月VIP_安卓#2@0-vip1-c1-m1", next.getStringExtra("body"));

		PayActivity pay = Robolectric.buildActivity(PayActivity.class, next).setup().get();
		assertEquals("¥12.34", ((TextView) pay.findViewById(R.id.pay_amount)).getText().toString());
		pay.findViewById(R.id.pay_wechat).performClick();
		// With no WeChat client present, the pay screen shows a toast and closes.
		assertEquals("未检测到微信客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void discountRowCloses() {
		Payment payment = open("30");
		payment.findViewById(R.id.discount_payment_Layout).performClick();
		// The discount row only closes the screen.
		assertTrue(payment.isFinishing());
	}
}
