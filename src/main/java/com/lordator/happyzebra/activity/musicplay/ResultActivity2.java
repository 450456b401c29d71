/*
 * Shows the outcome of a finished play from a serialized ScoreModel and can save it to the server.
 * It also lets the user submit it as homework, share it, or return to the caller with a result
 * code. onCreate reads the OSS settings and the lixian flag from the ADHZ_FiILE preferences and
 * fills the views. It then either shows a warning, when lixian is "Y", or calls performScoreSave,
 * when the long createIntent set shouldSaveScore. A successful save writes scoreId, sound_path and
 * sound_name to both the fields and the preferences. The commit and share handlers reread them
 * from the preferences, so a submission only carries this play's id after that save has finished.
 * Homework is sent in one of two ways: upload the recording to OSS and then post the task, or post
 * only the task and the score id.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.MultiPartStringRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.BaseEntity;
import com.lordator.happyzebra.entity.SaveScoreResponse;
import com.lordator.happyzebra.entity.ShareEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.umeng.ShareMenuActivity;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

public class ResultActivity2 extends MoheActivity implements View.OnClickListener {

	/**
	 * Result code returned when the where-error image is tapped. The other exits return 2001, or
	 * RESULT_CANCELED when the homework post fails with a network error.
	 */
	public static final int RESULT_WHERE_ERROR = 2000;

	private TextView userName;
	private TextView musicScore;
	private TextView musicName;
	private ImageView close;
	private TextView playMode;
	private TextView musicTime;
	private TextView spendTime;
	private TextView playSongMode;
	private TextView score;
	private Button playAgain;
	private Button share;
	private ScoreModel scoreModel;
	private ImageView whereError;
	private Button commit;
	
	/**
	 * Parsed score used by the target check and the share text. It stays 0 when no scoreModel was
	 * passed.
	 */
	private int mScore = 0;

	/**
	 * Carries only the score. shouldSaveScore is then read as false, so onCreate never saves and
	 * the commit button stays hidden.
	 */
	public static Intent createIntent(Context packageContext, ScoreModel scoreModel) {
		Intent intent = new Intent(packageContext, ResultActivity2.class);
		intent.putExtra("scoreModel", scoreModel);
		return intent;
	}

	/**
	 * Most extras are stored as Strings so that performScoreSave can read them with
	 * getStringExtra. mode becomes text through + "", and a null beat becomes the text "null" the
	 * same way. filepath is stored under "images" and is later the local file that
	 * performCommitHomeWorkEvent uploads.
	 */
	public static Intent createIntent(Context packageContext, ScoreModel scoreModel, String from, String musicid, String filepath, int mode, String beat, String section, String handflag, String speed, String taskid, int target_score) {
		Intent intent = new Intent(packageContext, ResultActivity2.class);
		intent.putExtra("scoreModel", scoreModel);
		intent.putExtra("from", from);
		intent.putExtra("musicid", musicid);
		intent.putExtra("images", filepath);
		intent.putExtra("mode", mode + "");
		intent.putExtra("beat", beat + "");
		intent.putExtra("section", section);
		intent.putExtra("handflag", handflag);
		intent.putExtra("speed", speed);
		intent.putExtra("taskid", taskid);
		intent.putExtra("target_score", target_score);
		intent.putExtra("shouldSaveScore", true);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_score);
		getSupportActionBar().hide();

		// finish() only schedules closing, so a recreated instance returns before the setup
		// below.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		
		SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
		OSS_BUCKET = sp.getString("OSS_BUCKET", "");
		OSS_ACCESS_KEY = sp.getString("OSS_ACCESS_KEY", "");
		OSS_SECRET_KEY = sp.getString("OSS_SECRET_KEY", "");
		END_POINT = sp.getString("END_POINT", "");
		
		lixian = sp.getString("lixian", "");

		// The OSS client is built once, with whatever the preferences held at creation. Changes to
		// those preferences later are not seen by this instance.
		OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY, OSS_SECRET_KEY);
		oss = new OSSClient(getApplicationContext(), END_POINT, credentialProvider);

		initView();
		setTexts();
		
		boolean shouldSaveScore = getIntent().getBooleanExtra("shouldSaveScore", false);
		
		// The lixian check wins over shouldSaveScore: with "Y" the dialog only informs, and no
		// save request is sent.
		if ("Y".equals(lixian)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("系统提示");
			builder.setCancelable(false);
			builder.setMessage("您当前处于离线状态,无法获取相应的积分奖励!可在设置页面中关闭离线使用功能。");
			builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if (shouldSaveScore) {
			performScoreSave();
		}

	}

	private void initView() {

		userName = (TextView) findViewById(R.id.user_name);
		musicScore = (TextView) findViewById(R.id.music_score);
		musicName = (TextView) findViewById(R.id.music_name);
		close = (ImageView) findViewById(R.id.close);
		playMode = (TextView) findViewById(R.id.play_mode);
		musicTime = (TextView) findViewById(R.id.music_time);
		spendTime = (TextView) findViewById(R.id.spend_time);
		playSongMode = (TextView) findViewById(R.id.play_song_mode);
		score = (TextView) findViewById(R.id.score);
		playAgain = (Button) findViewById(R.id.play_again);
		share = (Button) findViewById(R.id.share);
		whereError = (ImageView) findViewById(R.id.where_error);
		commit = (Button) findViewById(R.id.commit);
		
		// Commit stays hidden until a successful save for a launch whose from extra is "1".
		commit.setVisibility(View.GONE);

		commit.setOnClickListener(this);
		close.setOnClickListener(this);
		playAgain.setOnClickListener(this);
		share.setOnClickListener(this);
		whereError.setOnClickListener(this);
	}

	private void setTexts() {
		// getMusicScore must hold an integer string, or parseInt throws NumberFormatException. A
		// score under 60 shows the come_on string instead of the number. For example, "59" shows
		// come_on and "60" shows "60". mScore keeps the raw value in both cases.
		scoreModel = (ScoreModel) getIntent().getSerializableExtra("scoreModel");
		if (scoreModel != null) {
			userName.setText(scoreModel.getUserName());
			if (Integer.parseInt(scoreModel.getMusicScore()) < 60)
				musicScore.setText(R.string.come_on);
			else
				musicScore.setText(scoreModel.getMusicScore());
			mScore = Integer.parseInt(scoreModel.getMusicScore());
			musicName.setText(scoreModel.getMusicName());
			musicTime.setText(scoreModel.getMusicTime());
			spendTime.setText(scoreModel.getSpendTime());
			playMode.setText(scoreModel.getPlayMode());
			playSongMode.setText(scoreModel.getSongMode());
			score.setText(scoreModel.getScore());
		}
	}

	/**
	 * Shows a non-cancelable loading dialog and posts the play's details to SAVESCORE. On success
	 * it records the returned id and sound location. On failure, and only when from is "1", it
	 * offers a retry that calls this method again with the same extras. For other from values a
	 * failure just closes the loading dialog.
	 */
	private void performScoreSave() {
		mDialog = null;
		mDialog = new LoadingHttpDialog(this, R.style.dialog, "请求中...");
		mDialog.setCancelable(false);
		mDialog.show();
		
		MultiPartStringRequest<SaveScoreResponse> multiPartRequest = new MultiPartStringRequest<SaveScoreResponse>(Request.Method.POST, AppConfig.SAVESCORE, SaveScoreResponse.class, new Response.Listener<SaveScoreResponse>() {
			@Override
			public void onResponse(SaveScoreResponse response) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (response.result) {
					// Saved to preferences as well, because the share and commit handlers read
					// these values from there and not from the fields.
					scoreId = response.data.id;
					sound_path = response.data.sound_path;
					sound_name = response.data.sound_name;
					SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("scoreId", scoreId);
					editor.putString("sound_path", sound_path);
					editor.putString("sound_name", sound_name);
					editor.commit();
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					// Without a from extra the visibility set in initView stays, so commit remains
					// hidden.
					if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
						if (getIntent().getStringExtra("from").equals("1")) {
							commit.setVisibility(View.VISIBLE);
						} else {
							commit.setVisibility(View.GONE);
						}
					}
				} else {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
						if (getIntent().getStringExtra("from").equals("1")) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity2.this);
							builder.setTitle("系统提示");
							builder.setCancelable(false);
							builder.setMessage("由于您的网络原因，造成本次成绩未能成功提交。建议重新提交，如取消提交则本次成绩作废。");
							// A retry repeats the whole request. Cancel finishes without
							// setResult, so the caller receives RESULT_CANCELED.
							builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									performScoreSave();
								}
							});
							builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									finish();
								}
							});
							builder.create().show();
						}
					}
				}
			}
		},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
					if (getIntent().getStringExtra("from").equals("1")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity2.this);
						builder.setTitle("系统提示");
						builder.setCancelable(false);
						builder.setMessage("由于您的网络原因，造成本次成绩未能成功提交。建议重新提交，如取消提交则本次成绩作废。");
						builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								performScoreSave();
							}
						});
						builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.create().show();
					}
				}
			}
		});
		// userid comes from a static field of MusicPlayActivity. scoreModel must be non-null here,
		// because its getters supply the score fields.
		multiPartRequest.addUploadString("userid", MusicPlayActivity.currentUserId);
		multiPartRequest.addUploadString("musicid", getIntent().getStringExtra("musicid"));
		multiPartRequest.addUploadString("mode", getIntent().getStringExtra("mode"));
		multiPartRequest.addUploadString("beat", getIntent().getStringExtra("beat"));
		multiPartRequest.addUploadString("section", getIntent().getStringExtra("section"));
		multiPartRequest.addUploadString("handflag", getIntent().getStringExtra("handflag"));
		multiPartRequest.addUploadString("score", scoreModel.getMusicScore());
		multiPartRequest.addUploadString("perfect", scoreModel.getPerfect());
		multiPartRequest.addUploadString("good", scoreModel.getGood());
		multiPartRequest.addUploadString("miss", scoreModel.getMiss());
		multiPartRequest.addUploadString("points", "");
		multiPartRequest.addUploadString("gold", "");
		multiPartRequest.addUploadString("speed", getIntent().getStringExtra("beat"));
		addRequest(multiPartRequest);
	}

	/**
	 * Shared between the save response, the commit handler and both submit methods. They are
	 * refreshed from preferences on each commit tap.
	 */
	public String scoreId = "";
	public String sound_path = "";
	public String sound_name = "";
	public LoadingHttpDialog mDialog;
	
	public String OSS_BUCKET;
	public String OSS_ACCESS_KEY;
	public String OSS_SECRET_KEY;
	public String END_POINT;
	
	public String lixian;

	/**
	 * Set by the commit handler just before performCommitHomeWorkEvent can run, and used as the
	 * key of the OSS upload.
	 */
	public String objectKey;
	PutObjectRequest put;
	private OSS oss;

	/**
	 * Runs in two phases: first it uploads the local file from the images extra to OSS_BUCKET
	 * under objectKey. Only when that upload succeeds does it post taskid, scoreid, sound_path and
	 * sound_name plus ".amr" to SUBMITSTUDENTTASK. The loading dialog stays up across both phases.
	 */
	private void performCommitHomeWorkEvent() {
		mDialog = null;
		mDialog = new LoadingHttpDialog(this, R.style.dialog, "上传中...");
		mDialog.setCancelable(false);
		mDialog.show();
		put = new PutObjectRequest(OSS_BUCKET, objectKey, getIntent().getStringExtra("images"));
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
				Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
			}
		});
		
		oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");
				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());
				MultiPartStringRequest<BaseEntity> multiPartRequest = new MultiPartStringRequest<BaseEntity>(Request.Method.POST, AppConfig.SUBMITSTUDENTTASK, BaseEntity.class, new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						if (response.result) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
								mDialog = null;
							}
							ToastUtils.toast(ResultActivity2.this, "作业提交成功");
							Intent intent = new Intent();
							// The later setResult(2001, getIntent()) replaces this RESULT_OK
							// before finish, so the caller sees 2001 with the original extras.
							setResult(Activity.RESULT_OK, intent);
							SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							// After clearing, later reads of scoreId from preferences give an
							// empty id until the next successful save.
							editor.putString("scoreId", "");
							editor.commit();
							setResult(2001, getIntent());
							finish();
						} else {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
								mDialog = null;
							}
							// A rejected submission also returns 2001 and closes, after showing
							// the server's msg and err.
							ToastUtils.toast(ResultActivity2.this, response.msg + " : " + response.err);
							setResult(2001, getIntent());
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}
						ToastUtils.toast(ResultActivity2.this, "作业提交失败");
						Intent intent = new Intent();
						// Only a network error returns RESULT_CANCELED, with an empty intent.
						setResult(Activity.RESULT_CANCELED, intent);
						finish();
					}
				}).addUploadString("taskid", getIntent().getStringExtra("taskid"));
				multiPartRequest.addUploadString("scoreid", scoreId);
				multiPartRequest.addUploadString("sound_path", sound_path);
				multiPartRequest.addUploadString("sound_name", sound_name + ".amr");
				addRequest(multiPartRequest);
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
				if (clientException != null) {
					clientException.printStackTrace();
				}
				if (serviceException != null) {
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
				}
			}
		});

	}

	/**
	 * Score-only submission: it handles responses the same way as the upload path but sends just
	 * taskid and scoreid, with no sound fields.
	 */
	private void performCommitHomeWorkEvent2() {
		mDialog = null;
		mDialog = new LoadingHttpDialog(this, R.style.dialog, "上传中...");
		mDialog.setCancelable(false);
		mDialog.show();
		MultiPartStringRequest<BaseEntity> multiPartRequest = new MultiPartStringRequest<BaseEntity>(Request.Method.POST, AppConfig.SUBMITSTUDENTTASK, BaseEntity.class, new Response.Listener<BaseEntity>() {
			@Override
			public void onResponse(BaseEntity response) {
				if (response.result) {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					ToastUtils.toast(ResultActivity2.this, "作业提交成功");
					Intent intent = new Intent();
					setResult(Activity.RESULT_OK, intent);
					SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("scoreId", "");
					editor.commit();
					setResult(2001, getIntent());
					finish();
				} else {
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
						mDialog = null;
					}
					ToastUtils.toast(ResultActivity2.this, response.msg + " : " + response.err);
					setResult(2001, getIntent());
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
					mDialog = null;
				}
				ToastUtils.toast(ResultActivity2.this, "作业提交失败");
				Intent intent = new Intent();
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}
		}).addUploadString("taskid", getIntent().getStringExtra("taskid"));
		multiPartRequest.addUploadString("scoreid", scoreId);
		addRequest(multiPartRequest);
	}

	/**
	 * Close and play-again both return 2001 with the original intent, so the caller cannot tell
	 * them apart by the code.
	 */
	private void performCloseEvent() {
		setResult(2001, getIntent());
		finish();
	}

	private void performPlayAgainEvent() {
		setResult(2001, getIntent());
		finish();
	}

	private void perfomrWhereErrorEvent() {
		setResult(RESULT_WHERE_ERROR, getIntent());
		finish();
	}

	/**
	 * Applies the empty transition to every exit, including the early finish in onCreate for a
	 * recreated instance.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			performCloseEvent();
			break;
		case R.id.where_error:
			perfomrWhereErrorEvent();
			break;
		case R.id.play_again:
			performPlayAgainEvent();
			break;
		case R.id.share:
			// The id is read from preferences, so it may be one stored by an earlier save. It is
			// empty once a submission has cleared it.
			SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
			scoreId = sp.getString("scoreId", "");
			Intent intent = new Intent(ResultActivity2.this, ShareMenuActivity.class);
			intent.putExtra("url", "http://cdn.example/embed_page/share_page/index.html?score_id="+scoreId);
			intent.putExtra("title", "快乐斑马：让钢琴练习快乐无比");
			intent.putExtra("subtitle", "我用【快乐斑马Android版】弹奏<<" + scoreModel.getMusicName() + ">>得了" + mScore + "分,快来跟我一起弹吧！");
			startActivity(intent);
			break;
		case R.id.commit:
			// Offline mode blocks submission here even when the button is visible.
			if ("Y".equals(lixian)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("系统提示");
				builder.setCancelable(false);
				builder.setMessage("您当前处于离线状态,无法提交成绩!可在设置页面中关闭离线使用功能。");
				builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			} else {
				// For example, with target_score 80 and mScore 75 only the toast appears and
				// nothing is sent. Without a target_score extra the target is 0, so any
				// non-negative score passes.
				if (mScore >= getIntent().getIntExtra("target_score", 0)) {
					SharedPreferences sp1 = getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
					scoreId = sp1.getString("scoreId", "");
					sound_path = sp1.getString("sound_path", "");
					sound_name = sp1.getString("sound_name", "");
					// The choice dialog appears only when a sound_path is stored; when it is
					// empty, the tap does nothing. For example, sound_path "attachments/rec/" and
					// sound_name "a1" give the key "rec/a1.amr". replace removes every occurrence
					// of the text, not just a leading one.
					if (sound_path.length() > 0) {
						// The bucket key is the stored sound path without its "attachments/" prefix
						objectKey = sound_path.replace("attachments/", "") + sound_name + ".amr";
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle("是否提交录音文件？");
						builder.setCancelable(false);
						builder.setMessage("如需提交录音，可能耗费一些时间，请耐心等待~");
						// Uploading the recording uses objectKey as set above; choosing to send
						// only the score skips OSS entirely.
						builder.setPositiveButton("提交录音", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								performCommitHomeWorkEvent();
							}
						});
						builder.setNegativeButton("只提交成绩", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								performCommitHomeWorkEvent2();
							}
						});
						builder.create().show();
					}
				} else {
					ToastUtils.toast(this, "没达到指定成绩，不能提交作业");
				}
			}
			break;
		}
	}

	/**
	 * Builds a GET to GETACTIVITY with the logged-in user's id and phone from SMApplication. A
	 * response with result false shows its msg and err. Both outcomes then call finishLoader, with
	 * false on a network error.
	 */
	private void share() {
		UserInfoEntity userInfo = ((SMApplication) getApplication()).getUserInfo();
		GsonRequest<ShareEntity> req = GsonRequestBuilder.create(AppConfig.GETACTIVITY, ShareEntity.class).attach(this).response(new Response.Listener<ShareEntity>() {
			@Override
			public void onResponse(ShareEntity response) {
				if (!response.result) {
					ToastUtils.toast(ResultActivity2.this, response.msg + " : " + response.err);
				}
				finishLoader();
			}
		}).error(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.toast(ResultActivity2.this, "请求失败，请检查网络");
				finishLoader(false);
			}
		}).method(Request.Method.GET).addParam("online_userid", userInfo.id).addParam("phone", userInfo.phone).build();
		addRequest(req);
	}
}
