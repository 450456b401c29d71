/*
 * Field-only holder with no setters; unlike StudentBean it has no status, ip or flower.
 */
package com.lordator.happyzebra.json2sqlite;

/**
 * One student of a class as the JSON array for StudentInfoDao gives it.
 */
public class StudentInfoBean {

	public String id;
	public String head_pic;
	public String nickname;
	public String realname;
	public String class_id;
	public String phone;
}
