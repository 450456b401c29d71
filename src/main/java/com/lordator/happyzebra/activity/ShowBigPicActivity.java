/*
 * Shows one picture full screen, downloading it into the happyzebraCache folder on external
 * storage unless a non-empty copy is already there. onCreate checks the extras and the file name,
 * then starts a MyAsyncTask. The task's background step finds or downloads the file, and its UI
 * step decodes and displays it. onStop cancels an unfinished task and deletes its partial file;
 * onRestart then starts a new task.
 */
package com.lordator.happyzebra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lordator.base.util.ToastUtils;
import com.lordator.base.view.ProgressDialog;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.util.HttpDownloader;

import java.io.File;
import java.io.IOException;

import org.apache.http.util.TextUtils;

/**
 * 加载大图
 *
 */
public class ShowBigPicActivity extends MoheActivity{
	private ImageView imageView;
	private String urlpath = "";
	private String picName = "";
	private Bitmap bitmap;
	private ProgressDialog progressDialog;
	private MyAsyncTask mTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
		setContentView(R.layout.activity_big_pic);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		imageView = (ImageView) findViewById(R.id.imageView);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(true);
		progressDialog.show();
		urlpath = getIntent().getExtras().getString("urlpath");
		picName = getIntent().getExtras().getString("picName");
		// picName must resolve inside the cache folder; otherwise a toast is shown and the screen
		// closes without starting a download.
		if (TextUtils.isEmpty(urlpath) || TextUtils.isEmpty(picName) || !isInCacheFolder(picName)) {
			ToastUtils.toast(this,"图片加载失败");
		    finish();
		}else{
			mTask = new MyAsyncTask();
			mTask.execute(urlpath);
		}
	}

	/**
	 * Canonical paths resolve ".." segments and symbolic links before the prefix test. "a.jpg"
	 * passes, while "../a.jpg" resolves outside and fails. A name resolving to the folder itself
	 * also fails, since the required prefix ends with a separator. An IOException counts as
	 * outside.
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
			// A partial file would pass the length > 0 check in doInBackground on the next run and
			// be treated as complete, so it is removed here.
			if(mTask.getStatus() != AsyncTask.Status.FINISHED){//下载未完成
				mTask.cancel(true);
				String SDPATH = Environment.getExternalStorageDirectory()+ "/happyzebraCache/" + picName;
				File fileCache = new File(SDPATH);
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
		// Only a task cancelled in onStop is restarted; a finished task is left alone.
		if (mTask != null && mTask.isCancelled()) {//离开时取消的下载，回来后重新开始
			mTask = new MyAsyncTask();
			mTask.execute(urlpath);
		}
	}

	public class MyAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The params argument is not used; urlpath and picName come from the activity fields.
			// downFile returning -1 is what marks a failed download.
			String SDPATH = Environment.getExternalStorageDirectory()+ "/happyzebraCache/" + picName;
    		File fileCache = new File(SDPATH);
			if(fileCache != null && fileCache.exists() && fileCache.length() > 0){//文件已存在
				return "success";
			}else{
	    		HttpDownloader httpDownloader = new HttpDownloader();
	    		return httpDownloader.downFile(urlpath,"happyzebraCache/",picName) != -1 ? "success" : "fail";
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
				// A file that exists but cannot be decoded yields null, which is reported the same
				// way as a failed download.
				bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+ "/happyzebraCache/" + picName);
				if (bitmap == null) {
					ToastUtils.toast(ShowBigPicActivity.this,"图片加载失败");
				    finish();
				}else {
					imageView.setImageBitmap(bitmap);
				}
			}else{
				ToastUtils.toast(ShowBigPicActivity.this,"图片加载失败");
			    finish();
			}
			progressDialog.dismiss();
		}
	}
}
