/*
 * Fragment base that keeps work away from a detached or dying host. Activity starts go through the
 * host activity and are only logged when there is none. Network requests reach the shared Volley
 * queue only while isEnable holds. Activity results are offered to this fragment and then to its
 * BaseFragment children until one claims them.
 */
package com.lordator.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lordator.base.volley.SVolley;

import java.util.List;

public class BaseFragment extends Fragment {
	private static final String TAG = BaseFragment.class.getSimpleName();
	private boolean mIsDestroyed = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only onDestroy sets this flag and only this method clears it, so isEnable follows
		// whichever of the two callbacks ran last.
		mIsDestroyed = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mIsDestroyed = true;
	}

	@Override
	public void startActivity(Intent intent) {
		if (getActivity() != null) {
			getActivity().startActivity(intent);
		} else {
			Log.e(TAG, "startActivity, getActivity() is null");
		}
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Started from the host activity, so the result goes to the activity's onActivityResult
		// with requestCode unchanged rather than to this fragment.
		if (getActivity() != null) {
			getActivity().startActivityForResult(intent, requestCode);
		} else {
			Log.e(TAG, "startActivityForResult, getActivity() is null");
		}
	}

	public void onNetworkResponse(Object response) {

	}

	public void onNetworkErrorResponse(VolleyError error) {

	}

	public void addRequest(Request<Object> req) {
		if (isEnable()) {
			SVolley.getInstance(getActivity()).addToRequestQueue(req);
		} else {
			Log.d(TAG, "addRequest, isEnable() = false");
		}
	}

	public boolean isEnable() {
		// All three must hold: the fragment is attached, its host exists and is not finishing, and
		// onDestroy has not run since the last onResume.
		return isAdded() && !isFinishing() && !mIsDestroyed;
	}

	public boolean isFinishing() {
		Activity hostActivity = getActivity();
		if (hostActivity == null || hostActivity.isFinishing()) {
			return true;
		}

		return false;
	}

	/**
	 * Only direct BaseFragment children are asked, in list order, and the first true stops the
	 * loop. If this fragment returns false and the second of three children returns true, the
	 * third is never asked.
	 */
	public boolean dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean wantResult = onCustomActivityResult(requestCode, resultCode,
				data);
		if (!wantResult) {
			List<Fragment> fragmentList = getChildFragmentManager()
					.getFragments();
			if (fragmentList != null) {
				for (Fragment fragment : fragmentList) {
					if (fragment instanceof BaseFragment) {
						wantResult = ((BaseFragment) fragment)
								.onCustomActivityResult(requestCode,
										resultCode, data);
						if (wantResult) {
							break;
						}
					}
				}
			}
		}

		return wantResult;
	}

	public boolean onCustomActivityResult(int requestCode, int resultCode,
			Intent data) {
		return false;
	}

}
