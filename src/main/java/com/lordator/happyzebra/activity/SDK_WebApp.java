/*
 * Entry activity for the DCloud runtime that, when the menu key is pressed, opens the camera with
 * its output set to a fixed file path. The superclass handles every key first, and its result is
 * always returned.
 */
package com.lordator.happyzebra.activity;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_WebApp extends PandoraEntry {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			final IApp currentApp = SDK.obtainCurrentApp();
			// One-shot listener that removes itself on the first onActivityResult event and
			// returns false.
			ISysEventListener sysEventListener = new ISysEventListener(){
				@Override
				public boolean onExecute(SysEventType eventType, Object args) {
					Object[] array = (Object[]) args;
					int requestCode = (Integer) array[0];
					int resultCode = (Integer) array[1];

					if (eventType == SysEventType.onActivityResult) {
						// 每次按菜单键注册一次，收到结果后注销
						currentApp.unregisterSysEventListener(this, eventType);
					}
					return false;
				}
			};
			// Registered before the capture starts, so the result event is not missed.
			currentApp.registerSysEventListener(sysEventListener, ISysEventListener.SysEventType.onActivityResult);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File("/sdcard/t/1.png");
			Uri uri = Uri.fromFile(out);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 110);
		}
		return result;
	}
}
