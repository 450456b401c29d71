/*
 * A base screen that ties network work to its own lifetime and passes activity results down to its
 * fragments. addRequest hands a Volley request to the shared SVolley queue only while
 * isFinishingDestroyed is false. That check combines isFinishing with the flag onDestroy sets. The
 * two network callbacks are empty hooks for subclasses to override.
 */
package com.lordator.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lordator.base.volley.SVolley;

import java.util.List;

public class BaseActivity extends AppCompatActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	/** Set in onDestroy, so the state is known below API 17 too. */
	private boolean mIsDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
	}

	/** Results reach the BaseFragments that started them through this activity. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment instanceof BaseFragment
					&& ((BaseFragment) fragment).dispatchActivityResult(requestCode, resultCode, data)) {
				// The first BaseFragment whose dispatchActivityResult returns true takes the
				// result, and the fragments after it in the list never see it.
				break;
			}
		}
	}

	/**
	 * Empty here, so a subclass that doesn't override it ignores responses.
	 */
	public void onNetworkResponse(Object response) {

	}

	public void onNetworkErrorResponse(VolleyError error) {

	}

	/** The request is dropped, not queued, once the activity is finishing or destroyed. */
	public void addRequest(Request<?> req) {
		if (!isFinishingDestroyed()) {
			SVolley.getInstance(this).addToRequestQueue(req);
		} else {
			Log.d(TAG, "addRequest, isFinishingDestroyed() = true");
		}
	}

	public boolean isFinishingDestroyed() {
		return isFinishing() || mIsDestroyed;
	}
}
