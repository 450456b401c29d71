/*
 * Lets a teacher assign a practice task to chosen class members and send it to the server.
 * onCreate reads the beat, staff and repeat extras and sets both dates to today. It wires up the
 * steppers for the repetition count and the target score, then asks for the class members and
 * builds a grid of tiles, one per member, each with an avatar loaded by GetPicTask. Selection
 * lives in selectedRecord, which is keyed by tile index; indexAndStudentId, ivList and ibList
 * share that same index. confirm builds one GET URL from the selection, dates, counters and static
 * fields of MusicPlayActivity, and HttpGetTask sends it, closing the screen on success.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.entity.ClassMember;
import com.lordator.happyzebra.entity.ClassMemberEntity;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignHomeworkActivity3 extends MoheActivity implements
		View.OnClickListener {
	private ImageView close;
	Context context;
	String beat;
	String staff;
	String repeat;
	TextView startDate;
	TextView endDate;
	/**
	 * Repetition count sent as exercise_number; the steppers keep it between 1 and 100.
	 */
	private int times = 1;
	/**
	 * Target score sent as target_score; it starts at the maximum and the steppers keep it between
	 * 1 and 100.
	 */
	private int score = 100;
	/**
	 * Start date parts; the month is zero-based as in Calendar.MONTH, so it is shown and sent as
	 * month + 1.
	 */
	int mYear;
	int mMonth;
	int mDay;
	int mYear2;
	int mMonth2;
	int mDay2;
	/**
	 * 0 means the start date is being edited; any other value (the end field sets 2) makes the
	 * dialog methods and mDateSetListener work on the end date.
	 */
	int whichIsSetting = 0;
	private GridLayout gridContainer;
	private int itemSize;
	private boolean selectAll = false;
	/**
	 * Tile index to 1 (selected) or 0; updateStudents puts 0 for each member, and confirm unboxes
	 * the entry for every index below itemSize.
	 */
	Map<Integer, Integer> selectedRecord = new HashMap<Integer, Integer>();
	Map<Integer, String> indexAndStudentId = new HashMap<Integer, String>();
	/**
	 * Tile size in pixels, computed from dp on the first tile only; -1 means not yet computed.
	 */
	private int width = -1;
	private int height = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignwork);
		context = this;
		getSupportActionBar().hide();

		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);

		beat = getIntent().getStringExtra("beat");
		staff = getIntent().getStringExtra("staff");
		repeat = getIntent().getStringExtra("repeat");

		// Must exist before updateStudents' response adds the check-mark views to it.
		ivList = new ArrayList<ImageView>();

		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH);
		mDay2 = c.get(Calendar.DAY_OF_MONTH);

		startDate = (TextView) this.findViewById(R.id.startDate);
		endDate = (TextView) this.findViewById(R.id.endDate);

		// Month and day are zero-padded to two digits, e.g. month index 2 shows as 03 and day 7 as
		// 07.
		startDate.setText(new StringBuilder().append(mYear).append("年 ")
				.append(mMonth + 1 < 10 ? ("0" + (mMonth + 1))
						: (mMonth + 1)).append("月 ")
				.append(mDay < 10 ? ("0" + mDay) : (mDay)).append("日"));

		endDate.setText(new StringBuilder().append(mYear2).append("年 ")
				.append(mMonth2 + 1 < 10 ? ("0" + (mMonth2 + 1))
						: (mMonth2 + 1)).append("月 ")
				.append(mDay2 < 10 ? ("0" + mDay2) : (mDay2)).append("日"));

		// The click records which date is being edited, then posts to saleHandler, which opens
		// dialog id 0; the dialog methods read whichIsSetting to pick the date.
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichIsSetting = 0;
				Message msg = new Message();
				msg.what = 0;
				saleHandler.sendMessage(msg);
			}
		});

		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				whichIsSetting = 2;
				Message msg = new Message();
				msg.what = 0;
				saleHandler.sendMessage(msg);
			}
		});

		final TextView tv1 = (TextView) findViewById(R.id.tv_no2);
		final ImageButton ib1 = (ImageButton) findViewById(R.id.ib_no1);
		ib1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at 100; getValue pads the number so the label keeps a fixed width.
				if (times != 100) {
					times++;
					tv1.setText(getValue(times));
				}
			}
		});
		final ImageButton ib2 = (ImageButton) findViewById(R.id.ib_no2);
		ib2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (times != 1) {
					times--;
					tv1.setText(getValue(times));
				}
			}
		});

		final TextView tv2 = (TextView) findViewById(R.id.tv_no4);
		final ImageButton ib3 = (ImageButton) findViewById(R.id.ib_no3);
		ib3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (score != 100) {
					score++;
					tv2.setText(getValue(score));
				}
			}
		});

		final ImageButton ib4 = (ImageButton) findViewById(R.id.ib_no4);
		ib4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (score != 1) {
					score--;
					tv2.setText(getValue(score));
				}
			}
		});

		// The member request is asynchronous; until it answers, itemSize is 0 and the grid is
		// empty.
		updateStudents();
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel, e.g. 90 dp at density 1.5 gives
	 * 135.5, which becomes 135.
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void finish() {
		super.finish();
		// Using anim_nothing for both directions means the screen closes with no visible
		// transition.
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it returns early with a toast when no entry
	 * in selectedRecord is 1.
	 */
	public void confirm(View view) {
		if (!selectedRecord.containsValue(1)) {
			Toast.makeText(context, "请选择需要下发作业的学生!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String ids = "";

		// Builds a comma-separated id list, e.g. ids 7 and 9 give "7,9," and the trailing comma is
		// cut below to "7,9".
		for (int i = 0; i < itemSize; i++) {
			int selectedInter = selectedRecord.get(i);
			if (selectedInter == 1) {
				String stuid = indexAndStudentId.get(i);
				ids += stuid;
				ids += ",";
			}
		}
		if (ids.length() > 0) {
			ids = ids.substring(0, ids.length() - 1);
		}
		// mode is "0" when MusicPlayActivity.recognize4Homework is true and "1" otherwise.
		String mode = "0";
		if (!MusicPlayActivity.recognize4Homework) {
			mode = "1";
		}
		String urlPath = MusicPlayActivity.DEFAULT_SERVER;
		urlPath += "api.php?app=class&act=teacher_batch_assign_task&";
		urlPath += "studentid=";
		urlPath += ids;
		urlPath += "&";
		urlPath += "startDate=";
		// Dates go into the URL as year-month-day with hyphens and the same zero padding as the
		// labels.
		urlPath += new StringBuilder().append(mYear).append("-")
				.append(mMonth + 1 < 10 ? ("0" + (mMonth + 1))
						: (mMonth + 1)).append("-")
				.append(mDay < 10 ? ("0" + mDay) : (mDay)).toString();
		urlPath += "&";
		urlPath += "endDate=";
		urlPath += new StringBuilder().append(mYear2).append("-")
				.append(mMonth2 + 1 < 10 ? ("0" + (mMonth2 + 1))
						: (mMonth2 + 1)).append("-")
				.append(mDay2 < 10 ? ("0" + mDay2) : (mDay2)).toString();
		urlPath += "&";
		urlPath += "exercise_number=";
		urlPath += String.valueOf(times);
		urlPath += "&";
		urlPath += "teacherid=";
		urlPath += MusicPlayActivity.currentUserId;
		urlPath += "&";
		urlPath += "musicid=";
		urlPath += MusicPlayActivity.musicId;
		urlPath += "&";
		urlPath += "mode=";
		urlPath += mode;
		urlPath += "&";
		urlPath += "beat=";
		urlPath += beat;
		urlPath += "&";
		urlPath += "repeat=";
		urlPath += repeat;
		urlPath += "&";
		urlPath += "startStep=";
		urlPath += String.valueOf(MusicPlayActivity.mMeasureStart);
		urlPath += "&";
		urlPath += "endStep=";
		urlPath += String.valueOf(MusicPlayActivity.mMeasureEnd);
		urlPath += "&";
		urlPath += "handflag=";
		urlPath += staff;
		urlPath += "&";
		urlPath += "target_score=";
		urlPath += String.valueOf(score);
		urlPath += "&";
		urlPath += "classroomcode=";
		urlPath += MusicPlayActivity.classroomcode;

		mDialog = null;
		mDialog = new LoadingHttpDialog(this, R.style.dialog,
				"正在下发作业...");
		// Not cancelable, so the user waits until HttpGetTask.onPostExecute dismisses it.
		mDialog.setCancelable(false);
		mDialog.show();

		new HttpGetTask().execute(urlPath);
	}

	/**
	 * Reads 2048-byte chunks until read returns -1, decoding each chunk with the platform default
	 * charset.
	 */
	public String inputStream2String(InputStream is) throws IOException {
		byte[] b = new byte[2048];
		int len = -1;
		StringBuffer buf = new StringBuffer();
		while ((len = is.read(b)) > -1) {
			buf.append(new String(b, 0, len));
		}
		return buf.toString();
	}

	/**
	 * Runs the assignment GET off the main thread; doInBackground returns the body only on HTTP
	 * 200 and null for any other status or exception.
	 */
	class HttpGetTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String urlPath = params[0];
			HttpURLConnection conn = null;
			try {
				URL url = new URL(urlPath.toString());
				conn = (HttpURLConnection) url
						.openConnection();
				// 15-second read and connect timeouts.
				conn.setReadTimeout(5000 * 3);
				conn.setConnectTimeout(5000 * 3);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("content-type", "text/html");
				conn.setRequestMethod("GET");
				conn.connect();
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream resultIs = conn.getInputStream();
					result = inputStream2String(resultIs);
				}
			} catch (Exception e) {
				Log.e("get request error", e.getMessage(), e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject json = new JSONObject(result);
					boolean isSuccess = json.getBoolean("result");
					if (isSuccess) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null;
						}

						Toast.makeText(context, "下发作业成功", Toast.LENGTH_SHORT)
								.show();
						finish();
						return;
					}
				}

			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage(), e);
			}
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null;
			}
			Toast.makeText(context, "提交作业失败", Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 显示Dialog
	 */
	@SuppressWarnings("deprecation")
	Handler saleHandler = new Handler() {
		// Message 0 opens the shared date dialog; other message codes are ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDialog(0);
				break;
			}
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (whichIsSetting == 0) {
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		} else {
			return new DatePickerDialog(this, mDateSetListener, mYear2, mMonth2,
					mDay2);
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (whichIsSetting == 0) {
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		} else {
			((DatePickerDialog) dialog).updateDate(mYear2, mMonth2, mDay2);
		}
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// calendarCheck keeps the current time of day, so the chosen date is compared with now
			// to the millisecond; today gives 0 days, and past dates give negative values and are
			// rejected.
			Calendar calendarCheck = Calendar.getInstance();
			calendarCheck.set(year, monthOfYear, dayOfMonth);
			int days = dateDifferent(calendarCheck);
			if (days < 0 || days > 100) {
				Toast.makeText(context, "选择日期应为从今天起100天范围内!", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (whichIsSetting == 0) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				startDate.setText(new StringBuilder().append(mYear)
						.append("年 ")
						.append(mMonth + 1 < 10 ? ("0" + (mMonth + 1))
								: (mMonth + 1)).append("月 ")
						.append(mDay < 10 ? ("0" + mDay) : (mDay)).append("日"));
			} else {
				mYear2 = year;
				mMonth2 = monthOfYear;
				mDay2 = dayOfMonth;
				endDate.setText(new StringBuilder().append(mYear2).append("年 ")
						.append(mMonth2 + 1 < 10 ? ("0" + (mMonth2 + 1))
								: (mMonth2 + 1)).append("月 ")
						.append(mDay2 < 10 ? ("0" + mDay2) : (mDay2))
						.append("日"));
			}
		}
	};

	/**
	 * Fetches class members with the user's phone as a GET parameter (method 0); on a true result,
	 * each member becomes one tile and one entry in every index-keyed map and list.
	 */
	private void updateStudents() {
		GsonRequest<ClassMemberEntity> req = GsonRequestBuilder.create(
				MusicPlayActivity.DEFAULT_SERVER
						+ "api.php?app=class&act=class_member_get",
				ClassMemberEntity.class)
				.attach(this)
				.response(new Response.Listener<ClassMemberEntity>() {
					@Override
					public void onResponse(ClassMemberEntity response) {
						if (response.result) {
							final ClassMember[] members = response.data;
							itemSize = members.length;
							final Button selectAllButton = (Button) findViewById(R.id.select_all);
							selectAllButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Select-all flips every selectedRecord entry and
											// every check mark together, and the button label
											// switches between its two texts.
											if (selectAll) {
												selectAll = false;
												selectAllButton.setText("全选");

												for (int i = 0; i < itemSize; i++) {
													selectedRecord.put(i, 0);
												}

												for (ImageView view : ivList) {
													view.setVisibility(View.INVISIBLE);
												}
											} else {
												selectAll = true;
												selectAllButton.setText("取消");

												for (int i = 0; i < itemSize; i++) {
													selectedRecord.put(i, 1);
												}

												for (ImageView view : ivList) {
													view.setVisibility(View.VISIBLE);
												}
											}
										}
									});
							gridContainer = (GridLayout) findViewById(R.id.grid_container);
							for (int i = 0; i < itemSize; i++) {
								ClassMember member = members[i];
								String nickName = member.nickname;
								String id = member.id;
								// The avatar URL drops "attachments/" from the stored path,
								// appends "@110w_110h", and is prefixed with the CDN base below.
								String path = member.pic_path + member.pic_name;
								String path_cdn = path.replace("attachments/",
										"") + "@110w_110h";
								indexAndStudentId.put(i, id);
								selectedRecord.put(i, 0);

								LayoutInflater inflater = getLayoutInflater();
								View itemView = inflater.inflate(
										R.layout.homework_item, null);
								final int index = i;
								final ImageView iv = (ImageView) itemView
										.findViewById(R.id.iv);
								ivList.add(iv);
								final ImageButton ib = (ImageButton) itemView
										.findViewById(R.id.ib);
								ibList.add(ib);
								TextView tv = (TextView) itemView
										.findViewById(R.id.nickname);
								tv.setText(nickName);

								// The index is packed in front of the URL as "index:url", since
								// the task takes a single string.
								new GetPicTask().execute(i + ":"
										+ MusicPlayActivity.DEFAULT_SERVER_CDN
										+ path_cdn);

								ib.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// A tap flips this tile's record between 0 and 1 and shows
										// or hides its check mark to match.
										int selected = selectedRecord.get(index);
										if (selected == 1) {
											iv.setVisibility(View.INVISIBLE);
											selectedRecord.put(index, 0);
										} else {
											iv.setVisibility(View.VISIBLE);
											selectedRecord.put(index, 1);
										}
									}
								});

								if (width == -1) {
									width = dip2px(context, 140);
								}
								if (height == -1) {
									height = dip2px(context, 90);
								}
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
										width, height);
								gridContainer.addView(itemView, params);
							}
						}
					}
				})
				.error(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context,
								"获取学生信息失败: " + error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}).method(0)
				.addParam("phone", MusicPlayActivity.currentUserPhone).build();
		addRequest(req);
	}

	class GetPicTask extends AsyncTask<String, String, String> {
		/**
		 * index is parsed from the task parameter; bitmap is written in the background and read in
		 * onPostExecute on the main thread.
		 */
		String index;
		Bitmap bitmap;

		@Override
		protected String doInBackground(String... params) {
			String param = params[0];
			// Splitting at the first colon works because the index holds no colon, e.g. "3:"
			// followed by the URL gives index "3" and the full URL, its own colons kept.
			index = param.substring(0, param.indexOf(":"));
			String path = param.substring(param.indexOf(":") + 1);
			bitmap = null;
			HttpURLConnection httpURLConnection = null;
			try {
				URL url = new URL(path);
				httpURLConnection = (HttpURLConnection) url
						.openConnection();
				if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = httpURLConnection
							.getInputStream();
					bitmap = BitmapFactory.decodeStream(inputStream);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (bitmap != null) {
				// ibList was filled in tile order, so the parsed index finds the button of the
				// tile that started this task.
				ImageButton ib = ibList.get(Integer.valueOf(index));
				ib.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Gives whole days from now to the given time, truncated toward zero, so 36 hours ahead gives
	 * 1 and 36 hours back gives -1.
	 */
	public int dateDifferent(Calendar calendar) {
		Calendar calendarNow = Calendar.getInstance();
		long millisecondsNow = calendarNow.getTimeInMillis();
		long milliseconds2 = calendar.getTimeInMillis();
		long diff = milliseconds2 - millisecondsNow;
		long days = diff / (1000 * 60 * 60 * 24);
		return (int) days;
	}

	/**
	 * Left-pads with spaces to seven characters: 7 becomes six spaces plus "7", 42 becomes five
	 * spaces plus "42", and 100 becomes four spaces plus "100".
	 */
	public String getValue(int i) {
		String result = "    ";
		if (i < 10) {
			result += "  ";
			result += i;
		} else if (i < 100) {
			result += " ";
			result += i;
		} else {
			result += i;
		}

		return result;
	}

	/**
	 * Check-mark views and avatar buttons, one each per tile, both in tile-index order.
	 */
	List<ImageView> ivList;
	List<ImageButton> ibList = new ArrayList<ImageButton>();
	/**
	 * Loading dialog created by confirm and dismissed and cleared by HttpGetTask.onPostExecute.
	 */
	public LoadingHttpDialog mDialog;
}
