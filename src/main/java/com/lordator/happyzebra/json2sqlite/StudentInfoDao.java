/*
 * Parses a JSON array of students and stores them in base_collective_grade_student_list. The
 * constructor keeps the JSON, addObjectToList decodes it with Gson, and insertModelToDb writes the
 * returned list in one transaction that commits only once all rows are in.
 */
package com.lordator.happyzebra.json2sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class StudentInfoDao {
	public static final String TAG = "StudentInfoDao";
	Context context;
	SQLiteDatabase db;

	/**
	 * 存放一类对象的List
	 */
	List<StudentInfoBean> modelList = null;
	String jsonString = "";

	public StudentInfoDao(Context context, String jsonString) {
		this.context = context;
		this.jsonString = jsonString;
	}

	/**
	 * 从json中获取Object
	 */
	public List<StudentInfoBean> addObjectToList() {
		try {

			Type type = new TypeToken<List<StudentInfoBean>>() {
			}.getType();
			Gson gson = new Gson();
			modelList = gson.fromJson(jsonString, type);
			Log.e("TAG", type + "");
			for (StudentInfoBean model : modelList) {
			}
		} catch (Exception e) {
			Log.e(TAG, "错误：" + e.getMessage());
		}
		return modelList;
	}

	/**
	 * 逐行插入Object
	 */
	public void insertModelToDb(List<StudentInfoBean> modelList) {
		try {

			DbHelper dbHelper = new DbHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			Log.e(TAG, modelList.size() + "");
			// Only six columns are filled; status and ip stay null and flower takes its default of
			// 0.
			String sql = "insert into base_collective_grade_student_list(id,head_pic,nickname,realname,class_id,phone) values (?,?,?,?,?,?)";
			for (StudentInfoBean model : modelList) {
				// Ids come from the JSON, so an id already stored by an earlier load throws and
				// rolls back every row of this batch.
				db.execSQL(sql, new Object[] { model.id, model.head_pic, model.nickname,model.realname,model.class_id,model.phone });
			}
			db.setTransactionSuccessful(); // 全部插入后才设置事务成功
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction(); // 处理完成，未设置成功时回滚
				db.close();
			}
		}
	}

}
