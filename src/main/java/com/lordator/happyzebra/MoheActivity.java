package com.lordator.happyzebra;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.lordator.base.activity.SimpleActivity;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.toolbox.VolleyUtils;
import com.lordator.happyzebra.entity.BaseEntity;

public class MoheActivity extends SimpleActivity {
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onNetworkResponse(Object response) {
		super.onNetworkResponse(response);

		if (response instanceof BaseEntity) {
			BaseEntity entity = (BaseEntity) response;
			if (!entity.result && !TextUtils.isEmpty(entity.err)) {
				ToastUtils.toast(this, entity.err);
			}
		}
	}

	@Override
	public void onNetworkErrorResponse(VolleyError error) {
		super.onNetworkErrorResponse(error);
		VolleyUtils.toastError(this, error);
	}
}
