/*
 * Test panel that takes typed note numbers as comma-separated integers and sends them, along with
 * hint and skip requests, as local broadcasts with action "MusicPlayActivity_broadcast" and from
 * "test_midi". While started, it listens on ACTION_BROADCAST for messages whose from is
 * "music_play". Those messages carry the notes expected next: they are shown in mRequestInput or,
 * when the skip extra is true, written into the input box and submitted by simulating a confirm
 * click. The receiver is registered in onStart and removed in onStop, so messages sent while the
 * activity is stopped are not received.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lordator.base.util.ToastUtils;
import com.lordator.happyzebra.R;

import org.apache.http.util.TextUtils;

/**
 * 音符测试模式下，外接midi设备，用来输入
 */
public class MusicTestMidiInputActivity extends Activity {


	private static final String TAG = "MusicTestMidiInputActivity";

	/**
	 * Action this activity's receiver listens on; senders must use exactly this string.
	 */
	public static final String ACTION_BROADCAST = "MusicTestMidiInputActivity_broadcast";
	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, MusicTestMidiInputActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}
	
	private EditText mInput;
	private TextView mRequestInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_test_midi_input);
		
		mInput = (EditText) findViewById(R.id.input);
		mRequestInput = (TextView) findViewById(R.id.request_input);
		
		findViewById(R.id.confirm_input).setOnClickListener(mOnClickListener);
		findViewById(R.id.hint).setOnClickListener(mOnClickListener);
		findViewById(R.id.skip).setOnClickListener(mOnClickListener);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.confirm_input:
				String text = mInput.getText().toString();
				Log.d(TAG,"text:"+text);
				if(TextUtils.isEmpty(text)) {
					ToastUtils.toast(MusicTestMidiInputActivity.this, "输入格式必须类似：55,60");
					return;
				}
				// "55,60" splits into {"55","60"}, while a string of only commas such as ",,"
				// yields an empty array because split drops trailing empty strings.
				String[] notesStr = text.split(",");
				if(notesStr.length==0){
					ToastUtils.toast(getApplicationContext(), "输入格式必须类似：55,60");
					return;
				}
				// Any bad token aborts the whole submission, so nothing is broadcast unless every
				// entry parses.
				int[] notes = new int[notesStr.length];
				for(int i=0;i< notes.length;i++) {
					// matches() needs the whole token to be non-digits, so "ab" is caught here,
					// but a mixed token like " 55" passes and is then rejected by parseInt, which
					// does not trim spaces.
					if(notesStr[i].matches("[^0-9]+$")) {
						ToastUtils.toast(getApplicationContext(), "输入格式必须类似：55,60");
						return;
					}
					try {
						notes[i] = Integer.parseInt(notesStr[i]);
					} catch (NumberFormatException e) {
						ToastUtils.toast(getApplicationContext(), "输入格式必须类似：55,60");
						return;
					}
				}
				
				Intent intent = new Intent();
				intent.setAction("MusicPlayActivity_broadcast");
				intent.putExtra("from", "test_midi");
				intent.putExtra("type", "input");
				// Notes travel as an int array under "data", with "type" telling the receiver
				// which of the three actions this is.
				intent.putExtra("data", notes);
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				
				break;
			case R.id.hint:
				intent = new Intent();
				intent.setAction("MusicPlayActivity_broadcast");
				intent.putExtra("from", "test_midi");
				intent.putExtra("type", "hint");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				break;
			case R.id.skip:
				intent = new Intent();
				intent.setAction("MusicPlayActivity_broadcast");
				intent.putExtra("from", "test_midi");
				intent.putExtra("type", "skip");
				LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		IntentFilter intentFilter = new IntentFilter(ACTION_BROADCAST);
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(localReceiver, intentFilter);
		super.onStart();
	}

	@Override
	protected void onStop() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(localReceiver);
		super.onStop();
	}

	// APP内部广播
	BroadcastReceiver localReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String from = intent.getStringExtra("from");
				if ("music_play".equals(from)) {
					boolean skip = intent.getBooleanExtra("skip", false);

					int[] notes = intent.getIntArrayExtra("data");
					StringBuilder sb = new StringBuilder();
					// For {55,60} the builder holds "55,60,", and the substring below drops the
					// trailing comma to give "55,60".
					for (int data : notes) {
						sb.append(String.valueOf(data));
						sb.append(",");
					}
					String text = sb.toString();
					text = text.substring(0, text.length() - 1);

					// performClick runs the confirm branch above, which parses the text again and
					// broadcasts it as an input message.
					if (skip) {
						mInput.setText(text);
						findViewById(R.id.confirm_input).performClick();
					} else {
						// 从MusicPlayActivity获取用户待输入的音高，显示到mRequestInput
						// 如果点击直接跳过，就直接把皮皮跳跃时弹出的音符填入到确认输入，触发确认输入事件
						mRequestInput
								.setText(text);
					}
				}
			}
		}
	};

	@Override
	public void finish() {
		super.finish();

		// Uses the anim_nothing resource for both enter and exit, replacing the default close
		// transition.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
	}
}
