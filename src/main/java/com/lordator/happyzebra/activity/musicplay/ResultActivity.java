/*
 * Shows the result of one play session from a serialized ResultModel, turns its hit counts into a
 * 0–100 score and talks to the backend to save that score and, when asked, submit it as homework.
 * onCreate reads storage and server settings from shared preferences, builds the views, fills them
 * through setTexts, and then posts the score through performScoreSave, unless lixian is "Y" or the
 * shouldSaveScore extra is false. A successful save keeps scoreId, sound_path and sound_name in
 * fields and in the same preference file, and the share and commit handlers read them back from
 * there. Commit either uploads the recording to OSS and then submits the task
 * (performCommitHomeWorkEvent), or submits the task alone (performCommitHomeWorkEvent2). Close,
 * play-again and where-error end the screen with result code 2001 or 2000, and the submit
 * callbacks end it with 2001 or RESULT_CANCELED.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import com.android.volley.Request.Method;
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

/**
 * The activity is the click listener for every clickable view set up in initView, and onClick
 * dispatches on the view id.
 */
public class ResultActivity extends MoheActivity implements View.OnClickListener {
	
	private TextView userName,musicName,tv_score;
	private TextView perfect,good,miss;//准确率
	private TextView playMode,playSongMode,score;
	private ImageView close,whereError,iv_result;
	private Button playAgain,share,commit;
	/**
	 * Holds the latest OSS upload request; each performCommitHomeWorkEvent call replaces it.
	 */
	PutObjectRequest put;
    /**
     * Shared by all three request methods: each one replaces it with a new non-cancelable loading
     * dialog, and every callback dismisses it and sets it to null only after checking that it is
     * showing, so a repeated dismiss block in the same callback does nothing.
     */
    public LoadingHttpDialog mDialog;
    /**
     * Filled by a successful score save and also written to preferences; the share and commit
     * handlers reload these values from preferences instead of relying on the fields.
     */
    public String scoreId="";
    /**
     * Compared with "Y" in onCreate and in the commit handler; on "Y" the score is neither saved
     * nor submitted, and only a notice dialog appears.
     */
    public String lixian;
    public String sound_path=""; 
    public String sound_name="";
    /**
     * Built in the commit handler from the stored sound_path and sound_name, so it must be set
     * before performCommitHomeWorkEvent runs.
     */
    public String objectKey;
	private ResultModel resultModel;
	private OSS oss;
	/**
	 * Stays 0 when no ResultModel arrives, so the share text and the commit threshold check then
	 * use 0.
	 */
	private int mScore = 0;

	/**
	 * Each argument is stored as an extra. play_mode becomes its decimal string under "mode",
	 * filepath is stored under "images" and later serves as the local file to upload, and
	 * shouldSaveScore is always true, so a screen started this way saves its score in onCreate.
	 */
	public static Intent createIntent(Context context,ResultModel resultModel,String from,String musicid,String filepath,int play_mode,String beat,String section,String handflag,String speed,String taskid,int target_score) {
		Intent it = new Intent(context, ResultActivity.class);
		it.putExtra("resultModel", resultModel);
		it.putExtra("from", from);
		it.putExtra("musicid", musicid);
		it.putExtra("images", filepath);
		it.putExtra("mode", play_mode+"");
		it.putExtra("beat", beat+"");

		it.putExtra("section", section);
		it.putExtra("handflag", handflag);
		it.putExtra("speed", speed);
		it.putExtra("taskid", taskid);
		it.putExtra("target_score", target_score);
		it.putExtra("shouldSaveScore",true);

		return it;
	}

    /**
     * Loaded from preferences in onCreate. A missing key yields an empty string, which is passed
     * to the OSS client and upload request unchanged.
     */
    public String OSS_BUCKET;
    public String OSS_ACCESS_KEY;
    public String OSS_SECRET_KEY;
    public String END_POINT;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		getSupportActionBar().hide();
		// A recreated instance is closed rather than restored, and sets nothing up.
		if (savedInstanceState != null) {
			finish();
			return;
		}
    	// Every preference read and write in this class uses this same file name, so the values
    	// saved after a score post are the ones that share and commit read later.
    	SharedPreferences sp= getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
        OSS_BUCKET = sp.getString("OSS_BUCKET", "");
        OSS_ACCESS_KEY = sp.getString("OSS_ACCESS_KEY", "");
        OSS_SECRET_KEY = sp.getString("OSS_SECRET_KEY", "");    
        END_POINT = sp.getString("END_POINT", "");    
        lixian= sp.getString("lixian", "");  	

