/*
 * Lets a teacher assign the currently open piece to students as homework. onCreate shows a summary
 * of the piece settings, taken from the intent and from MusicPlayActivity statics. It also sets a
 * start and end date, a repeat count and two target scores, then updateStudents fills a grid with
 * class members fetched from the server. Selection is tracked by list index in selectedRecord and
 * mapped to server ids through indexAndStudentId. GetPicTask writes avatars into ibList by that
 * same index, so all per-member lists must keep member order. Date picks flow through saleHandler,
 * showDialog and mDateSetListener, with whichIsSetting choosing start or end, and confirm
 * validates everything, builds one GET URL and sends it through HttpGetTask, closing the screen
 * when the reply reports success.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.entity.ClassMember;
import com.lordator.happyzebra.entity.ClassMemberEntity;
import com.lordator.happyzebra.util.WheelView;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener for close, confirm and the counter buttons and labels; onClick
 * routes by view id.
 */
public class AssignHomeworkActivity extends MoheActivity implements OnClickListener{
	/**
	 * Selection images, one per member, in the order members were added; select-all repaints every
	 * entry.
	 */
	List<ImageView> ivList;
	/**
	 * The three intent extras are appended unchanged to the assign URL; staff also chooses the
	 * hand label in onCreate.
	 */
	String beat;
	String staff;
	String repeat;
	
	private ImageView close;
	/**
	 * Summary copy of the final target score, kept equal to zz_no2 by the final-score buttons and
	 * the wheel picker.
	 */
	TextView no3_08;
	TextView startDate;//开始日期
	TextView endDate;//结束日期
	ImageView startDate_iv;//开始日期选择
	ImageView endDate_iv;//结束日期选择
	/**
	 * Month fields are zero-based as in Calendar, so every displayed or stored date string adds 1
	 * to them.
	 */
	int mYear;//开始年
	int mMonth;//开始月
	int mDay;//开始日
	int mYear2;//结束年
	int mMonth2;//结束月
	int mDay2;//结束日
	
	
	TextView tv_no2;//通遍次数
	Button t_2_btnSub;//通遍次数【-】
	Button t_2_btnAdd;//通遍次数【+】
	
	TextView td_no2;//首天达到
	Button td_2_btnSub;//达到【-】
	Button td_2_btnAdd;//达到【+】
	
	TextView zz_no2;//最终达到
	Button zz_2_btnSub;//最终达到【-】
	Button zz_2_btnAdd;//最终达到【+】
	
	TextView no3_01_01;//曲名
	TextView no3_02;//要求
	TextView no3_04;//开始日期
	TextView no3_06;//练习天数
	TextView no2_num;//日期差
	
	/**
	 * Selected-student count held as text; item clicks parse it and add or subtract one, and
	 * IsSelectStu compares it with "0".
	 */
	TextView no1_02;//选择学生数
	
	/**
	 * Shared by the member load and the assign request; each completion path dismisses it and sets
	 * it to null.
	 */
	public LoadingHttpDialog mDialog;


	private int times = 1;
	/**
	 * Amount each plus or minus button changes its counter by.
	 */
	private int step = 1;

	/**
	 * 0 makes the date dialog edit the start date; any other value (the end button uses 2) edits
	 * the end date.
	 */
	int whichIsSetting = 0;
	
