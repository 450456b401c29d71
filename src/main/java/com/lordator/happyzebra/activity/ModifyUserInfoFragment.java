/*
 * Dialog fragment that lets the signed-in user edit profile details and upload a new portrait in
 * one multipart POST. onCreateView inflates the layout and keeps it in mView. onActivityCreated
 * then wires the views through initViews and fills them from the stored user info. Every click
 * goes through the single onClick, which opens the picture chooser, the date picker or the submit
 * path. Picture and address results come back in onActivityResult and are held in mPortraitPath,
 * Lat and Lng until submit reads them, and a successful response replaces the application's stored
 * user info and closes the dialog.
 */
package com.lordator.happyzebra.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.view.CircleImageView;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.MultiPartStringRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.LoginEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.util.BitmapUtils;
import com.lordator.happyzebra.util.GetPhotoUri;
import com.lordator.happyzebra.widget.LoadingHttpDialog;
import com.lordator.happyzebra.widget.MyDatePickerDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ModifyUserInfoFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Request code for a result that carries lat, lng and address extras; it differs from the
	 * camera and photo codes, so onActivityResult can tell the three apart.
	 */
	public static final int ADDRESS_CODE = 2;
	private MoheActivity mActivity;
	private Dialog mDialog;
	private Dialog mChoosePicDialog;
	private CircleImageView mPortrait;
	private Button mMale;
	private Button mFemale;
	private EditText mSignature, mNickname, mPhone;
	private View mView;
	/**
	 * Local file path of the chosen portrait; when it is non-empty, submit uploads it as images[].
	 */
	private String mPortraitPath;
	/**
	 * Sex code sent to the server, "1" for male and "2" for female; it stays null until the stored
	 * info or a button sets it, and submit refuses null or "0".
	 */
	private String mSex;
	private TextView mBirthday;

	private EditText mAddress;
	private LinearLayout mIsShowAddress;
	/**
	 * Coordinates sent as location_x and location_y; they come from the stored info when the flag
	 * is "2", or from the address result.
	 */
	private String Lat, Lng;

	public static ModifyUserInfoFragment getInstance() {
		return new ModifyUserInfoFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, R.style.Theme_Transparent_Dialog2);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mView is set in onCreateView, which runs before this callback, so the views exist here;
		// initViews must run before the fields below are filled.
		initViews(mView);
		mActivity = (MoheActivity) getActivity();
		// If no profile is stored, the form stays empty and mSex stays null.
		UserInfoEntity data = SMApplication.phone.getUserInfo();
		if (data != null) {
			if (!TextUtils.isEmpty(data.pic_path)) {
				Glide.with(this).load(AppConfig.GET_EXTRA_SERVER_HOST + "/" + data.pic_path + data.pic_name).into(mPortrait);
			}
			mSignature.setText(data.signature);
			if (!TextUtils.isEmpty(data.signature)) {
				// Puts the cursor after the existing signature, so a 12-character text leaves it
				// at position 12.
				mSignature.setSelection(data.signature.length());
			}
			mNickname.setText(data.nickname);
			mPhone.setText(data.number);
			mBirthday.setText(data.birthday);
			// Any sex value other than "1" or "2" leaves both buttons as the layout draws them and
			// mSex null, so submit will ask for it.
			if ("1".equals(data.sex)) {
				// 男
				mSex = "1";
				mMale.setBackgroundResource(R.drawable.btn_male_on);
				mFemale.setBackgroundResource(R.drawable.btn_female);
			} else if ("2".equals(data.sex)) {
				// 女
				mSex = "2";
				mMale.setBackgroundResource(R.drawable.btn_male);
				mFemale.setBackgroundResource(R.drawable.btn_female_on);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modify_user_info, container);
		mView = view;
		return view;
	}

	private void initViews(View view) {
		view.findViewById(R.id.close).setOnClickListener(this);
		view.findViewById(R.id.submit).setOnClickListener(this);
		
		mIsShowAddress = (LinearLayout) view.findViewById(R.id.is_address);
		mAddress = (EditText) view.findViewById(R.id.address);
		
		mSignature = (EditText) view.findViewById(R.id.signature);
		mNickname = (EditText) view.findViewById(R.id.nickname);
		mPhone = (EditText) view.findViewById(R.id.phone);

		mBirthday = (TextView) view.findViewById(R.id.birthday);
		mBirthday.setOnClickListener(this);
		mPortrait = (CircleImageView) view.findViewById(R.id.portait);
		mMale = (Button) view.findViewById(R.id.male);
		mFemale = (Button) view.findViewById(R.id.fmale);
		mPortrait.setOnClickListener(this);
		mMale.setOnClickListener(this);
		mFemale.setOnClickListener(this);
		mPortrait.setBorderColor(Color.LTGRAY);
		mPortrait.setBorderWidth(2);
		
		UserInfoEntity userInfo = ((SMApplication) getActivity().getApplication()).getUserInfo();
		// The address row and stored coordinates apply only when idenfication_flag is "2";
		// otherwise the row keeps its layout visibility and Lat and Lng stay null, so submit sends
		// no location.
		if(userInfo != null && "2".equals(userInfo.idenfication_flag)) {
			mIsShowAddress.setVisibility(View.VISIBLE);
			mAddress.setText(userInfo.address);
			
			Lat = userInfo.location_x;
			Lng = userInfo.location_y;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.portait:
			// Hides the soft keyboard opened by the text fields before the chooser is shown.
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			choosePic();
			break;
		// The camera and photo ids belong to the chooser layout inflated in choosePic, which
		// registers this fragment as their listener.
		case R.id.camera:
			if (mChoosePicDialog != null) {
				mChoosePicDialog.dismiss();
			}
			// 调动相机拍照
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Started without EXTRA_OUTPUT, so the result may carry only a bitmap in its extras;
			// onActivityResult handles that case.
			startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
			break;
		case R.id.photo:
			if (mChoosePicDialog != null) {
				mChoosePicDialog.dismiss();
			}
			// 选择图片
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				startActivityForResult(intent, PHOTO_REQUEST_CODE);
			} else {
				startActivityForResult(intent, PHOTO_REQUEST_CODE);
			}
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.male:
			// 男
			mSex = "1";
			mMale.setBackgroundResource(R.drawable.btn_male_on);
			mFemale.setBackgroundResource(R.drawable.btn_female);
			break;
		case R.id.fmale:
			// 女
			mSex = "2";
			mMale.setBackgroundResource(R.drawable.btn_male);
			mFemale.setBackgroundResource(R.drawable.btn_female_on);
			break;
		case R.id.birthday:
			pickDate();
			break;
		}
	}

	/**
	 * Validates in a fixed order and stops at the first failure: nickname, then birthday, phone
	 * and sex. Only after all of these pass is the loading dialog shown and the request queued on
	 * the activity.
	 */
	private void submit() {
		
		String nickname = mNickname.getText().toString();
		if (TextUtils.isEmpty(nickname)) {
			ToastUtils.alert(mActivity, "请输入昵称");
			mNickname.requestFocus();
			return;
		} 
		
		String birthday = mBirthday.getText().toString();
		if (TextUtils.isEmpty(birthday)) {
			ToastUtils.toast(mActivity, "请输入生日");
			mBirthday.requestFocus();
			return;
		} 
		
		String signature = mSignature.getText().toString();
		
		final String number = mPhone.getText().toString();
		if(TextUtils.isEmpty(number)){
			ToastUtils.alert(mActivity, "请输入电话");
			mPhone.requestFocus();
			return;
		}else if(!TextUtils.isEmpty(number)&& mPhone.length() != 11){
			ToastUtils.alert(mActivity, "电话输入有误");
			mPhone.requestFocus();
			return;
		}
		
		if (mSex == null || mSex.equals("0")) {
			ToastUtils.alert(mActivity, "请完善性别信息");
			return;
		}
		
		// The stored phone and password are sent with every edit, alongside the changed fields.
		UserInfoEntity userInfo = ((SMApplication) mActivity.getApplication()).getUserInfo();

		// Shown before the request is queued; both the success listener and the error listener
		// dismiss it.
		showLoginDialog();
		MultiPartStringRequest<LoginEntity> mulreq = new MultiPartStringRequest<LoginEntity>(Request.Method.POST, AppConfig.EDITUSERINFO, LoginEntity.class, new Response.Listener<LoginEntity>() {
			@Override
			public void onResponse(LoginEntity response) {
				dismissLoginDialog();
				// On success the dialog closes and the response data replaces the application's
				// stored user info; on failure the server's msg and err are shown.
				if (response.result) {
					dismiss();
					((SMApplication) getActivity().getApplication()).setUserInfo(response.data);
					ToastUtils.toast(mActivity, "更新用户信息成功");
				} else {
					ToastUtils.toast(mActivity, response.msg + " : " + response.err);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoginDialog();
				ToastUtils.toast(mActivity, "提交失败");
			}
		}).addUploadString("phone",userInfo.phone).addUploadString("password",userInfo.password);
		// Optional fields are added only when they are non-empty, so a cleared signature or
		// address is not sent at all.
		if (!TextUtils.isEmpty(mPortraitPath)) {
			mulreq.addUploadFile("images[]", new File(mPortraitPath));
		}
		if (!TextUtils.isEmpty(signature)) {
			mulreq.addUploadString("signature", signature);
		}
		if (!TextUtils.isEmpty(nickname)) {
			mulreq.addUploadString("nickname", nickname);
		}
		if (!TextUtils.isEmpty(number)) {
			mulreq.addUploadString("number", number);
		}
		if (!TextUtils.isEmpty(birthday)) {
			mulreq.addUploadString("birthday", birthday);
		}
		if (!TextUtils.isEmpty(mSex)) {
			mulreq.addUploadString("sex", mSex);
		}
		if (!TextUtils.isEmpty(Lat)) {
			mulreq.addUploadString("location_x", Lat);
		}
		if (!TextUtils.isEmpty(Lng)) {
			mulreq.addUploadString("location_y", Lng);
		}
		
		String sAddress = mAddress.getText().toString();
		if (!TextUtils.isEmpty(sAddress)) {
			mulreq.addUploadString("address", sAddress);
		}

		mActivity.addRequest(mulreq);
	}


	/**
	 * 重载用户信息
	 */
	private void reloadUserInfo(String phone) {
		// Fetches the profile by phone with a GET and stores the returned data; both outcomes call
		// finishLoader on the activity, with false on a network error.
		GsonRequest<LoginEntity> req = GsonRequestBuilder.create(AppConfig.GETUSERINFO, LoginEntity.class).attach(this).response(new Response.Listener<LoginEntity>() {
			@Override
			public void onResponse(LoginEntity response) {
				if (response.result) {
					((SMApplication) getActivity().getApplication()).setUserInfo(response.data);
				} else {
					ToastUtils.toast(mActivity, response.msg + " : " + response.err);
				}
				mActivity.finishLoader();
			}
		}).error(new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.toast(mActivity, "登录失败");
				mActivity.finishLoader(false);
			}
		}).method(Request.Method.GET).addParam("phone", phone).build();
		mActivity.addRequest(req);
	}
	
	private void showLoginDialog() {
		// Drops any earlier dialog reference; the new dialog is non-cancelable, so Back cannot
		// close it while the request runs.
		mDialog = null;
		mDialog = new LoadingHttpDialog(mActivity, R.style.dialog, "正在提交...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	private void dismissLoginDialog() {
		// The guard makes a second call, or a call before the dialog is shown, do nothing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void pickDate() {
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		MyDatePickerDialog dpd = new MyDatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Applies the chosen date to the current time of day and accepts it only if it is
				// not after now; choosing tomorrow leaves the text unchanged.
				Calendar c = Calendar.getInstance();
				long nowTime = c.getTimeInMillis();
				c.set(Calendar.YEAR, year);
				c.set(Calendar.MONTH, monthOfYear);
				c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				long newTime = c.getTimeInMillis();
				if (newTime <= nowTime) {
					// Calendar months are zero-based like monthOfYear, so picking year 1990, month
					// 4 and day 7 shows 1990-05-07.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					mBirthday.setText(sdf.format(c.getTime()));
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dpd.show();
	}

	private void choosePic() {
		View view = View.inflate(mActivity, R.layout.dialog_get_pic, null);
		view.findViewById(R.id.camera).setOnClickListener(this);
		view.findViewById(R.id.photo).setOnClickListener(this);
		// Kept in a field so the camera and photo clicks can dismiss it.
		mChoosePicDialog = new AlertDialog.Builder(mActivity, R.style.Theme_Transparent_Dialog).setView(view).create();
		mChoosePicDialog.show();
	}

	private static final int CAMERA_REQUEST_CODE = 0;
	private static final int PHOTO_REQUEST_CODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without an Intent changes nothing, whatever the request code.
		if (data != null) {
			
			// Both coordinates are overwritten from the extras; a missing extra leaves that
			// coordinate null.
			if(requestCode == ADDRESS_CODE) {
				Lat = data.getStringExtra("lat");
				Lng = data.getStringExtra("lng");
				
				mAddress.setText(data.getStringExtra("address"));
			} else if (data.getData() != null) {
				if (requestCode == CAMERA_REQUEST_CODE || PHOTO_REQUEST_CODE == requestCode) {
					// 获取图片的真实路径
					GetPhotoUri mGetPhotoUri = new GetPhotoUri();
					mPortraitPath = mGetPhotoUri.getPath(mActivity, data.getData());
					// 把图片显示在ImageView控件上
					if (!TextUtils.isEmpty(mPortraitPath)) {
						// 按约90像素的预览缩小解码
						BitmapFactory.Options opts = BitmapUtils.previewOptions(mPortraitPath, 90);
						mPortrait.setImageBitmap(BitmapFactory.decodeFile(mPortraitPath, opts));
					}
				}
			} else {
				// Without a URI, a camera result may hold only a thumbnail bitmap under the data
				// extra.
				if (requestCode == CAMERA_REQUEST_CODE || PHOTO_REQUEST_CODE == requestCode) {
					Bundle bundle = data.getExtras();
					// 返回不一定有数据
					if (bundle != null) {
						Bitmap bitmap = (Bitmap) bundle.get("data");
						// The bitmap is saved to the media store to get a URI, which GetPhotoUri
						// then turns into a file path, as in the branch above.
						String insertedImage = MediaStore.Images.Media.insertImage(mActivity.getContentResolver(), bitmap, null, null);
						// 存入相册失败（如没有存储权限）时不显示
						if (insertedImage == null) {
							return;
						}
						Uri uriImageData = Uri.parse(insertedImage);
						GetPhotoUri mGetPhotoUri = new GetPhotoUri();
						mPortraitPath = mGetPhotoUri.getPath(mActivity, uriImageData);
						// 把图片显示在ImageView控件上
						if (!TextUtils.isEmpty(mPortraitPath)) {
							// 按约90像素的预览缩小解码
							BitmapFactory.Options opts = BitmapUtils.previewOptions(mPortraitPath, 90);
							mPortrait.setImageBitmap(BitmapFactory.decodeFile(mPortraitPath, opts));
						}
					}
				}
			}
		}
	}
}
