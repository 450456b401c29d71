/*
 * Builds one UMWeb from the intent's url, title and subtitle, shows title and subtitle, and wires
 * the four platform buttons and cancel to onClick; a chosen platform starts a ShareAction whose
 * listener reports the outcome by toast.
 */
package com.lordator.happyzebra.umeng;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Share menu: the page at extra "url", with "title" and "subtitle", goes to the platform picked.
 * The menu closes once the share has an outcome, or on cancel.
 */
public class ShareMenuActivity extends MoheActivity implements View.OnClickListener {

	/**
	 * Built once in onCreate and reused for every share attempt from this screen.
	 */
	private UMWeb web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_menu);
		getSupportActionBar().hide();
		String title = getIntent().getStringExtra("title");
		String subtitle = getIntent().getStringExtra("subtitle");
		((TextView) findViewById(R.id.share_title)).setText(title);
		((TextView) findViewById(R.id.share_subtitle)).setText(subtitle);
		web = new UMWeb(getIntent().getStringExtra("url"));
		web.setTitle(title);
		web.setDescription(subtitle);
		// Cancel is wired to the same listener; onClick tells the buttons apart by view id.
		for (int id : new int[] { R.id.share_weixin, R.id.share_weixin_circle, R.id.share_qq, R.id.share_qzone,
				R.id.share_cancel }) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.share_cancel) {
			finish();
			return;
		}
		// The last branch catches only share_qzone, since cancel returned above and only these
		// five views have this listener; e.g. share_qq maps to QQ.
		SHARE_MEDIA platform = id == R.id.share_weixin ? SHARE_MEDIA.WEIXIN
				: id == R.id.share_weixin_circle ? SHARE_MEDIA.WEIXIN_CIRCLE
						: id == R.id.share_qq ? SHARE_MEDIA.QQ : SHARE_MEDIA.QZONE;
		new ShareAction(this).setPlatform(platform).withMedia(web).setCallback(shareListener).share();
	}

	/**
	 * A field initializer, so the listener exists before any click can use it; every outcome
	 * except onStart shows a toast and closes the menu.
	 */
	private UMShareListener shareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			Toast.makeText(ShareMenuActivity.this, R.string.share_done, Toast.LENGTH_SHORT).show();
			finish();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			// The error's message is appended to the failure text, and this toast stays up longer
			// than the others.
			Toast.makeText(ShareMenuActivity.this, getString(R.string.share_failed) + ": " + t.getMessage(),
					Toast.LENGTH_LONG).show();
			finish();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(ShareMenuActivity.this, R.string.share_canceled, Toast.LENGTH_SHORT).show();
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The platform client answers through this activity; the SDK passes it on to the listener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees what the share SDK holds for this activity once it is gone.
		UMShareAPI.get(this).release();
	}
}
