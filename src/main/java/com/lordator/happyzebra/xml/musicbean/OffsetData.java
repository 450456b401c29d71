/*
 * A scroll entry: a time, an older time, a page and a vertical offset dy.
 */
package com.lordator.happyzebra.xml.musicbean;

public class OffsetData {

	public long time;
	public long oldTime;
	public  int page;
	public int dy;
}
