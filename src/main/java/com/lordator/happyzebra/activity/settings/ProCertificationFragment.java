/*
 * Shows a dialog that either collects a professional certification request or, for a user whose
 * idenfication_flag is "2", asks for the password before opening UserWithdrawalsFragment. That
 * flag, read from the application's UserInfoEntity, decides which layout sections are visible and
 * what Submit does. Picking an image goes through choosePic, whose camera and photo buttons route
 * back into onClick. onActivityResult then stores the resolved file path in uploadIdentityUri or
 * uploadProfessionUri, according to SetImageInt. Submit sends those files with the name, phone and
 * agency id as one multipart POST, then reloads the user info and closes the dialog.
 */
package com.lordator.happyzebra.activity.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.MultiPartStringRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.BaseEntity;
import com.lordator.happyzebra.entity.LoginEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.tools.rfidscan.CaptureActivity;
import com.lordator.happyzebra.util.BitmapUtils;
import com.lordator.happyzebra.util.GetPhotoUri;

import java.io.File;

public class ProCertificationFragment extends DialogFragment implements
		View.OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult only tests for ScanRFID, so both
	 * image codes share its other branch.
	 */
	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int PHOTO_REQUEST_CODE = 1;
	private static final int ScanRFID = 4;
	private MoheActivity mActivity;
	private EditText userRealname;
	private EditText phoneNumber;
	private EditText userPwd;
	private ImageView uploadIdentity;
	private ImageView uploadProfession;
	private Button mSubmit;
	private Button mClose;
	private Dialog mDialog;
	private Dialog mChoosePicDialog;
	/**
	 * File path of the most recently picked or captured image; every image result overwrites it.
	 */
	private String mPhotoPath;
	/**
	 * Local file paths that SubProCertification requires before sending them as images[0] and
	 * images[1]; each stays null until an image result fills it.
	 */
	private String uploadIdentityUri;
	private String uploadProfessionUri;
	private LinearLayout layoutRealname;
	private LinearLayout layoutNumber;
	private LinearLayout layoutImg;
	private LinearLayout layoutPwd;
	private TextView layoutAuditing;
	public UserInfoEntity userInfo;
	/**
	 * Target slot for the next image result: 0 sends it to the identity image and any other value
	 * to the profession image. onClick sets it before choosePic, so it is already in place when
	 * onActivityResult runs.
	 */
	private int SetImageInt;
	/**
	 * Root view kept by initViews so that onActivityCreated can pass it to showView.
	 */
	private View view;
	private LinearLayout layout_agency;
	private EditText ed_agency_id;
	private ImageButton scan_code;
	/**
	 * Last scanned code, which is copied into ed_agency_id.
	 */
	private String num;

	public static ProCertificationFragment getInstance() {
		return new ProCertificationFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.Theme_Transparent_Dialog2);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pro_certification,
				container);
		initViews(view);
		return view;
	}

	private void initViews(View root) {
		view = root;
		layoutRealname = (LinearLayout) root.findViewById(R.id.layout_realname);
		layoutNumber = (LinearLayout) root.findViewById(R.id.layout_number);
		layoutImg = (LinearLayout) root.findViewById(R.id.layout_img);
		layoutPwd = (LinearLayout) root.findViewById(R.id.layout_pwd);
		layout_agency = (LinearLayout) root.findViewById(R.id.layout_agency);
		layoutAuditing = (TextView) root.findViewById(R.id.layout_auditing);
		uploadIdentity = (ImageView) root.findViewById(R.id.upload_identity);
		uploadProfession = (ImageView) root.findViewById(R.id.upload_profession);
		mSubmit = (Button) root.findViewById(R.id.submit);
		mClose = (Button) root.findViewById(R.id.close);
		userRealname = (EditText) root.findViewById(R.id.user_realname);
		phoneNumber = (EditText) root.findViewById(R.id.phone_number);
		userPwd = (EditText) root.findViewById(R.id.user_pwd);
		ed_agency_id = (EditText) root.findViewById(R.id.ed_agency_id);
		scan_code = (ImageButton) root.findViewById(R.id.scan_code);
		// Every clickable view shares this fragment's onClick, which dispatches by view id.
		scan_code.setOnClickListener(this);
		uploadIdentity.setOnClickListener(this);
		uploadProfession.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onCreateView has already run, so the views exist here; the cast throws
		// ClassCastException if the host is not a MoheActivity.
		mActivity = (MoheActivity) getActivity();
		userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();
		// showView calls equals on the flag, so idenfication_flag must be non-null here.
		showView(view, userInfo.idenfication_flag);
		if (!TextUtils.isEmpty(userInfo.number)) {
			phoneNumber.setText(userInfo.number);
		}
		if (!TextUtils.isEmpty(userInfo.realname)) {
			userRealname.setText(userInfo.realname);
		}
		if (!TextUtils.isEmpty(userInfo.iden_pic_path)
				&& !TextUtils.isEmpty(userInfo.iden_pic_name)) {
			// Server images load from GET_EXTRA_SERVER_HOST + "/" + path + name. They are only
			// previews and do not set uploadIdentityUri or uploadProfessionUri, so
			// SubProCertification still rejects the form until both images are picked again.
			Glide.with(mActivity)
					.load(AppConfig.GET_EXTRA_SERVER_HOST + "/"
							+ userInfo.iden_pic_path + userInfo.iden_pic_name)
					.into(uploadIdentity);
		}
		if (!TextUtils.isEmpty(userInfo.pro_pic_path)
				&& !TextUtils.isEmpty(userInfo.pro_pic_name)) {
			Glide.with(mActivity)
					.load(AppConfig.GET_EXTRA_SERVER_HOST + "/"
							+ userInfo.pro_pic_path + userInfo.pro_pic_name)
					.into(uploadProfession);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.dismiss();
			break;
		// The camera and photo ids belong to the choosePic dialog layout, not this fragment's
		// view; closing that dialog first keeps it from staying on screen behind the picker.
		case R.id.camera:
			if (mChoosePicDialog != null) {
				mChoosePicDialog.dismiss();
			}
			// No output Uri is passed, so the camera returns only a small Bitmap under the extra
			// "data", which onActivityResult handles.
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
			break;
		case R.id.photo:
			if (mChoosePicDialog != null) {
				mChoosePicDialog.dismiss();
			}
			// Opens a picker for any image type; the result comes back as a Uri in data.getData().
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				startActivityForResult(intent, PHOTO_REQUEST_CODE);
			} else {
				startActivityForResult(intent, PHOTO_REQUEST_CODE);
			}
			break;
		case R.id.scan_code:
			// 二维码扫描
			Intent intent_scan = new Intent(mActivity, CaptureActivity.class);
			startActivityForResult(intent_scan, ScanRFID);
			break;
		case R.id.submit:
			// 提交数据
			onSubmit();
			break;
		case R.id.upload_identity:
			// 上传身份信息
			SetImageInt = 0;
			choosePic();
			break;
		case R.id.upload_profession:
			// 上传职业信息
			SetImageInt = 1;
			choosePic();
			break;
		default:
			break;
		}
	}

	/**
	 * With flag "2", showView displays only the password row, so Submit checks the password; any
	 * other flag submits the certification form.
	 */
	private void onSubmit() {

		if (userInfo.idenfication_flag.equals("2")) {
			validatePwd();
		} else {
			SubProCertification();
		}

	}

	/**
	 * 提交资质认证
	 */
	private void SubProCertification() {
		// The checks run in order and only the first failing one shows a toast. For example, a
		// 10-digit phone passes the empty test, stops at the length check with error_phone, and
		// nothing is sent.
		String mUserRealname = userRealname.getText().toString();
		String mPhoneNumber = phoneNumber.getText().toString();

		if (TextUtils.isEmpty(mUserRealname)) {
			ToastUtils.alert(mActivity, R.string.please_user_name);
		} else if (TextUtils.isEmpty(mPhoneNumber)) {
			ToastUtils.alert(mActivity, R.string.please_user_phone);
		} else if (mPhoneNumber.length() != 11) {
			ToastUtils.alert(mActivity, R.string.error_phone);
		} else if (TextUtils.isEmpty(uploadIdentityUri)) {
			ToastUtils.alert(mActivity, R.string.please_user_photo);
		} else if (TextUtils.isEmpty(uploadProfessionUri)) {
			ToastUtils.alert(mActivity, R.string.please_user_profession);
		} else {
			String agency_num = ed_agency_id.getText().toString().trim();
			// This local userInfo shadows the field; the userid sent comes from the application's
			// current user.
			UserInfoEntity userInfo = ((SMApplication) mActivity
					.getApplication()).getUserInfo();
			// The progress dialog is shown before the request is queued and is closed in both
			// listeners.
			showLoginDialog();
			MultiPartStringRequest<BaseEntity> multiPartRequest = new MultiPartStringRequest<BaseEntity>(
					Request.Method.POST, AppConfig.EDITPROFESSIONINFO,
					BaseEntity.class, new Response.Listener<BaseEntity>() {
						@Override
						public void onResponse(BaseEntity response) {
							dismissLoginDialog();
							// On success the user info is fetched again, and updateUserInfo closes
							// this fragment once that request finishes.
							if (response.result) {
								ToastUtils.alert(mActivity, "提交成功，请等待审核");
								updateUserInfo();
							} else {
								ToastUtils.alert(mActivity, response.err,
										response.msg);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoginDialog();
							ToastUtils.alert(mActivity, R.string.error_submit);
						}
					}).addUploadString("userid", userInfo.id);
			if (!TextUtils.isEmpty(uploadIdentityUri)) {
				multiPartRequest.addUploadFile("images[0]", new File(
						uploadIdentityUri));
			}
			if (!TextUtils.isEmpty(uploadProfessionUri)) {
				multiPartRequest.addUploadFile("images[1]", new File(
						uploadProfessionUri));
			}
			if (!TextUtils.isEmpty(mUserRealname)) {
				multiPartRequest.addUploadString("realname", mUserRealname);
			}
			if (!TextUtils.isEmpty(mPhoneNumber)) {
				multiPartRequest.addUploadString("number", mPhoneNumber);
			}
			// agency_id is always sent, as an empty string when the trimmed field is blank.
			multiPartRequest.addUploadString("agency_id", agency_num);
			mActivity.addRequest(multiPartRequest);
		}

	}

	/**
	 * Builds a new AlertDialog on each call and keeps it in mDialog for dismissLoginDialog.
	 */
	private void showLoginDialog() {
		View view = View.inflate(mActivity, R.layout.dialog_login, null);
		((TextView) view.findViewById(R.id.text)).setText("正在提交...");
		mDialog = new AlertDialog.Builder(mActivity,
				R.style.Theme_Transparent_Dialog).setView(view).create();
		mDialog.show();
	}

	private void dismissLoginDialog() {
		// Clearing mDialog makes a second call, or a call with no dialog showing, do nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * The camera and photo buttons use this fragment as their listener, so their clicks arrive in
	 * onClick, which closes this dialog before launching the picker.
	 */
	private void choosePic() {
		View view = View.inflate(mActivity, R.layout.dialog_get_pic, null);
		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.photo).setOnClickListener(this);
		mChoosePicDialog = new AlertDialog.Builder(mActivity,
				R.style.Theme_Transparent_Dialog).setView(view).create();
		mChoosePicDialog.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (ScanRFID == requestCode) {
			// -1 is Activity.RESULT_OK; a cancelled scan leaves the agency field unchanged.
			if (resultCode == -1) {
				// 处理扫描结果（在界面上显示）
				if (data != null) {
					num = data.getStringExtra("RESULT");

					if (!TextUtils.isEmpty(num)) {
						// The cursor moves to the end of the text, e.g. to index 8 for an
						// 8-character code, so typing continues after the scanned value.
						ed_agency_id.setText(num.toString());
						Editable editable = ed_agency_id.getText();
						Selection.setSelection(editable, num.toString().length());
					}

				}
			}
		} else {
			// Any other request code ends up here without a resultCode check, and null data is
			// skipped. A Uri in getData() comes from the picker, and GetPhotoUri turns it into a
			// file path.
			if (data != null && data.getData() != null) {
				GetPhotoUri mGetPhotoUri = new GetPhotoUri();
				mPhotoPath = mGetPhotoUri.getPath(mActivity, data.getData());
				if (!TextUtils.isEmpty(mPhotoPath)) {
					// 按约90像素的预览缩小解码
					BitmapFactory.Options options = BitmapUtils.previewOptions(mPhotoPath, 90);

					// Only the scaled preview is decoded; the full file path is what gets
					// uploaded.
					if (SetImageInt == 0) {
						uploadIdentity.setImageBitmap(BitmapFactory
								.decodeFile(mPhotoPath, options));
						uploadIdentityUri = mPhotoPath;
					} else {
						uploadProfession.setImageBitmap(BitmapFactory
								.decodeFile(mPhotoPath, options));
						uploadProfessionUri = mPhotoPath;
					}

				}
			} else if (data != null && data.getExtras() != null) {
				// With no Uri, the camera thumbnail is saved to the media store, which gives it a
				// file path that can be uploaded like a picked photo.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data"); // 获取相机返回的数据，并转换为Bitmap图片格式
				String insertedImage = MediaStore.Images.Media
						.insertImage(mActivity.getContentResolver(), bitmap,
								null, null);
				// 存入相册失败（如没有存储权限）时不显示
				if (insertedImage == null) {
					return;
				}
				Uri uriImageData = Uri.parse(insertedImage);
				GetPhotoUri mGetPhotoUri = new GetPhotoUri();
				mPhotoPath = mGetPhotoUri.getPath(mActivity, uriImageData);
				if (!TextUtils.isEmpty(mPhotoPath)) {
					// 按约90像素的预览缩小解码
					BitmapFactory.Options options = BitmapUtils.previewOptions(mPhotoPath, 90);

					if (SetImageInt == 0) {
						uploadIdentity.setImageBitmap(BitmapFactory
								.decodeFile(mPhotoPath, options));
						uploadIdentityUri = mPhotoPath;
					} else {
						uploadProfession.setImageBitmap(BitmapFactory
								.decodeFile(mPhotoPath, options));
						uploadProfessionUri = mPhotoPath;
					}
				}
			}
		}

	}

	/**
	 * Compares the entry with the password held in the cached user info. On a match it shows the
	 * withdrawals dialog and closes this one; otherwise it clears the field and refocuses it for
	 * another try.
	 */
	private void validatePwd() {
		String pwd = userPwd.getText().toString();
		if (pwd.equals(userInfo.password)) {
			// 跳转页面
			UserWithdrawalsFragment
					.getInstance()
					.show(mActivity.getSupportFragmentManager(),
							UserWithdrawalsFragment.class.getSimpleName());
			this.dismiss();
		} else {
			ToastUtils.alert(mActivity, R.string.error_pwd, R.string.error_title);
			userPwd.setText("");
			userPwd.requestFocus();
		}
	}

	/**
	 * Flag "2" shows only the password row and relabels Submit. Flag "1" shows the full form plus
	 * the auditing notice and gives that notice focus. Any other value shows the full form without
	 * the notice.
	 */
	private void showView(View rootView, String flag) {

		if (flag.equals("2")) {
			layoutRealname.setVisibility(View.GONE);
			layoutNumber.setVisibility(View.GONE);
			layoutImg.setVisibility(View.GONE);
			layoutPwd.setVisibility(View.VISIBLE);
			layoutAuditing.setVisibility(View.GONE);
			layout_agency.setVisibility(View.GONE);
			mSubmit.setText("提  交");
		} else if (flag.equals("1")) {

			layoutRealname.setVisibility(View.VISIBLE);
			layoutNumber.setVisibility(View.VISIBLE);
			layoutImg.setVisibility(View.VISIBLE);
			layout_agency.setVisibility(View.VISIBLE);
			layoutPwd.setVisibility(View.GONE);
			layoutAuditing.setVisibility(View.VISIBLE);
			layoutAuditing.setFocusable(true);
			layoutAuditing.setFocusableInTouchMode(true);
			layoutAuditing.requestFocus();

		} else {

			layoutRealname.setVisibility(View.VISIBLE);
			layoutNumber.setVisibility(View.VISIBLE);
			layoutImg.setVisibility(View.VISIBLE);
			layout_agency.setVisibility(View.VISIBLE);
			layoutPwd.setVisibility(View.GONE);
			layoutAuditing.setVisibility(View.GONE);

		}
	}

	/**
	 * Fetches the user by phone and stores the result in the application only when result is true.
	 * It closes this dialog in every outcome, including a network error.
	 */
	public void updateUserInfo() {
		GsonRequest<LoginEntity> req = GsonRequestBuilder
				.create(AppConfig.GETUSERINFO, LoginEntity.class)
				.attach(this)
				.response(new Response.Listener<LoginEntity>() {
					@Override
					public void onResponse(LoginEntity response) {
						if (response.result) {
							((SMApplication) ProCertificationFragment.this
									.getActivity().getApplication())
									.setUserInfo(response.data);
						}
						ProCertificationFragment.this.dismiss();

					}
				}).error(new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ProCertificationFragment.this.dismiss();
					}
				}).method(Request.Method.GET).addParam("phone", userInfo.phone).build();
		mActivity.addRequest(req);
	}

}
