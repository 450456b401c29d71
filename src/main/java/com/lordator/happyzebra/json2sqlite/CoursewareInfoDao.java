/*
 * Parses a JSON array of courseware items and stores them in base_collective_grade_courseware,
 * each row pointing at a folder through folder_id. The constructor keeps the JSON, addObjectToList
 * decodes it with Gson into beans, and insertModelToDb inserts the list in a single transaction,
 * committing only after every row succeeds.
 */
package com.lordator.happyzebra.json2sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class CoursewareInfoDao {
	public static final String TAG = "CollectiveGradeInfoDao";
	Context context;
	SQLiteDatabase db;

	/**
	 * 存放一类对象的List
	 */
	List<CoursewareInfoBean> modelList = null;
	String jsonString = "";

	public CoursewareInfoDao(Context context, String jsonString) {
		this.context = context;
		this.jsonString = jsonString;
	}

	/**
	 * 从json中获取Object
	 */
	public List<CoursewareInfoBean> addObjectToList() {
		try {

			Type type = new TypeToken<List<CoursewareInfoBean>>() {
			}.getType();
			Gson gson = new Gson();
			modelList = gson.fromJson(jsonString, type);
			Log.e("TAG", type + "");
			for (CoursewareInfoBean model : modelList) {
			}
		} catch (Exception e) {
			Log.e(TAG, "错误：" + e.getMessage());
		}
		// Still null when parsing failed on a fresh instance, since the catch leaves the field
		// unassigned.
		return modelList;
	}

	public void insertModelToDb(List<CoursewareInfoBean> modelList) {
		try {

			DbHelper dbHelper = new DbHelper(context);
			// On first use getWritableDatabase creates the file and runs DbHelper.onCreate, so the
			// target table exists before the inserts.
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			Log.e(TAG, modelList.size() + "");
			String sql = "insert into base_collective_grade_courseware(id,title,courseware_pic,folder_id) values (?,?,?,?)";
			for (CoursewareInfoBean model : modelList) {
				// Values are bound through the placeholders, so quotes in a title cannot change
				// the SQL; a repeated id throws and rolls the whole list back.
				db.execSQL(sql, new Object[] { model.id, model.title,model.courseware_pic ,model.folder_id});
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
