/*
 * Keeps a started service pinging a user endpoint every 30 seconds while a user is signed in.
 * onStart copies the IsStart flag, uid and udid from the starting intent and calls allStatic.
 * allStatic either idles on a 30-second timer until IsStart turns true or hands off to userOnLan.
 * userOnLan fires LoginTask, which does the network work off the main thread; its onPostExecute
 * decides whether to schedule the next ping, broadcast a logged-out signal or stop. All timers go
 * through the single viewHandler, created with the service, so their callbacks run on the
 * service's main thread.
 */
package com.lordator.happyzebra.activity;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CountService extends Service {
	private int count = 0;
	/**
	 * Set only by onDestroy; once true, allStatic no longer reschedules itself, which ends the
	 * idle loop.
	 */
	private boolean threadDisable = false;
	private boolean IsStart=false;
	private String uid="";
	private String udid="";
	@Override
	public void onCreate() {
		super.onCreate();
		IsStart=false;
		uid="";
		udid="";
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {// 系统重启服务时 intent 为空
			IsStart=intent.getBooleanExtra("IsStart", false);
			uid=intent.getStringExtra("uid");
			udid=intent.getStringExtra("udid");
		}
		// After a system restart the intent is null, so IsStart keeps the false set in onCreate
		// and allStatic only idles.
		allStatic();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onDestroy() {
		IsStart=false;
		// A ping or idle callback already posted still runs once. With IsStart false it ends in
		// allStatic, which posts nothing more.
		threadDisable = true;
		super.onDestroy();
	}

	Handler viewHandler = new Handler();// 每隔30s轮询一次
	public void userOnLan(){
		if(IsStart){
			// uid and udid come from the most recent start intent.
			new LoginTask().execute("https://t.api.service.example/lua/user/ping",uid,udid);
		}else{
			allStatic();
		}
	}

	class LoginTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String urlPath = params[0];
			try {
				// The query is built by plain concatenation of params[1] and params[2] onto the
				// base URL in params[0].
				URL url = new URL(urlPath.toString()+"?uid="+params[1]+"&udid="+params[2]);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("content-type", "text/html");
				conn.setRequestMethod("GET");
				conn.connect();
				// Any status other than 200, and any exception below, leaves result null, which
				// onPostExecute answers with a retry.
				if (conn.getResponseCode() == 200) {
					InputStream resultIs = conn.getInputStream();
					result = inputStream2String(resultIs);
				}

			} catch (Exception e) {
				Log.e("get request error", e.getMessage(), e);
			}
			return result;
		}
		/**
		 * Reads 2048-byte chunks until read returns -1, decoding each chunk with the platform
		 * default charset.
		 */
		public String inputStream2String(InputStream is) throws IOException {
			byte[] b = new byte[2048];
			int available = 0;
			StringBuffer buf = new StringBuffer();

			while ((available = is.read(b)) > -1) {
				buf.append(new String(b, 0, available));
			}
			return buf.toString();
		}
		@Override
		protected void onPostExecute(String result) {
			
			// Either of these ends the loop and nothing reschedules it: result=false, or malformed
			// JSON. A null result (non-200 or exception) tries again 30 s later.
			if (result != null) {
				try {
					JSONObject resultJson = new JSONObject(result);
					// getBoolean and getJSONObject throw JSONException when a key is missing,
					// which also lands in the catch below.
					boolean isResult = resultJson.getBoolean("result");
					if (isResult) {
						JSONObject data = resultJson.getJSONObject("data");
						boolean userOnLan = data.getBoolean("userOnLan");
						if(userOnLan){
							viewHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									userOnLan();
								}
							}, 30000);
						}else{
							// When the user is no longer online, no ping is scheduled; receivers
							// of this action get count 404 instead.
							Intent intent = new Intent();  
			                intent.putExtra("count", 404);  
			                intent.setAction("com.ljq.activity.CountService");  
			                sendBroadcast(intent); 
						}
					} else {
						String error = resultJson.getString("err");
						// Shows the server's err text as a long toast.
						Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Log.e("JSONException",e.getMessage(), e);
				}
			} else {
				viewHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						userOnLan();
					}
				}, 30000);
			}
		}
	}
	public void allStatic() {
		if(IsStart){
			userOnLan();
		}else{
			// While IsStart stays false, checks again every 30 s until it turns true or the
			// service is destroyed.
			if (!threadDisable) {
				viewHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						allStatic();
					}
				}, 1000 * 30);
			}
		}
	}
}
