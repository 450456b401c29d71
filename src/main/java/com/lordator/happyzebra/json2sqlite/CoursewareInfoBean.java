/*
 * Field-only holder with no setters; every value, including courseware_pic and folder_id, is text.
 */
package com.lordator.happyzebra.json2sqlite;

/**
 * One courseware item as the JSON array for CoursewareInfoDao gives it.
 */
public class CoursewareInfoBean {

	public String id;
	public String title;
	public String courseware_pic;
	public String folder_id;
}