	Button confirm;//布置作业按钮
	Context context;
	/**
	 * Toggle state of the select-all button; single item clicks change the count but do not touch
	 * this flag.
	 */
	private boolean selectAll = false;
	
	
	/**
	 * yyyy-MM-dd forms of the chosen dates; onCreate replaces both with today, and they feed
	 * compare_date, dateDiff and the request.
	 */
	String startS = "2017-09-06";
	String endS = "2017-09-06";
	/**
	 * "0" unless MusicPlayActivity.recognize4Homework is false, when onCreate sets "1"; sent as
	 * the mode parameter.
	 */
	String mode = "0";
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_assignwork2);
		
		getSupportActionBar().hide();

		context = this;
		
		// Must run before the label choice below, which reads mode.
		if (false == MusicPlayActivity.recognize4Homework) {
			mode = "1";
		}
		
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		
		
		//传入参数
		beat = getIntent().getStringExtra("beat");
		staff = getIntent().getStringExtra("staff");
		repeat = getIntent().getStringExtra("repeat");

		String mode_str = "识谱模式";
		if ("0".equals(mode)) {
			mode_str = "识谱模式";
		} else {
			mode_str = "纠错模式";
		}


		String staff_str = "";
		
		// "0" gives the both-hands label, "1" left hand, and any other value, null included, right
		// hand.
		if ("0".equals(staff)) {
			staff_str = "双手";
		} else if ("1".equals(staff)) {
			staff_str = "左手";
		} else {
			staff_str = "右手";
		}
		String measure_str = "";
		// Both measure bounds 0 means the whole piece; otherwise, for example, start 3 and end 8
		// show as 3-8 followed by the measure unit.
		if ("0".equals(String.valueOf(MusicPlayActivity.mMeasureStart)) && "0".equals(String.valueOf(MusicPlayActivity.mMeasureEnd))) {
			measure_str = "全部";
		} else {
			measure_str = String.valueOf(MusicPlayActivity.mMeasureStart)+"-"+String.valueOf(MusicPlayActivity.mMeasureEnd) + "小节";
		}
		
		ivList = new ArrayList<ImageView>();
		
		startDate = (TextView) findViewById(R.id.startDate);
		endDate = (TextView) findViewById(R.id.endDate);
		startDate_iv = (ImageView) findViewById(R.id.startDate_iv);
		endDate_iv = (ImageView) findViewById(R.id.endDate_iv);
		
		no3_01_01 = (TextView) findViewById(R.id.no3_01_01);
		no3_01_01.setText(MusicPlayActivity.mMusicName);
		
		no3_02 = (TextView) findViewById(R.id.no3_02);
		no3_02.setText(mode_str+"/"+staff_str + "/" + measure_str + "/速度"+beat);
		
		tv_no2 = (TextView) findViewById(R.id.tv_no2);
		t_2_btnSub = (Button) findViewById(R.id.t_2_btnSub);
		t_2_btnAdd = (Button) findViewById(R.id.t_2_btnAdd);
		t_2_btnSub.setOnClickListener(this);
		t_2_btnAdd.setOnClickListener(this);
		
		td_no2 = (TextView) findViewById(R.id.td_no2);
		td_2_btnSub = (Button) findViewById(R.id.td_2_btnSub);
		td_2_btnAdd = (Button) findViewById(R.id.td_2_btnAdd);
		td_no2.setOnClickListener(this);
		td_2_btnSub.setOnClickListener(this);
		td_2_btnAdd.setOnClickListener(this);
		
		zz_no2 = (TextView) findViewById(R.id.zz_no2);
		zz_2_btnSub = (Button) findViewById(R.id.zz_2_btnSub);
		zz_2_btnAdd = (Button) findViewById(R.id.zz_2_btnAdd);
		zz_no2.setOnClickListener(this);
		zz_2_btnSub.setOnClickListener(this);
		zz_2_btnAdd.setOnClickListener(this);
		
		
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		// Stays disabled until IsSelectStu sees a selected count other than "0".
		confirm.setEnabled(false);
		
		no3_04 = (TextView) findViewById(R.id.no3_04);
		no3_06 = (TextView) findViewById(R.id.no3_06);
		no2_num = (TextView) findViewById(R.id.no2_num);
		no3_08 = (TextView) findViewById(R.id.no3_08);
		no1_02 = (TextView) findViewById(R.id.no1_02);
		
		// Start and end both default to today; for example mMonth 2 (March) with day 5 displays as
		// 03 and 05 and is stored as yyyy-03-05.
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR); 
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mYear2 = c.get(Calendar.YEAR); 
		mMonth2 = c.get(Calendar.MONTH);
		mDay2 = c.get(Calendar.DAY_OF_MONTH);
		no3_04.setText(mYear + "年 " + (mMonth+1 < 10 ? "0"+(mMonth+1) : (mMonth+1)) + "月 " + (mDay < 10 ? "0"+mDay : mDay) + "日");
		
		
		startDate.setText(mYear + "年 " + (mMonth+1 < 10 ? "0"+(mMonth+1) : (mMonth+1)) + "月 " + (mDay < 10 ? "0"+mDay : mDay) + "日");
		endDate.setText(mYear2 + "年 " + (mMonth2+1 < 10 ? "0"+(mMonth2+1) : (mMonth2+1)) + "月 " + (mDay2 < 10 ? "0"+mDay2 : mDay2) + "日");
		startS = mYear + "-" + (mMonth+1 < 10 ? "0"+(mMonth+1) : (mMonth+1)) + "-" + (mDay < 10 ? "0"+mDay : mDay) + "";
		endS = mYear2 + "-" + (mMonth2+1 < 10 ? "0"+(mMonth2+1) : (mMonth2+1)) + "-" + (mDay2 < 10 ? "0"+mDay2 : mDay2) + "";
		
		// Posts to saleHandler instead of opening the dialog here; whichIsSetting must be set
		// first because onCreateDialog and onPrepareDialog read it.
		startDate_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				whichIsSetting = 0;
				
				Message msg = new Message();
				msg.what = 0;
				saleHandler.sendMessage(msg);
				
			}
		});
		endDate_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				whichIsSetting = 2;
				
				Message msg = new Message();
				msg.what = 0;
				saleHandler.sendMessage(msg);
			}
		});
		
		//更新学生点阵
		updateStudents();
		
	}
	
	/**
	 * Created during field initialisation on the UI thread, so messages run there; what 0 opens
	 * managed dialog 0, the only dialog id this class shows.
	 */
	Handler saleHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDialog(0);
				break;
			}
		}
	};
	
    /**
     * A managed dialog is built once per id and then reused, so these values only seed the first
     * showing; onPrepareDialog resyncs the picker each time.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	if (whichIsSetting == 0) {
    		return new DatePickerDialog(this,mDateSetListener, mYear, mMonth, mDay);
		} else {
			return new DatePickerDialog(this,mDateSetListener, mYear2, mMonth2, mDay2);
		}
	}
    
	/**
	 * Runs before every showing and loads the start or end date according to whichIsSetting, so
	 * the reused picker matches the date being edited.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (whichIsSetting == 0) {
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
		} else {
			((DatePickerDialog) dialog).updateDate(mYear2, mMonth2, mDay2);
		}
	}
	
	/**
	 * 获取日期
	 */
	private OnDateSetListener mDateSetListener =new OnDateSetListener() {
		// Accepts only dates from today up to the 100-day limit; a start pick updates the start
		// fields and both day counts, and an end pick is refused if it falls before the start.
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
			
			Calendar calendarCheck = Calendar.getInstance();
			calendarCheck.set(year, monthOfYear, dayOfMonth);
			// calendarCheck keeps the current time of day and is built before dateDifferent reads
			// the clock, so the gap is a few milliseconds short of whole days and truncates. Today
			// gives 0, yesterday -1 (refused), and 101 days ahead gives 100 (accepted).
			int days = dateDifferent(calendarCheck);
			
			if (0 <= days && days <= 100) {
				if (whichIsSetting == 0) {
					//开始日期
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					
					startDate.setText(mYear + "年 " + (mMonth+1 < 10 ? "0"+(mMonth+1) : (mMonth+1)) + "月 " + (mDay < 10 ? "0"+mDay : mDay) + "日");
					no3_04.setText(mYear + "年 " + (mMonth+1 < 10 ? "0"+(mMonth+1) : (mMonth+1)) + "月 " + (mDay < 10 ? "0"+mDay : mDay) + "日");
					startS = mYear + "-" + (mMonth+1 < 10 ? "0"+(mMonth+1) : (mMonth+1)) + "-" + (mDay < 10 ? "0"+mDay : mDay) + "";
					
					// compare_date returns 1 when the new start is later than endS; endS is then
					// left as it was, and both day counts show 1.
					if (compare_date(startS, endS) == 1) {
						no2_num.setText("1");
						no3_06.setText("1");
					} else {
						no2_num.setText(dateDiff(startS,endS,"yyyy-MM-dd")+"");
						no3_06.setText(dateDiff(startS,endS,"yyyy-MM-dd")+"");
					}
				} else {
					// Built in the same zero-padded form as startS so compare_date parses both the
					// same way.
					String pickedS = year + "-" + (monthOfYear+1 < 10 ? "0"+(monthOfYear+1) : (monthOfYear+1)) + "-" + (dayOfMonth < 10 ? "0"+dayOfMonth : dayOfMonth) + "";
					//先验证
					int compare = compare_date(startS, pickedS);
					// Only a strictly earlier end is refused; an end equal to the start is
					// accepted and gives a day count of 1.
					if (compare == 1) {//start > end
						Toast.makeText(context, "选择日期应大于起始日期!", Toast.LENGTH_SHORT).show();
					} else {
						mYear2 = year;
						mMonth2 = monthOfYear;
						mDay2 = dayOfMonth;
						endS = pickedS;
						endDate.setText(mYear2 + "年 " + (mMonth2+1 < 10 ? "0"+(mMonth2+1) : (mMonth2+1)) + "月 " + (mDay2 < 10 ? "0"+mDay2 : mDay2) + "日");
						
						no2_num.setText(dateDiff(startS,endS,"yyyy-MM-dd")+"");
						no3_06.setText(dateDiff(startS,endS,"yyyy-MM-dd")+"");
					}
				}
			} else {
				Toast.makeText(context, "选择日期应为从今天起100天范围内!", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	//比较日期
	public static int compare_date(String DATE1,String DATE2) {
		int flag = 0;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try{
			Date dt1 = df.parse(DATE1);
			Date dt2 = df.parse(DATE2);
			if (dt1.getTime()>dt2.getTime()) {
				flag=1;
			}else if (dt1.getTime()<dt2.getTime()) {
				flag=-1;
			}
	     }catch (Exception e){
	    	 e.printStackTrace();
	     }
		return flag;
	}
	
	/**
	 * Adds 0.5 before truncating, to round to the nearest pixel; for example 55 dp at density 1.5
	 * gives 82.5 + 0.5 = 83 px.
	 */
	private int dip2px(Context mContext,float dpValue) {
		final float scale = mContext.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale +0.5f);
	}
	
	/**
	 * 是否有选择学生，并更改确认按钮为可选状态
	 */
	@SuppressLint("NewApi")
	private void IsSelectStu(){
		// A text comparison, so no1_02 must always hold a plain integer string for this to
		// recognise zero.
		if( "0".equals(no1_02.getText().toString())){
			confirm.setBackground(getResources().getDrawable(R.color.assignConfirm));
			confirm.setEnabled(false);
		}else{
			confirm.setBackground(getResources().getDrawable(R.color.assignConfirmYes));
			confirm.setEnabled(true);
		}
	}
	
	
	
	/**
	 * Score choices 60 through 100 in steps of 1, 41 entries; index 2 is "62".
	 */
	private static final String[] PLANETS = new String[]{
		"60","61","62","63","64","65","66","67","68","69","70","71","72","73","74",
		"75","76","77","78","79","80","81","82","83","84","85","86","87","88","89",
		"90","91","92","93","94","95","96","97","98","99","100"
		
	};
	/**
	 * Last value reported by the wheel listener, read when the picker's confirm button is pressed.
	 */
	String selectedItem = "62";
	/**
	 * 滚轮
	 * @param type
	 */
	@SuppressLint("NewApi")
	private void pickerView(String type,final int flag){
		// Reset on every open, so an earlier scroll is not carried into this dialog. It must stay
		// equal to the item at the setSelection index.
		selectedItem = "62";
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(AssignHomeworkActivity.this);
		
		View outerView = LayoutInflater.from(AssignHomeworkActivity.this).inflate(R.layout.wheel_view, null);
		WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
		wv.setOffset(2);
		wv.setItems(Arrays.asList(PLANETS));
		// Index 2 is "62", the same value selectedItem was reset to above.
		wv.setSelection(2);
		wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				System.err.println("----L"+"-"+item);
				selectedItem = item;
			}
		});
		
		// Not cancelable, so the dialog closes only through the confirm button, which applies
		// selectedItem to the first-day score when flag is 0 and to the final score otherwise.
		builder.setTitle(type).setView(outerView).setCancelable(false).setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface iDialog, int i) {
				//更改数字
				System.err.println("----i"+"-"+selectedItem);
				if (flag == 0) {//首天达到
					// Same thresholds as the plus and minus buttons: 60 greys minus, 100 greys
					// plus, and anything between enables both. The wheel offers only 60 to 100, so
					// each pick lands in one of these branches.
					if (Integer.parseInt(selectedItem) <= 60) {
						td_2_btnSub.setBackground(getResources().getDrawable(R.drawable.gray_sub_1));
						td_2_btnSub.setEnabled(false);
						
						td_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
						td_2_btnAdd.setEnabled(true);
					} else {
						if (Integer.parseInt(selectedItem) >= 100) {
							td_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
							td_2_btnSub.setEnabled(true);
							
							td_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.gray_add_1));
							td_2_btnAdd.setEnabled(false);
						} else {
							td_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
							td_2_btnSub.setEnabled(true);
							
							td_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
							td_2_btnAdd.setEnabled(true);
						}
					}
					td_no2.setText(selectedItem + "");
				} else {
					if (Integer.parseInt(selectedItem) <= 60) {
						zz_2_btnSub.setBackground(getResources().getDrawable(R.drawable.gray_sub_1));
						zz_2_btnSub.setEnabled(false);
						
						zz_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
						zz_2_btnAdd.setEnabled(true);
					} else {
						if (Integer.parseInt(selectedItem) >= 100) {
							zz_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
							zz_2_btnSub.setEnabled(true);
							
							zz_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.gray_add_1));
							zz_2_btnAdd.setEnabled(false);
						} else {
							zz_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
							zz_2_btnSub.setEnabled(true);
							
							zz_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
							zz_2_btnAdd.setEnabled(true);
						}
					}
					zz_no2.setText(selectedItem + "");
					// The final score is mirrored into the summary no3_08; the first-day score has
					// no summary copy.
					no3_08.setText(selectedItem + "");
				}
			}
		}).show();
	}

	/**
	 * Keyed by list index 0 to itemSize-1, with 1 meaning selected and 0 not; confirm uses
	 * containsValue(1) and then walks these keys in order.
	 */
	Map<Integer,Integer> selectedRecord = new HashMap<Integer,Integer>();//记录学生勾选状态
	Map<Integer,String> indexAndStudentId = new HashMap<Integer,String>();//记录序号与学生id关系
	/**
	 * Position i holds member i's avatar button, which GetPicTask finds by the index it was given.
	 */
	List<ImageButton> ibList = new ArrayList<ImageButton>();//记录学生头像
	
	/**
	 * Set on the first member and reused for every grid item: 280 by 55 dp converted to pixels.
	 */
	private int width = -1 ;//动态添加view宽度
	private int height = -1 ;//动态添加view高度
	/**
	 * Note text captured when an edit button opens a note field, compared with the new text on
	 * focus loss; one value is shared by all members and holds the last note opened.
	 */
	String noteChange = "";
	
	/**
	 * Member count from the last successful load; the select-all and confirm loops use it as the
	 * index bound.
	 */
	private int itemSize;
	private GridLayout gridContainer;
	
	
	
	/**
	 * 
	 * 请求服务器获取学生列表，并更新UI
	 */
	private void updateStudents() {
		if (mDialog != null) {
			mDialog = null;
		}

		// Not cancelable, so the screen stays blocked until a response or error handler dismisses
		// it.
		mDialog = new LoadingHttpDialog(this, R.style.dialog, "获取学生信息...");
		mDialog.setCancelable(false);
		mDialog.show();
		
		// GET with the current user's phone. If result is true, response.data fills the grid; if
		// false, only the dialog is closed. On a network error the dialog is closed and a toast
		// shows the error message.
		GsonRequest<ClassMemberEntity> req = GsonRequestBuilder.create(
				MusicPlayActivity.DEFAULT_SERVER + "api.php?app=class&act=class_member_get", 
				ClassMemberEntity.class)
				.attach(AssignHomeworkActivity.this)
				.response(new Listener<ClassMemberEntity>() {
					@Override
					public void onResponse(final ClassMemberEntity response) {
						if (response.result) {
							
							final ClassMember[] members = response.data;
							// Must be set before the select-all listener and the confirm loop run,
							// since both use it as the upper index bound.
							itemSize = members.length;
							
							final Button selectAllButton = (Button) findViewById(R.id.select_all);
							selectAllButton.setOnClickListener(new OnClickListener() {
								@SuppressLint("NewApi")
								@Override
								public void onClick(View v) {
									// Sets the count straight to 0 or itemSize and rewrites every
									// record, rather than counting, so it also overrides any
									// earlier single clicks.
									if(selectAll){
										no1_02.setText("0");
										selectAll = false;
										selectAllButton.setText("全选");
										
										for(int i = 0 ; i < itemSize ; i++){
											selectedRecord.put(i,0);
										}
										for (ImageView item : ivList) {
											item.setBackground(getResources().getDrawable(R.drawable.unchoose));
										}
										IsSelectStu();
									}else{
										no1_02.setText(itemSize + "");
										selectAll = true;
										selectAllButton.setText("全不选");
										
										for(int i = 0 ; i < itemSize ; i++){
											selectedRecord.put(i,1);
										}
										for (ImageView item : ivList) {
											item.setBackground(getResources().getDrawable(R.drawable.choose));
										}
										IsSelectStu();
									}
								}
							});

						    // Items are appended after any already in the grid; this method runs
						    // once, from onCreate.
						    gridContainer = (GridLayout) findViewById(R.id.grid_container);
							for (int i = 0; i < itemSize; i++) {
								String nickName = "";
								String id = "";
								ClassMember member = members[i];

								nickName = member.nickname;
								id = member.id;
								
								// Joins folder and file name, removes each "attachments/" segment
								// and adds a size suffix; for example attachments/img/ plus a.jpg
								// becomes img/a.jpg@110w_110h, then prefixed with the CDN base.
								String path = member.pic_path+member.pic_name;
								String path_cdn = (path.replace("attachments/", "")) + "@110w_110h";
								
								
								String note = "";
								if (null != member.note) {
									note = member.note;
								}

								
								// Both maps use the loop index, which also matches the positions
								// in ivList and ibList.
								indexAndStudentId.put(i, id);
								selectedRecord.put(i, 0);
								
								LayoutInflater inflater = getLayoutInflater();
								final View itemView = inflater.inflate(R.layout.homework_item_new, null);

								// Final copy of the loop index, so each listener toggles its own
								// member.
								final int index = i;
								final ImageView iv = (ImageView) itemView.findViewById(R.id.iv);
								ivList.add(iv);
								ImageButton ib = (ImageButton) itemView.findViewById(R.id.ib);
								ibList.add(ib);
								final Button editNote = (Button) itemView.findViewById(R.id.editNote);
								final EditText noteE = (EditText) itemView.findViewById(R.id.note);//备注
								noteE.setText(note);
								TextView tv = (TextView) itemView.findViewById(R.id.nickname);//昵称
								tv.setText(nickName);
								
								// Sends the index and URL joined by a colon; GetPicTask splits at
								// the first colon, so the numeric index must come first.
								new GetPicTask().execute(i+":"+MusicPlayActivity.DEFAULT_SERVER_CDN + path_cdn);
								
								// The avatar button and the selection image run the same toggle:
								// flip the record, change the count by one, repaint, then refresh
								// the confirm button.
								ib.setOnClickListener(new OnClickListener() {
									@SuppressLint("NewApi")
									@Override
									public void onClick(View v) {
										int selected = selectedRecord.get(index);
										if(selected == 1){
											// For example, a count of 3 with this member selected
											// becomes 2; when it reaches 0, IsSelectStu disables
											// confirm.
											no1_02.setText((Integer.parseInt(no1_02.getText().toString().trim()) - 1) + "");
											iv.setBackground(getResources().getDrawable(R.drawable.unchoose));
											selectedRecord.put(index, 0);
											IsSelectStu();
										}else{
											no1_02.setText((Integer.parseInt(no1_02.getText().toString().trim()) + 1) + "");
											iv.setBackground(getResources().getDrawable(R.drawable.choose));
											selectedRecord.put(index, 1);
											IsSelectStu();
										}
									}
								});
								iv.setOnClickListener(new OnClickListener() {
									@SuppressLint("NewApi")
									@Override
									public void onClick(View v) {
										int selected = selectedRecord.get(index);
										if(selected == 1){
											no1_02.setText((Integer.parseInt(no1_02.getText().toString().trim()) - 1) + "");
											iv.setBackground(getResources().getDrawable(R.drawable.unchoose));
											selectedRecord.put(index, 0);
											IsSelectStu();
										}else{
											no1_02.setText((Integer.parseInt(no1_02.getText().toString().trim()) + 1) + "");
											iv.setBackground(getResources().getDrawable(R.drawable.choose));
											selectedRecord.put(index, 1);
											IsSelectStu();
										}
									}
								});
								// Acts as a toggle. If the note field has focus, moving focus to
								// this button ends editing and fires the save in the focus
								// listener; otherwise it focuses the field and remembers its text.
								editNote.setOnClickListener(new OnClickListener() {//修改备注
									@Override
									public void onClick(View v) {
										int selected = selectedRecord.get(index);
										if(noteE.isFocused()){
											editNote.setFocusable(true);
											editNote.requestFocusFromTouch();
											editNote.requestFocus();
										}else{
											noteE.requestFocus();
											//记录老的备注
											noteChange = noteE.getText().toString().trim();
										}
									}
								});
								noteE.setOnFocusChangeListener(new OnFocusChangeListener() {
									@Override
									public void onFocusChange(View v, boolean hasFocus) {
										String StudentId = indexAndStudentId.get(index);
										if(hasFocus){
											//获得焦点
										}else{
											//失去焦点
											System.err.println("----旧："+noteChange + "新:" + noteE.getText().toString().trim());
											// Saves when the trimmed text differs from noteChange,
											// and also whenever the trimmed text is empty, so
											// clearing a note is always sent.
											if ((!noteChange.equals(noteE.getText().toString().trim())) || noteE.getText().toString().trim().length() == 0) {
												editStuNote(StudentId, noteE.getText().toString().trim());
											}
										}	
									}
								});
								
								if(width == -1){
									width = dip2px(context, 280);
								}
								if(height == -1){
									height = dip2px(context, 55);
								}
								// All items share the pixel size computed above and are placed in
								// grid order.
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
								gridContainer.addView(itemView, params);
							}
							
					
							// Closed only after every member view is added, so the loading dialog
							// covers the whole build.
							if(mDialog != null && mDialog.isShowing()){
								mDialog.dismiss();
								mDialog = null;
							}
						} else {
							if(mDialog != null && mDialog.isShowing()){
								mDialog.dismiss();
								mDialog = null;
							}
						}
					}
				})
				.error(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
							mDialog = null;
						}
						// On a failed load the grid stays empty, and confirm later refuses to send
						// because no record holds 1.
						Toast.makeText(context, "获取学生信息失败: " + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				})
				.method(Request.Method.GET)
				.addParam("phone", MusicPlayActivity.currentUserPhone)
				.build();
		
		addRequest(req);
	}
	
	
	/**
	 * Downloads one avatar per execute call. index and bitmap are fields so onPostExecute on the
	 * UI thread can read what doInBackground set. bitmap stays null on a non-200 reply or any
	 * exception, and the button then keeps its layout image.
	 */
	class GetPicTask extends AsyncTask<String, String, String>{
		String index;
		Bitmap bitmap;
		@Override
		protected String doInBackground(String... params) {
			String param = params[0];
			index = param.substring(0,param.indexOf(":"));
			String path = param.substring(param.indexOf(":")+1);
			bitmap = null;
			try {
				URL url = new URL(path);
				HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
				if (httpURLConnection.getResponseCode() == 200) {
					bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			if (bitmap != null) {
				ImageButton ib = ibList.get(Integer.valueOf(index));
				ib.setImageBitmap(bitmap);
			}
		}
	}
	
	/**
	 * Sends studentid and note as GET parameters; both the response and error handlers are empty,
	 * so the field keeps what was typed whatever the server replies.
	 */
	public void editStuNote(String id,String note){
		System.err.println("----修改学生"+id+"备注:"+note);
		GsonRequest<ClassMemberEntity> req = GsonRequestBuilder.create(
				MusicPlayActivity.DEFAULT_SERVER + "api.php?app=class&act=student_note_edit", 
				ClassMemberEntity.class)
				.attach(AssignHomeworkActivity.this)
				.response(new Listener<ClassMemberEntity>() {
					@Override
					public void onResponse(final ClassMemberEntity response) {
						if (response.result) {
							
						} else {
							
						}
					}
				})
				.error(new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				})
				.method(Request.Method.GET)
				.addParam("studentid", id)
				.addParam("note", note)
				.build();
		addRequest(req);
	}

	public void confirm(){
		// Rechecked here because changing the start after picking an end can leave startS later
		// than endS.
		if (compare_date(startS,endS) == 1) {
			Toast.makeText(context, "终止日期应大于起始日期!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Equal scores pass; only a first-day score strictly above the final one, such as 80
		// against 75, is refused.
		if(Integer.parseInt(td_no2.getText().toString().trim()) > Integer.parseInt(zz_no2.getText().toString().trim())){
			Toast.makeText(context, "首天达到分数应小于最终达到分数!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//判断学生列表是否有勾选
		if(selectedRecord.containsValue(1)){
			String ids = "";//分配对象
			// Walks indices in member order, so ids lists the selected students in grid order.
			for (int i = 0; i < itemSize; i++) {
				int selectedInter = selectedRecord.get(i);
				if(selectedInter == 1){
					String stuid = indexAndStudentId.get(i);
					ids += stuid;
					ids += ",";
				}
			}
			
			// Drops the trailing comma; for example, selected ids 12 and 15 give "12,15".
			if(ids.length() > 0)ids = ids.substring(0,ids.length()-1);

			// Every value is appended as plain text into one query string; the base already ends
			// in & so the first name follows directly.
			String urlPath = MusicPlayActivity.DEFAULT_SERVER + "api.php?app=class&act=teacher_batch_assign_task&";
			urlPath += "studentid=";
			urlPath += ids;
			urlPath += "&";
			urlPath += "startDate=";
			urlPath += startS;
			urlPath += "&";
			urlPath += "endDate=";
			urlPath += endS;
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
			// target_score and final_score both carry the zz_no2 value.
			urlPath += "target_score=";
			urlPath += zz_no2.getText().toString().trim();
			urlPath += "&";
			urlPath += "classroomcode=";
			urlPath += MusicPlayActivity.classroomcode;
			urlPath += "&";
			urlPath += "exercise_number=";
			urlPath += tv_no2.getText().toString().trim();
			urlPath += "&";
			
			urlPath += "start_score=";
			urlPath += td_no2.getText().toString().trim();
			urlPath += "&";
			urlPath += "final_score=";//最终目标
			urlPath += zz_no2.getText().toString().trim();
			
			//自动升级
			urlPath += "&";
			urlPath += "auto_up=";
			// auto_up is always sent as 1.
			urlPath += "1";
			
			mDialog = null;
			mDialog = new LoadingHttpDialog(this, R.style.dialog, "正在下发作业...");
			mDialog.setCancelable(false);
			mDialog.show();
			
			System.err.println("---下发作业："+ urlPath);
			// The request runs off the UI thread; the dialog shown above is closed in
			// onPostExecute.
			new HttpGetTask().execute(urlPath);
		} else {
			Toast.makeText(context, "请选择需要下发作业的学生!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 分配作业请求
	 *
	 */
	class HttpGetTask extends AsyncTask<String, String, String> {
		
		/**
		 * Returns the body on HTTP 200 and null for any other code or any exception, with
		 * 15-second connect and read timeouts.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String urlPath = params[0];
			try {
				URL url = new URL(urlPath) ;
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestProperty("content-type", "text/html");
				conn.setRequestMethod("GET");
				conn.connect();
				
				int resCode = conn.getResponseCode();
				if(resCode == 200){
					InputStream resultIs = conn.getInputStream();
					result = inputStream2String(resultIs);
				}
			} catch (Exception e) {
				Log.e("get request error", e.getMessage(), e);
			}
			return result;
		}
		
		/**
		 * Success is only a non-null body whose JSON result is true, which closes the dialog and
		 * finishes the activity. A null body, result false, or a missing or non-boolean result (a
		 * caught JSONException) all fall through to the failure toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject json = new JSONObject(result);
					if (json.getBoolean("result")) {
						if(mDialog != null && mDialog.isShowing()){
							mDialog.dismiss();
							mDialog = null;
						}
						Toast.makeText(context, "下发作业成功", Toast.LENGTH_SHORT).show();
						finish();
						return;
					}
				}
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage(), e);
			}
			
			if(mDialog != null && mDialog.isShowing()){
				mDialog.dismiss();
				mDialog = null;
			}
			Toast.makeText(context, "提交作业失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * HTTP请求用
	 */
	public String inputStream2String(InputStream is) throws IOException {  
        // Reads 2048-byte chunks until read returns -1, appending each chunk as a string decoded
        // with the platform default charset.
        byte[] b = new byte[1024 * 2];  
        StringBuffer buf = new StringBuffer();  
        int len = 0;  
        while ((len = is.read(b)) > -1) {  
            buf.append(new String(b, 0, len));  
        }  
        return buf.toString();  
	}  
	
	 /**
	  * 返回日期差
	  */
	public static long dateDiff(String startTime, String endTime, String format) {
		// 按照传入的格式生成一个simpledateformate对象  
		SimpleDateFormat sd = new SimpleDateFormat(format);
		// Milliseconds in one day; the product of ints fits well within int range before widening
		// to long.
		long nd = 1000 * 24 * 60 * 60;// 一天的毫秒数
	    // 获得两个时间的毫秒时间差异
	    long diff;
	    long day = 0;
		try {
			// Counts both end days. A whole-day gap n of 1 or more gives n+1, so a start four days
			// before the end gives 5. A gap of 0 gives 1, a negative gap gives 0, and a parse
			// failure also gives 0.
			diff = sd.parse(endTime).getTime() - sd.parse(startTime).getTime(); 
			day = diff / nd;// 计算差多少天  
			System.out.println("时间相差：" + day + "天");
			if (day >= 1) {
				day = day + 1;
			} else {
				if (day == 0) {
					day = 1;
				} else {
					day = 0;
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
			day = 0;
		}
		return day;
	}
	
	/**
	 * Whole days from now to the given calendar, truncated toward zero by integer division, and
	 * negative for past times.
	 */
	public int dateDifferent(Calendar calendar) {
		long millisecondsNow = Calendar.getInstance().getTimeInMillis();
		long milliseconds2 = calendar.getTimeInMillis();
		int diffDays = (int) ((milliseconds2 - millisecondsNow) / (1000 * 60 * 60 * 24));
		return diffDays;
	}
	
	/**
	 * Four spaces, then padding so numbers up to three digits line up: 5 gets two more spaces, 42
	 * one, and 100 or more none.
	 */
	public String getValue(int value) {
		String result = "";
		
		result += "    ";
		
		if (value < 10) {
			result += "  ";
			result += value;
		} else if (value < 100) {
			result += " ";
			result += value;
		} else {
			result += value;
		}
		
		return result;
	}
	
	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			finish();
			break;
		case R.id.confirm:
			confirm();//确认布置作业
			break;
		case R.id.t_2_btnSub://通遍次数
			// Subtracts step and greys minus when the result is exactly 1, so the repeat count
			// stops at 1; for example 2 becomes 1 and disables the button.
			if (Integer.parseInt(tv_no2.getText().toString().trim()) - step == 1) {
				tv_no2.setText((Integer.parseInt(tv_no2.getText().toString().trim()) - step)+"");
				t_2_btnSub.setBackground(getResources().getDrawable(R.drawable.gray_sub_1));
				t_2_btnSub.setEnabled(false);
			} else {
				tv_no2.setText((Integer.parseInt(tv_no2.getText().toString().trim()) - step)+"");
				t_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
				t_2_btnSub.setEnabled(true);
			}
			
			
			
			break;
		case R.id.t_2_btnAdd://通遍次数
			// A result of 2 means the count just left 1, so minus is re-enabled; there is no upper
			// limit.
			if (Integer.parseInt(tv_no2.getText().toString().trim()) + step == 2) {
				tv_no2.setText((Integer.parseInt(tv_no2.getText().toString().trim()) + step)+"");
				t_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
				t_2_btnSub.setEnabled(true);
			} else {
				tv_no2.setText((Integer.parseInt(tv_no2.getText().toString().trim()) + step)+"");
			}
			break;
		case R.id.td_no2://点击首天达到
			System.err.println("---首天达到");
			pickerView("首天达到", 0);
			break;
		case R.id.td_2_btnSub://达到
			// Minus is disabled once the result reaches 60 or less. Plus is re-enabled when the
			// result falls below 100.
			if (Integer.parseInt(td_no2.getText().toString().trim()) - step <= 60) {
				td_no2.setText((Integer.parseInt(td_no2.getText().toString().trim()) - step)+"");
				td_2_btnSub.setBackground(getResources().getDrawable(R.drawable.gray_sub_1));
				td_2_btnSub.setEnabled(false);
			} else {
				if (Integer.parseInt(td_no2.getText().toString().trim()) - step < 100) {
					td_no2.setText((Integer.parseInt(td_no2.getText().toString().trim()) - step)+"");
					
					td_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
					td_2_btnAdd.setEnabled(true);
				} else {
					td_no2.setText((Integer.parseInt(td_no2.getText().toString().trim()) - step)+"");
					td_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
					td_2_btnSub.setEnabled(true);
				}
			}
			break;
		case R.id.td_2_btnAdd://达到
			// A result strictly between 60 and 100 only re-enables minus; 100 or more greys plus;
			// anything else leaves plus enabled.
			if (Integer.parseInt(td_no2.getText().toString().trim()) + step > 60 && Integer.parseInt(td_no2.getText().toString().trim()) + step < 100) {//刚进入，点+号,在60~100之间
				td_no2.setText((Integer.parseInt(td_no2.getText().toString().trim()) + step)+"");
				
				td_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
				td_2_btnSub.setEnabled(true);
			} else {//刚进入，点+号,进入后小于60或计算后大于100
				if (Integer.parseInt(td_no2.getText().toString().trim()) + step >= 100) {
					td_no2.setText((Integer.parseInt(td_no2.getText().toString().trim()) + step)+"");
					
					td_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.gray_add_1));
					td_2_btnAdd.setEnabled(false);
				} else {
					td_no2.setText((Integer.parseInt(td_no2.getText().toString().trim()) + step)+"");
					
					td_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
					td_2_btnAdd.setEnabled(true);
				}
			}
			break;
		case R.id.zz_no2://点击最终目标
			System.err.println("---最终达到");
			pickerView("最终达到", 1);
			break;
		// Button states are chosen from the result before the text changes, then zz_no2 and no3_08
		// both take it; for example 61 becomes 60 and greys minus.
		case R.id.zz_2_btnSub://最终达到
			String num_sub = "";
			if (Integer.parseInt(zz_no2.getText().toString().trim()) - step <= 60) {
				zz_2_btnSub.setBackground(getResources().getDrawable(R.drawable.gray_sub_1));
				zz_2_btnSub.setEnabled(false);
			} else {
				if (Integer.parseInt(zz_no2.getText().toString().trim()) - step < 100) {
					zz_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
					zz_2_btnAdd.setEnabled(true);
				} else {
					zz_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
					zz_2_btnSub.setEnabled(true);
				}
			}
			num_sub = (Integer.parseInt(zz_no2.getText().toString().trim()) - step) + "";
			zz_no2.setText(num_sub);
			no3_08.setText(num_sub);
			break;
		case R.id.zz_2_btnAdd://最终达到
			String num = "";
			// Same thresholds as the first-day plus button; the result is then written to both
			// zz_no2 and the summary no3_08, for example 99 becomes 100 and greys plus.
			if (Integer.parseInt(zz_no2.getText().toString().trim()) + step > 60 && Integer.parseInt(zz_no2.getText().toString().trim()) + step < 100) {//刚进入，点+号,在60~100之间
				zz_2_btnSub.setBackground(getResources().getDrawable(R.drawable.red_sub_1));
				zz_2_btnSub.setEnabled(true);
			} else {//刚进入，点+号,进入后小于60或计算后大于100
				if (Integer.parseInt(zz_no2.getText().toString().trim()) + step >= 100) {
					zz_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.gray_add_1));
					zz_2_btnAdd.setEnabled(false);
				} else {
					zz_2_btnAdd.setBackground(getResources().getDrawable(R.drawable.red_add_1));
					zz_2_btnAdd.setEnabled(true);
				}
			}
			num = (Integer.parseInt(zz_no2.getText().toString().trim()) + step) + "";
			zz_no2.setText(num);
			no3_08.setText(num);
			break;
		default:
			break;
		}
	}
	
}
