/*
 * Opens the app's SQLite database, named by dbName at schema version 1, and creates its tables
 * when the file is first made. The DAO classes each build a new helper and call
 * getWritableDatabase, which triggers onCreate if the file is missing; deleteDb removes the file
 * so the next open recreates every table empty.
 */
package com.lordator.happyzebra.json2sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbHelper extends SQLiteOpenHelper {

	private static final String dbName = "happyzebra_db";
	private Context context;

	public DbHelper(Context context) {
		super(context, dbName, null, 1);
		this.context = context;
	}


	/**
	 * Runs only when the database file is new, so edits to these statements reach fresh databases
	 * only; "if not exists" lets a statement run harmlessly over a table that is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		//学生课堂表
		String student_list_sql = "create table if not exists base_collective_grade_student_list(id integer primary key AUTOINCREMENT,head_pic varchar(200),nickname varchar(50),phone varchar(50),realname varchar(50),status varchar(2),class_id varchar(20),flower int(20)  default (0),ip varchar(20))";
		// Columns that the student insert leaves out stay null, except flower, which defaults to
		// 0.
		db.execSQL(student_list_sql);
		//作业表
		String home_task_sql = "create table if not exists base_collective_grade_home_task_info(id integer primary key AUTOINCREMENT,studentids varchar(200),teacher_id varchar(20),class_id varchar(20),music_name varchar(20),music_id varchar(20),json_path_jtk varchar(50),pdf_path_jtk varchar(50),dateline varchar(20),mode int(2),beat int(10),startStep int(10),endStep int(10),handflag int(2),judegValue varchar(10),exercise_number int(11),target_score int(11),repeat int(11),start_date varchar(20),end_date varchar(20),upload_flg varchar(2))";
		db.execSQL(home_task_sql);
		//作业分数表
		String homework_score_sql = "create table if not exists base_collective_grade_homework_score_list(id integer primary key AUTOINCREMENT,studentid varchar(20),nickname varchar(50),head_pic varchar(200),score varchar(10),dateline varchar(20),ip varchar(20))";
		db.execSQL(homework_score_sql);
		//班级
		String collective_grade = "create table if not exists base_collective_grade(id integer primary key AUTOINCREMENT,title varchar(50),student_count varchar(10))";
		// Each id is an integer primary key, the rowid alias: inserting an id that exists fails,
		// and a null id gets the next free value.
		db.execSQL(collective_grade);
		//课件分组
		String collective_grade_courseware_folder = "create table if not exists base_collective_grade_courseware_folder(id integer primary key AUTOINCREMENT,folder_name varchar(50))";
		db.execSQL(collective_grade_courseware_folder);
		//课件
		String collective_grade_courseware = "create table if not exists base_collective_grade_courseware(id integer primary key AUTOINCREMENT,title varchar(50),courseware_pic varchar(100),folder_id integer)";
		db.execSQL(collective_grade_courseware);
		//收藏曲表
		String collective_grade_grade_favor = "create table if not exists base_collective_grade_favor_music(id integer primary key AUTOINCREMENT,musicname varchar(50),libraryname varchar(100),pdf_path varchar(500))";
		db.execSQL(collective_grade_grade_favor);
		//缓存曲表
		String base_user_cache_music = "create table if not exists base_user_cache_music(id integer primary key AUTOINCREMENT,musicname varchar(200),libraryname varchar(200),pdf_path varchar(500),userid varchar(20))";
		db.execSQL(base_user_cache_music);
	}

	/**
	 * Called only when a version higher than the stored one is passed to the constructor; as
	 * written it would leave existing tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Deletes the whole file through the Context, so the next getWritableDatabase call reruns
	 * onCreate and every table starts empty.
	 */
	public void deleteDb() {
		context.deleteDatabase(dbName);
	}

}
