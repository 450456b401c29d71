/*
 * Runs a local HTTP endpoint that reads the "act" request parameter and takes exactly one branch
 * of a long if/else-if chain. The branches read or write a local SQLite database of classes,
 * students, courseware, favourites, cached music, homework tasks and scores, and answer with JSON
 * built by Gson. Each call to handle rebuilds the database helper, Gson and response wrapper
 * beans, then parses the parameters into the shared params map before choosing a branch. Some
 * branches also rewrite the ADHZ_FiILE_LAST_COMMAND preferences, which the
 * student_get_last_command branch later reads back. startSignCode also sends UDP datagrams through
 * sendUdpAction and udpSendThread. The helpers getClassAllStudentList and getTeacherAllStudentList
 * fill the shared fields studentList and resultSet, and ListToHtmlAction and StrToHtmlAction fill
 * the wrapper beans that a branch then serializes.
 */
package com.lordator.happyzebra.personalserver;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.lordator.happyzebra.baidu.entity.BaseUdpJsonEntity;
import com.lordator.happyzebra.baidu.entity.CacheMusicBean;
import com.lordator.happyzebra.baidu.entity.CacheMusicEntity;
import com.lordator.happyzebra.baidu.entity.ClassBean;
import com.lordator.happyzebra.baidu.entity.ClassEntity;
import com.lordator.happyzebra.baidu.entity.LastCommandBean;
import com.lordator.happyzebra.baidu.entity.MusicBean;
import com.lordator.happyzebra.baidu.entity.Prm;
import com.lordator.happyzebra.baidu.entity.PrmBean;
import com.lordator.happyzebra.baidu.entity.StringPrmBean;
import com.lordator.happyzebra.baidu.entity.StudentBean;
import com.lordator.happyzebra.baidu.entity.StudentEntity;
import com.lordator.happyzebra.baidu.entity.StudentEntity2;
import com.lordator.happyzebra.baidu.entity.TESTBean;
import com.lordator.happyzebra.baidu.entity.UtilBean;
import com.lordator.happyzebra.downloadmanager.ThinDownloadManager;
import com.lordator.happyzebra.json2sqlite.DbHelper;
import com.lordator.happyzebra.widget.LoadingHttpDialog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the HttpCore request-handler callback. The per-request state lives in instance fields
 * rather than locals, so handle is synchronized to keep two requests on the same instance from
 * overwriting each other's params, cursors and result beans.
 */
public class HtmlCommandHandler implements HttpRequestHandler{
	private ThinDownloadManager downloadManager;
	/**
	 * Opened writable at the start of every handle call. A few branches close it before returning;
	 * the next request opens a fresh one.
	 */
	SQLiteDatabase db;	
	DbHelper dbHelper;
	Gson gson;
	/**
	 * Generic result wrapper with result, msg, err and data fields. Most branches serialize it,
	 * and it is recreated per request so no earlier message or data leaks into a later reply.
	 */
	UtilBean utilbean;
	/**
	 * Wrapper for a list of StudentBean. ListToHtmlAction fills it and the calling branch
	 * serializes it.
	 */
	private StudentEntity stuEntity;	
	/**
	 * Wrapper for a single StudentBean, used only by select_flower_num to return one flower count.
	 */
	private StudentEntity2 stuEntity2;
	private ClassEntity claEntity;
	private CacheMusicEntity cacheEntity;
	/**
	 * Reset to null per request. last_class_music_get leaves it holding the last dateline from its
	 * ascending query, and a null value means the class has no task rows.
	 */
	String dateline_home;
	/**
	 * Reset to 0 per request. Holds the flower count read from a student row in teacher_assign_jl
	 * and select_flower_num.
	 */
	int flower;
	/**
	 * Replaced, never appended to, by getClassAllStudentList or by the branches that build a
	 * student list themselves. The list is then passed into stuEntity or serialized into
	 * utilbean's data.
	 */
	private List<StudentBean> studentList; 
	private List<ClassBean> classList; 
	private List<CacheMusicBean> CacheMusicList;
	private final static int DOWNLOAD_THREAD_POOL_SIZE = 4;
	public LoadingHttpDialog mDialog;
	String mPdfCacheKey;
	/**
	 * Filled by getTeacherAllStudentList and by several inline query branches. Some branches
	 * declare a local JSONArray with the same name, and those leave this field untouched.
	 */
	JSONArray resultSet;
	/**
	 * Replaced on every request by HttpRequestParser.parse. update_student_list writes class_id
	 * into it so that getClassAllStudentList, which reads only params, filters by the class it was
	 * given as class_id_jtk.
	 */
	Map<String, String> params;

	/**
	 * The stored context is the only source for DbHelper and every SharedPreferences file used
	 * here. Because Java runs field initializers before the constructor body, the null initializer
	 * below does not overwrite ctx.
	 */
	public HtmlCommandHandler(Context ctx) {
		context = ctx;
	}

