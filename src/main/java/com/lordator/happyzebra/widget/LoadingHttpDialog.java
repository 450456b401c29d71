/*
 * Sets the loading layout in the constructor and fills its message line; no method here changes
 * the text later, and theme passes straight to Dialog.
 */
package com.lordator.happyzebra.widget;

import android.app.Dialog;
import android.content.Context;

import com.lordator.happyzebra.R;
import android.widget.TextView;

/**
 * 网络请求进度框：转圈和一行提示文字
 */
public class LoadingHttpDialog extends Dialog {

	public LoadingHttpDialog(Context context, int theme, String message) {
		super(context, theme);
		setContentView(R.layout.loading_http_dialog);
		((TextView) findViewById(R.id.loading_message)).setText(message);
	}
}
