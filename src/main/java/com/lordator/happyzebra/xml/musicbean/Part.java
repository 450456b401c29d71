/*
 * One part of a score: its id and its list of measures.
 */
package com.lordator.happyzebra.xml.musicbean;

import java.util.List;

public class Part {
	public  String id;
	public List<Measure> measure;
	
}
