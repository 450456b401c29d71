/*
 * Runs a camera preview, lets CaptureActivityHandler decode frames, and turns the decoded text
 * into a server check. The check's outcome is written to the ADHZ_FiILE preferences before the
 * screen closes. initCamera opens the camera only once a preview surface exists: hasSurface
 * decides whether onResume opens it directly or waits for surfaceCreated. onPause stops the
 * handler and closes the driver, so the next resume starts over. handleDecode receives a decoded
 * result, beeps and vibrates, extracts a code and sends a GET to AppConfig.BLUETOOTHBOX. Every
 * outcome of that request ends in finish(), most of them after storing an activation_code value.
 */
package com.lordator.happyzebra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.MultiPartStringRequest;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.activity.zxing.camera.CameraManager;
import com.lordator.happyzebra.activity.zxing.decoding.CaptureActivityHandler;
import com.lordator.happyzebra.activity.zxing.decoding.InactivityTimer;
import com.lordator.happyzebra.activity.zxing.view.ViewfinderView;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.SaveScoreResponse;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.IOException;
import java.util.Vector;

/**
 * This activity opens the camera and scans a QR code. It draws a viewfinder
 * to help the user place the barcode correctly, then checks the scanned code
 * with the server and stores the outcome in the shared preferences.
 * 
 */
