/*
 * Opens the camera once the preview surface exists and keeps a CaptureActivityHandler while the
 * screen is resumed; handleDecode returns the decoded text and closes the screen.
 */
package com.lordator.happyzebra.tools.rfidscan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.Result;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.zxing.camera.CameraManager;
import com.lordator.happyzebra.activity.zxing.decoding.CaptureActivityHandler;
import com.lordator.happyzebra.activity.zxing.decoding.InactivityTimer;
import com.lordator.happyzebra.activity.zxing.view.ViewfinderView;

import java.io.IOException;

/**
 * Scans a QR code or barcode (a hardware code, an agency id) and hands its text back as it is:
 * RESULT_OK with the text in the "RESULT" extra. The back button leaves without a result.
 */
public class CaptureActivity extends MoheActivity implements SurfaceHolder.Callback, CaptureActivityHandler.Host {

	public static final String RESULT = "RESULT";

	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; tells onResume whether the camera can open
	 * at once or must wait for the callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_capture);
		// CameraManager is set up before any get() call in initCamera or onPause.
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// When the surface survived a pause the camera opens here; otherwise surfaceCreated opens
		// it once the surface exists.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and dropped before the camera driver closes; initCamera builds a
		// fresh one on the next resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		setResult(RESULT_OK, new Intent().putExtra(RESULT, result.getText()));
		finish();
	}

	@Override
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException e) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Guarded so a repeated call while a handler lives does not create another one.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, null, null);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera itself is closed in onPause, not here.
		hasSurface = false;
	}
}
