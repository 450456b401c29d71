/*
 * Shows the current user's invite code, classroom code and certification status, then fetches a
 * share link and draws it as a QR code. onActivityCreated fills the text fields from the
 * application's UserInfoEntity and starts getShareUrl. Its response stores the link in mUrl and
 * calls createImage, which depends on mUrl already being set. Both buttons only close the dialog.
 */
package com.lordator.happyzebra.activity.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lordator.base.util.ToastUtils;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.SMApplication;
import com.lordator.happyzebra.config.AppConfig;
import com.lordator.happyzebra.entity.ShareEntity;
import com.lordator.happyzebra.entity.UserInfoEntity;
import com.lordator.happyzebra.entity.UserShareEntity;

import java.util.Hashtable;

public class UserShareFragment extends DialogFragment implements
		View.OnClickListener {
	public static final String DESCRIPTOR = "com.umeng.share";
	/**
	 * Size in pixels of both the encoded matrix and the bitmap, so each matrix cell maps to one
	 * pixel.
	 */
	public static final int QR_WIDTH = 500;// 画布宽
	public static final int QR_HEIGHT = 500;// 画布高
	private Button mSubmit;
	private Button mClose;
	private ImageView userQRCode;
	private TextView inviteCode;
	private TextView classId;
	private TextView tv_certification;
	private MoheActivity mActivity;
	/**
	 * Latest share data; its title and desc are replaced locally after each successful fetch.
	 */
	private UserShareEntity userShareData;
	private String mUrl;

	public static UserShareFragment getInstance() {
		return new UserShareFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE,
				R.style.Theme_Transparent_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_share, container);
		initViews(view);
		return view;
	}

	private void initViews(View root) {
		userQRCode = (ImageView) root.findViewById(R.id.user_qrcode);
		mSubmit = (Button) root.findViewById(R.id.submit);
		mClose = (Button) root.findViewById(R.id.close);
		inviteCode = (TextView) root.findViewById(R.id.invite_code);
		classId = (TextView) root.findViewById(R.id.class_id);
		tv_certification = (TextView) root.findViewById(R.id.tv_certification);
		mSubmit.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = (MoheActivity) getActivity();
		UserInfoEntity userInfo = ((SMApplication) mActivity.getApplication())
				.getUserInfo();
		// The invite code shown is the user id.
		inviteCode.setText(userInfo.id);
		// Without a classroom code, the text from the layout stays.
		if (!TextUtils.isEmpty(userInfo.classroom_code)){	
			classId.setText(userInfo.classroom_code);
		}
		// "2" is the only flag shown as certified; calling equals on the constant also handles a
		// null flag.
		if("2".equals(userInfo.idenfication_flag)){
			tv_certification.setText("已认证");
		}else{
			tv_certification.setText("未认证");
		}
		getShareUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.dismiss();
			break;
		case R.id.submit:
			this.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Encodes mUrl with a UTF-8 character set hint, then turns the BitMatrix into ARGB pixels: set
	 * cells become opaque black and all others opaque white.
	 */
	private void createImage() {
		// 将字符串转为二维码图
		QRCodeWriter writer = new QRCodeWriter();
		try {
			BitMatrix bm = writer.encode(mUrl, BarcodeFormat.QR_CODE, QR_WIDTH,
					QR_HEIGHT);

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
			QRCodeWriter qCodeWriter = new QRCodeWriter();
			// 生成BitMatrix
			BitMatrix matrix = qCodeWriter.encode(mUrl, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT, hints);

			// Row-major layout with stride QR_WIDTH: cell (x=3, y=2) goes to index 2*500+3 = 1003,
			// and the array holds 250000 entries.
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int y = 0; y < QR_HEIGHT; y++) {
				for (int x = 0; x < QR_WIDTH; x++) {
					if (matrix.get(x, y)) {
						pixels[y * QR_WIDTH + x] = 0xff000000;
					} else {
						pixels[y * QR_WIDTH + x] = 0xffffffff;
					}
				}
			}
			// 将生成的像素数组传入bitmap中，并返回一个bitmap格式的位图
			Bitmap mBitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
					Bitmap.Config.ARGB_8888);
			// Offset 0 and stride QR_WIDTH match the array layout above.
			mBitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

			userQRCode.setImageBitmap(mBitmap);

		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取邀请分享连接
	 */
	private void getShareUrl() {
		// The global loading dialog is closed in both listeners.
		SMApplication.showDialog(mActivity);
		UserInfoEntity userInfo = ((SMApplication) mActivity.getApplication())
				.getUserInfo();
		GsonRequest<ShareEntity> req = GsonRequestBuilder
				.create(AppConfig.GETACTIVITY, ShareEntity.class)
				.attach(this)
				.response(new Response.Listener<ShareEntity>() {
					@Override
					public void onResponse(ShareEntity response) {
						SMApplication.dismissDialog();
						if (response.result) {
							userShareData = response.data;
							// Title and description are fixed here and override whatever the
							// server sent.
							userShareData.title = "快乐斑马：让钢琴练习快乐无比";
							userShareData.desc = "有效激发学琴兴趣，助力成就艺术梦想！快乐琴房、琴谱大全、互动社区、斑马乐园，融合练习纠错、教学辅导、互动分享等功能，真正实现快乐练琴、随时纠错！专业利器，无与伦比！";

							mUrl = userShareData.url;
							createImage();
						} else {
							// On failure the toast shows msg : err and no QR code is drawn.
							ToastUtils.toast(mActivity, response.msg + " : "
									+ response.err);
						}
						mActivity.finishLoader();
					}
				}).error(new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						SMApplication.dismissDialog();
						ToastUtils.toast(mActivity, "请求失败，请检查网络");
						mActivity.finishLoader(false);
					}
				}).method(Request.Method.GET)
				.addParam("online_userid", userInfo.id)
				.addParam("phone", userInfo.phone).build();
		mActivity.addRequest(req);
	}

}
