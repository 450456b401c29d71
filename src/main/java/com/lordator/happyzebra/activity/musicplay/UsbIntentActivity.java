/*
 * Stores its launch intent on SMApplication.phone, passes it to the open MusicPlayActivity
 * instance if the play page is open, and then finishes at once without setting a layout.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.os.Bundle;

import com.lordator.happyzebra.SMApplication;

/**
 * 插入USB设备时系统会启动本Activity，保存USB Intent并在演奏页打开时设置USB MIDI。
 */
public class UsbIntentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SMApplication.phone.setUsbIntent(getIntent());

		if (SMApplication.phone.isMusicPlayPageOpen() && MusicPlayActivity.instance != null) {
			MusicPlayActivity.instance.setupUsbMidi(getIntent());
		}

		finish();
	}
}
