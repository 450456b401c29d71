/*
 * Checkout screen that reads the item, user and price from its launching intent and builds an
 * order subject from musicFlag. It offers two paths: the WeChat row starts PayActivity with the
 * amount in cents, and the Alipay row passes amount, body and subject to AlipayUtil, which reports
 * back through mHandler. A success on either path writes "9000" under PayResult in
 * SharedPreferences, shows a non-cancelable dialog for three seconds, and then finishes with
 * RESULT_OK. Any other Alipay result finishes at once with RESULT_FIRST_USER. init must run after
 * the views are bound in onCreate and before any tap, because the click handlers read payment,
 * body and subject.
 */
package com.lordator.happyzebra.payment.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.payment.PayActivity;
import com.lordator.happyzebra.payment.util.AlipayUtil;
import com.lordator.happyzebra.payment.util.alipay.PayResult;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

public class Payment extends MoheActivity {
	
	Button wechat_btn;
	Button alipay_btn;
	RelativeLayout wechat_payment_Layout;
	RelativeLayout alipay_payment_Layout;
	RelativeLayout discount_payment_Layout;
	/**
	 * Set in onCreate to the most recently created instance and never cleared here, so instance()
	 * returns null until the first onCreate.
	 */
	private static Payment paymentActivity;
	private Intent iIntent;
	private String post_card_content;
	private String post_card_content_left;
	private String post_card_content_top;
	private String model_id;
	private String post_card_time;
	private String post_card_time_left;
	private String post_card_time_top;
	private String post_card_address;
	private String post_card_address_left;
	private String post_card_address_top;
	private String post_card_color;
	private String filegetpath;
	private String linkman;
	private String mUrl;
	private String order_id;
	private String talkcontent;

	private String nickNamestr;
	public LoadingHttpDialog mDialog;
	
	private String user_id;
	private String musicFlag;
	private String musicCollectionID;
	private String musicId;
	private String musicKind;
	/**
	 * Price in yuan, parsed from the "price" extra in init.
	 */
	private double payment;
	private String body;
	private String subject;
	
