/*
 * Field-only holder with no setters; student_count stays text, not a number.
 */
package com.lordator.happyzebra.json2sqlite;

/**
 * One group-lesson class as the JSON array for CollectiveGradeInfoDao gives it.
 */
public class CollectiveGradeInfoBean {

	public String id;
	public String title;
	public String student_count;
}
