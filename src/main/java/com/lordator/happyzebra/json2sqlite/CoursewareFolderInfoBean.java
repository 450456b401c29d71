/*
 * Field-only holder of a folder's id and name, both kept as text.
 */
package com.lordator.happyzebra.json2sqlite;

/**
 * One courseware folder as the JSON array for CoursewareFolderInfoDao gives it.
 */
public class CoursewareFolderInfoBean {

	public String folder_id;
	public String folder_name;
}
