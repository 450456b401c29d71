/*
 * Lets a teacher set up a homework assignment for a class and saves it as a row in the local
 * SQLite database. onCreate reads the piece's settings from the Intent and sets both dates to
 * today. It wires steppers for practice count and target score, then calls updateStudents, which
 * fills a grid of selectable student tiles from a server request and loads their avatars with
 * GetPicTask. Date fields share one DatePickerDialog through saleHandler, whichIsSetting and the
 * dialog callbacks. confirm combines these fields with static state from MusicPlayActivity,
 * inserts the row and closes the screen.
 */
package com.lordator.happyzebra.activity.musicplay;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.lordator.base.volley.GsonRequest;
import com.lordator.base.volley.toolbox.GsonRequestBuilder;
import com.lordator.happyzebra.MoheActivity;
import com.lordator.happyzebra.R;
import com.lordator.happyzebra.entity.ClassMember;
import com.lordator.happyzebra.entity.ClassMemberEntity;
import com.lordator.happyzebra.json2sqlite.DbHelper;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignHomeworkClassActivity extends MoheActivity implements OnClickListener {

	/**
	 * Taken from the launching Intent in onCreate and copied unchanged into the saved homework row
	 * by confirm.
	 */
	String beat ;
	String staff ;
	String repeat ;
	String json_path_jtk ;
	String pdf_path_jtk ;
	
	Context context;
	private ImageView close;
	/**
	 * Never changed here, so every row confirm inserts has upload_flg 0.
	 */
	private int upload_flg = 0;
	/**
	 * The steppers keep times between 1 and 100, starting at 1, and score between 1 and 100,
	 * starting at 100.
	 */
	private int times = 1 ;
	private int score = 100 ;
	TextView startDate ;
	TextView endDate ;
	/**
	 * Month fields use Calendar's zero-based months, so every display or stored string adds 1
	 * before padding.
	 */
	int mYear ;
	int mMonth ;
	int mDay ;
	int mYear2 ;
	int mMonth2 ;
	int mDay2 ;
	/**
	 * 0 means the date picker edits the start date; the end-date click sets 2, and any non-zero
	 * value means the end date.
	 */
	int whichIsSetting = 0 ;  // 0表示设置开始时间

	/**
	 * Tracks only the select-all button's last action; single-tile taps do not change it, so the
	 * next press may flip tiles that were set by hand.
	 */
	private boolean selectAll = false ;
	/**
	 * Overwritten for each student in the grid loop; each avatar URL is built in the same
	 * iteration, so it uses that student's value.
	 */
	private  String path_cdn;
    private TextView tv_no1;
    
	/**
	 * Number of students in the last successful response; bounds the select-all loops over
	 * selectedRecord.
	 */
	private int itemSize;
	
	private GridLayout gridContainer ;
	
	/**
	 * Shared by both date fields; whichIsSetting decides which set of fields and which TextView
	 * the chosen date updates.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            @Override
	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	            	
					// getInstance keeps the current time of day, so the chosen date is compared at
					// roughly the same clock time as now.
					Calendar calendarCheck = Calendar.getInstance();
					calendarCheck.set(year, monthOfYear, dayOfMonth);
	            	int days = dateDifferent (calendarCheck) ;
	            	// Rejects dates before today or more than 100 whole days ahead, e.g. yesterday
	            	// gives about -86,400,000 ms, which becomes -1 and shows the toast.
	            	if(days < 0 || days > 100 ){
	            		Toast.makeText(context, "选择日期应为从今天起100天范围内!", Toast.LENGTH_SHORT).show();
            	
	            	}else{
	            		if(whichIsSetting == 0){
		            		mYear = year;
		                	mMonth = monthOfYear;
		                	mDay = dayOfMonth;
		                	// Pads month and day to two digits, so month index 2 and day 5 display
		                	// as 03月 05日.
		                	startDate.setText(new StringBuilder().append(mYear).append("年 ")
				                    .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("月 ")
				                    .append((mDay < 10) ? "0" + mDay : mDay).append("日"));
		            	}else{
		            		mYear2 = year;
		                	mMonth2 = monthOfYear;
		                	mDay2 = dayOfMonth;
		                	endDate.setText(new StringBuilder().append(mYear2).append("年 ")
				                    .append((mMonth2 + 1) < 10 ? "0" + (mMonth2 + 1) : (mMonth2 + 1)).append("月 ")
				                    .append((mDay2 < 10) ? "0" + mDay2 : mDay2).append("日"));
		            	}
	            		
	            	}
	            }
	        };
	    
	    /**
	     * Date-click listeners post message 0 here, which opens the date dialog through the
	     * Activity's managed-dialog mechanism.
	     */
	    Handler saleHandler = new Handler() {
		    public void handleMessage(Message msg) {
		        switch (msg.what) {
		        case 0:
		            showDialog(0);
		            break;
		        }
		    }
		};
	/**
	 * -1 marks a tile size not yet computed; updateStudents computes it once on first use.
	 */
	private int width = -1 ;
	private int height = -1 ;
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignhomeworkclass);
        context =this ;
        //标题栏
    	getSupportActionBar().hide();
        close = (ImageView)findViewById(R.id.close);
        close.setOnClickListener(this) ;
        // Extras may be absent, in which case these fields are null and are stored as such.
        beat = getIntent().getStringExtra("beat") ;
		
        staff = getIntent().getStringExtra("staff") ;
        repeat = getIntent().getStringExtra("repeat") ;
        json_path_jtk = getIntent().getStringExtra("json_path_jtk") ;
        pdf_path_jtk = getIntent().getStringExtra("pdf_path_jtk") ;
        System.err.println("---"+json_path_jtk+"---"+pdf_path_jtk);
 		// Must exist before updateStudents runs, since the response handler adds each tile's check
 		// marker to this list.
 		ivList = new ArrayList<ImageView>() ;

        
        tv_no1=(TextView)findViewById(R.id.tv_no1);
        tv_no1.setText("练习次数：");

        
        // Start and end dates both default to today until the user picks others.
        final Calendar c = Calendar.getInstance();
        
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        
        mYear2 = c.get(Calendar.YEAR);
        mMonth2 = c.get(Calendar.MONTH);
        mDay2 = c.get(Calendar.DAY_OF_MONTH);
        
        startDate  = (TextView)findViewById(R.id.startDate) ;
        endDate = (TextView)findViewById(R.id.endDate) ;
        

        startDate.setText(new StringBuilder().append(mYear).append("年 ")
                .append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("月 ")
                .append((mDay < 10) ? "0" + mDay : mDay).append("日"));
        endDate.setText(new StringBuilder().append(mYear2).append("年 ")
                .append((mMonth2 + 1) < 10 ? "0" + (mMonth2 + 1) : (mMonth2 + 1)).append("月 ")
                .append((mDay2 < 10) ? "0" + mDay2 : mDay2).append("日"));
        
        startDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Record which field the dialog is for before posting, since onPrepareDialog and
            	// onDateSet read whichIsSetting later.
            	whichIsSetting = 0 ;
            	 Message msg = new Message();
                 msg.what = 0;
                 saleHandler.sendMessage(msg);
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Any non-zero value selects the end date; 2 is the value used.
            	whichIsSetting = 2 ;
            	 Message msg = new Message();
                 msg.what = 0;
                 saleHandler.sendMessage(msg);
            }
        });
        
        final TextView tv1 = (TextView)findViewById(R.id.tv_no2) ;
        final ImageButton ib1_1 = (ImageButton)findViewById(R.id.ib_no1) ;
        ib1_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Stops increments at 100; getValue keeps the label width fixed.
            	if(times != 100){
            	times++ ;
            	tv1.setText(getValue(times));
            	}
            }
        });
        final ImageButton ib1_2 = (ImageButton)findViewById(R.id.ib_no2) ;
        ib1_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	if(times != 1){
            		times-- ;
                	tv1.setText(getValue(times));
            	}
            }
        });
        
    	final TextView tv2 = (TextView)findViewById(R.id.tv_no4) ;
         final ImageButton ib2_1 = (ImageButton)findViewById(R.id.ib_no3) ;
         ib2_1.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 // Score can only be raised back to its 100 ceiling after being lowered.
            	 if(score != 100){
	             	score++ ;
	             	tv2.setText(getValue(score));
            	 }
             }
         });
         final ImageButton ib2_2 = (ImageButton)findViewById(R.id.ib_no4) ;
         ib2_2.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
             	if(score != 1){
             		score-- ;
                 	tv2.setText(getValue(score));
             	}
             }
         });
         
         
 
         // Starts the asynchronous student-list request; the grid and select-all button are set up
         // only when it answers successfully.
         updateStudents() ;
    }
    
    /**
     * Converts dp to pixels with rounding, e.g. 140 dp at density 1.5 gives 210 + 0.5, cast down
     * to 210.
     */
    private int dip2px(Context context, float dpValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (dpValue * scale + 0.5f);  
    }  
    
    @Override
    public void finish() {
    	super.finish();
		// Replaces the default exit animation with the no-op animation pair.
		overridePendingTransition(R.anim.anim_nothing,R.anim.anim_nothing);
    }


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.close:
			finish();
			break;
		}
	}

    List<ImageView> ivList ;
	/**
	 * Keyed by tile index, matching positions in ivList, ibList and indexAndStudentId.
	 */
	Map<Integer, Integer> selectedRecord = new HashMap<Integer, Integer>();  // 0标识没选 1标识选了
	Map<Integer, String> indexAndStudentId = new HashMap<Integer, String>();  // Index 与 StudentId
    /**
     * 确认
     * @throws ParseException 
     */
    // data 需要的日期 已改成时间戳
    public LoadingHttpDialog mDialog ;
    /**
     * Builds the homework row from the current field values and inserts it, then shows a success
     * toast and closes. A malformed start date would throw ParseException before the insert.
     */
    public void confirm(View view) throws ParseException {  
    	mDialog = null;
		mDialog = new LoadingHttpDialog(this,R.style.dialog,"正在下发作业...");
		mDialog.setCancelable(false);
		mDialog.show();
		
    	String students = "" ;
    	
        DbHelper dbHelper = new DbHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // The student list comes from every id stored for the class in the local table, not from
        // the tiles selected in the grid.
        Cursor cursor = db.query("base_collective_grade_student_list", new String[]{"id"},
            "class_id=?", new String[]{getIntent().getStringExtra("collective_grade_id")}, null, null, null);
        while (cursor.moveToNext()) {
            students += cursor.getString(cursor.getColumnIndex("id")) + "," ;
        }
        cursor.close();
        System.out.println("query------->姓名："+students);
        // Drops the trailing comma, e.g. ids 3 and 8 give "3,8," and become "3,8"; with no rows
        // the string stays empty.
        if(students.length()>0){
        	students = students.substring(0, students.length() - 1) ;
        }
    	String mode = "0" ;
    	// mode is "0" when MusicPlayActivity.recognize4Homework is true and "1" otherwise.
    	if(!MusicPlayActivity.recognize4Homework){
    		mode = "1" ;
    	}
        
        db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("studentids", students);
        cv.put("teacher_id", MusicPlayActivity.currentUserId); // 老师id
        cv.put("class_id", getIntent().getStringExtra("collective_grade_id"));
        cv.put("music_id", MusicPlayActivity.musicId);// 曲谱id
	    cv.put("music_name", MusicPlayActivity.mMusicName);
        // dateline is the start date parsed as local midnight, stored as epoch milliseconds in
        // text.
        cv.put("dateline", String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(mYear+"-"+((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))+"-"+((mDay < 10) ? "0" + mDay : mDay)).getTime()));
        cv.put("mode", mode);
        cv.put("beat", beat);
        cv.put("startStep", String.valueOf(MusicPlayActivity.mMeasureStart));
        cv.put("endStep", String.valueOf(MusicPlayActivity.mMeasureEnd));
		cv.put("handflag", staff);
        cv.put("exercise_number", String.valueOf(times));
        cv.put("target_score",String.valueOf(score));
        cv.put("repeat", repeat);
        cv.put("json_path_jtk", json_path_jtk);
        cv.put("pdf_path_jtk", pdf_path_jtk);
        
        // Start and end dates are also stored as yyyy-MM-dd text, using the same zero-padding as
        // the display.
        cv.put("start_date", mYear+"-"+((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))+"-"+((mDay < 10) ? "0" + mDay : mDay));
        cv.put("end_date", mYear2+"-"+((mMonth2 + 1) < 10 ? "0" + (mMonth2 + 1) : (mMonth2 + 1))+"-"+((mDay2 < 10) ? "0" + mDay2 : mDay2));
        cv.put("upload_flg", upload_flg);
        db.insert("base_collective_grade_home_task_info", null, cv);
        db.close();
        
		if (mDialog!=null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null ;
		}
        // Recomputes the same start-date timestamp only to log it and its formatted round trip.
        long time = new SimpleDateFormat("yyyy-MM-dd").parse(""+mYear+"-"+((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))+"-"+((mDay < 10) ? "0" + mDay : mDay)).getTime() ;
        System.err.println("----时间戳："+time);
        System.err.println("----时间："+new SimpleDateFormat("yyyy-MM-dd").format(new Date(new Long(String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(""+mYear+"-"+((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1))+"-"+((mDay < 10) ? "0" + mDay : mDay)).getTime())))));
    	Toast.makeText(context, "下发作业成功", Toast.LENGTH_SHORT).show();
    	finish() ;
    }

	/**
	 * Reads the stream in 2048-byte chunks until read returns -1, decoding each chunk with the
	 * platform default charset.
	 */
	public String inputStream2String(InputStream is) throws IOException {
        byte[] b = new byte[2048];
        StringBuffer buf = new StringBuffer();
        for (int i = is.read(b); i > -1; i = is.read(b)) {
            buf.append(new String(b, 0, i));
        }
        return buf.toString();
    }



	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// showDialog(0) creates the dialog only once for id 0, so its initial date comes from
    	// whichever field was clicked first.
    	if(whichIsSetting == 0){
    		return new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
    	}else{
    		return new DatePickerDialog(this, mDateSetListener, mYear2, mMonth2, mDay2);
    	}
    	
    }
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	// Runs before every showing of the cached dialog, moving it to the date of the field now
    	// being edited.
    	if(whichIsSetting == 0){
    		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
    	}else{
    		((DatePickerDialog) dialog).updateDate(mYear2, mMonth2, mDay2);
    	}
        
    }

    /**
     * Requests the class's students with a GET call using class_id from shared preferences, then
     * builds the grid on the main thread from the response. A failed request only shows a toast.
     */
    private void updateStudents(){
        GsonRequest<ClassMemberEntity> req = GsonRequestBuilder.create("http://127.0.0.1:5190/api.php?app=collective_grade&act=get_student_list", ClassMemberEntity.class)
            .attach(this)
            .response(new Listener<ClassMemberEntity>() {

                @Override
                public void onResponse(ClassMemberEntity response) {
                    // When result is false nothing is built and the select-all button keeps no
                    // listener.
                    if (response.result) {
                    	ClassMember[] datas = response.data;
                    	itemSize = datas.length;

						final Button selectAllButton = (Button)findViewById(R.id.select_all);
						selectAllButton.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								// Toggles every tile at once, writing 0 or 1 for indexes 0 to
								// itemSize-1 and hiding or showing every check marker.
								if (selectAll) {
									selectAll = false;
									selectAllButton.setText("全选");
									for (int i = 0 ; i < itemSize ; i++) {
										selectedRecord.put(i, 0);
									}
									for (ImageView item : ivList) {
										item.setVisibility(View.INVISIBLE);
									}
								} else {
									selectAll = true ;
									selectAllButton.setText("取消");
									for (int i = 0 ; i < itemSize ; i++) {
										selectedRecord.put(i, 1);
									}
									for (ImageView item : ivList) {
										item.setVisibility(View.VISIBLE);
									}
								}
							}
							
						});

						gridContainer = (GridLayout)findViewById(R.id.grid_container) ;
						// Each tile's index i links its student id, selection state, check marker
						// and avatar button across the maps and lists.
						for (int i = 0 ; i < itemSize ; i++){
							ClassMember member = datas[i];
							final String nickName = member.nickname;
							final String id = member.id;
							final String path = member.head_pic;
							if (path != null && !path.isEmpty()) {
							    // Avatar loading is skipped for students with a null or empty
							    // head_pic.
							    path_cdn = path.replace("attachments/", "attachments/");
							}
							indexAndStudentId.put(i, id);
							selectedRecord.put(i, 0);

							LayoutInflater inflater = getLayoutInflater();
							View itemView = inflater.inflate(R.layout.homework_item, null);

							final int index = i ;
							final  ImageView iv = (ImageView)itemView.findViewById(R.id.iv);
							// ivList and ibList are appended in the same order as i, so GetPicTask
							// can find a button with ibList.get(index).
							ivList.add(iv);
							final ImageButton ib = (ImageButton)itemView.findViewById(R.id.ib);
							ibList.add(ib);

							TextView tv = (TextView)itemView.findViewById(R.id.nickname) ;
							tv.setText(nickName) ;
							if (path != null && !path.isEmpty()) {
							    new GetPicTask().execute(i+":" + "http://127.0.0.1:5190/dir/"+path_cdn);
							}
							ib.setOnClickListener(new OnClickListener() {
					            public void onClick(View v) {
					            	// Tapping a tile flips its 0/1 state in selectedRecord and
					            	// shows or hides its check marker to match.
					            	int chosen = selectedRecord.get(index);
					            	if(chosen == 1){
					            		iv.setVisibility(View.INVISIBLE);
					            		selectedRecord.put(index, 0);
					            	}else{
					            		iv.setVisibility(View.VISIBLE);
						            	selectedRecord.put(index, 1);
					            	}
					            }
					        });
							
							// Tile size is computed once as 140×90 dp, e.g. 280×180 px at density
							// 2.0.
							if (width == -1) {
								width = dip2px(context, 140);
							}
							if (height == -1) {
								height = dip2px(context, 90);
							}
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
							gridContainer.addView(itemView, params);
						}
                    }
                }
            })
            .error(new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(context, "获取学生信息失败: " + error.getMessage(),
                        Toast.LENGTH_SHORT).show();
                }
            })
            .method(Method.GET)
            .addParam("class_id", getApplicationContext().getSharedPreferences("ADHZ_FiILE", MODE_PRIVATE).getString("class_id_jtk", ""))
            .build();
        addRequest(req);
    	
    }
    List<ImageButton> ibList = new ArrayList<ImageButton>() ;
	/**
	 * Downloads one avatar off the main thread and places it on the tile button whose index is
	 * encoded in the task's argument.
	 */
	class GetPicTask extends AsyncTask<String, String, String> {
		String index ;
		Bitmap bitmap ;
		@Override
		protected String doInBackground(String... params) {
			String param = params[0];
			index = param.substring(0, param.indexOf(":"));
			String path = param.substring(param.indexOf(":")+1);
			bitmap = null;
			HttpURLConnection httpURLConnection = null;
			try {
				URL uri = new URL(path);
				httpURLConnection = (HttpURLConnection) uri.openConnection();
                // Non-200 responses and any exception leave bitmap null, so the tile keeps its
                // default image.
                if (httpURLConnection.getResponseCode() == 200) {
				    bitmap = BitmapFactory.decodeStream(httpURLConnection.getInputStream());
                }
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(bitmap != null){
				// Runs on the main thread, so the button can be updated here.
				ImageButton ib = ibList.get(Integer.valueOf(index)) ;
				ib.setImageBitmap(bitmap);
			}
		}

	}

    /**
     * Performs a GET with 15-second connect and read timeouts and passes the body, or null, to
     * onPostExecute. There the JSON "result" flag picks the success or failure path.
     */
    class HttpGetTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String urlPath = params[0];
			try {
				URL url = new URL(urlPath);
			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    conn.setReadTimeout(15000);
			    conn.setConnectTimeout(15000);
			    conn.setDoInput(true);
			    conn.setUseCaches(false);
			    conn.setRequestProperty("content-type", "text/html");
			    conn.setRequestMethod("GET");
			    conn.connect();
			    // Non-200 responses return null, which onPostExecute handles as a failure.
			    if(conn.getResponseCode() == 200){
	        		InputStream resultIs = conn.getInputStream();
	        		result = inputStream2String(resultIs);
	        	}
			} catch (Exception e) {
				Log.e("get request error", e.getMessage(), e);
			}
	        return result;
		}
	    @Override
		protected void onPostExecute(String result) {
	    	try {
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					// getBoolean throws when "result" is missing, which falls through to the
					// failure handling below.
					if (jsonObject.getBoolean("result")) {
						if (mDialog!=null && mDialog.isShowing()) {
							mDialog.dismiss();
							mDialog = null ;
						}
						Toast.makeText(context, "下发作业成功", Toast.LENGTH_SHORT).show();
						
						finish();
						return;
					}
				}
			} catch (JSONException e) {
				Log.e("JSONException", e.getMessage(), e);
			}
			// Reached for a null body, a false result or bad JSON; dismisses the dialog and
			// reports failure without closing.
			if (mDialog!=null && mDialog.isShowing()) {
				mDialog.dismiss();
				mDialog = null ;
			}
			Toast.makeText(context, "提交作业失败", Toast.LENGTH_SHORT).show();
		}
	}
    // 计算指定日期与当前时间相差的天数
	public int dateDifferent(Calendar calendar) {
		// 获取当前时间
		Calendar now = Calendar.getInstance();

		// 计算相差时间（毫秒）
		long millisecondsNow = now.getTimeInMillis();
		long milliseconds2 = calendar.getTimeInMillis();
		// Integer division truncates toward zero; the picked date's time is slightly earlier than
		// now, so 3 days ahead gives just under 3 days and becomes 2.
		int diffDays = (int) ((milliseconds2 - millisecondsNow) / (24 * 60 * 60 * 1000));

		return diffDays;
	}
	/**
	 * Left-pads the value to a fixed width of four spaces plus three characters, e.g. 7 becomes
	 * six spaces then "7", and 100 becomes four spaces then "100".
	 */
	public String getValue(int i){
		String result = "    " ;
		if(i < 10){
			result += "  "+ i ;
		}else if(i < 100){
			result += " " + i ;
		}else{
			result += i;
		}
		return result ;
	}
}
