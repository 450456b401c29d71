/*
 * Holds one score record as public strings: the score with its perfect, good, beat and miss
 * values, user, library and piece identifiers, play settings, and paths to sound, picture, XML and
 * PDF files.
 */
package com.lordator.happyzebra.entity;

public class UserScore extends BaseEntity {
	public String userid;	
	public String section;
	public String score;
	public String perfect;
	public String good;
	public String beat;
	public String miss;
	public String dateline;
	public String libraryid;
	public String musicid;
	public String handflag;
	public String mode;	
	public String musicname;
	public String sound_path;
	public String sound_name;
	public String xml_path;	
	public String result_pic_path;
	public String result_pic_name;	
	public String pdf_path;
}
