/*
 * Shows a dialog that changes the user's password from three fields: old, new and confirm. The
 * fields are checked in that order, and new must equal confirm before a POST with userid,
 * old_password and new_password is queued on the host MoheActivity. mActivity is set in
 * onActivityCreated, so the toasts and the request rely on that callback having run. A successful
 * reply closes the dialog and shows the server message. A refusal keeps the dialog open and shows
 * msg with err, and a network failure shows a fixed toast.
 */
package com.lordator.happyzebra.activity.settings;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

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

public class EditUserPwdFragment extends DialogFragment implements View.OnClickListener {

	private MoheActivity mActivity;
	private Button mSubmit, mClose;
	private EditText mOldPwd, mNewPwd, mSurePwd;

	private Dialog mDialog;

	/**
	 * Returns a fresh instance with no arguments.
	 */
	public static EditUserPwdFragment getInstance() {
		return new EditUserPwdFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate so the title-less transparent theme applies when the dialog is built.
		setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent_Dialog2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_pwd, container);
		initViews(view);
		return view;
	}

	private void initViews(View v) {
		mOldPwd = (EditText) v.findViewById(R.id.old_pwd);
		mNewPwd = (EditText) v.findViewById(R.id.new_pwd);
		mSurePwd = (EditText) v.findViewById(R.id.sure_pwd);

		mSubmit = (Button) v.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mClose = (Button) v.findViewById(R.id.close);
		mClose.setOnClickListener(this);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Unlike the views, the activity is taken here, after the host activity exists.
		mActivity = (MoheActivity) getActivity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.submit:
			EditUserPwd();
			break;
		}
	}

	/**
	 * 修改用户密码
	 */
	private void EditUserPwd() {
		String sOldPwd = mOldPwd.getText().toString();
		String sNewPwd = mNewPwd.getText().toString();
		String sSurePwd = mSurePwd.getText().toString();
		// Checks stop at the first failure and focus that field; with old filled and new empty,
		// error_new_pwd shows and the new field gets focus. Only exactly empty text fails, with no
		// trimming.
		if ("".equals(sOldPwd)) {
			ToastUtils.alert(mActivity, R.string.error_old_pwd);
			mOldPwd.requestFocus();
		} else if ("".equals(sNewPwd)) {
			ToastUtils.alert(mActivity, R.string.error_new_pwd);
			mNewPwd.requestFocus();
		} else if ("".equals(sSurePwd)) {
			ToastUtils.alert(mActivity, R.string.error_ok_pwd);
			mSurePwd.requestFocus();
		} else if (!sNewPwd.equals(sSurePwd)) {
			ToastUtils.alert(mActivity, R.string.error_two_pwd);
		} else {
			// The current user is read at submit time, and its id is sent as userid.
			final UserInfoEntity userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();
			GsonRequest<BaseEntity> req = GsonRequestBuilder
					.create(AppConfig.UPDATEUSERPASSWORD,BaseEntity.class)
					.attach(this)
					.response(new Response.Listener<BaseEntity>() {
						@Override
						public void onResponse(BaseEntity response) {
							dismissLoginDialog();
							if (response.result) {
								// dismiss runs before the toast, which still shows because it uses
								// the activity, not the fragment.
								dismiss();
								ToastUtils.toast(mActivity, response.msg);
							} else {
								// Joins the two values as msg, " : ", err; with msg "Wrong" and
								// err "3" it shows "Wrong : 3". The trailing "" forces the result
								// to a String.
								ToastUtils.toast(mActivity, response.msg + " : " + response.err + "");
							}
							// Called for any server reply; the error path calls
							// finishLoader(false) instead.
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
					.method(Request.Method.POST)
					.addParam("userid", userInfo.id)
					.addParam("old_password", sOldPwd)
					.addParam("new_password", sNewPwd).build();
			mActivity.addRequest(req);
		}
	}

	/**
	 * Does nothing unless mDialog exists and is showing, then clears it so later calls are no-ops.
	 */
	private void dismissLoginDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
}
