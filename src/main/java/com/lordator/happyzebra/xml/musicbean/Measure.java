/*
 * Mirrors one measure of a parsed score: element values kept as strings and nested lists, plus int
 * fields for page, row, two corner points and scales, and a beatSpeed string. Note follows the
 * same split. It holds pitch, duration and tie data beside play timing, a cursor box and flags. It
 * also serves as a Comparator that orders notes by noteOffset.
 */
package com.lordator.happyzebra.xml.musicbean;

import java.util.Comparator;
import java.util.List;

public class Measure {

	/**
	 * No field here has an initializer, so references stay null and ints stay 0 until something
	 * assigns them; numeric values held as strings need parsing before use.
	 */
	public String number;
	public Print print;
	public String width;
	public List<Forward> forward;
	public List<Attributes> attributes;
	public Sound sound; 
	public List<Note> note;
	public List<Direction> direction ;
	public Backup backup;
	public Barline barline;
	
	public String type; 
	public int rows;
	public int page;
	public int x1;
	public int y1;
	public int x2;
	public int y2;
	public String beatSpeed;
	public int widthScales1;
	public int widthScales2;
	public int heightScales1;
	public int heightScales2;
	
	public static class Print{
		public String newsystem;
		public String newpage;
	}
	public static class Forward{
		public String duration;
		public String staff;
		public String voice;
	}
	
	public static class Attributes{
		
		public String divisions;
		public Time time;
		public static class Time{
			public String beats;
			public String beattype;
		}
	}
	public static class Sound{
		public String tempo;  
	}
	/**
	 * Implements Comparator on Note itself; compare reads only its two arguments, so any Note
	 * instance can be passed as the comparator to a sort.
	 */
	public static class Note implements Comparator<Note>{
		
		public Rest rest;
		public Chord chord;
		public Grace grace;
		public Pitch pitch;
		public String duration;
		public List<Tie> tie;
		public String voice;
		public String type;
		public boolean isCue=false;
		public boolean isRest;
		public String staff;
		public String noteType;
		public Cue cue ;
		public String defaultx;
		public Forward forward;
		public String backupDuration;

		public float _divisions;
		public float beatSpeed;
		public float timeOffset;
		public String noteOffset;
		public int measureNumber;
		public String keyName;
		public String keyTone;

		public boolean isTieStop = false;

		public float playTime;

		public float playDuration;//被算上正常拍子的时间值
		
		public int cursorx;
		public int cursory;
		public int cursorwidth;
		public int cursorheight;
		public boolean isCanBeJudeg;
		public int width;
		public int height;
		public String staffForCursor;
		public int noteStartTimeInAll;
		public boolean isSuckNode;
		public int rows;
		public int page;
		public int  x;
		public int  y;
		
		public boolean isChordNode = false;
		
		public boolean isGrace=false;
		public int integralFlag = 0;
		public boolean isCompNode=false;

		public boolean isSpecialNotes=false;
		
		public int isRepeat;
		
		public static class Rest{
			public String displaystep;
			public String displayoctave;
		}
		/**
		 * Chord, Cue and Forward carry no fields, so the only thing such a reference can convey is
		 * whether it is null.
		 */
		public static class Chord{
		}
		public static class Grace{
			public String slash;
		}
		public static class Cue{
		}
		public static class Forward{
		}
		public static class Pitch{
			public  String step;
			public  String alter;
			public  String octave;
		}
		//Compare Note
		@Override
		public int compare(Note lhs, Note rhs) {
			// A note or offset that is null sorts before the notes with an offset, and two such
			// notes compare equal.
			boolean lhsSet = lhs!=null&&lhs.noteOffset!=null;
			boolean rhsSet = rhs!=null&&rhs.noteOffset!=null;
			// With only lhs set, the result is 1 - 0 = 1 and lhs orders after rhs; with only rhs
			// set, the result is -1.
			int ret = (lhsSet ? 1 : 0) - (rhsSet ? 1 : 0);
			if (lhsSet&&rhsSet) {
				// Offsets compare as integers, not text: "12" against "5" gives 7, while string
				// order would put "12" first; an offset that is not an integer makes parseInt
				// throw NumberFormatException.
				ret = Integer.parseInt(lhs.noteOffset)-Integer.parseInt(rhs.noteOffset);
			}
			return ret;
		}
		public static class Tie{
			public String type;
		}
	}
	
	
	public static class Backup{
		public String duration;
	}
	
	public static class Direction{
		public List<DirectionType> directiontype;
		public Sound sound;
		public static class DirectionType{
			public String words;
		}
	}
	
	public static class Barline{
		public Repeat repeat;
		public Ending ending;
		
		public static class Repeat{
			public String direction;
			public String winged;
		} 
		
		public static class Ending{
			public String number;
			public String type ;
		}
	}
}