	public static Payment instance() {
		return paymentActivity;
	}

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.payment);
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Publishing the instance early lets outside code reach wxPaySuccess through instance()
		// while this screen is open.
		paymentActivity = this;
		wechat_payment_Layout = (RelativeLayout) this
				.findViewById(R.id.wechat_payment_Layout);
		wechat_btn = (Button) findViewById(R.id.wechat_btn);
		alipay_payment_Layout = (RelativeLayout) this
				.findViewById(R.id.alipay_payment_Layout);
		alipay_btn = (Button) findViewById(R.id.alipay_btn);
		discount_payment_Layout = (RelativeLayout) findViewById(R.id.discount_payment_Layout);
		// Tapping this row closes the screen without setting a result here.
		discount_payment_Layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		wechat_payment_Layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The swapped backgrounds mark the WeChat row as the selected option.
						wechat_btn
								.setBackgroundResource(R.drawable.xuanze_06);
						alipay_btn
								.setBackgroundResource(R.drawable.xuanze_03);
						
						Intent mintent = new Intent(Payment.this, com.lordator.happyzebra.payment.PayActivity.class);
						// 金额以分为单位
						mintent.putExtra("payment", (int) Math.round(payment * 100));
						// For example, user 42 buying vip1 from collection 7, music 3, gives
						// subject + "#42@0-vip1-7-3". This differs from the Alipay body, which has
						// no subject prefix and no "@0".
						mintent.putExtra("body", subject + "#" + user_id + "@0-" + musicFlag + "-" + musicCollectionID + "-" + musicId);
						mintent.putExtra("subject", subject);
						
						startActivity(mintent );
					}
				});

		alipay_payment_Layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						wechat_btn
								.setBackgroundResource(R.drawable.xuanze_03);
						alipay_btn
								.setBackgroundResource(R.drawable.xuanze_06);
						// A duration of 0 is the value of Toast.LENGTH_SHORT.
						Toast.makeText(Payment.this, "正在跳转，请稍等··", 0).show();
						AlipayUtil alipay = new AlipayUtil(Payment.this, mHandler);
						
						// The amount is sent as yuan text, so a price of 12 becomes "12.0".
						alipay.pay(String.valueOf(payment), body, subject);
					}
				});
		init();
	}
	
	public void init(){
		wechat_payment_Layout.setVisibility(View.VISIBLE);
		user_id = getIntent().getStringExtra("user_id");
		musicKind = getIntent().getStringExtra("musicKind");
		musicFlag = getIntent().getStringExtra("musicFlag");
		musicCollectionID = getIntent().getStringExtra("musicCollectionID");
		musicId = getIntent().getStringExtra("musicId");
		// A missing "price" extra throws NullPointerException, and a non-numeric one throws
		// NumberFormatException, before subject or the preferences are set up.
		payment = Double.valueOf(getIntent().getStringExtra("price"));
		
		body = user_id + "-" +musicFlag + "-" + musicCollectionID + "-" + musicId;
		
		// A null or unknown flag falls through to the generic subject. For "obbligato" the price
		// is embedded as a double, so 6 appears as "6.0".
		if ("obbligato".equals(musicFlag)){
			subject = "快乐斑马"+payment+"元快乐伴奏_安卓";
		} else if ("vip1".equals(musicFlag)){
			subject = "快乐斑马一个月VIP_安卓";
		} else if ("vip3".equals(musicFlag)){
			subject = "快乐斑马三个月VIP_安卓";
		} else if ("vip6".equals(musicFlag)){
			subject = "快乐斑马六个月VIP_安卓";
		} else if ("vip12".equals(musicFlag)){
			subject = "快乐斑马十二个月VIP_安卓";
		} else if ("vip0".equals(musicFlag)){
			subject = "快乐斑马自动续费VIP_安卓";
		} else if ("gold11".equals(musicFlag)){
			subject = "快乐斑马11金币_安卓";
		} else if ("gold56".equals(musicFlag)){
			subject = "快乐斑马56金币_安卓";
		} else if ("gold129".equals(musicFlag)){
			subject = "快乐斑马129金币_安卓";
		} else if ("gold306".equals(musicFlag)){
			subject = "快乐斑马306金币_安卓";
		} else if ("gold775".equals(musicFlag)){
			subject = "快乐斑马775金币_安卓";
		} else {
			subject = "快乐斑马_安卓";
		}
		
		// PayResult is reset to empty on every init, so it holds "9000" only after a success on
		// this screen.
		sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE",
			MODE_PRIVATE);
		// 存入
		editor = sp.edit();
		editor.putString("PayResult", "");
		editor.commit();
	}

	/**
	 * mHandler acts only on messages whose what equals this value and whose obj holds the raw
	 * result string.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	
	/**
	 * The Handler is created during activity construction, so it delivers on the thread that built
	 * the activity and can touch dialogs and views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// The success flag is committed before the three-second delay, so it is stored
					// even if the screen goes away before the delayed finish.
					editor.putString("PayResult", "9000");
					editor.commit();
					mDialog = null;
					mDialog = new LoadingHttpDialog(Payment.this,
							R.style.dialog,
							"支付成功");
					mDialog.setCancelable(false);
					mDialog.show();

					new Handler().postDelayed(new Runnable() {
						public void run() {
							// Both checks ensure dismiss only runs on a dialog that still exists
							// and is visible.
							if(mDialog != null && mDialog.isShowing()){
								mDialog.dismiss();
								mDialog = null;
							}
							

							Intent mIntent = new Intent();
							setResult(RESULT_OK, mIntent);
							finish();
						}
					}, 3000);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						// A pending confirmation returns the same result code as a failure, so the
						// caller cannot tell the two apart by code alone.
						Toast.makeText(Payment.this, "支付结果确认中", Toast.LENGTH_SHORT)
								.show();

						Intent mIntent = new Intent();
						setResult(RESULT_FIRST_USER, mIntent);
						finish();
						
					} else {
						// 其他值就可以判断为支付失败
						Toast.makeText(Payment.this, "支付失败", Toast.LENGTH_SHORT).show();

						Intent mIntent = new Intent();
						setResult(RESULT_FIRST_USER, mIntent);
						finish();
					}
				}
				break;
			}
			// Any other message type is ignored.
			default:
				break;
			}
		};
	};

	public void loginListener(View v) {

	}
	//当用户通过微信使用完成支付的时候
	public void wxPaySuccess() {
		editor.putString("PayResult", "9000");
		editor.commit();
		mDialog = null;
		mDialog = new LoadingHttpDialog(Payment.this,
				R.style.dialog,
				"支付成功");
		mDialog.setCancelable(false);
		mDialog.show();

		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
					mDialog = null;
				}
				

				Intent mIntent = new Intent();
				setResult(RESULT_OK, mIntent);
				finish();
			}
		}, 3000);
	}
}
