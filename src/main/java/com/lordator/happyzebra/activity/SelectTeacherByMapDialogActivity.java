/*
 * Activity that registers as a click listener but ignores every click.
 */
package com.lordator.happyzebra.activity;

import android.app.Activity;
import android.view.View;

public class SelectTeacherByMapDialogActivity extends Activity implements
		View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
}
