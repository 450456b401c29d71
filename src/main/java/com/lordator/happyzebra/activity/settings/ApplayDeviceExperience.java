/*
 * Shows a dialog where the user enters an agency id, by typing it or by scanning a code. It then
 * sends that id with the logged-in user's id as a GET request to apply for a device experience.
 * Clicks go through onClick: scan starts CaptureActivity for a result, and the returned RESULT
 * extra fills the field. Submit checks the field and queues the request on the hosting
 * MoheActivity, whose loader is finished on both success and failure. The host must be a
 * MoheActivity and the application an SMApplication, since both are cast without checks.
 */
package com.lordator.happyzebra.activity.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.BaseEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.tools.rfidscan.CaptureActivity;

import org.apache.http.util.TextUtils;

public class ApplayDeviceExperience extends DialogFragment implements View.OnClickListener {

	private MoheActivity mActivity;
	private Button mSubmit, mClose;
	private EditText ed_agency;
	private ImageButton imgbtn_scan;
	private UserInfoEntity userInfo;
	private String num;

	private Dialog mDialog;

	// 条码扫描
	private final static int ScanRFID = 4;

	/**
	 * Returns a fresh instance with no arguments; no state is passed in.
	 */
	public static ApplayDeviceExperience getInstance() {
		return new ApplayDeviceExperience();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style must be set in onCreate, before the dialog is built, for the title-less
		// transparent theme to take effect.
		setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent_Dialog2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_applay_device_experience, container);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		ed_agency = (EditText) v.findViewById(R.id.ed_agency);
		//扫描二维码
		imgbtn_scan = (ImageButton) v.findViewById(R.id.scan_code);
		imgbtn_scan.setOnClickListener(this);
		
		mSubmit = (Button) v.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mClose = (Button) v.findViewById(R.id.close);
		mClose.setOnClickListener(this);

		// The host activity is captured here, so every click handler relies on onCreateView having
		// run first.
		mActivity = (MoheActivity) getActivity();
		userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.scan_code:
			Intent scan = new Intent(mActivity, CaptureActivity.class);
			// This is started from the fragment, so the result returns to this fragment's
			// onActivityResult with request code ScanRFID (4).
			startActivityForResult(scan, ScanRFID);
			break;
		case R.id.submit:
			applayDeviceExperience();
			break;
		}
	}

	/**
	 * 发送申请设备体验
	 */
	private void applayDeviceExperience() {
		String agency_id = ed_agency.getText().toString();
		// Only null or zero length is rejected; a single space passes and is sent as the agency
		// id.
		if (TextUtils.isEmpty(agency_id)) {
			ToastUtils.alert(mActivity, R.string.hint_enter_agency_id);
			return;
		}

		// User info is read again at submit time, and its id is sent as the uid parameter.
		final UserInfoEntity userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();
		GsonRequest<BaseEntity> req = GsonRequestBuilder
				.create(AppConfig.APPLAY_DEVICE_EXPERIENCE,BaseEntity.class)
				.attach(this)
				.response(new Response.Listener<BaseEntity>() {
					@Override
					public void onResponse(BaseEntity response) {
						dismissLoginDialog();
						// On a refused request the dialog stays open so the id can be corrected;
						// only success closes it.
						if (response.result) {
							ToastUtils.alert(mActivity, response.msg);
							dismiss();
						} else {
							ToastUtils.alert(mActivity, response.err, response.msg);
						}
						// The server-reply path calls finishLoader() with no argument, while the
						// network-error path passes false.
						mActivity.finishLoader();
					}
				})
				.error(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoginDialog();
						ToastUtils.toast(mActivity, "请求失败，请检查网络");
						mActivity.finishLoader(false);
					}
				})
				.method(Request.Method.GET)
				.addParam("uid", userInfo.id)
				.addParam("agency_id", agency_id).build();
		mActivity.addRequest(req);
	}

	/**
	 * Does nothing when mDialog is null or hidden, and clearing the field makes a second call a
	 * no-op.
	 */
	private void dismissLoginDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case ScanRFID:
				// A cancelled scan leaves the field as it was.
				if (resultCode == Activity.RESULT_OK) {
					num = data.getStringExtra("RESULT");
					if (!TextUtils.isEmpty(num)) {
						ed_agency.setText(num.toString());
						// Places the cursor after the inserted text; a 6-character code puts it at
						// position 6.
						ed_agency.setSelection(num.toString().length());		
					}
				}
				break;
				}
	}

}
