/*
 * Turns a JSON array of favourite pieces into FavorMusicInfoBean objects and saves them to
 * base_collective_grade_favor_music. addObjectToList decodes the constructor's JSON with Gson, and
 * insertModelToDb inserts the given list in one transaction, keeping the rows only if every insert
 * succeeds.
 */
package com.lordator.happyzebra.json2sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class FavorMusicInfoDao {
	public static final String TAG = "CollectiveGradeInfoDao";
	Context context;
	SQLiteDatabase db;

	List<FavorMusicInfoBean> modelList = null;
	String jsonString = "";

	public FavorMusicInfoDao(Context context, String jsonString) {
		this.context = context;
		this.jsonString = jsonString;
	}

	public List<FavorMusicInfoBean> addObjectToList() {
		try {

			Type type = new TypeToken<List<FavorMusicInfoBean>>() {
			}.getType();
			Gson gson = new Gson();
			// Gson fills the public fields by name, so JSON keys must match id, musicname,
			// libraryname and pdf_path; unknown keys are ignored and missing ones stay null.
			modelList = gson.fromJson(jsonString, type);
			Log.e("TAG", type + "");
			for (FavorMusicInfoBean model : modelList) {
			}
		} catch (Exception e) {
			Log.e(TAG, "错误：" + e.getMessage());
		}
		return modelList;
	}

	public void insertModelToDb(List<FavorMusicInfoBean> modelList) {
		try {

			DbHelper dbHelper = new DbHelper(context);
			db = dbHelper.getWritableDatabase();
			db.beginTransaction(); // 手动设置开始事务
			// A null list throws here after the transaction began; the finally block then ends it
			// without success, so nothing is written.
			Log.e(TAG, modelList.size() + "");
			String sql = "insert into base_collective_grade_favor_music(id,musicname,libraryname,pdf_path) values (?,?,?,?)";
			for (FavorMusicInfoBean model : modelList) {
				// Ids come from the JSON, so a repeated id throws and rolls the whole list back.
				db.execSQL(sql, new Object[] { model.id, model.musicname, model.libraryname ,model.pdf_path});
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
