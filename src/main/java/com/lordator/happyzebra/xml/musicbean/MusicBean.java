/*
 * Top of a parsed score: a version string, an encoding software list under identification, and one
 * Part holding the measures.
 */
package com.lordator.happyzebra.xml.musicbean;

import java.util.List;

public class MusicBean {
	
	public String version;
	public Identification identification;
	public Part part;
	public static class Identification{
		public Encoding encoding;
		public static class Encoding{
			public List<String> software;
		}
	}

}
