/*
 * An activity opened for a push notice that stays open only when the intent extra activityType is
 * "10". In that case it shows a one-button dialog saying the account has logged in elsewhere.
 * Pressing the button clears the "happyzebra" preferences, sets the push activity and user info on
 * SMApplication.phone to null, and closes. finish and onStop also reset the push activity, so it
 * is cleared however the screen goes away.
 */
package com.lordator.happyzebra.activity.push;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;

public class OffLineDialogActivity extends MoheActivity {

	private Button button;
	private TextView text;
	private Intent intent ;
	private String activityType;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// With no intent, activityType stays null, so the "10" check below also finishes.
		if (this.intent != null) {
			activityType = intent.getStringExtra("activityType");
		}else {
			 finish();
			SMApplication.phone.setPushActivity(null);

		}
		if ("10".equals(activityType)) {
			setContentView(R.layout.dialog_one_button_no_title_offline);
			getSupportActionBar().hide();
			// A recreated instance with saved state is finished, but its views are still wired
			// before it closes.
			if (savedInstanceState != null) {
				finish();
			}
			initViews_10();
		}else {
			finish();
			SMApplication.phone.setPushActivity(null);
		}
	}


	/*
	** 例如账号在其它地方登陆后，通知需要注销时，弹出的离线框
	*/
	private void initViews_10() {
		text = (TextView) findViewById(R.id.text);
		text.setText("你的账号已在其他地方登录");
		FrameLayout root_frame = (FrameLayout) findViewById(R.id.root_frame);
		// The empty handler consumes taps on the background, so only the button reacts.
		root_frame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sharedPre = getSharedPreferences("happyzebra",
						MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPre
						.edit();
				// commit writes the cleared preferences synchronously before the user info is
				// dropped.
				editor.clear().commit();
				SMApplication.phone.setPushActivity(null);
				SMApplication.phone.setUserInfo(null);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is ignored for type "10", which leaves the button as the only way to dismiss the
		// dialog.
		if (!"10".equals(activityType)){
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		SMApplication.phone.setPushActivity(null);
		// Both animations are anim_nothing, so closing shows no visible transition.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
	}
	@Override
	public void onStop() {
		super.onStop();
		SMApplication.phone.setPushActivity(null);
		}
}
