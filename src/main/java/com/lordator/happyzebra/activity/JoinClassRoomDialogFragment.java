/*
 * Dialog that lets the user apply to join a classroom by entering a classroom code and a teacher
 * name. initViews wires the close and join buttons to onClick and hides the map button.
 * joinClassroom checks both fields, shows a blocking loading dialog and queues a Volley GET
 * through the host activity. The response and error listeners close the loading dialog, report the
 * outcome with a toast and call the host's finishLoader. The host is cast to MoheActivity in
 * onActivityCreated, because requests, toasts and screen launches all go through it.
 */
package com.lordator.happyzebra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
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
import com.lordator.happyzebra.entity.JoinClassRoomEntity;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

public class JoinClassRoomDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Holds the loading dialog for the join request. showDialog creates a new one for each
	 * request, and dismissDialog sets it back to null once it is closed.
	 */
	public LoadingHttpDialog mDialog;
	private Button join_classroom;
	private Button learn_map;
	private Button mClose;
	/**
	 * Assigned in onActivityCreated, after onCreateView has run. It is still null while initViews
	 * runs and is read only from click and network callbacks.
	 */
	private MoheActivity mActivity;
	private EditText edit_text_classroom_id;
	private EditText edit_text_teacher_name;

	/**
	 * 获取DialogFragment实例
	 */
	public static JoinClassRoomDialogFragment getInstance() {
		return new JoinClassRoomDialogFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent_Dialog2);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_join_classroom_dialog, container);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MoheActivity) getActivity();
	}

	private void initViews(View parent) {
		edit_text_classroom_id = (EditText) parent.findViewById(R.id.edit_text_classroom_id);
		edit_text_teacher_name = (EditText) parent.findViewById(R.id.edit_text_teacher_name);
		join_classroom = (Button) parent.findViewById(R.id.join_classroom);
		learn_map = (Button) parent.findViewById(R.id.learn_map);
		mClose = (Button) parent.findViewById(R.id.close);
		join_classroom.setOnClickListener(this);
		learn_map.setVisibility(View.GONE);
		mClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.join_classroom:
			joinClassroom();
			break;
		case R.id.learn_map:
			learnMap();
			break;
		}
	}

	private void learnMap() {
		Intent pushActivity = new Intent();
		pushActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pushActivity.setClass(mActivity, SelectTeacherByMapDialogActivity.class);
		// Launched from the host activity, after which this dialog closes.
		mActivity.startActivity(pushActivity);
		dismiss();
	}

	private void joinClassroom() {
		String classroomID = edit_text_classroom_id.getText().toString();
		// An empty field shows its hint toast and returns before any dialog or request is made.
		// The classroom code is checked before the teacher name.
		if (TextUtils.isEmpty(classroomID)) {
			ToastUtils.toast(mActivity, R.string.hint_input_your_classroom_id);
			return;
		}
		String teacherName = edit_text_teacher_name.getText().toString();
		if (TextUtils.isEmpty(teacherName)) {
			ToastUtils.toast(mActivity, R.string.hint_input_teacher_name);
			return;
		}
		// The loading dialog goes up before the request is queued and cannot be cancelled, so it
		// stays until one of the two listeners dismisses it.
		showDialog();
		GsonRequest<JoinClassRoomEntity> req = GsonRequestBuilder.create(AppConfig.APPLYJOINCLASS, JoinClassRoomEntity.class).attach(this)
				.response(new Response.Listener<JoinClassRoomEntity>() {
					@Override
					public void onResponse(JoinClassRoomEntity response) {
						dismissDialog();
						// On result true the join dialog closes. On false it stays open with msg
						// and err shown, so the fields can be edited and sent again.
						if (response.result) {
							dismiss();
							ToastUtils.toast(mActivity, "申请已发送，请耐心等候");
						} else {
							ToastUtils.toast(mActivity, response.msg + " : "
									+ response.err);
						}
						// finishLoader is called on every outcome; the error path passes false.
						mActivity.finishLoader();
					}
				}).error(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						ToastUtils.toast(mActivity, "解析数据有误");
						mActivity.finishLoader(false);
					}
				}).method(Request.Method.GET).addParam("userid", ((SMApplication) getActivity().getApplication()).getUserInfo().id)
				.addParam("classroom_code", classroomID).addParam("teacher_name", teacherName).build();
		// The request is queued through the host activity rather than sent here.
		mActivity.addRequest(req);
	}
	private void showDialog(){
		mDialog = null;
		mDialog = new LoadingHttpDialog(mActivity, R.style.dialog, "请求中...");
        mDialog.setCancelable(false);
        mDialog.show();
    }
    private void dismissDialog(){
	    // Does nothing when no dialog is showing, so repeated calls after dismissal have no
	    // effect.
	    if(mDialog!=null&&mDialog.isShowing()){
	        mDialog.dismiss();
	        mDialog=null;
	    }
    }
}
