/*
 * Shows a short toast describing a Volley failure, with the message chosen by the error's class.
 */
package com.lordator.base.volley.toolbox;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.lordator.base.R;
import com.lordator.base.util.ToastUtils;

public class VolleyUtils {
	
	public static void toastError(Context context, VolleyError e){
		if (e != null) {			
			// A null error shows nothing. Connection, server, timeout and auth failures each get
			// their own message, and any other error type falls back to the server message.
			if(e instanceof NoConnectionError) 
				ToastUtils.toast(context, R.string.error_no_connection);
			else if(e instanceof ServerError)
				ToastUtils.toast(context, R.string.error_server);
			else if(e instanceof TimeoutError)
				ToastUtils.toast(context, R.string.error_timeout);
			else if(e instanceof AuthFailureError)
				ToastUtils.toast(context, R.string.error_auth);
			else
				ToastUtils.toast(context, R.string.error_server);				
		}
	}
	
}
