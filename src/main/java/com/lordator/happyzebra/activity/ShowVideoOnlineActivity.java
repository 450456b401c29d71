/*
 * Plays one video in a VideoView with a MediaController, first storing it in the happyzebraCache
 * folder on external storage unless a non-empty copy already exists. onCreate validates the
 * extras, rewrites a .mov name to .mp4, checks that the name stays inside the cache folder and
 * starts a MyAsyncTask. The task finds or downloads the file in the background and starts playback
 * on the UI thread. onStop cancels an unfinished download and deletes the partial file, and
 * onRestart starts a fresh task for a download cancelled that way.
 */
package com.lordator.happyzebra.activity;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.lordator.base.util.ToastUtils;
import com.lordator.base.view.ProgressDialog;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.util.HttpDownloader;

import java.io.File;
import java.io.IOException;

import org.apache.http.util.TextUtils;

/**
 * 加载视频
 *
 */
public class ShowVideoOnlineActivity extends MoheActivity {
	private VideoView video_view;
	private String urlpath = "";
	private String videoName = "";
	private ProgressDialog progressDialog;
	private MyAsyncTask mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
		setContentView(R.layout.activity_play_video_online);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog stays non-cancellable until onPreExecute makes it cancellable when a task
		// starts.
		progressDialog.setCancelable(false);
		video_view = (VideoView) findViewById(R.id.video_view);
		MediaController mediaController = new MediaController(this);
		video_view.setMediaController(mediaController);
		urlpath = getIntent().getExtras().getString("urlpath");
		videoName = getIntent().getExtras().getString("videoName");
		if (TextUtils.isEmpty(urlpath) || TextUtils.isEmpty(videoName)) {
			ToastUtils.toast(this,"视频加载失败");
		    finish();
		}else{
			// Only the local file name changes; the download URL is used as given. replace
			// rewrites every occurrence, so "clip.mov" becomes "clip.mp4". The lowercase form is
			// checked first.
			if(videoName.contains(".mov")){
				videoName = videoName.replace(".mov", ".mp4");
			}else if(videoName.contains(".MOV")){
				videoName = videoName.replace(".MOV", ".mp4");
			}
			if (!isInCacheFolder(videoName)) {
				ToastUtils.toast(this,"视频加载失败");
				finish();
			} else {
				mTask = new MyAsyncTask();
				mTask.execute(urlpath);
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. "clip.mp4" passes, while
	 * "../clip.mp4" or a name resolving to the folder itself fails. An IOException also fails.
	 */
	private static boolean isInCacheFolder(String name) {
		try {
			File base = new File(Environment.getExternalStorageDirectory(), "happyzebraCache").getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onStop() {
		if(mTask != null){
			if(mTask.getStatus() != AsyncTask.Status.FINISHED){//下载未完成
				mTask.cancel(true);
				String SDPATH = Environment.getExternalStorageDirectory()+ "/happyzebraCache/" + videoName;
				File fileCache = new File(SDPATH);
				// Without this delete, the truncated file would pass the length > 0 test in
				// doInBackground next time and be played as if it were complete.
				if (fileCache != null && fileCache.exists() && fileCache.length() > 0) {//如果下载一半，则删除，防止下次进入时判断失误
					fileCache.delete();
				}
			}
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mTask != null && mTask.isCancelled()) {//离开时取消的下载，回来后重新开始
			mTask = new MyAsyncTask();
			mTask.execute(urlpath);
		}
	}
	
	public class MyAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// Reads urlpath and videoName from the activity rather than from params; downFile
			// returning -1 is the only failure signal.
			String SDPATH = Environment.getExternalStorageDirectory()+ "/happyzebraCache/" + videoName;
    		File fileCache = new File(SDPATH);
			if(fileCache != null && fileCache.exists() && fileCache.length() > 0){//文件已存在
				return "success";
			}else{
	    		HttpDownloader httpDownloader = new HttpDownloader();
	    		return httpDownloader.downFile(urlpath,"happyzebraCache/",videoName) != -1 ? "success" : "fail";
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("success".equals(result)){//下载成功
				// The dialog is dismissed before playback starts, and the URI is built from the
				// plain file path of the cached copy.
				Uri uri = Uri.parse(Environment.getExternalStorageDirectory()+ "/happyzebraCache/" + videoName);
				progressDialog.dismiss();
				video_view.setVideoURI(uri);
				video_view.start();
				video_view.requestFocus();
			}else{
				progressDialog.dismiss();
				ToastUtils.toast(ShowVideoOnlineActivity.this,"视频加载失败");
				finish();
			}
		}
	}
}
