/*
 * Configures and sends a class music-play assignment. onCreate reads the play settings from the
 * intent, shows today in both date fields and wires the date and stepper controls; date clicks go
 * through saleHandler to showDialog(0), whose create and prepare callbacks pick start or end
 * values by whichIsSetting. confirm writes a "play" command into the ADHZ_FiILE_LAST_COMMAND
 * preferences, builds a JSON notice in sendInfo and starts udpSendThread to send it, then closes.
 * updateStudents loads the class roster, adds one grid item per student and starts a GetPicTask
 * per avatar; selectedRecord, indexAndStudentId, ivList and ibList all share the same per-student
 * index.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.google.gson.Gson;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.baidu.entity.UdpBean;
import com.lordator.happyzebra.entity.ClassMember;
import com.lordator.happyzebra.entity.ClassMemberEntity;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//班级作业
public class AssignClassActivity extends MoheActivity implements View.OnClickListener {
	/**
	 * Set by confirm before udpSendThread starts; the thread reads this field, so it must be
	 * assigned first.
	 */
	String sendInfo = "";
	// 授课内容
	String beat;// 节拍数量
	String staff;// 是否显示谱表
	String mode;// 显示模式
	private Boolean repeat;// 重复播放
	String json_path_jtk = "";// json路径
	String pdf_path_jtk = "";// pdf路径
	Context context;
	private ImageView close;
	/**
	 * Kept within 1..100 by the ib_no1/ib_no2 steppers; starts at 1.
	 */
	private int times = 1;
	/**
	 * Kept within 1..100 by the ib_no3/ib_no4 steppers; starts at 100 and is sent as the "score"
	 * preference.
	 */
	private int score = 100;
	TextView startDate, endDate;
	int mYear;
	int mMonth;
	int mDay;
	int mYear2;
	int mMonth2;
	int mDay2;
	/**
	 * The start-date click sets 0 and the end-date click sets 2; every check tests only for 0, so
	 * any other value means the end date.
	 */
	int whichIsSetting = 0;// 使用同一个日期组件，两个textview使用whichIsSetting控制
	public LoadingHttpDialog mDialog;
	private boolean selectAll = false;
	/**
	 * Value 1 means selected and 0 not; keys run 0..itemSize-1, matching positions in ivList and
	 * ibList.
	 */
	Map<Integer, Integer> selectedRecord = new HashMap<Integer, Integer>();// 选中的学生index
	Map<Integer, String> indexAndStudentId = new HashMap<Integer, String>();// 关联index和对应的学生id
	private GridLayout gridContainer;
	private int itemSize;// 学生数量
	// 按键发送udp数据
	private DatagramSocket socket;
	private byte buf[];
	/**
	 * -1 means not yet computed; both are converted from dp once, on the first grid item, and
	 * reused for every later item.
	 */
	private int width = -1, height = -1;
	List<ImageView> ivList;

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calendarCheck = Calendar.getInstance();
			// set() leaves the current time of day in place, so the difference below is measured
			// from this moment.
			calendarCheck.set(year, monthOfYear, dayOfMonth);
			int days = dateDifferent(calendarCheck);
			// Rejected dates leave the stored fields and the displayed text unchanged.
			if (days < 0 || days > 100) {
				Toast.makeText(AssignClassActivity.this.context,
						"选择日期应为从今天起100天范围内!", Toast.LENGTH_SHORT).show();
				return;
			}
			if (whichIsSetting == 0) {
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// Month is zero-based, hence +1; month index 2 and day 5 render as "03月 05日".
				startDate.setText(new StringBuilder()
						.append(mYear)
						.append("年 ")
						.append(mMonth + 1 < 10 ? "0" + (mMonth + 1)
								: (mMonth + 1)).append("月 ")
						.append(mDay < 10 ? "0" + mDay : mDay).append("日"));
			} else {
				mYear2 = year;
				mMonth2 = monthOfYear;
				mDay2 = dayOfMonth;
				endDate.setText(new StringBuilder()
						.append(mYear2)
						.append("年 ")
						.append(mMonth2 + 1 < 10 ? "0" + (mMonth2 + 1)
								: (mMonth2 + 1)).append("月 ")
						.append(mDay2 < 10 ? "0" + mDay2 : mDay2).append("日"));
			}
		}
	};
	/**
	 * The dialog id is always 0, so the activity builds the picker once in onCreateDialog and
	 * reuses it, refreshing it in onPrepareDialog.
	 */
	Handler saleHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDialog(0);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignclasswork);
		context = this;
		getSupportActionBar().hide();
		close = (ImageView) this.findViewById(R.id.close);
		close.setOnClickListener(this);

		beat = getIntent().getStringExtra("beat");
		staff = getIntent().getStringExtra("staff");
		mode = getIntent().getStringExtra("mode");
		// Only the exact extra "1" enables repeat; a missing or other value gives false.
		if ("1".equals(getIntent().getStringExtra("repeat")))
			repeat = true;
		else
			repeat = false;
		json_path_jtk = getIntent().getStringExtra("json_path_jtk");
		pdf_path_jtk = getIntent().getStringExtra("pdf_path_jtk");
		ivList = new ArrayList<ImageView>();

		// These hidden views include the count and score steppers, so confirm sends score 100
		// unless they are shown again.
		findViewById(R.id.ckdate).setVisibility(View.GONE);
		findViewById(R.id.ts).setVisibility(View.GONE);
		findViewById(R.id.ts2).setVisibility(View.GONE);
		findViewById(R.id.ts3).setVisibility(View.GONE);
		
		
		findViewById(R.id.tv_no1).setVisibility(View.GONE);findViewById(R.id.tv_no2).setVisibility(View.GONE);
		findViewById(R.id.ib_no1).setVisibility(View.GONE);findViewById(R.id.ib_no2).setVisibility(View.GONE);
		findViewById(R.id.tv_no4).setVisibility(View.GONE);findViewById(R.id.ib_no3).setVisibility(View.GONE);findViewById(R.id.ib_no4).setVisibility(View.GONE);
		
		// Both the start and the end date begin as today.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mYear2 = c.get(Calendar.YEAR);
		mMonth2 = c.get(Calendar.MONTH);
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		startDate = (TextView) findViewById(R.id.startDate);
		endDate = (TextView) findViewById(R.id.endDate);
		startDate.setText(new StringBuilder()
				.append(mYear)
				.append("年 ")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))
				.append("月 ").append(mDay < 10 ? "0" + mDay : mDay)
				.append("日"));
		endDate.setText(new StringBuilder()
				.append(mYear2)
				.append("年 ")
				.append((mMonth2 + 1) < 10 ? "0" + (mMonth2 + 1)
						: (mMonth2 + 1)).append("月 ")
				.append(mDay2 < 10 ? "0" + mDay2 : mDay2).append("日"));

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
		ImageButton ib1 = (ImageButton) findViewById(R.id.ib_no1);
		ib1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Upper bound 100; a press at the limit does nothing.
				if (times != 100) {
					times++;
					tv1.setText(getValue(times));
				}
			}

		});
		ImageButton ib2 = (ImageButton) findViewById(R.id.ib_no2);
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
		ImageButton ib3 = (ImageButton) findViewById(R.id.ib_no3);
		ib3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (score != 100) {
					score++;
					tv2.setText(getValue(score));
				}
			}

		});
		ImageButton ib4 = (ImageButton) findViewById(R.id.ib_no4);
		ib4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (score != 1) {
					score--;
					tv2.setText(getValue(score));
				}
			}

		});

	}
    /**
     * Rounds to the nearest pixel: 140dp at density 2.0 gives 280.5, cast to 280.
     */
    private int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.anim_nothing, R.anim.anim_nothing);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		}
	}

	/**
	 * 处理发送确认事件
	 * 
	 * @param view
	 */
	public void confirm(View view) {
		SharedPreferences sp2 = getApplicationContext().getSharedPreferences(
				"ADHZ_FiILE", MODE_PRIVATE);
		SharedPreferences.Editor editor2 = sp2.edit();
		editor2.putString("task_id", "123456");
		editor2.commit();
 		SharedPreferences sp3  = getApplicationContext() .getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", MODE_PRIVATE);
 		String server_ip =sp3.getString("server_ip", "");
		// 发送命令
		SharedPreferences sp = getApplicationContext().getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", MODE_PRIVATE);
		SharedPreferences.Editor editor1 = sp.edit();
		// Clearing first ensures no key from an earlier command survives next to the new one;
		// commit writes synchronously before the second editor runs.
		editor1.clear();
		editor1.commit();

		SharedPreferences sp0 = getApplicationContext().getSharedPreferences( "ADHZ_FiILE_LAST_COMMAND", MODE_PRIVATE);
		SharedPreferences.Editor editor0 = sp0.edit();
		editor0.putString("cmd", "play");
		// musicId and the measure range are read from MusicPlayActivity's static fields, so they
		// must already be set when confirm runs.
		editor0.putString("musicId", MusicPlayActivity.musicId);
		editor0.putBoolean("repeat", repeat);
		editor0.putString("mode", mode);
		editor0.putString("taskId", "123456");
		editor0.putString("collectiveGrade", "2");
		editor0.putString("score", String.valueOf(score));
		editor0.putString("beat", beat);
		editor0.putString("staff", staff);
		editor0.putString("startStep", String.valueOf(MusicPlayActivity.mMeasureStart));
		editor0.putString("endStep", String.valueOf(MusicPlayActivity.mMeasureEnd));
		editor0.putString("pdfPath", pdf_path_jtk);
		// server_ip is concatenated directly with the "dir/music_json/" suffix.
		editor0.putString("jsonPath", server_ip + "dir/music_json/");
		// Seconds since the epoch, matching the time placed in the UDP notice.
		editor0.putString("currentTime", String.valueOf(System.currentTimeMillis() / 1000));
		editor0.commit();
		// 通知学生端取最新命令
		UdpBean udpbean = new UdpBean();
		udpbean.setCmd("play");
		udpbean.setFromdv("android");
		// Read from the stu_ip key; an absent key gives an empty string.
		udpbean.setFromip(sp3.getString("stu_ip", ""));
		udpbean.setTime(String.valueOf(System.currentTimeMillis() / 1000));
		sendInfo = new Gson().toJson(udpbean);
		// The send runs on its own thread; the toast and finish() follow immediately, and a failed
		// send is not reported.
		new udpSendThread().start();
		Toast.makeText(this, "下发成功", Toast.LENGTH_LONG).show();
		finish();
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * Reads 2048-byte chunks until read returns -1; an empty stream gives "".
	 */
	public String inputStream2String(InputStream is) throws IOException {
		byte[] b = new byte[2048];
		int count = 0;
		StringBuffer buf = new StringBuffer();
		while ((count = is.read(b)) > -1) {
			buf.append(new String(b, 0, count));
		}
		return buf.toString();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Runs once for dialog id 0, so the initial date comes from whichever field is active at
		// first use.
		if (whichIsSetting == 0)
			return new DatePickerDialog(this, mDateSetListener, mYear, mMonth,
					mDay);
		return new DatePickerDialog(this, mDateSetListener, mYear2, mMonth2,
				mDay2);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing and resets the reused picker to the stored date of the field
		// being edited.
		if (whichIsSetting == 0)
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		else
			((DatePickerDialog) dialog).updateDate(mYear2, mMonth2, mDay2);
	}



	/**
	 * Parallel to ivList: element i is the avatar button of student i, which GetPicTask looks up
	 * by index.
	 */
	List<ImageButton> ibList = new ArrayList<ImageButton>();

	private void updateStudents() {
		// 根据班级获取学生信息
		GsonRequest<ClassMemberEntity> req = GsonRequestBuilder
				.create(MusicPlayActivity.DEFAULT_SERVER
						+ "api.php?app=collective_grade&act=get_student_list",
						ClassMemberEntity.class)
				.attach(this)
				.response(new Response.Listener<ClassMemberEntity>() {

					@Override
					public void onResponse(ClassMemberEntity response) {
						// When result is false, nothing is built and no message is shown.
						if (response.result) {
							final ClassMember[] members = response.data;
							itemSize = members.length;

							final Button selectAllButton = (Button) AssignClassActivity.this
									.findViewById(R.id.select_all);
							selectAllButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (selectAll) {
												selectAll = false;
												selectAllButton.setText("全选");
												// Marks every index from 0 to itemSize-1 and shows
												// or hides every check image together.
												for (int i = 0; i < itemSize; i++) {
													selectedRecord.put(i, 0);
												}
												for (ImageView item : ivList) {
													item.setVisibility(View.INVISIBLE);
												}
											} else {
												selectAll = true;
												selectAllButton.setText("取消");
												for (int i = 0; i < itemSize; i++) {
													selectedRecord.put(i, 1);
												}
												for (ImageView item : ivList) {
													item.setVisibility(View.VISIBLE);
												}

											}
										}

									});
							gridContainer = (GridLayout) AssignClassActivity.this
									.findViewById(R.id.grid_container);
							for (int i = 0; i < itemSize; i++) {
								final ClassMember member = members[i];
								final String nickName = member.nickname;
								final String id = member.id;
								String path = member.head_pic;
								String path_cdn = "";
								// "attachments/a/b.jpg" becomes "a/b.jpg@110w_110h"; a null
								// head_pic leaves the URL as the CDN base alone.
								if (path != null) {
									path_cdn = path.replace("attachments/", "")
											+ "@" + "110w_110h";
								}
							

								final int index = i;
								indexAndStudentId.put(index, id);
								selectedRecord.put(index, 0);
								final int finalI = i;
								LayoutInflater inflater = getLayoutInflater(); 
								final View itemView=inflater.inflate(R.layout.homework_item,null);

								final ImageView iv = (ImageView) itemView
										.findViewById(R.id.iv);
								ivList.add(iv);
								final ImageButton ib = (ImageButton) itemView
										.findViewById(R.id.ib);
								ibList.add(ib);
								final TextView tv = (TextView) itemView
										.findViewById(R.id.nickname);
								tv.setText(nickName);

								// The index and URL travel as one "i:url" string; GetPicTask
								// splits at the first colon, so the colon in "http:" stays in the
								// URL.
								new GetPicTask()
										.execute(finalI
												+ ":"
												+ MusicPlayActivity.DEFAULT_SERVER_CDN
												+ path_cdn);


								ib.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The key was put in the loop above, so the unboxing here
										// has a value for every built item.
										int selected = selectedRecord
												.get(index);
										if (selected == 1) {
											iv.setVisibility(View.INVISIBLE);
											selectedRecord.put(index, 0);
										} else {
											iv.setVisibility(View.VISIBLE);
											selectedRecord.put(index, 1);
										}

									}

								});
                                if(width==-1){
                                   width=dip2px(context,140);
                                }
                                if(height==-1){
                                	height=dip2px(context,90);
                                }
                                
                                RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(width,height);
								gridContainer.addView(
										itemView,params);
							}
						}
					}
				})
				.error(new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(AssignClassActivity.this.context,
								"获取学生信息失败: " + error.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				}).method(0)
				.addParam("class_id", getIntent().getStringExtra("collective_grade_id"))
				.build();

		addRequest(req);

	}

	// 两个日期相差天数函数
	public int dateDifferent(Calendar calendar) {
		// 日历对象（当前日期）
		Calendar c_n = Calendar.getInstance();
		long millisecondsNow = c_n.getTimeInMillis();

		// 日历对象（指定日期）
		Calendar c_d = calendar;
		long milliseconds2 = c_d.getTimeInMillis();

		long m = milliseconds2 - millisecondsNow;
		// Integer division truncates toward zero: 36 hours ahead gives 1, and 12 hours behind
		// gives 0.
		int day = (int) (m / (24 * 60 * 60 * 1000));
		return day;
	}

	/**
	 * Sends sendInfo as one datagram from any free local port to port 5188 at the stored "ip". Any
	 * failure, including an unresolved address, is dropped silently.
	 */
	public class udpSendThread extends Thread {
		@Override
		public void run() {
	 		SharedPreferences sp3  = getApplicationContext() .getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", MODE_PRIVATE);
	 		// Uses the "ip" key of the same preferences, not stu_ip.
	 		String sendIp =sp3.getString("ip", "");
			int dPort = Integer.parseInt("5188");
			try {
				// buf and socket are outer-class fields, so every started thread writes the same
				// ones.
				buf = sendInfo.getBytes();
				socket = new DatagramSocket();
				InetAddress serverAddr = InetAddress.getByName(sendIp);
				DatagramPacket outPacket = new DatagramPacket(buf, buf.length,
						serverAddr, dPort);
				socket.send(outPacket);
			} catch (Exception e) {
			} finally {
				if (socket != null) {
					socket.close();
				}
			}
		}

	}

	/**
	 * Right-aligns to seven characters: 5 becomes six spaces plus "5", 42 five spaces plus "42",
	 * 100 four spaces plus "100".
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
	 * doInBackground stores the index and bitmap in fields so onPostExecute, run afterward on the
	 * main thread, can apply them.
	 */
	class GetPicTask extends AsyncTask<String, String, String> {
		Bitmap bitmap;
		String index;

		@Override
		protected String doInBackground(String... params) {
			String arg = params[0];
			index = arg.substring(0, arg.indexOf(":"));
			String path = arg.substring(arg.indexOf(":") + 1);
			bitmap = null;
			try {
				URL url = new URL(path);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url
						.openConnection();
				// A non-200 response or any exception leaves bitmap null, and the button keeps its
				// layout image.
				if (httpURLConnection.getResponseCode() == 200) {
					bitmap = BitmapFactory.decodeStream(httpURLConnection
							.getInputStream());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (bitmap != null) {
				// The avatar goes on the button from ibList; the check image in ivList is left
				// alone.
				ImageButton ib = ibList.get(Integer.valueOf(index));
				ib.setImageBitmap(bitmap);
			}
		}

	}

}
