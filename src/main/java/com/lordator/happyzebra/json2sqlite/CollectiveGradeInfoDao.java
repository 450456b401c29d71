/*
 * Parses a JSON array into records for the base_collective_grade table and writes them there.
 * Callers pass the JSON to the constructor, call addObjectToList to decode it with Gson, then hand
 * the returned list to insertModelToDb, which opens the database through DbHelper and inserts
 * every row in one transaction, so either all rows are stored or none are.
 */
package com.lordator.happyzebra.json2sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CollectiveGradeInfoDao {
	public static final String TAG = "CollectiveGradeInfoDao";
	Context context;
	SQLiteDatabase db;

	/**
	 * 存放一类对象的List
	 */
	List<CollectiveGradeInfoBean> modelList = null;
	String jsonString = "";

	public CollectiveGradeInfoDao(Context context, String jsonString) {
		this.context = context;
		this.jsonString = jsonString;
	}

	/**
	 * 从json中获取Object
	 */
	public List<CollectiveGradeInfoBean> addObjectToList() {
		try {

			Type type = new TypeToken<List<CollectiveGradeInfoBean>>() {
			}.getType();
			Gson gson = new Gson();
			// For empty or malformed JSON the method returns null on a fresh instance, after
			// logging any exception, so the result must be checked before inserting.
			modelList = gson.fromJson(jsonString, type);
			Log.e("TAG", type + "");
			for (CollectiveGradeInfoBean model : modelList) {
			}
		} catch (Exception e) {
			Log.e(TAG, "错误：" + e.getMessage());
		}
		return modelList;
	}

	/**
	 * 逐行插入Object
	 */
	public void insertModelToDb(List<CollectiveGradeInfoBean> modelList) {
		try {

			DbHelper dbHelper = new DbHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// A null list throws here, inside the open transaction, so the finally block ends it
			// without success and nothing is written.
			Log.e(TAG, modelList.size() + "");
			String sql = "insert into base_collective_grade(id,title,student_count) values (?,?,?)";
			for (CollectiveGradeInfoBean model : modelList) {
				// Ids come from the JSON instead of AUTOINCREMENT, so a repeated id throws and
				// rolls the whole list back.
				db.execSQL(sql, new Object[] { model.id, model.title,model.student_count });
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
