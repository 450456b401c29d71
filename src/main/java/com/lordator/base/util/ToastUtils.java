/*
 * Shows toasts and single-button alert dialogs. Toasts all end in the four-argument toast method,
 * which drops non-important messages that come too soon after the last shown one, using a static
 * timestamp. Each alert overload creates a dialog with the transparent theme, shows it, swaps its
 * window content for the alert layout, then fills the text, title and button views and makes the
 * button dismiss the dialog.
 */
package com.lordator.base.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lordator.base.R;

public class ToastUtils {
	
	private static final String TAG = "ToastUtils";
	/**
	 * Minimum gap in milliseconds between two non-important toasts.
	 */
	private static final int DISTANCE = 1000;
	
	/**
	 * Shared by every caller in the process and starts at 0, so the first non-important toast
	 * always shows; important toasts never update it.
	 */
	private static long time;
	
    public static void toast(Context context, int string) {
        // Every shorter overload delegates with important set to true, so throttling only happens
        // when a caller asks for it through the four-argument form.
        toast(context, context.getString(string), Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, String string) {
        toast(context, string, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int string, int length) {
        toast(context, context.getString(string), length);
    }
    
    /**
     * 为防止重复Toast，不重要的Toast在与上一次显示间隔过短时会被丢弃，急迫的可以标记为重要
     * @param context	Context
     * @param string	String
     * @param length    Toast.LENGTH_SHORT:Short Toast.LENGTH_LONG:Long
     * @param important true:重要的，马上显示   false:不重要的，间隔过短时不显示
     */
    public static void toast(Context context, String string, int length, boolean important) {
    	if (important) {
    		Toast.makeText(context, string, length).show();
    	} else {
    		Long currentTime = System.currentTimeMillis();
    		// Example: a non-important toast at 10,000 ms sets time to 10,000; another at 10,600
    		// gives a gap of 600, below 1000, so it is only logged; one at 11,000 gives exactly
    		// 1000 and is shown.
    		if (currentTime - time < DISTANCE) {
    			Log.d(TAG, "Toast too fast!");
    		} else {
    			Toast.makeText(context, string, length).show();
    			time = currentTime;
    		}
    	}
    }
    
    public static void toast(Context context, String string, int length) {
    	toast(context, string, length, true);
    }
    
    /**
     * 展示一个对话框，提示为传入的text文本，以单个确定键显示，点击确定后对话框消失
     * 
     * @param text 想要显示的内容
     */
    public static void alert(Context context, String text) {
    	final AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.Theme_Transparent_Dialog_base).create();
    	// The dialog is shown before setContentView because AlertDialog installs its own layout
    	// when it is created during show, which would replace a layout set earlier.
    	mAlertDialog.show();
    	mAlertDialog.getWindow().setContentView(R.layout.alert);
    	// The alert layout must contain views with the ids text and button, and title for the
    	// overloads that set it; a missing id gives a null view and a NullPointerException on the
    	// next call.
    	final TextView textView = (TextView) mAlertDialog.getWindow().findViewById(R.id.text);
    	textView.setText(text);
    	final View button = mAlertDialog.getWindow().findViewById(R.id.button);
    	button.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			mAlertDialog.dismiss();
    		}
    	});
    }
    
    /**
     * 展示一个对话框，提示为传入的text文本，以单个确定键显示，点击确定后对话框消失
     * 
     * @param text 想要显示的内容
     * 
     * @param title 标题内容
     */
    public static void alert(Context context, String text, String title) {
    	final AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.Theme_Transparent_Dialog_base).create();
    	mAlertDialog.show();
    	mAlertDialog.getWindow().setContentView(R.layout.alert);
    	final TextView textView = (TextView) mAlertDialog.getWindow().findViewById(R.id.text);
    	textView.setText(text);
    	// Only the overloads that take a title write to the title view; the others leave whatever
    	// the layout holds.
    	final TextView titleView = (TextView) mAlertDialog.getWindow().findViewById(R.id.title);
    	titleView.setText(title);
    	final View button = mAlertDialog.getWindow().findViewById(R.id.button);
    	button.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			mAlertDialog.dismiss();
    		}
    	});
    }
    
    /**
     * 展示一个对话框，提示为传入的资源文本，以单个确定键显示，点击确定后对话框消失
     * 
     * @param resText 想要显示的内容的资源id
     */
    public static void alert(Context context, int resText) {
    	final AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.Theme_Transparent_Dialog_base).create();
    	mAlertDialog.show();
    	mAlertDialog.getWindow().setContentView(R.layout.alert);
    	final TextView textView = (TextView) mAlertDialog.getWindow().findViewById(R.id.text);
    	// context.getString resolves the id here, so this overload needs a valid string resource.
    	textView.setText(context.getString(resText));
    	final View button = mAlertDialog.getWindow().findViewById(R.id.button);
    	button.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			mAlertDialog.dismiss();
    		}
    	});
    }
    
    /**
     * 展示一个对话框，显示标题、提示文本和按钮，点击按钮后对话框消失
     * 
     * @param title 标题
     * 
     * @param text 想要显示的内容
     * 
     * @param buttonText 按钮内容
     */
    public static void alert(Context context, String title, String text, String buttonText) {
    	// The parameter order here is title, text, buttonText, while the two-string overload takes
    	// text before title.
    	final AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.Theme_Transparent_Dialog_base).create();
    	mAlertDialog.show();
    	mAlertDialog.getWindow().setContentView(R.layout.alert);
    	final TextView textView = (TextView) mAlertDialog.getWindow().findViewById(R.id.text);
    	textView.setText(text);
    	final TextView titleView = (TextView) mAlertDialog.getWindow().findViewById(R.id.title);
    	titleView.setText(title);
    	// Cast to Button only here because setText is needed for the custom label; the other
    	// overloads keep the layout's own button text.
    	final Button button = (Button) mAlertDialog.getWindow().findViewById(R.id.button);
    	button.setText(buttonText);
    	button.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			mAlertDialog.dismiss();
    		}
    	});
    }
    
    
    /**
     * 展示一个对话框，提示为传入的资源文本，以单个确定键显示，点击确定后对话框消失
     * 
     * @param resText 想要显示的内容的资源id
     * 
     * @param titleRid 标题的资源id
     * 
     */
    public static void alert(Context context, int resText, int titleRid) {
    	final AlertDialog mAlertDialog = new AlertDialog.Builder(context, R.style.Theme_Transparent_Dialog_base).create();
    	mAlertDialog.show();
    	mAlertDialog.getWindow().setContentView(R.layout.alert);
    	final TextView textView = (TextView) mAlertDialog.getWindow().findViewById(R.id.text);
    	textView.setText(context.getString(resText));
    	final TextView titleView = (TextView) mAlertDialog.getWindow().findViewById(R.id.title);
    	titleView.setText(context.getString(titleRid));
    	final View button = mAlertDialog.getWindow().findViewById(R.id.button);
    	button.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			mAlertDialog.dismiss();
    		}
    	});
    }
}
