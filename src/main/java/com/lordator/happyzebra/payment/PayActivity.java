/*
 * Reads body, subject and payment from the starting intent, shows subject and amount, and on a tap
 * sends a WeChat pay request carrying body as extData.
 */
package com.lordator.happyzebra.payment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付页：显示商品和金额（extra "payment" 以分为单位），确认后把订单交给微信客户端；
 * 没有微信客户端时提示并关闭。
 */
public class PayActivity extends MoheActivity {

	private IWXAPI api;
	private String body;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.pay);
		api = WXAPIFactory.createWXAPI(this, null);
		body = getIntent().getStringExtra("body");
		// payment is in fen and defaults to 0; the label below prints it as yuan, e.g. 1205 gives
		// ¥12.05 and 7 gives ¥0.07.
		int fen = getIntent().getIntExtra("payment", 0);
		((TextView) findViewById(R.id.pay_subject)).setText(getIntent().getStringExtra("subject"));
		((TextView) findViewById(R.id.pay_amount)).setText(String.format("¥%d.%02d", fen / 100, fen % 100));
		Button pay = (Button) findViewById(R.id.pay_wechat);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayReq req = new PayReq();
				req.extData = body;
				// When sendReq returns false the page shows the no-client toast and closes; when
				// it returns true the page stays open.
				if (!api.sendReq(req)) {
					Toast.makeText(PayActivity.this, "未检测到微信客户端", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
}