public class MipcaActivityCapture extends MoheActivity implements
		SurfaceHolder.Callback, CaptureActivityHandler.Host {

	/**
	 * Created in initCamera after the driver opens and set to null in onPause. getHandler returns
	 * it, so it is null while paused or when the camera failed to open.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It tells onResume whether to open the
	 * camera now or wait for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and passed to the handler as is, together with characterSet.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed in each onResume. It is false when the ringer is silent or vibrate-only, and then
	 * no beep player is created.
	 */
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	public LoadingHttpDialog mDialog;
	private String resultString;
	private SharedPreferences sp;
	/**
	 * One editor serves every write in this screen, and each group of puts is followed by
	 * commit().
	 */
	private SharedPreferences.Editor editor;
	private String bluetooth_status = "1";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_capture);
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		// Clears any earlier result first, so leaving with the back button or after a failed
		// camera open leaves activation_code empty.
		editor.putString("activation_code", "");
		editor.commit();
		Button mButtonBack = (Button) findViewById(R.id.button_back);
		mButtonBack.setOnClickListener(new View.OnClickListener() {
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
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Camera preview surfaces on older Android versions need the push-buffer type; newer
			// versions ignore the setting.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The handler is stopped before closeDriver releases the camera. It is then cleared so
			// the next initCamera builds a new one.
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


	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		mDialog = null;
		// The loading dialog goes up before the text is checked, so the invalid-code branch below
		// has to close it itself.
		mDialog = new LoadingHttpDialog(MipcaActivityCapture.this, R.style.dialog, "验证中.耐心等待!");
        mDialog.setCancelable(false);
        mDialog.show();
		// Example: "x?code=AB12\r\n" splits on "code=" into "x?" and "AB12\r\n"; element 1 with
		// CRLF removed gives "AB12". A second "code=" would cut the value at that point.
		if (result.getText().contains("code=")) {
			resultString = result.getText().split("code=", -1)[1].replace("\r\n", "");
		} else {
			// Without "code=", the text is accepted if it contains "BJ" anywhere, or contains "J"
			// and is under 15 characters once CRLF is removed. For example, "J12345" (6) passes,
			// while a 20-character text with J but no BJ is rejected.
			if (result.getText().contains("BJ") || (result.getText().contains("J") && result.getText().replace("\r\n", "").length() < 15)) {
				resultString = result.getText().replace("\r\n", "");
			} else {
				ToastUtils.toast(MipcaActivityCapture.this, "无效的二维码");
				// An unrecognised code sends no request: activation_code is cleared and the screen
				// closes.
				editor.putString("activation_code", "");
				editor.commit();
				if(mDialog!=null&&mDialog.isShowing()){
			        mDialog.dismiss();
			        mDialog=null;
			    }
				finish();
				return;
			}
		}

		// userid is taken from the starting intent, and both it and the code are appended to the
		// base URL by plain concatenation.
		MultiPartStringRequest<SaveScoreResponse> multiPartRequest = new MultiPartStringRequest<SaveScoreResponse>(
				Request.Method.GET, AppConfig.BLUETOOTHBOX + "&userid=" + getIntent().getStringExtra("userid") + "&code=" + resultString, SaveScoreResponse.class,
				new Response.Listener<SaveScoreResponse>() {
					@Override
					public void onResponse(SaveScoreResponse response) {
						if (response.result) {
							// Each flag test accepts the value either as the text or as the
							// number. Flags 1 to 4 select which keys are written.
							if ("1".equals(response.data.flag) || response.data.flag == 1) {
								// For flag 1 with a hardware_code extra longer than 7 characters,
								// the user is asked whether to store the scanned code as
								// hardware_name. Otherwise activation_code becomes noActivation.
								if (getIntent().getStringExtra("hardware_code") != null && getIntent().getStringExtra("hardware_code").length() > 7) {
									AlertDialog.Builder builder = new AlertDialog.Builder(MipcaActivityCapture.this);
									builder.setTitle("系统提示");
									builder.setCancelable(false);// 不能用"返回键"取消
									builder.setMessage("将蓝牙名为"+resultString+"设备将设置成您的默认设备?");
									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											editor.putString("hardware_name", resultString);
											editor.commit();
											Toast.makeText(MipcaActivityCapture.this, "设置成功！", Toast.LENGTH_SHORT).show();
											finish();
										}
									});
									builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Toast.makeText(MipcaActivityCapture.this, "操作取消", Toast.LENGTH_SHORT).show();
											finish();
										}
									});
									builder.create().show();
									// Only the loading dialog is closed here. The return skips the
									// finish() below, so the screen stays open until either dialog
									// button finishes it.
									mDialog.dismiss();
									return;
								} else {
									editor.putString("activation_code", "noActivation");
									editor.commit();
								}
							} else if ("4".equals(response.data.flag) || response.data.flag == 4) {
								// Without confirm nothing is written, so activation_code keeps
								// whatever value it already held, such as the empty one written in
								// onCreate.
								if (response.data.confirm) {
									editor.putString("library_id", response.data.music_library_id);
									editor.putString("music_id", response.data.music_id);
									editor.putString("activation_code", "kalapiano_confirm");
									editor.putString("library_name", response.data.name);
									editor.putString("scan_code", resultString);
									editor.commit();
								}
							} else if ("2".equals(response.data.flag) || response.data.flag == 2) {
								editor.putString("activation_code", "kalapiano");
								editor.commit();
								ToastUtils.toast(MipcaActivityCapture.this, "卡拉钢琴《" + response.data.library_name + "》,获取成功");
							} else if ("3".equals(response.data.flag) || response.data.flag == 3) {
								if (response.data.confirm) {
									editor.putString("activation_code", "shiting_confirm");
									editor.putString("library_id", response.data.music_library_id);
									editor.putString("music_id", response.data.music_id);
									editor.putString("library_name", response.data.name);
									editor.putString("scan_code", resultString);
									editor.commit();
								}
							} else {
								editor.putString("activation_code", "");
								editor.commit();
							}
							if(mDialog!=null&&mDialog.isShowing()){
						        mDialog.dismiss();
						        mDialog=null;
						    }
							finish();
						} else {
							// With result false, response.data is still read. Flags 4 and 3 store
							// a failure code plus the server's msg and err under data_msg and
							// data_err.
							if ("4".equals(response.data.flag) || response.data.flag == 4) {
								editor.putString("library_id", response.data.music_library_id);
								editor.putString("activation_code", "kalapiano_fail");
								editor.putString("library_name", response.data.name);
								editor.putString("scan_code", resultString);
								editor.putString("data_msg", response.msg);
								editor.putString("data_err", response.err);
								editor.commit();
							} else if ("2".equals(response.data.flag) || response.data.flag == 2) {
								// Flag 2 writes kalapiano and shows the same toast whether result
								// is true or false.
								editor.putString("activation_code", "kalapiano");
								editor.commit();
								ToastUtils.toast(MipcaActivityCapture.this, "卡拉钢琴《" + response.data.library_name + "》,获取成功");
							} else if ("3".equals(response.data.flag) || response.data.flag == 3) {
									editor.putString("activation_code", "shiting_fail");
									editor.putString("library_id", response.data.music_library_id);
									editor.putString("library_name", response.data.name);
									editor.putString("scan_code", resultString);
									editor.putString("data_msg", response.msg);
									editor.putString("data_err", response.err);
									editor.commit();
							} else if (!"1".equals(response.data.flag) && response.data.flag != 1) {
								editor.putString("activation_code", "");
								editor.commit();
								ToastUtils.toast(MipcaActivityCapture.this, "二维码识别失败！");
							}
							if(mDialog!=null&&mDialog.isShowing()){
						        mDialog.dismiss();
						        mDialog=null;
						    }
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A Volley error clears activation_code and closes the screen, like an
						// unrecognised code.
						editor.putString("activation_code", "");
						editor.commit();
						ToastUtils.toast(MipcaActivityCapture.this, "二维码识别失败！");
						if(mDialog!=null&&mDialog.isShowing()){
					        mDialog.dismiss();
					        mDialog=null;
					    }
						finish();
					}
				});
		addRequest(multiPartRequest);

	}

	/**
	 * An IOException or RuntimeException from openDriver returns silently without creating a
	 * handler, so no decoding starts for this resume.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// The null check keeps a repeated call from starting a second handler while one is still
		// active.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats,
					characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag check makes only the first surfaceCreated after a destroy open the camera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume registers the callback and waits, instead of opening the
		// camera on a surface that no longer exists.
		hasSurface = false;

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void initBeepSound() {
		// The player is created once per activity, and later resumes reuse it. If playBeep is
		// false, an existing player stays in place but playBeepSoundAndVibrate skips it.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			// The raw beep resource is handed over as a descriptor, offset and length, and the
			// descriptor is closed once setDataSource has them.
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading fails the player is dropped, so later scans give no beep.
				mediaPlayer = null;
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		// Sound needs both the ringer check and a loaded player. Vibration lasts 200 ms on every
		// decode, because onResume always sets vibrate to true.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};
}
