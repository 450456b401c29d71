/*
 * Resolves a URL to a local file, looking for a stored copy before downloading one. getFile checks
 * the URL and starts a FileAsyncTask on the shared thread pool. Its background step looks in a
 * fixed folder on external storage and then in the loader's cache directory, both under the same
 * hashed file name. On a hit the listener gets the file on the main thread. On a miss,
 * onPostExecute builds a DownloadRequset that writes into the cache directory and reports either
 * the resulting file or the error to the same listener.
 */
package com.lordator.base.volley.toolbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Simple cache adapter for get File. 
 * 为获取文件提供帮助类: 先查找本地缓存文件, 找不到时再下载
 */
public class FileLoader {
	/**
	 * Where downloads are written and the second place looked up; shared by every task this loader
	 * starts.
	 */
	private final File mCacheDir;

	private final DiskBasedCache mCache;

	private static final String TAG = "FileLoader";
	
	private static final String SUFFIX = ".temp";
	
	private static final String PREFIX = "volley_";
	
	public FileLoader(DiskBasedCache mCache, File cacheDir) {
		super();
		this.mCache = mCache;
		this.mCacheDir = cacheDir;
	}

	/**
	 * Success interface
	 */
	public interface FileListener extends Response.ErrorListener {

		/**
		 * Called with the found or downloaded file; failures arrive through the inherited
		 * onErrorResponse.
		 */
		public void onResponse(File file);
	}

	public void getFile(String requestUrl, FileListener listener) {
		Log.e(TAG, "FileLoader getFile, requestUrl:" + requestUrl);
		// An empty or null URL only prints a stack trace; no task starts and the listener is never
		// called.
		if (TextUtils.isEmpty(requestUrl)) {
			try {
				throw new IllegalArgumentException("requestUrl is null");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			// Runs on the thread pool executor so several lookups can proceed in parallel instead
			// of queuing on the serial default.
			new FileAsyncTask(requestUrl, mCache, mCacheDir, listener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void getFile(String requestUrl, FileListener listener, Fragment fragment) {
		Log.e(TAG, "FileLoader getFile, requestUrl:" + requestUrl);
		if (TextUtils.isEmpty(requestUrl)) {
			try {
				throw new IllegalArgumentException("requestUrl is null");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			new FileAsyncTask(requestUrl, mCache, mCacheDir, listener, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	public void getFile(String requestUrl, FileListener listener, Activity activity) {
		Log.e(TAG, "FileLoader getFile, requestUrl:" + requestUrl);
		if (TextUtils.isEmpty(requestUrl)) {
			try {
				throw new IllegalArgumentException("requestUrl is null");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else {
			new FileAsyncTask(requestUrl, mCache, mCacheDir, listener, activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 将Url转换成本地缓存文件名
	 */
	public static String getFilenameForKey(String key) {
		// The name joins the String hash codes of the key's two halves. For example "abcd" gives
		// "ab" -> 3105 and "cd" -> 3169, so the name is "31053169.fileloader.temp". An odd-length
		// key puts the extra character in the second half, and a negative hash adds a minus sign.
		int firstHalfLength = key.length() / 2;
		String localFilename = String.valueOf(key.substring(0, firstHalfLength).hashCode());
		localFilename += String.valueOf(key.substring(firstHalfLength).hashCode());
		localFilename += ".fileloader.temp";
		
		Log.e(TAG, "key:" + key + ", localFilename:" + localFilename);
		return localFilename;
	}

	static class FileAsyncTask extends AsyncTask<Void, Void, File> {

		private DiskBasedCache cache;

		private String url;

		private File directory;

		private FileListener listener;

		/**
		 * Weak references let a closed screen be collected while the task is still running. At
		 * most one of the two is set, depending on which constructor was used.
		 */
		private WeakReference<Activity> activityWeakRef;

		private WeakReference<Fragment> fragmentWeakRef;

		public FileAsyncTask(String url, DiskBasedCache cache, File directory, FileListener listener) {
			this.url = url;
			this.cache = cache;
			this.directory = directory;
			this.listener = listener;
		}

		public FileAsyncTask(String url, DiskBasedCache cache, File directory, FileListener listener,
				Fragment fragment) {
			this.url = url;
			this.cache = cache;
			this.directory = directory;
			this.listener = listener;
			this.fragmentWeakRef = new WeakReference<Fragment>(fragment);
		}

		public FileAsyncTask(String url, DiskBasedCache cache, File directory, FileListener listener,
				Activity activity) {
			this.url = url;
			this.cache = cache;
			this.directory = directory;
			this.listener = listener;
			this.activityWeakRef = new WeakReference<Activity>(activity);
		}

		@Override
		protected File doInBackground(Void... params) {
			Log.e(TAG, "FileLoader, FileAsyncTask, doInBackground, url:" + url);
			File file = null;
			// Checked before the cache directory, so a file here wins even when the cache
			// directory also holds one.
			String SDPATH = Environment.getExternalStorageDirectory() + "/happyzebraCache/";
			File f = new File(SDPATH, getFilenameForKey(url));
			// An empty file counts as a miss and leads to a fresh download.
			if (f != null && f.exists() && f.length() > 0) {
				Log.d(TAG, "FileLoader, 加载的缓存文件！");
				file = f;
			}else{
				f = new File(directory, getFilenameForKey(url));
				if (f != null && f.exists() && f.length() > 0) {
					Log.d(TAG, "FileLoader, cache hit");
					file = f;
				}
			}
			
			return file;
		}

		@Override
		protected void onPostExecute(File file) {
			super.onPostExecute(file);
			if (file != null) {
				response(file);
			} else {
				// This runs on the main thread, so the download request and its dialog are created
				// there.
				try {
					// 下载目标文件路径
					File f = new File(directory, getFilenameForKey(url));

					// The target is the cache-directory path, never the external folder, so a
					// later lookup finds it in the second check.
					DownloadRequsetBuilder builder = DownloadRequsetBuilder.create(url, f.getAbsolutePath());

					// The Activity is preferred; a Fragment is used only when the task was built
					// without an Activity. A collected reference means no attachment and no
					// dialog, and a Fragment with no Activity gets attached but shows no dialog.
					if (activityWeakRef != null) {
						Activity activity = activityWeakRef.get();
						if (activity != null) {
							builder.attach(activity);
							builder.dialog(activity);
						}
					} else if (fragmentWeakRef != null) {
						Fragment fragment = fragmentWeakRef.get();
						if (fragment != null) {
							builder.attach(fragment);
							if (fragment.getActivity() != null) {
								builder.dialog(fragment.getActivity());
							}
						}
					}

					builder.response(new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							// The string delivered on success is taken as the path of the written
							// file.
							response(new File(response));
						}
					}).error(new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							error(error);
						}
					});

					builder.build().send();
				} catch (Exception e) {
					// Any exception while building or sending becomes a VolleyError for the
					// listener, so the caller still gets a callback.
					e.printStackTrace();
					error(new VolleyError("FileLoader, file create failed!"));
				}
			}

		}

		/**
		 * Both callbacks do nothing when no listener was given.
		 */
		final void response(File file) {
			if (null != listener) {
				listener.onResponse(file);
			}
		}

		final void error(VolleyError error) {
			if (null != listener) {
				listener.onErrorResponse(error);
			}
		}
	}
}
