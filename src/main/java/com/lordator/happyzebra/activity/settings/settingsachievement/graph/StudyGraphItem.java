/*
 * Serializable holder that pairs a date string with a float value, set directly or through the
 * two-argument constructor.
 */
package com.lordator.happyzebra.activity.settings.settingsachievement.graph;

public class StudyGraphItem implements java.io.Serializable {
	
	public String date;
	
	public float value;
	
	public StudyGraphItem() {
		super();
	}

	public StudyGraphItem(String date, float value) {
		super();
		this.date = date;
		this.value = value;
	}
	
}
