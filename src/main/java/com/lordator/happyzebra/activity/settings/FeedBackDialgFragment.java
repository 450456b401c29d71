/*
 * Shows a feedback dialog that can carry up to four photos, and puts a feedback list fragment
 * inside its own layout. Picking a gallery photo writes a reduced copy and a thumbnail to a temp
 * folder on external storage, then uploads both in one multipart POST. On success, the paths and
 * the server's attachment id go into three parallel lists, and the photo grid reads them by
 * position. Deleting a photo removes the same position from all three lists and asks the server to
 * drop that id. Sending checks the fields, joins the ids with commas and issues a GET, and each
 * request shows a loading dialog that its callbacks close.
 */
package com.lordator.happyzebra.activity.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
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
import com.lordator.happyzebra.entity.UpDataExtraToServerResponseEntity;
import com.lordator.happyzebra.util.GetPhotoUri;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedBackDialgFragment extends DialogFragment implements OnClickListener {

	private MoheActivity mActivity;
	private Button mClose;
	private EditText ev_contact;
	private EditText ev_content;
	private GridView photoGridView;
	/**
	 * Full-size upload paths; index i here matches index i of mSmallPhotoPaths and
	 * mAttachmentsIds, because all three grow in the same upload callback and shrink in the same
	 * delete handler.
	 */
	private List<String> mPhotoPaths;
	private List<String> mSmallPhotoPaths;
	private GridViewAdapter photoAdapter;
	private ImageButton img_add_extra;
	private Button bt_reply_post;
	/**
	 * Server ids of uploaded images in upload order, joined into the attachments_id parameter when
	 * feedback is sent.
	 */
	private List<String> mAttachmentsIds = new ArrayList<String>();
	/**
	 * Holds the gallery file path first; saveSmallBitmap then replaces it with its re-encoded
	 * copy, which is the file uploadImg sends.
	 */
	private String mPhotoPath;
	private String mSmallPhotoPath;
	/**
	 * Same value as Activity.RESULT_OK, checked against the result code of the gallery pick.
	 */
	private static final int RESULT_OK = -1;
	private static final int RESULT_LOAD_IMAGE = 1;
	public LoadingHttpDialog mDialog;

	public static FeedBackDialgFragment getInstance() {
		return new FeedBackDialgFragment();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removes the dialog title bar and applies the app's transparent dialog theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Transparent_Dialog2);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_feedback, container);
		initViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast requires the host to be a MoheActivity; click handlers and request callbacks
		// read this field later, after it is set.
		mActivity = ((MoheActivity) getActivity());
	}

	private void initViews(View parent) {
		// Lists are created only when absent, so rebuilding the view keeps photos already attached
		// to this instance.
		if (mPhotoPaths == null) {
			mPhotoPaths = new ArrayList<String>();
		}
		if (mAttachmentsIds == null) {
			mAttachmentsIds = new ArrayList<String>();
		}
		if (mSmallPhotoPaths == null) {
			mSmallPhotoPaths = new ArrayList<String>();
		}
		ev_contact = (EditText) parent.findViewById(R.id.ev_contact);
		ev_content = (EditText) parent.findViewById(R.id.ev_content);
		photoGridView = (GridView) parent.findViewById(R.id.photos);
		bt_reply_post = (Button) parent.findViewById(R.id.bt_reply_post);
		// The adapter constructor ignores its argument, so passing mActivity here, before
		// onActivityCreated has assigned it, changes nothing.
		photoAdapter = new GridViewAdapter(mActivity);
		photoGridView.setAdapter(photoAdapter);
		img_add_extra = (ImageButton) parent.findViewById(R.id.img_add_extra);
		img_add_extra.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A size of 4 is the first one refused, so at most four photos attach; only
				// successful uploads are counted.
				if (mPhotoPaths.size() > 3) {
					ToastUtils.toast(mActivity, "最多可上传4张图片");
				} else {
					// The picked image comes back through onActivityResult under
					// RESULT_LOAD_IMAGE.
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE);
				}
			}
		});
		getChildFragmentManager().beginTransaction()
				.replace(R.id.feedback_fragment_list, FeedbackListFragment.getInstance(), FeedbackListFragment.class.getSimpleName()).commit();
		// Runs the commit at once, so the list fragment is attached before the view is returned.
		getChildFragmentManager().executePendingTransactions();
		mClose = (Button) parent.findViewById(R.id.close);
		bt_reply_post.setOnClickListener(this);
		mClose.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			dismiss();
			break;
		case R.id.bt_reply_post:
			postMessage();
			break;
		default:
			break;
		}

	}

	private void postMessage() {
		// Checks run on trimmed text in this order: contact, empty content, content length. The
		// first failure shows an alert and focuses that field.
		if (TextUtils.isEmpty(ev_contact.getText().toString().trim())) {
			ToastUtils.alert(mActivity, "请输入您的联系方式");
			ev_contact.requestFocus();
		} else {
			if (TextUtils.isEmpty(ev_content.getText().toString().trim())) {
				ToastUtils.alert(mActivity, "请输入反馈内容");
				ev_content.requestFocus();
			} else {
				// 140 chars after trimming pass, and 141 are refused.
				if (ev_content.getText().toString().trim().length() > 140) {
					ToastUtils.alert(mActivity, "反馈内容不能超过140个字");
					ev_content.requestFocus();
				} else {
					showDialog();
					// Ids are joined with commas and the trailing comma is cut: ["7", "9"] gives
					// "7,9," and then "7,9", while no ids leave an empty string.
					String attachments_id = "";
					for (String tempId : mAttachmentsIds) {
						attachments_id = attachments_id + tempId + ",";
					}
					if (attachments_id.length() > 0) {
						attachments_id = attachments_id.substring(0, attachments_id.length() - 1);
					} else {
						attachments_id = "";
					}
					// On a true result the dialog closes. On a false one, the server's msg and err
					// are shown and the dialog stays open for another try.
					GsonRequest<BaseEntity> req = GsonRequestBuilder.create(AppConfig.ADDFEEDBACK, BaseEntity.class).attach(this)
							.response(new Listener<BaseEntity>() {

								@Override
								public void onResponse(BaseEntity response) {
									dismissDialog();
									if (response.result) {
										dismiss();
										ToastUtils.toast(mActivity, "反馈发送成功");
									} else {
										ToastUtils.toast(mActivity, response.msg + " : " + response.err);
									}
									mActivity.finishLoader();
								}
							}).error(new ErrorListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
									dismissDialog();
									// The error path only ends the activity's loader with false
									// and shows no message here.
									mActivity.finishLoader(false);
								}
							}).method(Method.GET).addParam("uid", SMApplication.phone.getUserInfo().id).addParam("content", ev_content.getText().toString().trim())
							.addParam("contact", ev_contact.getText().toString().trim()).addParam("attachments_id", attachments_id).build();
					mActivity.addRequest(req);
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_LOAD_IMAGE:
			// A cancelled pick or an empty result does nothing.
			if (resultCode == RESULT_OK && null != data) {
				Uri uri = data.getData();
				if (uri != null) {
					GetPhotoUri mGetPhotoUri = new GetPhotoUri();
					mPhotoPath = mGetPhotoUri.getPath(mActivity, data.getData());
					// saveSmallBitmap overwrites mPhotoPath and sets mSmallPhotoPath, so the
					// upload sends the two new files, not the gallery original.
					if (saveSmallBitmap(mPhotoPath)) {
						uploadImg();
					} else {
						ToastUtils.toast(mActivity, "图片保存失败");
					}
				}
			}
			break;
		default:
			break;
		}
	}

	private void uploadImg() {
		// The grid gains an entry only after the server accepts the upload, so a failed upload
		// leaves all three lists unchanged.
		showDialog();
		MultiPartStringRequest<UpDataExtraToServerResponseEntity> multiPartRequest = new MultiPartStringRequest<UpDataExtraToServerResponseEntity>(
				Method.POST, AppConfig.FEEDBACKATTACHMENTS, UpDataExtraToServerResponseEntity.class,
				new Response.Listener<UpDataExtraToServerResponseEntity>() {
					@Override
					public void onResponse(UpDataExtraToServerResponseEntity response) {
						dismissDialog();
						if (response.result) {
							if (!TextUtils.isEmpty(mPhotoPath)) {
								mPhotoPaths.add(mPhotoPath);
								mSmallPhotoPaths.add(mSmallPhotoPath);
								photoAdapter.notifyDataSetChanged();
							}
							// Added in the same callback as the paths so their positions line up.
							mAttachmentsIds.add(response.data.attachments_id);
						} else {
							// This second close does nothing when the first call already closed
							// the dialog and cleared mDialog.
							dismissDialog();
							ToastUtils.toast(mActivity, response.msg + " : " + response.err);

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						ToastUtils.toast(mActivity, "提交失败");
					}
				});
		if (!TextUtils.isEmpty(mPhotoPath)) {
			// The form parts images and small_images carry the reduced copy and the thumbnail.
			multiPartRequest.addUploadFile("images", new File(mPhotoPath));
		}
		if (!TextUtils.isEmpty(mSmallPhotoPath)) {
			multiPartRequest.addUploadFile("small_images", new File(mSmallPhotoPath));
		}
		mActivity.addRequest(multiPartRequest);
	}

	/**
	 * Reads the fragment's lists directly: count and items come from mPhotoPaths, while each row
	 * shows the thumbnail from mSmallPhotoPaths at the same position.
	 */
	private class GridViewAdapter extends BaseAdapter {

		public GridViewAdapter(Context mContext) {
		}

		@Override
		public int getCount() {
			return mPhotoPaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mPhotoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once and reused through their ViewHolder; the delete listener is
			// set again on every bind so it captures the current position.
			if (convertView == null) {
				convertView = View.inflate(getActivity(), R.layout.grideview_item_choose_extra_source, null);
				holder = new ViewHolder();
				holder.img_extra = (ImageView) convertView.findViewById(R.id.img_extra);
				holder.bt_delete = (Button) convertView.findViewById(R.id.bt_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Glide.with(mActivity).load(mSmallPhotoPaths.get(position)).into(holder.img_extra);
			holder.bt_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The id leaves mAttachmentsIds with the paths, by grid position, so the three
					// lists stay in step whatever the server answers.
					deleteExtra(mAttachmentsIds.remove(position));
					mSmallPhotoPaths.remove(position);
					mPhotoPaths.remove(position);
					// Rebinding gives the remaining rows' delete buttons their shifted positions.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView img_extra;
			Button bt_delete;
		}
	}

	private void deleteExtra(final String id) {
		// The local lists are trimmed before this GET runs, so a failure shows a message but does
		// not bring the photo back.
		showDialog();
		GsonRequest<BaseEntity> req = GsonRequestBuilder.create(AppConfig.DELETEATTACHMENTS, BaseEntity.class).attach(this)
				.response(new Listener<BaseEntity>() {

					@Override
					public void onResponse(BaseEntity response) {
						dismissDialog();
						if (!response.result) {
							// A false result whose msg equals the fixed success text counts as
							// success and shows no toast.
							if (!response.msg.equals("操作成功")) {
								ToastUtils.toast(mActivity, "删除失败");
							}
						}
						mActivity.finishLoader();
					}
				}).error(new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						mActivity.finishLoader(false);
					}
				}).method(Method.GET).addParam("id", id).build();
		mActivity.addRequest(req);
	}

	/**
	 * 保存图片到缓存目录下
	 * 
	 * @param photoPath
	 *            相册选取图片返回路径
	 * @return 外部存储不可用或文件无法写入时为false
	 */
	@SuppressLint("SimpleDateFormat")
	private boolean saveSmallBitmap(String photoPath) {
		FileOutputStream out = null;
		FileOutputStream outPut = null;
		File file = null;
		File mFile = null;
		String state = Environment.getExternalStorageState();
		// Both files go in a happyzebratemp folder at the external storage root, created on first
		// use; with no mounted storage the method returns false before changing either path field.
		String rootDir = Environment.getExternalStorageDirectory().getPath() + "/happyzebratemp/";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File fileDir = new File(rootDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			// Names follow the pattern yyyy_MM_dd_HH_mm_ss, with .jpg for the thumbnail and
			// _org.jpg for the copy; two picks in the same second reuse the names, so old files
			// are deleted first.
			String format = sdf.format(date);
			String fileName = format + ".jpg";
			mSmallPhotoPath = rootDir + fileName;
			mPhotoPath = rootDir + format + "_org.jpg";
			file = new File(mSmallPhotoPath);
			mFile = new File(mPhotoPath);
		} else {
			return false;// 没有外部存储
		}
		if (file.exists()) {
			file.delete();
		}
		if (mFile.exists()) {
			mFile.delete();
		}
		BitmapFactory.Options oldOpts = new BitmapFactory.Options();
		// This bounds-only pass reads the original's width without loading pixels.
		oldOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, oldOpts);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// BitmapFactory treats a sample size below 1 as 1 and rounds others down to a power of
		// two. A 4000-pixel-wide photo gives 3, decoded as 2, so the copy is 2000 wide; any photo
		// under 2048 wide stays full size.
		options.inSampleSize = oldOpts.outWidth / 1024;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
		try {
			outPut = new FileOutputStream(mFile);
			// JPEG at quality 100, so only the sampling reduces size.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outPut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;// 临时文件无法创建
		} finally {
			if (outPut != null) {
				try {
					outPut.flush();
					outPut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		BitmapFactory.Options mNewOpts = new BitmapFactory.Options();
		// The ratio comes from the original's width but is applied to the copy: for the 4000-wide
		// photo, 4000/200 = 20 rounds down to 16, so the 2000-wide copy yields a 125-wide
		// thumbnail.
		mNewOpts.inSampleSize = oldOpts.outWidth / 200;
		mNewOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		mNewOpts.inPurgeable = true;
		mNewOpts.inInputShareable = true;
		// Decodes from the copy just written, not from the gallery file.
		bitmap = BitmapFactory.decodeFile(mPhotoPath, mNewOpts);
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}

	/**
	 * 保存图片到缓存目录下
	 * 
	 * @param bm
	 *            保存图片
	 */
	private void saveSmallBitmap(Bitmap bm) {
		// Writes the given bitmap as a thumbnail under a timestamped .JPEG name and sets
		// mSmallPhotoPath; it leaves mPhotoPath alone and reports no result.
		FileOutputStream out = null;
		File file = null;
		String state = Environment.getExternalStorageState();
		String rootDir = Environment.getExternalStorageDirectory().getPath() + "/happyzebratemp/";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File fileDir = new File(rootDir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			String format = sdf.format(date);
			String fileName = format + ".JPEG";
			mSmallPhotoPath = rootDir + fileName;
			file = new File(mSmallPhotoPath);
		}
		if (file.exists()) {
			file.delete();
		}
		try {
			out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void showDialog() {
		// Each call replaces the reference with a new dialog that cannot be cancelled, so only
		// dismissDialog closes it.
		mDialog = null;
		mDialog = new LoadingHttpDialog(mActivity, R.style.dialog, "请求中...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	private void dismissDialog() {
		// mDialog is cleared only when it was showing, so a repeat call does nothing.
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
		}
	}
}