	private Context context = null;
	private String host = "localhost";
	private int count = 1;
	/**
	 * Action names matched against params.get("act"). Calling equals on the constant means a
	 * request without "act" matches no branch instead of throwing. The remaining actions are
	 * compared as inline literals.
	 */
	private String startSignCode = "startSignCode";//开始签到
	private String get_student_list = "get_student_list";//获取班级学生列表
	private String student_sign_in = "student_sign_in";//单个学生签到
	private String end_class = "end_class";//下课
	private String end_class_task = "end_class_task";//清空当前列表
	private String student_get_last_command = "student_get_last_command";//学生获取最近一次指令
	private String teacher_assign_jl = "teacher_assign_jl";//老师端奖励
	private String get_collect_download = "get_collect_download";//获取收藏下载
	private String assign_jl_list = "assign_jl_list";//班级小红花数量
	private String select_flower_num = "select_flower_num";//自己小红花数量
	private String user_cache_music = "user_cache_music";//缓存音频
	private String user_cache_music_status = "user_cache_music_status";//查询缓存状态
	private String user_cache_music_list = "user_cache_music_list";//查询缓存列表

		
	/**
	 * Sets the content type, rebuilds the per-request objects, then dispatches on "act". A branch
	 * that sets no entity, including startSignCode and any unknown act, returns a response with
	 * only the header set.
	 */
	@Override
	public synchronized void handle(HttpRequest req, HttpResponse resp,
			HttpContext httpContext) throws HttpException, IOException {
		// Set before dispatch so every reply carries the JSON content type, even one whose branch
		// adds no body.
		resp.setHeader("Content-Type", "application/Json;charset=UTF-8");

		// A new helper is built on every request. Branches that close db therefore do not affect
		// the next request, which opens again here.
		dbHelper = new DbHelper(context);
		db = dbHelper.getWritableDatabase();

		// Fresh wrappers per request keep setResult, setMsg, setErr and setData values from one
		// reply out of the next.
		gson = new Gson();
		utilbean = new UtilBean();

		stuEntity = new StudentEntity();		
		cacheEntity = new CacheMusicEntity();
		stuEntity2 = new StudentEntity2();
		claEntity = new ClassEntity();
		
		params = HttpRequestParser.parse(req);
		// Both fields are read later in branches whose loops may not run. Resetting them makes an
		// empty query yield 0 or null instead of the previous request's value.
		flower = 0; dateline_home = null;
		
		// 开始签到
		if (startSignCode.equals(params.get("act"))) {
			// Remembers the active class id and sets classStatus_Jtk to "1". end_class later sets
			// classStatus_Jtk back to "". commit writes synchronously before the UDP send starts.
			SharedPreferences sp1 = context.getSharedPreferences("ADHZ_FiILE", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putString("class_id_jtk", params.get("class_id_jtk"));
			editor1.putString("classStatus_Jtk", "1");
			editor1.commit();
			
			// The Prm carries only the class id. sendUdpAction wraps it with cmd "qd", this
			// device's stu_ip and the current second, and sends it three times to UDP port 5188.
			Prm prmbean = new Prm();
        	prmbean.setClass_id(params.get("class_id_jtk"));
        	sendUdpAction("qd", prmbean);
		}
			
			
			//课堂点名获取班级学生列表
	    else if (get_student_list.equals(params.get("act"))) {
	    	// Reads params "class_id" and rebuilds studentList. ListToHtmlAction then copies that
	    	// list into stuEntity, which is what gets serialized.
	    	getClassAllStudentList();
			ListToHtmlAction(studentList);
			resp.setEntity(new StringEntity(gson.toJson(stuEntity), "utf-8"));	
	    }		
	    
	    //课堂点名单个学生签到
	    else if (student_sign_in.equals(params.get("act"))) {	    	
	    	
	    	// Marks the student with the given student_id as signed in (status "1") and records
	    	// the caller-supplied ip on that row. If no row matches, the update changes nothing
	    	// and the reply is an empty list.
	    	ContentValues cv = new ContentValues();
			cv.put("status", "1");
			cv.put("ip", params.get("ip"));			
			// 3.执行更新操作
			String whereClause = "id=?";
			String[] whereArgs = { params.get("student_id") };
			db.update("base_collective_grade_student_list", cv, whereClause, whereArgs);			
			
		    // Reads the just-updated row back so the reply reflects what is now stored.
		    Cursor cursor = db.query("base_collective_grade_student_list", new String[] { "head_pic","class_id","id","nickname" }, "id=?",
		    		new String[] { params.get("student_id") }, null, null, null);
		    studentList = new ArrayList<StudentBean>();
		    // The bean is created once outside the loop, so every entry added refers to the same
		    // object and holds the values of the last row read.
		    StudentBean studentBean = new StudentBean();
		    while(cursor.moveToNext())   
		    {  
		    	// SQL NULL columns are turned into "" so the JSON always carries strings for these
		    	// fields.
		    	if(cursor.getString(cursor.getColumnIndex("head_pic"))!= null){
		    		studentBean.setHead_pic(cursor.getString(cursor.getColumnIndex("head_pic")));  
		    		} else {
		    			studentBean.setHead_pic("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("class_id"))!= null){
		    		studentBean.setClass_id(cursor.getString(cursor.getColumnIndex("class_id")));  
		    		} else {
		    			studentBean.setClass_id("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("id"))!= null){
		    		studentBean.setId(cursor.getString(cursor.getColumnIndex("id")));  
		    		} else {
		    			studentBean.setId("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("nickname"))!= null){
		    		studentBean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));  
		    		} else {
		    			studentBean.setNickname("");
		    		}		    				    		
		        studentList.add(studentBean);  
		    }  
			ListToHtmlAction(studentList);
			resp.setEntity(new StringEntity(gson.toJson(stuEntity), "utf-8"));
			// Ends handle here. The branches without a return also fall through to the end of the
			// chain, so the effect is the same.
			return;

		}
	    
	    //点击下课
	    else if (end_class.equals(params.get("act"))) {	    	
		   	// Resets status to "0" for every student in class_id, undoing all sign-ins for that
		   	// class in one update.
		   	ContentValues cv = new ContentValues();
			cv.put("status", "0");
			// 3.执行更新操作
			String whereClause = "class_id=?";
			String[] whereArgs = { params.get("class_id") };
			db.update("base_collective_grade_student_list", cv, whereClause, whereArgs);
			SharedPreferences sp1 = context.getSharedPreferences("ADHZ_FiILE", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor1 = sp1.edit();
			editor1.putString("classStatus_Jtk", "");
			editor1.commit();	
			
			//重置
			SharedPreferences sp = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor3 = sp.edit();
			editor3.clear();
			editor3.commit();
			
			SharedPreferences sp0 = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor0 = sp0.edit();
			editor0.putString("cmd", "dismiss");
			editor0.putString("class_id", "1");
			editor0.putString("currentTime", String.valueOf((System.currentTimeMillis()) / 1000));
			editor0.commit();
			
			// After 5000 ms a background thread replaces the dismiss entry with cmd "XXX" and a
			// new time. A poll within those five seconds sees "dismiss", a later poll sees "XXX".
			// The handler does not wait for the thread.
			new Thread(){
				public void run(){
					super.run();
					try {
						Thread.sleep(5000);
						// Runs on the background thread, outside handle's lock, so it can
						// interleave with another branch writing the same preferences file.
						// Whichever commit comes last wins.
						SharedPreferences sp = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor3 = sp.edit();
						editor3.clear();
						editor3.commit();
						
						SharedPreferences sp0 = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor0 = sp0.edit();
						editor0.putString("cmd", "XXX");
						editor0.putString("class_id", "XXX");
						editor0.putString("currentTime", String.valueOf((System.currentTimeMillis()) / 1000));
						editor0.commit();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}.start();	
			
			
			// Fills utilbean with result true, empty data and a success message. The next line
			// serializes it.
			StrToHtmlAction("");
			resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	        
	    }	
	    
	  //清空当前列表
	    else if (end_class_task.equals(params.get("act"))) {	    	
			// Deletes every submitted score row without filtering by class, so selectScore returns
			// an empty array until new submissions arrive.
			db.execSQL("DELETE FROM base_collective_grade_homework_score_list");
			
			
			//重置
			SharedPreferences sp = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = sp.edit();
			editor2.clear();
			editor2.commit();	
			
			SharedPreferences sp0 = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor0 = sp0.edit();
			editor0.putString("cmd", "back");
			editor0.putString("class_id", "1");
			editor0.putString("currentTime", String.valueOf((System.currentTimeMillis()) / 1000));
			editor0.commit();
			
			utilbean.setResult(true);
	        utilbean.setMsg("成功");
	        utilbean.setErr("");
	        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	        
	    }	
	    
		
		
		 //收藏下载
	    else if (get_collect_download.equals(params.get("act"))) {	
	    	
	    	
	    	System.err.println("---插入一条收藏");
	    	
		  // 2.创建ContentValues对象
			ContentValues cv = new ContentValues();
			// 3.向ContentValues中添加数据
			cv.put("id", params.get("musicId"));
			// musicname and libraryname arrive URL-encoded and are decoded as UTF-8 before
			// storing; id and pdf_path are stored as received. URLDecoder.decode throws on a null
			// string, so both parameters must be present.
			cv.put("musicname", URLDecoder.decode(params.get("musicname"), "UTF-8"));
			cv.put("libraryname", URLDecoder.decode(params.get("libraryname"), "UTF-8"));
			cv.put("pdf_path", params.get("pdf_path"));
			// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, and the
			// reply below is success in either case.
			db.insert("base_collective_grade_favor_music", null, cv);
			db.close();
	        utilbean.setResult(true);
	        utilbean.setMsg("成功");
	        utilbean.setErr("");
	        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    }	    
			
	    //用户缓存音频
	    else  if (user_cache_music.equals(params.get("act"))) {
	    	
	    	// The lookup for an existing (id, userid) row is only used for the log line. The
	    	// insert below runs whatever the count is.
	    	Cursor cursor = db.query("base_user_cache_music", new String[] { "*" }, "id=? and userid=?",
		    		new String[] { params.get("musicId"), params.get("userid")  }, null, null, null);
	    	
	    	System.err.println("---插入一条数据至缓存："+cursor.getCount());
	    		ContentValues cv = new ContentValues();
				// 3.向ContentValues中添加数据
				cv.put("id", params.get("musicId"));
				cv.put("musicname", URLDecoder.decode(params.get("musicname"), "UTF-8"));
				cv.put("libraryname", URLDecoder.decode(params.get("libraryname"), "UTF-8"));
				cv.put("pdf_path", params.get("pdf_path"));
				cv.put("userid", params.get("userid"));
				// insert returns the new row id, or -1 when SQLite rejects the row. Only the log
				// line shows which happened.
				long lastid = db.insert("base_user_cache_music", null, cv);
				System.err.println("==="+lastid);
				db.close();
	    		utilbean.setResult(true);
		        utilbean.setMsg("成功");
		        utilbean.setErr("");
		        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    }
	    
	    
	  //查询缓存单一状态
	    else  if (user_cache_music_status.equals(params.get("act"))) {
	    	
	    	// Asks whether this user has cached this music id. Zero rows gives result false with
	    	// "未缓存" and otherwise result true with "已缓存". err echoes musicId in both cases so a
	    	// caller can match the reply to its request.
	    	Cursor cursor = db.query("base_user_cache_music", new String[] { "*" }, "id=? and userid=?",
		    		new String[] { params.get("musicId"), params.get("userid")  }, null, null, null);
	    	
	    	if (cursor.getCount() == 0) {
	    		utilbean.setResult(false);
		        utilbean.setMsg("未缓存");
		        utilbean.setErr(params.get("musicId"));
		        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));	  
	    	} else {
	    		utilbean.setResult(true);
		        utilbean.setMsg("已缓存");
		        utilbean.setErr(params.get("musicId"));
		        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));	    		   
	    	}
	        
	    }	    
	    
	    
		//缓存列表
	    else if (user_cache_music_list.equals(params.get("act"))) {	
	    	
	    	
	    	// Lists every cached entry for userid, with NULL columns turned into "". An unknown
	    	// userid gives an empty data list with result true.
	    	Cursor cursor = db.query("base_user_cache_music", new String[] { "*" }, "userid=?",
		    		new String[] { params.get("userid") }, null, null, null);
		    CacheMusicList = new ArrayList<CacheMusicBean>();
		    while(cursor.moveToNext())   
		    {  
		    	// A new bean per row, so each list entry keeps its own row's values.
		    	CacheMusicBean cacheMusicBean = new CacheMusicBean();
		    	if(cursor.getString(cursor.getColumnIndex("id"))!= null){
		    		cacheMusicBean.setId(cursor.getString(cursor.getColumnIndex("id")));  
		    		} else {
		    			cacheMusicBean.setId("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("musicname"))!= null){
		    		cacheMusicBean.setMusicname(cursor.getString(cursor.getColumnIndex("musicname")));  
		    		} else {
		    			cacheMusicBean.setMusicname("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("libraryname"))!= null){
		    		cacheMusicBean.setLibraryname(cursor.getString(cursor.getColumnIndex("libraryname")));  
		    		} else {
		    			cacheMusicBean.setLibraryname("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("pdf_path"))!= null){
		    		cacheMusicBean.setPdf_path(cursor.getString(cursor.getColumnIndex("pdf_path")));  
		    		} else {
		    			cacheMusicBean.setPdf_path("");
		    		}	
		    	if(cursor.getString(cursor.getColumnIndex("userid"))!= null){
		    		cacheMusicBean.setUserid(cursor.getString(cursor.getColumnIndex("userid")));  
		    		} else {
		    			cacheMusicBean.setUserid("");
		    		}	
		    	CacheMusicList.add(cacheMusicBean); 		    			    		
		        }  
		    System.err.println("---查询缓存列表");
		    cacheEntity.setResult(true);
			cacheEntity.setData(CacheMusicList);
			cacheEntity.setMsg("操作成功");
			cacheEntity.setErr("");
	        resp.setEntity(new StringEntity(gson.toJson(cacheEntity), "utf-8"));

			return;
	    }	    
	    
	    //获取集体课班级列表
		else if ("get_collective_grade_list".equals(params.get("act"))) {
			
		    // No selection is given, so every class row is returned with id, title and
		    // student_count as strings.
		    Cursor cursor = db.query("base_collective_grade", new String[] { "id", "title", "student_count" }, null, null, null, null, null);
		    classList = new ArrayList<ClassBean>();
		    while(cursor.moveToNext())   
		    {  
		    	ClassBean classBean = new ClassBean();
		    	if(cursor.getString(cursor.getColumnIndex("id"))!= null){
		    		classBean.setId(cursor.getString(cursor.getColumnIndex("id")));  
		    		} else {
		    			classBean.setId("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("title"))!= null){
		    		classBean.setTitle(cursor.getString(cursor.getColumnIndex("title")));  
		    		} else {
		    			classBean.setTitle("");
		    		}
		    	if(cursor.getString(cursor.getColumnIndex("student_count"))!= null){
		    		classBean.setStudent_count(cursor.getString(cursor.getColumnIndex("student_count")));  
		    		} else {
		    			classBean.setStudent_count("");
		    		} 		    				    		
		    	classList.add(classBean); 		    			    		
		        }  
		    
		    claEntity.setResult(true);
		  
			claEntity.setData(classList);
			
			claEntity.setMsg("操作成功");
			claEntity.setErr("");
			System.err.println("---集体课班级信息查询完成:"+gson.toJson(claEntity));
	        resp.setEntity(new StringEntity(gson.toJson(claEntity), "utf-8"));

			return;
		}
		
		
		//查询本班学生列表
		else if ("get_all_student_list".equals(params.get("act"))) {   
			// data is itself a JSON string, produced by serializing studentList, inside the JSON
			// reply, so the client has to decode it twice.
			getClassAllStudentList();
			utilbean.setResult(true);
			utilbean.setData(gson.toJson(studentList));
	        utilbean.setMsg("查询成功");
	        utilbean.setErr("");
	        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
		}
		
		
		//查询所有学生列表
		else if ("get_all_student_list_count".equals(params.get("act"))) {	   
			// Unlike get_all_student_list, this lists students from every class. The rows come
			// back through the shared resultSet field as a JSON array string.
			getTeacherAllStudentList();
			utilbean.setResult(true);
			utilbean.setData(resultSet.toString());
	        utilbean.setMsg("查询成功");
	        utilbean.setErr("");
	        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));

		}
		else if ("update_student_list".equals(params.get("act"))) {	 
			// Same sign-in update as student_sign_in, but it takes student_id_jtk and fromip and
			// then replies with the whole class list.
			System.err.println("---id="+params.get("student_id_jtk")+"--ip="+params.get("fromip")+"--cid="+params.get("class_id_jtk"));
			  ContentValues cv = new ContentValues();
		      cv.put("status", "1");
		      cv.put("ip", params.get("fromip"));			
		      // 3.执行更新操作
		      String whereClause = "id=?";
		      String[] whereArgs = { params.get("student_id_jtk") };
		      db.update("base_collective_grade_student_list", cv, whereClause, whereArgs);
		      System.err.println("---签到状态修改完成");
		      // getClassAllStudentList reads only params "class_id", so class_id_jtk is copied
		      // there first. Without this the list would be filtered by whatever class_id the
		      // request happened to carry.
		      params.put("class_id", params.get("class_id_jtk"));
		      getClassAllStudentList();
			  utilbean.setResult(true);
			  utilbean.setData(gson.toJson(studentList));
         utilbean.setMsg("查询成功");
         utilbean.setErr("");
         resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
		}
		
		//课件列表
	    else if ("get_collective_grade_courseware_list".equals(params.get("act"))) {
	    	Cursor cursor;
	    	// folder_id "0" selects courseware from all folders. Any other value selects only rows
	    	// whose folder_id equals it.
	    	if("0".equals(params.get("folder_id"))){
	    		cursor = db.query("base_collective_grade_courseware", new String[] { "id", "title",
						"courseware_pic" }, null, null, null, null, null);
			} else {
				cursor = db.query("base_collective_grade_courseware", new String[] { "id", "title",
						"courseware_pic" }, "folder_id=?", new String[] { params.get("folder_id") }, null, null, null);
			}
	      // Turns each row into a JSONObject with column names as keys and string values, using ""
	      // for NULL. On an empty cursor, moveToFirst leaves it after the last row, so the loop is
	      // skipped and data is "[]".
	      resultSet = new JSONArray();
	      cursor.moveToFirst();
	      while (!cursor.isAfterLast()) {
	         int totalColumn = cursor.getColumnCount();
	         JSONObject rowObject = new JSONObject();
	         for (int i = 0; i < totalColumn; i++) {
	            if (cursor.getColumnName(i) != null) {
	               try {
	                  if (cursor.getString(i) != null) {
	                     Log.d("TAG_NAME", cursor.getString(i));
	                     rowObject.put(cursor.getColumnName(i), cursor.getString(i));
	                  }else {
	                     rowObject.put(cursor.getColumnName(i), "");
	                  } 
	               } catch (Exception e) {
	                  Log.d("TAG_NAME", e.getMessage());
	               }
	            }
	         }
	         resultSet.put(rowObject);
	         cursor.moveToNext();
	      }
	      cursor.close();
	      Log.d("TAG_NAME", resultSet.toString());
	      System.err.println("---查询课件信息:"+resultSet.toString());
				utilbean.setResult(true);
				utilbean.setData(resultSet.toString());
				utilbean.setMsg("查询成功");
				utilbean.setErr("");
				resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
				return;
	    }
	

		// 课件文件夹列表
		else if ("get_collective_grade_courseware_folder_list".equals(params.get("act"))) {
			// Lists all courseware folders as id and folder_name, using the same row-to-JSON loop
			// as the courseware list.
			Cursor cursor = db.query("base_collective_grade_courseware_folder", new String[] { "id", "folder_name" },
					null, null, null, null, null);
			resultSet = new JSONArray();
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				int totalColumn = cursor.getColumnCount();
				JSONObject rowObject = new JSONObject();
				for (int i = 0; i < totalColumn; i++) {
					if (cursor.getColumnName(i) != null) {
						try {
							if (cursor.getString(i) != null) {
								Log.d("TAG_NAME", cursor.getString(i));
								rowObject.put(cursor.getColumnName(i), cursor.getString(i));
							} else {
								rowObject.put(cursor.getColumnName(i), "");
							}
						} catch (Exception e) {
							Log.d("TAG_NAME", e.getMessage());
						}
					}
				}
				resultSet.put(rowObject);
				cursor.moveToNext();
			}
			cursor.close();
			Log.d("TAG_NAME", resultSet.toString());
			System.err.println("---查询课件文件夹信息:" + resultSet.toString());
			utilbean.setResult(true);
			utilbean.setData(resultSet.toString());
			utilbean.setMsg("查询成功");
			utilbean.setErr("");
			resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
			return;
		}
	    	    
	    
	    
	    
	  //获取收藏列表
	    else if ("favor_music_get".equals(params.get("act"))) {	
	      // Returns every favourite row stored by get_collect_download, with the name columns
	      // already URL-decoded at insert time.
	      Cursor cursor = db.query("base_collective_grade_favor_music", new String[] { "id", "musicname","libraryname","pdf_path" }, 
	    		  null, null, null, null, null);
	      resultSet = new JSONArray();
	      cursor.moveToFirst();
	      while (!cursor.isAfterLast()) {
	         int totalColumn = cursor.getColumnCount();
	         JSONObject rowObject = new JSONObject();
	         for (int i = 0; i < totalColumn; i++) {
	            if (cursor.getColumnName(i) != null) {
	               try {
	                  if (cursor.getString(i) != null) {
	                     Log.d("TAG_NAME", cursor.getString(i));
	                     rowObject.put(cursor.getColumnName(i), cursor.getString(i));
	                  }else {
	                     rowObject.put(cursor.getColumnName(i), "");
	                  } 
	               } catch (Exception e) {
	                  Log.d("TAG_NAME", e.getMessage());
	               }
	            }
	         }
	         resultSet.put(rowObject);
	         cursor.moveToNext();
	      }
	      cursor.close();
	      Log.d("TAG_NAME", resultSet.toString());
	      System.err.println("---查询收藏:"+resultSet.toString());
	      utilbean.setResult(true);
			utilbean.setData(resultSet.toString());
        utilbean.setMsg("查询成功");
        utilbean.setErr("");
        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    }  
	    
	    
	    //学生提交作业成绩
	    else if ("student_task_submit".equals(params.get("act"))) {   
	    	
	    	// Looks the student up by the "ID" parameter (note the capitals) and copies the
	    	// nickname and head_pic into a new score row, together with score and the current time
	    	// in seconds. An unknown ID inserts nothing but still replies success.
	    	Cursor cursor = db.query("base_collective_grade_student_list", new String[] { "id", "head_pic", "nickname" }, "id=?", 
	    			new String[] { params.get("ID") }, null, null, null);
	    	while(cursor.moveToNext())   
		    {  
		    	  // 2.创建ContentValues对象
				  ContentValues cv = new ContentValues();
				  // 3.向ContentValues中添加数据
				  cv.put("studentid", cursor.getString(cursor.getColumnIndex("id")));
				  cv.put("nickname", cursor.getString(cursor.getColumnIndex("nickname")));
				  cv.put("head_pic", cursor.getString(cursor.getColumnIndex("head_pic")));
				  cv.put("score", params.get("score"));
				  cv.put("dateline", String.valueOf((System.currentTimeMillis()) / 1000));
				  db.insert("base_collective_grade_homework_score_list", null, cv);   
				  
		     }
	    	System.err.println("---submit=插入完成");
	    	utilbean.setResult(true);
			utilbean.setMsg("成功");
	        utilbean.setErr("");
	        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    }  
	
	   
		//查询集体课提交成绩
	    else if ("selectScore".equals(params.get("act"))) {   
	      // Grouping by studentid gives one row per student, sorted by dateline ascending. The
	      // local resultSet declared below shadows the field.
	      Cursor cursor = db.query("base_collective_grade_homework_score_list", 
	    		  new String[] { "studentid", "nickname", "head_pic", "score", "ip" }, null, null, "studentid",
					null, "dateline asc");
	      JSONArray resultSet = new JSONArray();
	      cursor.moveToFirst();
	      while (!cursor.isAfterLast()) {
	         int totalColumn = cursor.getColumnCount();
	         JSONObject rowObject = new JSONObject();
	         for (int i = 0; i < totalColumn; i++) {
	            if (cursor.getColumnName(i) != null) {
	               try {
	                  if (cursor.getString(i) != null) {
	                     Log.d("TAG_NAME", cursor.getString(i));
	                     rowObject.put(cursor.getColumnName(i), cursor.getString(i));
	                  }else {
	                     rowObject.put(cursor.getColumnName(i), "");
	                  } 
	               } catch (Exception e) {
	                  Log.d("TAG_NAME", e.getMessage());
	               }
	            }
	         }
	         resultSet.put(rowObject);
	         cursor.moveToNext();
	      }
	      cursor.close();
	      Log.d("TAG_NAME", resultSet.toString());
	      System.err.println("---查询完成"+resultSet.toString());
				utilbean.setResult(true);
				utilbean.setData(resultSet.toString());
				utilbean.setMsg("查询成功");
				utilbean.setErr("");
				resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
				return;
	    }
	    
	  //按班级id查询最近一次布置的作业
	    else if ("last_class_music_get".equals(params.get("act"))) { 
	    	
	    	// Groups the class's task rows by dateline and sorts them ascending. After the loop,
	    	// dateline_home holds the last group's value. For example, rows with datelines 100,
	    	// 200 and 200 give groups 100 and 200, leaving "200".
	    	Cursor cursor1 = db.query("base_collective_grade_home_task_info", new String[] {"dateline" }, 
	    			  "class_id=?",
	    			  new String[] { params.get("class_id_jtk")  }, "dateline", null, "dateline asc");
	    	
	    	  while(cursor1.moveToNext())   
			    {  			   
			     dateline_home = cursor1.getString(cursor1.getColumnIndex("dateline"));
			    
			     System.out.println("---->日期："+dateline_home);
			     } 
			    System.err.println("---->最后日期："+dateline_home);
	    	
	    	// null means the class has no task rows. The else branch then replies success with
	    	// empty data instead of an empty array.
	    	if(dateline_home!=null){
	    		// Fetches every task row of the class that shares the latest dateline, so a lesson
	    		// that assigned several pieces at once returns all of them.
	    		Cursor cursor = db.query("base_collective_grade_home_task_info", new String[] { 
	    			  "teacher_id","class_id","music_name","music_id","dateline","mode","beat","startStep","endStep","handflag","judegValue","exercise_number","target_score","repeat","json_path_jtk","pdf_path_jtk" }, 
	    			  "class_id=? and dateline=?",
	    			  new String[] { params.get("class_id_jtk"), dateline_home }, null, null, null);
	 					      JSONArray resultSet = new JSONArray();
	 					      cursor.moveToFirst();
	 					      while (!cursor.isAfterLast()) {
	 					         int totalColumn = cursor.getColumnCount();
	 					         JSONObject rowObject = new JSONObject();
	 					         for (int i = 0; i < totalColumn; i++) {
	 					            if (cursor.getColumnName(i) != null) {
	 					               try {
	 					                  if (cursor.getString(i) != null) {
	 					                     Log.d("TAG_NAME", cursor.getString(i));
	 					                     rowObject.put(cursor.getColumnName(i),
	 					                     cursor.getString(i));
	 					                  }else {
	 					                     rowObject.put(cursor.getColumnName(i), "");
	 					                  } 
	 					               } catch (Exception e) {
	 					                  Log.d("TAG_NAME", e.getMessage());
	 					               }
	 					            }
	 					         }		   	  
	 					         resultSet.put(rowObject);
	 					         cursor.moveToNext();
	 					      }
	 					      cursor.close();
	 					      Log.d("TAG_NAME", resultSet.toString());
	 					      System.err.println("---上节作业："+resultSet.toString());
	 								utilbean.setResult(true);
	 								utilbean.setData(resultSet.toString());
	 								utilbean.setMsg("查询成功");
	 								utilbean.setErr("");
	 								resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    	} else {
	    		utilbean.setResult(true);
    			utilbean.setData("");
   				utilbean.setMsg("查询成功");
   				utilbean.setErr("");
   				resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
   				return;
	    	}
	    }
	    
	  //查询老师未上传的作业
	    else if ("last_class_music_get_count".equals(params.get("act"))) { 	    	
 
	    			  // Lists this teacher's task rows whose upload_flg is still '0', including
	    			  // start_date and end_date.
	    			  Cursor cursor = db.query("base_collective_grade_home_task_info", new String[] { 
				    			  "teacher_id","class_id","music_name","music_id","dateline","start_date","end_date","mode","beat","startStep","endStep","handflag","judegValue","exercise_number","target_score","repeat","json_path_jtk","pdf_path_jtk" }, 				     
				    			  "teacher_id=? and upload_flg='0'",
				    			  new String[] { params.get("teacher_id")   },
				                  null, null, null);
					 					      JSONArray resultSet = new JSONArray();
					 					      cursor.moveToFirst();
					 					      while (!cursor.isAfterLast()) {
					 					         int totalColumn = cursor.getColumnCount();
					 					         JSONObject rowObject = new JSONObject();
					 					         for (int i = 0; i < totalColumn; i++) {
					 					            if (cursor.getColumnName(i) != null) {
					 					               try {
					 					                  if (cursor.getString(i) != null) {
					 					                     Log.d("TAG_NAME", cursor.getString(i));
					 					                     rowObject.put(cursor.getColumnName(i),
					 					                     cursor.getString(i));
					 					                  }else {
					 					                     rowObject.put(cursor.getColumnName(i), "");
					 					                  } 
					 					               } catch (Exception e) {
					 					                  Log.d("TAG_NAME", e.getMessage());
					 					               }
					 					            }
					 					         }		   	  
					 					         resultSet.put(rowObject);
					 					         cursor.moveToNext();
					 					      }
					 					      cursor.close();
					 					      Log.d("TAG_NAME", resultSet.toString());
					 					      System.err.println("---上节作业："+resultSet.toString());
					 								utilbean.setResult(true);
					 								utilbean.setData(resultSet.toString());
					 								utilbean.setMsg("查询成功");
					 								utilbean.setErr("");
					 								resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
					
	    }

	    
	    
	  //查询老师未上传的作业（用于修改）
	    else if ("update_last_class_music".equals(params.get("act"))) {
			// Same filter as last_class_music_get_count, with a shorter column list that leaves
			// out names and file paths.
			Cursor cursor = db.query("base_collective_grade_home_task_info",
					new String[] { "teacher_id", "class_id", "music_id", "start_date", "end_date", "mode", "beat",
							"startStep", "endStep", "handflag", "judegValue", "exercise_number", "target_score",
							"repeat" }, "teacher_id=? and upload_flg='0'",
					new String[] { params.get("teacher_id") }, null, null, null);
	      JSONArray resultSet = new JSONArray();
	      cursor.moveToFirst();
	      while (!cursor.isAfterLast()) {
	         int totalColumn = cursor.getColumnCount();
	         JSONObject rowObject = new JSONObject();
	         for (int i = 0; i < totalColumn; i++) {
	            if (cursor.getColumnName(i) != null) {
	               try {
	                  if (cursor.getString(i) != null) {
	                     Log.d("TAG_NAME", cursor.getString(i));
	                     rowObject.put(cursor.getColumnName(i), cursor.getString(i));
	                  }else {
	                     rowObject.put(cursor.getColumnName(i), "");
	                  } 
	               } catch (Exception e) {
	                  Log.d("TAG_NAME", e.getMessage());
	               }
	            }
	         }		   	  
	         resultSet.put(rowObject);
	         cursor.moveToNext();
	      }
	      cursor.close();
	      Log.d("TAG_NAME", resultSet.toString());
	      System.err.println("---老师未上传的作业："+resultSet.toString());
				utilbean.setResult(true);
				utilbean.setData(resultSet.toString());
				utilbean.setMsg("查询成功");
				utilbean.setErr("");
				resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    }
	    
	    //修改老师作业上传状态
	    else if("update_class_homework_teacherById".equals(params.get("act"))){
	    	  // Sets upload_flg to 1 on every task row of the teacher at once. Those rows then
	    	  // drop out of the two upload_flg='0' queries above.
	    	  ContentValues cv = new ContentValues();
		      cv.put("upload_flg", 1);		
		      // 3.执行更新操作
		      String whereClause = "teacher_id=?";
		      String[] whereArgs = { params.get("teacher_id") };
		      db.update("base_collective_grade_home_task_info", cv, whereClause, whereArgs);
		      System.err.println("---状态修改成功");
		      utilbean.setResult(true);
					utilbean.setData("");
					utilbean.setMsg("修改成功");
					utilbean.setErr("");
					resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));   
	    }
	  //老师奖励    
	    else if(teacher_assign_jl.equals(params.get("act"))){
	    	// Reads the student's current flower count. Both arms of the check store the column's
	    	// value, so a zero or NULL column leaves flower at 0, and so does an unknown student.
	    	Cursor cursor = db.query("base_collective_grade_student_list", 
						new String[] { "*" }, "id=?",
						new String[] { params.get("student_id") }, null, null, null);
		   	  while(cursor.moveToNext())   
		    {	      
		        if (cursor.getInt(cursor.getColumnIndex("flower"))!= 0) {  
		    		flower = cursor.getInt(cursor.getColumnIndex("flower"));  
		    		} else {
		    			 flower = 0;
		    		}
		        		    		
		     } 
		   	System.err.println("---送小红花"+flower);
		   	ContentValues values = new ContentValues();
	        // Stores the count plus one as text. For example, 3 becomes "4". When no row matches
	        // the id, the update changes nothing.
	        values.put("flower", flower+1+"");
	           
	        String whereClause = "id=?";
	        
	        String[] whereArgs = { params.get("student_id") };
	        db.update("base_collective_grade_student_list", values, whereClause, whereArgs);
		    db.close();
		    
		    // Replaces the last command with cmd "jl", the student_id and the current second. No
		    // class_id is written after the clear, so student_get_last_command omits it.
		    SharedPreferences sp = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor2 = sp.edit();
			editor2.clear();
			editor2.commit();	
			
			SharedPreferences sp0 = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			SharedPreferences.Editor editor0 = sp0.edit();
			editor0.putString("cmd", "jl");
			editor0.putString("student_id", params.get("student_id"));
			editor0.putString("currentTime", String.valueOf((System.currentTimeMillis()) / 1000));
			editor0.commit();
		    
			    utilbean.setResult(true);
		        utilbean.setMsg("成功");
		        utilbean.setErr("");
		        resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	       
	    }
	    
	    //查询自己小红花数量
	    else if (select_flower_num.equals(params.get("act"))) {
	    	// Reads the student's flower count the same way as teacher_assign_jl, but only reports
	    	// it and changes nothing.
	    	Cursor cursor1 = db.query("base_collective_grade_student_list", new String[] { "*" }, "id=?",
		    		new String[] { params.get("student_id") }, null, null, null);
		    
		   	  while(cursor1.moveToNext())   
		     {	      
		        if (cursor1.getInt(cursor1.getColumnIndex("flower"))!= 0) {  
		        	flower = cursor1.getInt(cursor1.getColumnIndex("flower"));  
		    		} else {
		    			 flower = 0;
		    		}
		        		    		
		     } 
		    // Only the flower field is set, so the other StudentBean fields go out as whatever the
		    // bean defaults to.
		    StudentBean studentBean = new StudentBean();
		    studentBean.setFlower(flower);
		    System.err.println("---自己小红花数量"+flower);
		    stuEntity2.setResult(true);
		  
			stuEntity2.setData(studentBean);
			stuEntity2.setMsg("操作成功");
			stuEntity2.setErr("");			
	        resp.setEntity(new StringEntity(gson.toJson(stuEntity2), "utf-8"));	
	    }
	    
	  //小红花降序排列，查询本班小红花数量列表
	    else if (assign_jl_list.equals(params.get("act"))) {
	    	
	    	//小红花降序排列
	    	Cursor cursor = db.query("base_collective_grade_student_list", new String[] { "*" }, "class_id=?",
		    		new String[] { params.get("class_id_jtk") }, null, null, "flower desc");
	    	 // Rows arrive ordered by flower descending. Students with equal counts come in no
	    	 // defined order.
	    	 studentList = new ArrayList<StudentBean>();
	    	  while(cursor.moveToNext())   
			    {  
	    		    StudentBean studentBean = new StudentBean();
	    		    if(cursor.getString(cursor.getColumnIndex("head_pic"))!= null){
	    		    	studentBean.setHead_pic(cursor.getString(cursor.getColumnIndex("head_pic")));  
	    		    		} else {
	    		    			studentBean.setHead_pic("");
	    		    		}
	    		    // getString is checked before getInt so that a NULL flower becomes 0
	    		    // explicitly.
	    		    if(cursor.getString(cursor.getColumnIndex("flower"))!= null){
		    		    	studentBean.setFlower(cursor.getInt(cursor.getColumnIndex("flower")));  
		    		    		} else {
		    		    			studentBean.setFlower(0);
		    		    		}
	    		    if(cursor.getString(cursor.getColumnIndex("id"))!= null){
	    		    	studentBean.setId(cursor.getString(cursor.getColumnIndex("id")));  
	    		    		} else {
	    		    			studentBean.setId("");
	    		    		}
	    		    if(cursor.getString(cursor.getColumnIndex("nickname"))!= null){
	    		    	studentBean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));  
	    		    		} else {
	    		    			studentBean.setNickname("");
	    		    		}		    				    		
	    		        studentList.add(studentBean);  
	    		    }  
	    		
			  
			  System.err.println("---小红花排序");
				ListToHtmlAction(studentList);
				resp.setEntity(new StringEntity(gson.toJson(stuEntity), "utf-8"));
		   
		    }
	    
		// 返回固定的测试指令
		else if ("xunhuan".equals(params.get("act"))) {
			// Replies with a fixed "back" command stamped with this device's stu_ip and the
			// constant time 1231. Nothing is read from the database.
			String selfHttp_ip = context.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", Activity.MODE_PRIVATE).getString("stu_ip", "");			
			int currentTime = 1231;
			PrmBean prmbean = new PrmBean();
			prmbean.setMusicId("24633");
			
			MusicBean udpbean = new MusicBean();
			udpbean.setCmd("back");
			udpbean.setFromdv("android");
			udpbean.setFromip(selfHttp_ip);
			udpbean.setTime(String.valueOf(currentTime));
			BaseUdpJsonEntity udpJsonEntity = new BaseUdpJsonEntity();
			
			udpJsonEntity.setResult(true);
			udpJsonEntity.setMsg("操作成功");
			udpJsonEntity.setData(udpbean);
			udpJsonEntity.setErr("");
			resp.setEntity(new StringEntity(gson.toJson(udpJsonEntity), "utf-8"));
	    }
	    
		else if (student_get_last_command.equals(params.get("act"))) {
			// Rebuilds the last command from ADHZ_FiILE_LAST_COMMAND, the file that end_class,
			// end_class_task and teacher_assign_jl write in this handler. For example, after
			// teacher_assign_jl it returns cmd "jl" with a prm holding only student_id, plus the
			// stored time.
			String selfHttp_ip = context.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", Activity.MODE_PRIVATE).getString("stu_ip", "");	
			SharedPreferences sp = context.getSharedPreferences("ADHZ_FiILE_LAST_COMMAND", Activity.MODE_PRIVATE);
			
			BaseUdpJsonEntity udpJsonEntity = new BaseUdpJsonEntity();
			
			LastCommandBean last = new LastCommandBean();
		       // The music fields are copied only when a musicId is stored. Otherwise the prm
		       // carries only whichever of class_id and student_id are non-empty.
		       if (sp.getString("musicId", "").length() > 0) {
		    	   last.setMusicId(sp.getString("musicId", ""));
		    	   last.setRepeat(sp.getBoolean("repeat", false));
		    	   last.setMode(sp.getString("mode", ""));
		    	   last.setTaskid(sp.getString("taskId", ""));		    	
		    	   last.setIsCollectiveGrade(sp.getString("collectiveGrade", ""));
		    	   last.setScore(sp.getString("score", ""));
		    	   last.setBeat(sp.getString("beat", ""));
		    	   // The hand flag is stored under the key "staff", not "handflag".
		    	   last.setHandflag(sp.getString("staff", ""));
		    	   last.setStartStep(sp.getString("startStep", ""));
		    	   last.setEndStep(sp.getString("endStep", ""));
		    	   last.setPdfPath(sp.getString("pdfPath", ""));
		    	   last.setJsonPath(sp.getString("jsonPath", ""));
		       }	       
			    
			    if(sp.getString("class_id", "").length() > 0){
			    	last.setClass_id(sp.getString("class_id", ""));
			   }
			    if(sp.getString("student_id", "").length() > 0){
			    	last.setStudent_id(sp.getString("student_id", ""));
			   }
			    MusicBean udpbean = new MusicBean();
			    // With nothing stored, cmd and time go out as "", so a poller has to treat an
			    // empty cmd as no command.
			    udpbean.setCmd(sp.getString("cmd", ""));
			    udpbean.setFromdv("android");
			    udpbean.setFromip(selfHttp_ip);
			    udpbean.setPrm(last);
			    udpbean.setTime(sp.getString("currentTime", ""));

				
				udpJsonEntity.setResult(true);
				udpJsonEntity.setMsg("操作成功");
				udpJsonEntity.setData(udpbean);
				udpJsonEntity.setErr("");
				resp.setEntity(new StringEntity(gson.toJson(udpJsonEntity), "utf-8"));
	    }
		
		// 返回固定的测试播放指令
		else if ("xunhuan1".equals(params.get("act"))) {	
			// Replies with a fixed "play" command whose parameters are all constants and whose
			// time is 123. Nothing is read from the database or the last-command file.
			String selfHttp_ip = context.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", Activity.MODE_PRIVATE).getString("stu_ip", "");			
			int currentTime = 123;
			
			LastCommandBean prmbean = new LastCommandBean();
			prmbean.setMusicId("24633");
			prmbean.setRepeat(true);
			prmbean.setMode("0");
			prmbean.setTaskid("123456");
			prmbean.setIsCollectiveGrade("2");
			prmbean.setScore("100");
			prmbean.setBeat("52");
			prmbean.setHandflag("0");
			prmbean.setStartStep("0");
			prmbean.setEndStep("0");
			prmbean.setPdfPath("http://192.168.10.156:5190/dir/pdf/58d1daf4363af.pdf");
			prmbean.setJsonPath("http://192.168.10.156:5190/dir/music_json/");
			
			MusicBean udpbean = new MusicBean();
			udpbean.setCmd("play");
			udpbean.setFromdv("android");
			udpbean.setFromip(selfHttp_ip);
			udpbean.setPrm(prmbean);
			udpbean.setTime(String.valueOf(currentTime));
			BaseUdpJsonEntity udpJsonEntity = new BaseUdpJsonEntity();
			
			udpJsonEntity.setResult(true);
			udpJsonEntity.setMsg("操作成功");
			udpJsonEntity.setData(udpbean);
			udpJsonEntity.setErr("");
			resp.setEntity(new StringEntity(gson.toJson(udpJsonEntity), "utf-8"));
	    }
		
		// 返回当前WiFi名称
		else if ("yanzheng".equals(params.get("act"))) {
			// The SSID goes in the err field, not data, and defaults to "未连接WiFi" when none was
			// stored.
			utilbean.setResult(true);
			utilbean.setData("");
			utilbean.setMsg("查询成功");
			utilbean.setErr(context.getSharedPreferences("ADHZ_FiILE", Activity.MODE_PRIVATE).getString("wifiSsid", "未连接WiFi"));
			resp.setEntity(new StringEntity(gson.toJson(utilbean), "utf-8"));
	    }
		
	}

	/**
	 * Fills the shared resultSet with every student row from all classes (id, head_pic, nickname,
	 * realname, class_id, status), turning NULL into "". Needs db to be open already, so it is
	 * only called from handle.
	 */
	private void getTeacherAllStudentList(){
		Cursor cursor = db.query("base_collective_grade_student_list", 
      		  new String[] { "id", "head_pic", "nickname" , "realname", "class_id","status"}, null, null, null, null, null);
		resultSet = new JSONArray();
	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	       int totalColumn = cursor.getColumnCount();
	       JSONObject rowObject = new JSONObject();
	       for (int i = 0; i < totalColumn; i++) {
	          if (cursor.getColumnName(i) != null) {
	             try {
	                if (cursor.getString(i) != null) {
	                   Log.d("TAG_NAME", cursor.getString(i));
	                   rowObject.put(cursor.getColumnName(i), cursor.getString(i));
	                }else {
	                   rowObject.put(cursor.getColumnName(i), "");
	                } 
	             } catch (Exception e) {
	                Log.d("TAG_NAME", e.getMessage());
	             }
	          }
	       }
	       resultSet.put(rowObject);
	       cursor.moveToNext();
	    }
	    cursor.close();
	    Log.d("TAG_NAME", resultSet.toString());
	    System.err.println("---查询班级学生信息");	   
	}
	
	/**
	 * Rebuilds studentList from all columns of the students whose class_id equals params
	 * "class_id". A missing or unknown class gives an empty list. Needs db and params to be set,
	 * so it must be called inside handle after they are assigned.
	 */
	private void getClassAllStudentList(){
		Cursor cursor = db.query("base_collective_grade_student_list", new String[] { "*" }, "class_id=?",
	    		new String[] { params.get("class_id") }, null, null, null);
		studentList = new ArrayList<StudentBean>();
	    while(cursor.moveToNext())   
	    {  
	    	StudentBean studentBean = new StudentBean();
	    	// Each column is null-checked before being copied so that a SQL NULL becomes "".
	    	if(cursor.getString(cursor.getColumnIndex("ip"))!= null){
                    studentBean.setIp(cursor.getString(cursor.getColumnIndex("ip")));  
                    } else {
                            studentBean.setIp("");
                    }
	    	if(cursor.getString(cursor.getColumnIndex("head_pic"))!= null){
	    		studentBean.setHead_pic(cursor.getString(cursor.getColumnIndex("head_pic")));  
	    		} else {
	    			studentBean.setHead_pic("");
	    		}
	    	if(cursor.getString(cursor.getColumnIndex("phone"))!= null){
                    studentBean.setPhone(cursor.getString(cursor.getColumnIndex("phone")));  
	    		} else {
	    			studentBean.setPhone("");
	    		}
	    	if(cursor.getString(cursor.getColumnIndex("status"))!= null){
                    studentBean.setStatus(cursor.getString(cursor.getColumnIndex("status")));  
	    		} else {
	    			studentBean.setStatus("");
	    		}
	    	if(cursor.getString(cursor.getColumnIndex("class_id"))!= null){
	    		studentBean.setClass_id(cursor.getString(cursor.getColumnIndex("class_id")));  
	    		} else {
	    			studentBean.setClass_id("");
	    		}
	    	if(cursor.getString(cursor.getColumnIndex("id"))!= null){
	    		studentBean.setId(cursor.getString(cursor.getColumnIndex("id")));  
	    		} else {
	    			studentBean.setId("");
	    		}
	    	if(cursor.getString(cursor.getColumnIndex("nickname"))!= null){
	    		studentBean.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));  
	    		} else {
	    			studentBean.setNickname("");
	    		}
	    	if(cursor.getString(cursor.getColumnIndex("realname"))!= null){
	    		studentBean.setRealname(cursor.getString(cursor.getColumnIndex("realname")));  
	    		} else {
	    			studentBean.setRealname("");
	    		}		    				    		
	        studentList.add(studentBean);  
	    }  	       
	    System.err.println("---查询班级学生信息");	
	}
	 	   
	/**
	 * Sends a command whose prm is a plain string, three times to UDP port 5188. Each copy goes
	 * from its own udpSendThread, and all carry the same stu_ip and the same whole-second time.
	 */
	public void sendStringUdpAction(String cmd, String prm) { // 发送UDP消息
		
		String selfHttp_ip = context.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", Activity.MODE_PRIVATE).getString("stu_ip", "");	
		//获取当前时间
		String currentTime = String.valueOf(System.currentTimeMillis() / 1000);

		// sendInfo and sendPort are shared fields. Each thread copies sendInfo into its own buffer
		// when it is constructed, just after the assignment, so later loop passes cannot change
		// what it sends.
		for (int i = 0; i < 3; i++) {
			StringPrmBean udpbean = new StringPrmBean();
			udpbean.setCmd(cmd);
			udpbean.setPrm(prm);
			udpbean.setFromdv("android");
			udpbean.setFromip(selfHttp_ip);
			udpbean.setTime(currentTime);

			sendInfo = gson.toJson(udpbean);
			System.err.println("---send="+sendInfo);
			sendPort = "5188";

			new udpSendThread().start();
		}		
	}
	 
	 /**
	  * Same three-datagram send as sendStringUdpAction, but the prm is a structured Prm serialized
	  * inside a TESTBean. startSignCode uses it with cmd "qd".
	  */
	 public void sendUdpAction(String cmd, Prm prm) { // 发送UDP消息
		 String selfHttp_ip = context.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", Activity.MODE_PRIVATE).getString("stu_ip", "");	
		//获取当前时间
		 String currentTime = String.valueOf(System.currentTimeMillis() / 1000);
			for (int i = 0; i < 3; i++) {
				TESTBean udpbean = new TESTBean();
				udpbean.setCmd(cmd);
				udpbean.setPrm(prm);
				udpbean.setFromdv("android");
				udpbean.setFromip(selfHttp_ip);
				udpbean.setTime(currentTime);

				sendInfo = gson.toJson(udpbean);
				System.err.println("---send="+sendInfo);
				sendPort = "5188";

				new udpSendThread().start();
			}	
	}
	/**
	 * Passes the payload from the send methods to the next udpSendThread constructed. It is only
	 * meaningful between the assignment and that thread's construction.
	 */
	private String sendInfo;
	private String sendPort;
	/**
	 * A one-shot sender: each thread opens its own socket, sends one datagram and closes the
	 * socket.
	 */
	public class udpSendThread extends Thread {
		/**
		 * Field initializers run during construction on the calling thread, so the bytes are taken
		 * from sendInfo at that moment. On Android, getBytes with no argument encodes as UTF-8.
		 */
		private final byte[] buf = sendInfo.getBytes();

		public void run() {
			try {
				DatagramSocket socket = new DatagramSocket();
				// The destination is read when the thread runs, from the "ip" key of
				// ADHZ_FiILE_CLASS_STUDENT_LIST. An empty string makes InetAddress.getByName
				// return the loopback address.
				InetAddress serverAddr = InetAddress.getByName(context.getSharedPreferences("ADHZ_FiILE_CLASS_STUDENT_LIST", Activity.MODE_PRIVATE).getString("ip", ""));// 服务器地址
				// sendPort is read here in run, not at construction. Both send methods always set
				// it to "5188", so its value is the same whichever call set it last.
				DatagramPacket outPacket = new DatagramPacket(buf, buf.length, serverAddr, Integer.parseInt(sendPort));
				
				socket.send(outPacket);
				socket.close();
			} catch (Exception e) {

			}
		}
	}
	
	    /**
	     * Fills stuEntity with result true, the given list and a success message. It does not
	     * write the response; the calling branch serializes stuEntity afterwards.
	     */
	    public void ListToHtmlAction(List<StudentBean> studentList){
	    	 stuEntity.setResult(true);			  
				stuEntity.setData(studentList);			
				stuEntity.setMsg("操作成功");
				stuEntity.setErr("");		
		}
         
         /**
          * Fills utilbean the same way with a string as data. The calling branch still has to
          * serialize utilbean into the response.
          */
         public void StrToHtmlAction(String data){
        	 utilbean.setResult(true);
			 utilbean.setData(data);
			 utilbean.setMsg("操作成功");
			 utilbean.setErr("");
			
         }
}
