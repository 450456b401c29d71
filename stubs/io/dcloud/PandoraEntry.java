// Stand-in for the DCloud HTML5+ runtime host: shows a notice instead of a web app and forwards activity results.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

public class PandoraEntry extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		TextView notice = new TextView(this);
		notice.setText("The HTML5 runtime is not part of this project.");
		notice.setGravity(Gravity.CENTER);
		root.addView(notice, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(root, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Hands Object[]{requestCode, resultCode, data} to every listener registered for onActivityResult. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDK.dispatchSysEvent(SysEventType.onActivityResult,
				new Object[]{Integer.valueOf(requestCode), Integer.valueOf(resultCode), data});
	}
}