       	 OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(OSS_ACCESS_KEY, OSS_SECRET_KEY);
         
            // This client is used only by performCommitHomeWorkEvent() for the recording upload.
            oss = new OSSClient(getApplicationContext(), END_POINT, credentialProvider);
     
		// The order matters: initView must run before setTexts because setTexts writes into the
		// views, and setTexts must run before performScoreSave because the request reads the
		// resultModel and mScore that setTexts sets.
		initView();
		setTexts();
		boolean shouldSaveScore=getIntent().getBooleanExtra("shouldSaveScore",false);
    	// On "Y" no save request is sent, so scoreId is never filled and the commit button stays
    	// hidden.
    	if("Y".equals(lixian)){
		    AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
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
    	}else if(shouldSaveScore){
			performScoreSave();
    	}
    }

	private void initView() {
		userName = (TextView) findViewById(R.id.user_name);
		musicName = (TextView) findViewById(R.id.music_name);
		close = (ImageView) findViewById(R.id.close);
		perfect = (TextView) findViewById(R.id.perfert);
		good = (TextView) findViewById(R.id.good);
		miss = (TextView) findViewById(R.id.miss);
		playMode = (TextView) findViewById(R.id.play_mode);
		playSongMode = (TextView) findViewById(R.id.play_song_mode);
		score = (TextView) findViewById(R.id.score);
		playAgain = (Button) findViewById(R.id.play_again);
		share = (Button) findViewById(R.id.share);
		whereError = (ImageView) findViewById(R.id.where_error);
		tv_score=(TextView)findViewById(R.id.tv_score);
		commit=(Button)findViewById(R.id.commit);
		// Commit stays hidden until a score save succeeds with the "from" extra equal to "1".
		commit.setVisibility(View.GONE);
		iv_result=(ImageView)findViewById(R.id.iv_result);
		
		commit.setOnClickListener(this);
		close.setOnClickListener(this);
		playAgain.setOnClickListener(this);
		share.setOnClickListener(this);
		whereError.setOnClickListener(this);
	}
	
	  /**
	   * Posts the play result as a multipart form to AppConfig.SAVESCORE. On success it stores the
	   * returned ids and may reveal commit. On a server-side failure or a network error it offers
	   * a retry only when "from" is "1", and for any other "from" it just removes the loading
	   * dialog.
	   */
	  private void performScoreSave() {
	        mDialog = null;
	        mDialog = new LoadingHttpDialog(ResultActivity.this, R.style.dialog, "请求中...");
	        mDialog.setCancelable(false);
	        mDialog.show();
	        final MultiPartStringRequest<SaveScoreResponse> multiPartRequest = new MultiPartStringRequest<SaveScoreResponse>(Method.POST, AppConfig.SAVESCORE, SaveScoreResponse.class,
	                new Response.Listener<SaveScoreResponse>() {
	                    @Override
	                    public void onResponse(SaveScoreResponse response) {
	                    	if (mDialog != null && mDialog.isShowing()) {
		                        mDialog.dismiss();
		                        mDialog = null;
		                    }	                     

	                        // The response's result flag decides the branch; data is read only
	                        // when result is true.
	                        if (response.result) {
	                        	scoreId=response.data.id;         
	                        	sound_path=response.data.sound_path;
	                        	sound_name=response.data.sound_name; 
	            		    	SharedPreferences sp= getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);   
	            		    	Editor editor = sp.edit();  
	            		    	editor.putString("scoreId", scoreId); 
	            		    	editor.putString("sound_path", sound_path); 
	            		    	editor.putString("sound_name", sound_name); 
	            		    	// commit() writes synchronously, so the stored scoreId and sound
	            		    	// fields are on disk before the user can tap share or commit.
	            		    	editor.commit();
	            		    	
	            		    	System.err.println("----ResultActivity-scoreId-"+scoreId);
		            			if (mDialog != null && mDialog.isShowing()) {
		                            mDialog.dismiss();
		                            mDialog = null;
		                        }	                        	
	                      
								// A "from" of "1" shows commit; any other non-empty value hides
								// it. A null or empty "from" leaves it as initView set it, which
								// is hidden.
								if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
									if (getIntent().getStringExtra("from").equals("1")) {
										commit.setVisibility(View.VISIBLE);
									} else {
										commit.setVisibility(View.GONE);
									}
								}
	              
	                        }else{
			            		if (mDialog != null && mDialog.isShowing()) {
			                        mDialog.dismiss();
			                        mDialog = null;
			                    }	                 
								// The retry dialog cannot be cancelled by back or outside touch,
								// so the user must either resubmit or cancel, and cancel closes
								// the screen without setting a result.
								if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))  && getIntent().getStringExtra("from").equals("1")) {
	
	                  	    		AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
	                  	    		builder.setTitle("系统提示");
	                  	    		builder.setCancelable(false);
	                  	    		
	                  	    		builder.setMessage("由于您的网络原因，造成本次成绩未能成功提交。建议重新提交，如取消提交则本次成绩作废。");
	                  	    		
	                	         			
	                  	    		builder.setPositiveButton("重新提交", new DialogInterface.OnClickListener() {
	                  	    			@Override
	                  	    			public void onClick(DialogInterface dialog, int which) {
	                  	    				dialog.dismiss();
	                  	    				// Retrying builds a fresh request and loading dialog;
	                  	    				// nothing limits how many times the user can retry.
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
	                }, new Response.ErrorListener() {
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
		            		if (mDialog != null && mDialog.isShowing()) {
		                        mDialog.dismiss();
		                        mDialog = null;
		                    }	                 
							if (!TextUtils.isEmpty(getIntent().getStringExtra("from")) && getIntent().getStringExtra("from").equals("1")) {

                	    		AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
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
	                });

			// The user id comes from a static field on MusicPlayActivity, not from the intent.
			multiPartRequest.addUploadString("userid", MusicPlayActivity.currentUserId);
	        multiPartRequest.addUploadString("musicid", getIntent().getStringExtra("musicid"));
	        multiPartRequest.addUploadString("mode", getIntent().getStringExtra("mode"));
	        multiPartRequest.addUploadString("beat", getIntent().getStringExtra("beat"));		
	        multiPartRequest.addUploadString("section", getIntent().getStringExtra("section"));
	        multiPartRequest.addUploadString("handflag", getIntent().getStringExtra("handflag"));
	        // The score sent is the mScore computed in setTexts, not the text that
	        // resultModel.getScore() supplies for display.
	        multiPartRequest.addUploadString("score", mScore+ "");
	        multiPartRequest.addUploadString("perfect",resultModel.getPerfect());
	        multiPartRequest.addUploadString("good", resultModel.getGood());
	        multiPartRequest.addUploadString("miss", resultModel.getMiss());
	        multiPartRequest.addUploadString("points", "");
	        multiPartRequest.addUploadString("gold", "");
	        multiPartRequest.addUploadString("speed", getIntent().getStringExtra("beat"));
	        addRequest(multiPartRequest);
	    }  	  
	
	  /**
	   * Two-step submit. It first uploads the local file named by the "images" extra to OSS_BUCKET
	   * under objectKey, and only when the upload succeeds does it post the task to
	   * AppConfig.SUBMITSTUDENTTASK.
	   */
	  private void performCommitHomeWorkEvent() {
				mDialog = null;
				mDialog = new LoadingHttpDialog(ResultActivity.this, R.style.dialog, "上传中...");
				mDialog.setCancelable(false);
				mDialog.show();				
        	    put = new PutObjectRequest(OSS_BUCKET, objectKey,getIntent().getStringExtra("images"));
        	 
                put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                    @Override
                    public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                        Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    }
                });
          
                // The upload runs asynchronously, and the listed callbacks report its completion
                // or failure.
                oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        Log.d("PutObject", "UploadSuccess");
                        
                        Log.d("ETag", result.getETag());
                        Log.d("RequestId", result.getRequestId());

		    	        // The task form carries taskid, scoreid and the sound fields, so the score
		    	        // must have been saved earlier in this screen or a previous one for
		    	        // scoreid to be non-empty.
		    	        final MultiPartStringRequest<BaseEntity> multiPartRequest = new MultiPartStringRequest<BaseEntity>(Method.POST, AppConfig.SUBMITSTUDENTTASK, BaseEntity.class,
		    	                new Response.Listener<BaseEntity>() {
		    	                    @Override
		    	                    public void onResponse(BaseEntity response) {
		    		                     
		    	                        if (response.result) {
				            		        if (mDialog != null && mDialog.isShowing()) {
				                                mDialog.dismiss();
				                                mDialog = null;
				                            }	                     
		    	                        	ToastUtils.toast(ResultActivity.this, "作业提交成功");
		    	            		        final Intent intent = new Intent();
		    	            		        // This RESULT_OK is replaced by the later
		    	            		        // setResult(2001, getIntent()), because the last
		    	            		        // setResult before finish wins, so the caller receives
		    	            		        // 2001 with the original extras.
		    	            		        setResult(Activity.RESULT_OK, intent);
		    	            		        
		    	            		    	SharedPreferences sp= getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
		    	            		        Editor editor= sp.edit();
		    	            		        // After the task is accepted, the stored scoreId is
		    	            		        // reset to empty.
		    	            		        editor.putString("scoreId", "");  
		    	            		        editor.commit();

		    	                            setResult(2001,getIntent());
		    	                            finish();
		    	          	                        
		    	                        }else{
		        		            		if (mDialog != null && mDialog.isShowing()) {
		        		                        mDialog.dismiss();
		        		                        mDialog = null;
		        		                    }	                     		    	                        	
                                            // When the server rejects the task, its msg and err
                                            // are shown, and the screen still closes with 2001.
                                            ToastUtils.toast(ResultActivity.this, response.msg +" : "+ response.err);	
	            		                    setResult(2001,getIntent());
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
		    	                    	ToastUtils.toast(ResultActivity.this, "作业提交失败");
	            		    	        final Intent resultIntent = new Intent();
	            		    	        // A network error on the task post closes the screen with
	            		    	        // RESULT_CANCELED and an empty intent.
	            		    	        setResult(Activity.RESULT_CANCELED, resultIntent);
	            		    	        finish();
		    	                     }
		    	                });
		    	        multiPartRequest.addUploadString("taskid", getIntent().getStringExtra("taskid"));
		    	        multiPartRequest.addUploadString("scoreid", scoreId);
		    	        multiPartRequest.addUploadString("sound_path", sound_path);
		    	        // The ".amr" suffix matches the extension the commit handler appends when
		    	        // it builds objectKey.
		    	        multiPartRequest.addUploadString("sound_name", sound_name+".amr");
		    	        ResultActivity.this.addRequest(multiPartRequest);        
                        
                    }

                    // On upload failure only the loading dialog is removed and the errors are
                    // logged; the screen stays open, so the user can tap commit again.
                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientException,
                            ServiceException serviceException) {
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
	   * Submits the task without a recording, sending only taskid and scoreid. Its response
	   * handling and result codes match the second step of performCommitHomeWorkEvent.
	   */
	  private void performCommitHomeWorkEvent2() {
		  		mDialog = null;
				mDialog = new LoadingHttpDialog(ResultActivity.this, R.style.dialog, "上传中...");
				mDialog.setCancelable(false);
				mDialog.show();				
	    	       final MultiPartStringRequest<BaseEntity> multiPartRequest = new MultiPartStringRequest<BaseEntity>(Method.POST, AppConfig.SUBMITSTUDENTTASK, BaseEntity.class,
	    	                new Response.Listener<BaseEntity>() {
	    	                    @Override
	    	                    public void onResponse(BaseEntity response) {
	    		                     
	    	                        if (response.result) {
			            		        if (mDialog != null && mDialog.isShowing()) {
			                                mDialog.dismiss();
			                                mDialog = null;
			                            }	                     
	    	                        	ToastUtils.toast(ResultActivity.this, "作业提交成功");
	    	            		        final Intent intent = new Intent();
	    	            		        setResult(Activity.RESULT_OK, intent);
	    	            		        
	    	            		    	SharedPreferences sp= getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);
	    	            		        Editor editor= sp.edit();
	    	            		        editor.putString("scoreId", "");  
	    	            		        editor.commit();

	    	                            setResult(2001,getIntent());
	    	                            finish();
	    	          	                        
	    	                        }else{
	        		            		if (mDialog != null && mDialog.isShowing()) {
	        		                        mDialog.dismiss();
	        		                        mDialog = null;
	        		                    }	                     		    	                        	
                                        ToastUtils.toast(ResultActivity.this, response.msg +" : "+ response.err);	
	            		                    setResult(2001,getIntent());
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
	    	                    	ToastUtils.toast(ResultActivity.this, "作业提交失败");
            		    	        final Intent resultIntent = new Intent();
            		    	        setResult(Activity.RESULT_CANCELED, resultIntent);
            		    	        finish();
	    	                     }
	    	                });
	    	        multiPartRequest.addUploadString("taskid", getIntent().getStringExtra("taskid"));
	    	        multiPartRequest.addUploadString("scoreid", scoreId);
	    	        addRequest(multiPartRequest);        
  
		      }	


	/**
	 * Reads the ResultModel extra, computes mScore, fills the views and picks the headline. With
	 * no ResultModel, nothing is changed and mScore stays 0.
	 */
	private void setTexts() {
		resultModel = (ResultModel) getIntent().getSerializableExtra(
				"resultModel");
		
		if (resultModel != null) {		
			// The perfect, good and miss counts must be decimal integer strings, because
			// Integer.parseInt throws NumberFormatException on anything else.
			int right=Integer.parseInt(resultModel.getPerfect())+Integer.parseInt(resultModel.getGood());
			int all=Integer.parseInt(resultModel.getPerfect())+Integer.parseInt(resultModel.getGood())+Integer.parseInt(resultModel.getMiss());
			Log.d("test", "all ="+all);
			Log.d("test", "right ="+right);
			// The score is the share of perfect plus good hits, rounded down. For example, perfect
			// 7, good 2 and miss 3 give right 9 and all 12, so 900/12 = 75. With zero notes in
			// total the score is 100.
			if(all!=0){
			 mScore = right*100/all ;
			}
			else{
			 mScore = 100;
			}
			Log.d("test", "mScore ="+mScore);
			userName.setText(resultModel.getUserName());
			musicName.setText(resultModel.getMusicName());
			perfect.setText(resultModel.getPerfect());
			good.setText(resultModel.getGood());
			miss.setText(resultModel.getMiss());
			playMode.setText(resultModel.getPlayMode());//单独或同时演奏
			playSongMode.setText(resultModel.getSongMode());//false演奏模式、true截听模式			
			score.setText(resultModel.getScore());
			// A "from" of "2" compares the score with an opponent's target score and shows a win,
			// draw or loss image and text instead of the number.
			if("2".equals(getIntent()
					.getStringExtra("from"))){//PK
				userName.setVisibility(View.INVISIBLE);
				int score_my=mScore;
				// Defaults to 100 when the extra is absent. A screen built by createIntent always
				// carries it.
				int score_PK=getIntent().getIntExtra("target_score", 100);
				Log.d("test", "score_my = "+score_my);
				Log.d("test", "score_PK = "+score_PK);
				if(score_my>100){
					score_my=100;
				}
				else if(score_my<0){
					score_my=0;
				}
				// For example, mScore 75 against target 75 is a draw, against 80 a loss and
				// against 70 a win.
				if(score_my==score_PK){
					tv_score.setText("平手");
					iv_result.setImageResource(R.drawable.pk_flat);
				}
				else if(score_my<score_PK){
					tv_score.setText("失败");
					iv_result.setImageResource(R.drawable.pk_fail);					
				}
				else{
					tv_score.setText("成功");
					iv_result.setImageResource(R.drawable.pk_success);				
				}			
			}
			else{
				iv_result.setVisibility(View.INVISIBLE);
				// Below 60 the come_on string resource is shown in place of the number. For
				// example, 59 shows that resource, while 60 shows "60".
				if(mScore<60){
					tv_score.setText(R.string.come_on);					
				}
				else{
					tv_score.setText(mScore+"");					
				}				
			}
		}
	}
	
	/**
	 * Close and play-again both return 2001 with the original intent, so the caller cannot tell
	 * them apart by result code.
	 */
	private void performCloseEvent(){
		setResult(2001,getIntent());
		finish();
	}
	
	private void performPlayAgainEvent(){
		setResult(2001,getIntent());
		finish();
	}
	
	/**
	 * Where-error is the only path that returns 2000.
	 */
	private void perfomrWhereErrorEvent(){
		setResult(2000,getIntent());
		finish();
	}
	

	

	    
	/**
	 * Every finish in this class, including those in request callbacks, passes through here and
	 * uses anim_nothing for both transitions.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition( R.anim.anim_nothing, R.anim.anim_nothing);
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
		{
	    	// scoreId is read from preferences, so a value saved in an earlier session is used if
	    	// this screen's save did not run or failed; it is empty if none was ever saved.
	    	SharedPreferences sp= getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);  
		    scoreId=sp.getString("scoreId", "");
			Intent intent = new Intent(this, ShareMenuActivity.class);
	    	intent.putExtra("url", "http://cdn.share-host.example/embed_page/share_page/index.html?score_id="+scoreId);	
	    	intent.putExtra("title", "快乐斑马：让钢琴练习快乐无比");	
	    	// The share subtitle uses the computed mScore and the music name from resultModel.
	    	intent.putExtra("subtitle", "我用【快乐斑马Android版】弹奏<<"+resultModel.getMusicName()+">>得了"+mScore+"分,快来跟我一起弹吧！");	
        	startActivity(intent);
			break;
		}
		case R.id.commit:
		if("Y".equals(lixian)){
		    AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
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
		}
		else{ 
			// A missing target_score defaults to 0, so any score passes; a score equal to the
			// target also passes.
			if(mScore>=getIntent().getIntExtra("target_score", 0)){
		    	SharedPreferences sp= getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE);  
		    	scoreId=sp.getString("scoreId", "");
		    	sound_path=sp.getString("sound_path", ""); 
		    	sound_name=sp.getString("sound_name", ""); 
		    	   // With no stored sound_path nothing happens at all: no dialog, no toast and no
		    	   // request.
		    	   if(sound_path.length()>0){
			        	// objectKey is sound_path with "attachments/" removed, followed by
			        	// sound_name and ".amr". For example, "attachments/rec/" and "abc" give
			        	// "rec/abc.amr".
			        	objectKey=sound_path.replace ("attachments/","")+sound_name+".amr";    		    	   
				    AlertDialog.Builder builder = new AlertDialog.Builder(ResultActivity.this);
					builder.setTitle("是否提交录音文件？");
					builder.setCancelable(false);
					builder.setMessage("如需提交录音，可能耗费一些时间，请耐心等待~");
					
						
					// The positive choice uploads the recording and then submits; the negative
					// choice submits only the score.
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
			}
			else{
				ToastUtils.toast(ResultActivity.this, "没达到指定成绩，不能提交作业");				
			}
		}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Sends a GET to AppConfig.GETACTIVITY with the current user's id and phone. It shows the
	 * server's msg and err when result is false, and finishLoader is called on every outcome, with
	 * false after a network error.
	 */
	private void share(){
		UserInfoEntity current_user = ((SMApplication) ResultActivity.this.getApplication()).getUserInfo();
    	
        
        GsonRequest<ShareEntity> req = GsonRequestBuilder.create(AppConfig.GETACTIVITY, ShareEntity.class).attach(this)
        .response(new Response.Listener<ShareEntity>(){

			@Override
			public void onResponse(ShareEntity resp) {
				if(!resp.result){
					ToastUtils.toast(ResultActivity.this, resp.msg + " : " + resp.err);
				}
				finishLoader();
			}
        	
        })
        .error(new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError err) {
				ToastUtils.toast(ResultActivity.this, "请求失败，请检查网络");
				finishLoader(false);
			}
        	
        })
        .method(Method.GET)
        .addParam("online_userid", current_user.id)
        .addParam("phone", current_user.phone)
        .build();
        addRequest(req);		
	}
}
