/*
 * One page of a score: its measures, its identification and its page number.
 */
package com.lordator.happyzebra.xml.musicbean;

import java.util.List;

public class MusicPageBean {
	public List<Measure> measure;
	public MusicBean.Identification identification;
	public int page;
	
}
