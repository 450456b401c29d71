/*
 * A thin DatePickerDialog subclass that opens on the given date and passes the chosen date to the
 * listener through the platform dialog.
 */
package com.lordator.happyzebra.widget;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择框：打开在给定的年月日上，选定后回调listener
 */
public class MyDatePickerDialog extends DatePickerDialog {

	/**
	 * monthOfYear is zero-based, as in the platform's DatePickerDialog.
	 */
	public MyDatePickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
		super(context, listener, year, monthOfYear, dayOfMonth);
	}
}
