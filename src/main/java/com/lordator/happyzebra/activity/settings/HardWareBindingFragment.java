/*
 * Dialog for linking a hardware code to the signed-in user. At view creation it reads the user
 * info cached in SMApplication. If a code is already stored, the field shows it read-only and
 * submit is hidden; if not, a button to apply for a device experience is offered. The code can be
 * typed or filled from CaptureActivity's scan result. Submitting sends it with the user id in a
 * GET request, and on success the cached user info gets the new code and the dialog closes.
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
import android.widget.TextView;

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

public class HardWareBindingFragment extends DialogFragment implements View.OnClickListener  {

    /**
     * Request code that ties the scan result in onActivityResult back to the launch in onClick.
     */
    private static final int ScanRFID = 4;
    private Button mSubmit, mClose;
    private ImageButton imgbtn_scan;
    private TextView deSubmit;
    private MoheActivity mActivity;
    private EditText hardwareCode;
    private Dialog          mDialog;
    private UserInfoEntity userInfo;
    /**
     * Last scan result, written and read only in onActivityResult.
     */
    private String num;
    private Button btn_apply_experience;

    public static HardWareBindingFragment getInstance() {
        return new HardWareBindingFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent_Dialog2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hardware_binding, container);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        hardwareCode = (EditText) v.findViewById(R.id.hardware_code);
        deSubmit = (TextView)v.findViewById(R.id.desubmit);

        imgbtn_scan = (ImageButton) v.findViewById(R.id.scan_code);
        imgbtn_scan.setOnClickListener(this);

        mSubmit = (Button) v.findViewById(R.id.submit);
        mSubmit.setOnClickListener(this);
        mClose = (Button) v.findViewById(R.id.close);
        mClose.setOnClickListener(this);
        btn_apply_experience = (Button) v.findViewById(R.id.btn_apply_experience);
        btn_apply_experience.setOnClickListener(this);

        // Resolved here because the click handlers and request callbacks all go through this
        // activity; the cast requires a MoheActivity host.
        mActivity = (MoheActivity) getActivity();

        userInfo = ((SMApplication)mActivity.getApplication()).getUserInfo();

        // The empty-string test comes first, but "".equals(null) is false, so a null code also
        // skips this block. With a stored code, submit is swapped for desubmit and the field is
        // locked against clicks and focus, so it only displays the code.
        if (!"".equals(userInfo.hardware_code) && userInfo.hardware_code != null) {
            hardwareCode.setText(userInfo.hardware_code);
            mSubmit.setVisibility(View.GONE);
            deSubmit.setVisibility(View.VISIBLE);
            hardwareCode.setClickable(false);
            hardwareCode.setFocusableInTouchMode(false);
            hardwareCode.setFocusable(false);
        }

        // Apache TextUtils.isEmpty is true for null or a zero-length string, so the apply button
        // shows exactly when the block above did not run.
        if (TextUtils.isEmpty(userInfo.hardware_code)) {
            btn_apply_experience.setVisibility(View.VISIBLE);
        } else {
            btn_apply_experience.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.scan_code:
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                startActivityForResult(intent, ScanRFID);
                break;
            case R.id.submit:
                hardwareBinding();
                break;
            case R.id.btn_apply_experience:
                // Opens the experience dialog on the activity's fragment manager, then closes this
                // one.
                ApplayDeviceExperience.getInstance().show(mActivity.getSupportFragmentManager(), ApplayDeviceExperience.class.getSimpleName());
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only an exactly empty field is rejected; whitespace passes and is sent as typed.
     */
    private void hardwareBinding() {
        final String sHardwareCode =  hardwareCode.getText().toString();
        if ("".equals(sHardwareCode)) {
            ToastUtils.alert(mActivity, R.string.e_hardware_code);
        } else {
            // Fetched at submit time and captured by the listener, so the success branch updates
            // this same object.
            final UserInfoEntity userInfoInner = ((SMApplication)mActivity.getApplication()).getUserInfo();
            GsonRequest<BaseEntity> req = GsonRequestBuilder.create(AppConfig.BANDHARDWARE, BaseEntity.class)
                    .attach(this)
                    .response(new Response.Listener<BaseEntity>() {
                        @Override
                        public void onResponse(BaseEntity response) {
                            dismissLoginDialog();
                            if (response.result) {
                                ToastUtils.toast(mActivity, response.msg);
                                // userInfoTemp is another name for userInfoInner, so setting
                                // hardware_code changes that object before it is stored back
                                // through setUserInfo.
                                UserInfoEntity userInfoTemp = userInfoInner;
                                userInfoTemp.hardware_code = sHardwareCode;
                                ((SMApplication)getActivity().getApplication()).setUserInfo(userInfoTemp);
                                dismiss();
                            } else {
                                ToastUtils.toast(mActivity, response.msg + " : " + response.err);
                            }
                            // Runs after both success and failure results; the transport-error
                            // path calls finishLoader(false) instead.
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
                    .addParam("userid", userInfoInner.id)
                    .addParam("hardwarecode", sHardwareCode)
                    .build();
            mActivity.addRequest(req);
        }


    }

    /**
     * Dismisses and clears mDialog only while it is showing; a dialog that exists but is hidden is
     * left as is.
     */
    private void dismissLoginDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ScanRFID:
                if (resultCode == Activity.RESULT_OK) {
                    // data is read without a null check once RESULT_OK arrives; a non-empty result
                    // replaces the field's text and moves the cursor to its end.
                    num = data.getStringExtra("RESULT");
                    if (!TextUtils.isEmpty(num)) {
                        hardwareCode.setText(num.toString());
                        hardwareCode.setSelection(num.toString().length());
                    }
                }
                break;
            default:
                break;
        }
    }
}
