/*
 * Runs only the base activity's onCreate; no layout or views are set up here.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.os.Bundle;

import com.lordator.happyzebra.MoheActivity;

public class ChatActivity extends MoheActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
