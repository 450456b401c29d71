/*
 * Parses a JSON array of courseware folders and stores them in
 * base_collective_grade_courseware_folder. addObjectToList turns the constructor's JSON into
 * beans, and insertModelToDb writes a given list inside one transaction that commits only if every
 * insert succeeds.
 */
package com.lordator.happyzebra.json2sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CoursewareFolderInfoDao {
	public static final String TAG = "CollectiveGradeInfoDao";
	Context context;
	SQLiteDatabase db;

	List<CoursewareFolderInfoBean> modelList = null;
	String jsonString = "";

	public CoursewareFolderInfoDao(Context context, String jsonString) {
		this.context = context;
		this.jsonString = jsonString;
	}

	public List<CoursewareFolderInfoBean> addObjectToList() {
		try {

			Type type = new TypeToken<List<CoursewareFolderInfoBean>>() {
			}.getType();
			Gson gson = new Gson();
			modelList = gson.fromJson(jsonString, type);
			Log.e("TAG", type + "");
			for (CoursewareFolderInfoBean model : modelList) {
			}
		} catch (Exception e) {
			Log.e(TAG, "错误：" + e.getMessage());
		}
		return modelList;
	}

	public void insertModelToDb(List<CoursewareFolderInfoBean> modelList) {
		try {

			DbHelper dbHelper = new DbHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			Log.e(TAG, modelList.size() + "");
			String sql = "insert into base_collective_grade_courseware_folder(id,folder_name) values (?,?)";
			for (CoursewareFolderInfoBean model : modelList) {
				// The bean's folder_id goes into the table's id column; a null value lets SQLite
				// assign the next rowid, while an id already present throws and rolls back the
				// whole batch.
				db.execSQL(sql, new Object[] { model.folder_id, model.folder_name });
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
