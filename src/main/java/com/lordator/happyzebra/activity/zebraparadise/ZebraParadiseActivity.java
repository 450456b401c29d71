/*
 * Hosts a WebView that loads the url passed to createIntent under the passed title, and spins an
 * image while each page loads. Every link tap is caught by the WebViewClient, and what happens
 * next depends on the title and on two flags, hasHappykinds and isPKMode. Page script calls native
 * code through the object registered as ZebraParadise. One call tries to launch another installed
 * app by package name, and the other starts MusicPlayActivity for a result. When that activity
 * returns under PK_MODE, the original url is reloaded, and Back steps through page history before
 * finishing.
 */
package com.lordator.happyzebra.activity.zebraparadise;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordator.base.util.ToastUtils;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.activity.musicplay.MusicPlayActivity;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class ZebraParadiseActivity extends MoheActivity {

	private WebView webView;
	private TextView webviewBack;
	private TextView webviewTitle;
	
	private ImageView loading_process;
	private Animation operatingAnim;

	// Created while the activity is constructed on the main thread, so runnables posted from the
	// JavaScript bridge methods run on the UI thread, where startActivity and view calls belong.
	private Handler mHandler = new Handler();
	// Becomes true once clickOnAndroid finds and launches the target app; from then on, link taps
	// under the first title are swallowed.
	private boolean hasHappykinds = false;

	private String url;

	// Raised just before the music activity is requested, so the next intercepted link under the
	// second title is skipped once and the flag cleared.
	private boolean isPKMode = false;
	// Request code for the music activity; onActivityResult reloads the page only for this code.
	private final static int PK_MODE = 1;

	public static Intent createIntent(Context context, String title,
			String url) {
		Intent intent = new Intent(context, ZebraParadiseActivity.class);
		// With CLEAR_TOP plus SINGLE_TOP, an instance already in the task is brought back to the
		// top instead of a second one being stacked on it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_zebra_paradise);

		webviewBack = (TextView) findViewById(R.id.webview_back);
		webView = (WebView) findViewById(R.id.webView);

		webviewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Walks back through the page history first; the screen closes only when nothing
				// is left to go back to.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});

		// title
		webviewTitle = (TextView) findViewById(R.id.webview_title);
		final String title = getIntent().getStringExtra("title");
		webviewTitle.setText(title);
		
		loading_process = (ImageView) findViewById(R.id.loading_process);
		// One animation object is reused for every page load; the linear interpolator keeps the
		// spin at a constant speed.
		operatingAnim = AnimationUtils.loadAnimation(this, R.anim.xuanz);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);

		// Url
		url = getIntent().getStringExtra("url");
		webView.loadUrl(url);

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only key-down is handled; with no history left it returns false, so the key
				// falls through to the activity's normal back handling.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Because this method always returns true, the WebView never navigates by itself
				// and each link is loaded here by hand; under any title other than the two
				// compared here, taps are dropped.
				if (title.equals("斑马乐园")) {
					if (!hasHappykinds) {
						view.loadUrl(url);
					}
				} 
				else if (title.equals("数据浏览")) {
					if (isPKMode) {
					// 连接拦截发送PK请求后，过滤拦截
						isPKMode = false;	
					} else {
						view.loadUrl(url);
					}
				}
				return true;
			}
			
			@Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown, spun and made clickable for the length of the load; onPageFinished hides
				// it and stops the animation.
				if(loading_process != null) {
                	loading_process.startAnimation(operatingAnim);
                    loading_process.setVisibility(View.VISIBLE);
                    loading_process.setClickable(true);
                }
            }
			
			@Override
            public void onPageFinished(WebView view, String url) {
                if(loading_process != null) {
                	loading_process.setVisibility(View.INVISIBLE);
                    loading_process.clearAnimation();
                }
            }

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				// Any certificate error cancels the load instead of proceeding.
				handler.cancel();
			}

		});

		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		
		// Exposes the inner class's annotated methods to page script as ZebraParadise; they only
		// work because JavaScript is enabled just above.
		webView.addJavascriptInterface(new ZebraParadiseJavaScriptInterface(), "ZebraParadise");

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PK_MODE:
			// Reloads the url from the launching intent whatever resultCode the music activity
			// reports.
			webView.loadUrl(url);
			break;
		}
	}

	/**
	 * 供 JAVASCRIPT 调用的接口类
	 */
	final class ZebraParadiseJavaScriptInterface {

		ZebraParadiseJavaScriptInterface() {
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			// Bridge methods run off the UI thread, so the launch work is posted to mHandler.
			mHandler.post(new Runnable() {
				public void run() {
					String packageName = "com.jykj.happykinds"; // 拟启动应用的包名
					PackageManager packageManager = getPackageManager();
					Intent launchIntent = new Intent();
					// A null launch intent means no app with that package is installed, which
					// leaves hasHappykinds false and link taps still loading.
					Intent intent = packageManager.getLaunchIntentForPackage(packageName);
					if (intent == null) {
						// 应用不存在
						hasHappykinds = false;
					} else {
						// 应用存在
						hasHappykinds = true;
						// 启动拟启应用
						startActivity(intent);
					}
				}

			});
		}

	    @JavascriptInterface   
		public void clickOnAndroidPK(final String pdf_path, final String xml_path, final String music_name, final String music_id, final String pk_score) {
			// An empty hardware_code, or one ending in "0", only shows a toast and never sets
			// isPKMode.
			if (TextUtils.isEmpty(SMApplication.phone.getUserInfo().hardware_code)|| SMApplication.phone.getUserInfo().hardware_code.endsWith("0")) {
				mHandler.post(new Runnable() {
					public void run() {
						ToastUtils.alert(ZebraParadiseActivity.this, "您尚未绑定硬件");
					}
				});
			} else {
				isPKMode = true;
				mHandler.post(new Runnable() {
					public void run() {
						// The page's values pass through unchanged with mode 2, and the result
						// returns under PK_MODE.
						startActivityForResult(MusicPlayActivity.createIntent(ZebraParadiseActivity.this , pdf_path, xml_path, music_name, music_id, 2, pk_score), PK_MODE);
					}
				});
			}
	    }	
	}
}
