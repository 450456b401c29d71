/*
 * Holds app-wide mutable settings and lookup tables for score playback: playback options, a page
 * size, three string maps and two nested sets of layout constants. Every field is public, static
 * and non-final, so any class can change a value and every reader then sees it. The maps are plain
 * HashMaps, are filled once in the static initializer and are not synchronized. Map values are
 * strings, so callers parse them; for example, Integer.parseInt(KEYNAME.get("C4")) gives 60.
 */
package com.lordator.happyzebra.xml.musicbean;

import java.util.HashMap;

public class Constant {
    /**
     * Starts at 1f, the ratio that leaves speed unchanged; because it is a shared static, a value
     * set for one score stays in effect for the next until something resets it.
     */
    public static float beatSpeedChange = 1f;//节拍器播放速度变化率
    /**
     * Starts equal to staff.all; compare it with equals() against staff.all, staff.RightHand or
     * staff.LeftHand, since these are String values.
     */
    public static String staffDf = "0";//用于区分默认一键播放主声部、左手、右手
    /**
     * start and end both default to 0 and keep whatever value was last written, for every caller,
     * until they are written again.
     */
    public static int start = 0;
    public static int end = 0;
    public static int beatSpeedValue = 80;//节拍器默认速度

    // common
    public static int width = 1024;
    public static int height =1447;//根据节点显示高宽

    public static int beatKey=115;
    /**
     * Maps a note name (letter, octave, then an optional "#" or "b") to a number stored as a
     * string; each semitone adds one, so enharmonic spellings share a value, and "C4#" and "D4b"
     * both give "61".
     */
    public static HashMap<String, String> KEYNAME = new HashMap<String, String>();

    /**
     * Maps a note-type word to how many of that note fill a whole note; for example, "quarter"
     * gives "4".
     */
    public static HashMap<String, String> NODETYPE = new HashMap<String, String>();

    /**
     * Maps a tempo word to one speed value stored as a string; HashMap lookups are case-sensitive,
     * so a key matches only when spelled exactly as written below.
     */
    public static HashMap<String, String> WORDS = new HashMap<String, String>();

    static{
        /*<Grave>	        极慢板	    0～40
          <Largo>	        广板	    40～46
          <Largamente>	    宽广板	    46～52
          <Lento>	        慢板	    52～54
          <Lentamento>	    很慢板	    54～56
          <Adagio>	        柔板	    56～60
          <larghetto>	    较广板	    60～64
          <Adagioetto>	    较柔板	    64～66
          <Agiato>	        轻松板	    66～69
          <Andante>	        行板	    66～76
          <Andantino>	    小行板	    69～84
          <Moderato>	    中板	    88～96
          <Allegretto>	    稍快板	    108～112
          <Allegro>	        快板	    132～140
          <Vivace>	        活泼板	    152～158
          <Vivacissimo>	    生动板	    168～176
          <Presto>	        急板	    184～192
          <Prestissimo>	    极急板	    208～216
          <Veloce>	        敏捷板	    220～233
          <Velocissimo>	    很敏捷板	230～240
          <Vivo>	        活泼板
		 */
        WORDS.put("Grave", "40" );
        // From Grave through Lentamento the stored value is the upper end of the range listed
        // above; for example, Largo, listed as 40 to 46, gives "46".
        WORDS.put("Largo", "46" );
        WORDS.put("Largamente", "52" );
        WORDS.put("Lento", "54" );
        WORDS.put("Lentamento", "56" );
        // From Adagio on, the value is the lower end of each range; for example, Adagio (56 to 60)
        // gives "56", the same as Lentamento, and Agiato and Andante both give "66".
        WORDS.put("Adagio", "56" );
        WORDS.put("larghetto", "60" );
        WORDS.put("Adagioetto", "64" );
        WORDS.put("Agiato", "66" );
        WORDS.put("Andante", "66" );
        WORDS.put("Andantino", "69" );
        WORDS.put("Moderato", "88" );
        WORDS.put("Allegretto", "108" );
        WORDS.put("Allegro", "132" );
        WORDS.put("Vivace", "152" );
        WORDS.put("Vivacissimo", "168" );
        WORDS.put("Presto", "184" );
        WORDS.put("Prestissimo", "208" );
        WORDS.put("Veloce", "220" );
        WORDS.put("Velocissimo", "230" );
        // Vivo has no range in the table above; its value of 250 lies past Velocissimo's 230 to
        // 240.
        WORDS.put("Vivo", "250" );

        // Each halving of the note value doubles the number, from "1" for whole up to "128" for
        // 128th.
        NODETYPE.put("128th", "128" );
        NODETYPE.put("64th", "64" );
        NODETYPE.put("32nd", "32" );
        NODETYPE.put("16th", "16" );
        NODETYPE.put("eighth", "8" );
        NODETYPE.put("quarter", "4" );
        NODETYPE.put("half", "2" );
        NODETYPE.put("whole", "1" );
        // A breve lasts two whole notes, so its value is "0.5"; Integer.parseInt would throw on
        // this string, while Float.parseFloat reads it.
        NODETYPE.put("breve", "0.5" );

        // Numbering starts at "21" for A0 and rises by one per semitone up to "108" for C8,
        // covering 108 - 21 + 1 = 88 pitches.
        KEYNAME.put("A0", 21+"" );//21
        KEYNAME.put("A0#", 22+"" );//22
        // A sharp on one letter and a flat on the next letter share a value: "A0#" and "B0b" are
        // both "22".
        KEYNAME.put("B0b", 22+"" );//22
        KEYNAME.put("B0", 23+"" );//23
        // B and C, and E and F, are one semitone apart, so "B0#" gives "24" like "C1", and "E1#"
        // gives "29" like "F1".
        KEYNAME.put("B0#", 24+"" );//24
        // Octave numbers change at C, so "C1b" gives "23", the same as "B0" in the octave below.
        KEYNAME.put("C1b", 23+"" );//23
        KEYNAME.put("C1", 24+"" );//24
        KEYNAME.put("C1#", 25+"" );//25
        KEYNAME.put("D1b", 25+"" );//25
        KEYNAME.put("D1", 26+"" );//26
        KEYNAME.put("D1#", 27+"" );//27
        KEYNAME.put("E1b", 27+"" );//27
        KEYNAME.put("E1", 28+"" );//28
        KEYNAME.put("E1#", 29+"" );//29
        KEYNAME.put("F1b", 28+"" );//28
        KEYNAME.put("F1", 29+"" );//29
        KEYNAME.put("F1#", 30+"" );//30
        KEYNAME.put("G1b", 30+"" );//30
        KEYNAME.put("G1", 31+"" );//31
        KEYNAME.put("G1#", 32+"" );//32
        KEYNAME.put("A1b", 32+"" );//32
        KEYNAME.put("A1", 33+"" );//33
        KEYNAME.put("A1#", 34+"" );//34
        KEYNAME.put("B1b", 34+"" );//34
        KEYNAME.put("B1", 35+"" );//35
        KEYNAME.put("B1#", 36+"" );//36
        KEYNAME.put("C2b", 35+"" );//35
        KEYNAME.put("C2", 36+"" );//36
        KEYNAME.put("C2#", 37+"" );//37
        KEYNAME.put("D2b", 37+"" );//37
        KEYNAME.put("D2", 38+"" );//38
        KEYNAME.put("D2#", 39+"" );//39
        KEYNAME.put("E2b", 39+"" );//39
        KEYNAME.put("E2", 40+"" );//40
        KEYNAME.put("E2#", 41+"" );//41
        KEYNAME.put("F2b", 40+"" );//40
        KEYNAME.put("F2", 41+"" );//41
        KEYNAME.put("F2#", 42+"" );//42
        KEYNAME.put("G2b", 42+"" );//42
        KEYNAME.put("G2", 43+"" );//43
        KEYNAME.put("G2#", 44+"" );//44
        KEYNAME.put("A2b", 44+"" );//44
        KEYNAME.put("A2", 45+"" );//45
        KEYNAME.put("A2#", 46+"" );//46
        KEYNAME.put("B2b", 46+"" );//46
        KEYNAME.put("B2", 47+"" );//47
        KEYNAME.put("B2#", 48+"" );//48
        KEYNAME.put("C3b", 47+"" );//47
        KEYNAME.put("C3", 48+"" );//48
        KEYNAME.put("C3#", 49+"" );//49
        KEYNAME.put("D3b", 49+"" );//49
        KEYNAME.put("D3", 50+"" );//50
        KEYNAME.put("D3#", 51+"" );//51
        KEYNAME.put("E3b", 51+"" );//51
        KEYNAME.put("E3", 52+"" );//52
        KEYNAME.put("E3#", 53+"" );//53
        KEYNAME.put("F3b", 52+"" );//52
        KEYNAME.put("F3", 53+"" );//53
        KEYNAME.put("F3#", 54+"" );//54
        KEYNAME.put("G3b", 54+"" );//54
        KEYNAME.put("G3", 55+"" );//55
        KEYNAME.put("G3#", 56+"" );//56
        KEYNAME.put("A3b", 56+"" );//56
        KEYNAME.put("A3", 57+"" );//57
        KEYNAME.put("A3#", 58+"" );//58
        KEYNAME.put("B3b", 58+"" );//58
        KEYNAME.put("B3", 59+"" );//59
        KEYNAME.put("B3#", 60+"" );//60
        KEYNAME.put("C4b", 59+"" );//59
        KEYNAME.put("C4", 60+"" );//60
        KEYNAME.put("C4#", 61+"" );//61
        KEYNAME.put("D4b", 61+"" );//61
        KEYNAME.put("D4", 62+"" );//62
        KEYNAME.put("D4#", 63+"" );//63
        KEYNAME.put("E4b", 63+"" );//63
        KEYNAME.put("E4", 64+"" );//64
        KEYNAME.put("E4#", 65+"" );//65
        KEYNAME.put("F4b", 64+"" );//64
        KEYNAME.put("F4", 65+"" );//65
        KEYNAME.put("F4#", 66+"" );//66
        KEYNAME.put("G4b", 66+"" );//66
        KEYNAME.put("G4", 67+"" );//67
        KEYNAME.put("G4#", 68+"" );//68
        KEYNAME.put("A4b", 68+"" );//68
        KEYNAME.put("A4", 69+"" );//69
        KEYNAME.put("A4#", 70+"" );//70
        KEYNAME.put("B4b", 70+"" );//70
        KEYNAME.put("B4", 71+"" );//71
        KEYNAME.put("B4#", 72+"" );//72
        KEYNAME.put("C5b", 71+"" );//71
        KEYNAME.put("C5", 72+"" );//72
        KEYNAME.put("C5#", 73+"" );//73
        KEYNAME.put("D5b", 73+"" );//73
        KEYNAME.put("D5", 74+"" );//74
        KEYNAME.put("D5#", 75+"" );//75
        KEYNAME.put("E5b", 75+"" );//75
        KEYNAME.put("E5", 76+"" );//76
        KEYNAME.put("E5#", 77+"" );//77
        KEYNAME.put("F5b", 76+"" );//76
        KEYNAME.put("F5", 77+"" );//77
        KEYNAME.put("F5#", 78+"" );//78
        KEYNAME.put("G5b", 78+"" );//78
        KEYNAME.put("G5", 79+"" );//79
        KEYNAME.put("G5#", 80+"" );//80
        KEYNAME.put("A5b", 80+"" );//80
        KEYNAME.put("A5", 81+"" );//81
        KEYNAME.put("A5#", 82+"" );//82
        KEYNAME.put("B5b", 82+"" );//82
        KEYNAME.put("B5", 83+"" );//83
        KEYNAME.put("B5#", 84+"" );//84
        KEYNAME.put("C6b",  83+"");//83
        KEYNAME.put("C6",  84+"");//84
        KEYNAME.put("C6#",  85+"");//85
        KEYNAME.put("D6b",  85+"");//85
        KEYNAME.put("D6",  86+"");//86
        KEYNAME.put("D6#",  87+"");//87
        KEYNAME.put("E6b",  87+"");//87
        KEYNAME.put("E6",  88+"");//88
        KEYNAME.put("E6#",  89+"");//89
        KEYNAME.put("F6b",  88+"");//88
        KEYNAME.put("F6",  89+"");//89
        KEYNAME.put("F6#",  90+"");//90
        KEYNAME.put("G6b",  90+"");//90
        KEYNAME.put("G6",  91+"");//91
        KEYNAME.put("G6#",  92+"");//92
        KEYNAME.put("A6b",  92+"");//92
        KEYNAME.put("A6",  93+"");//93
        KEYNAME.put("A6#",  94+"");//94
        KEYNAME.put("B6b",  94+"");//94
        KEYNAME.put("B6",  95+"");//95
        KEYNAME.put("B6#",  96+"");//96
        KEYNAME.put("C7b",  95+"");//95
        KEYNAME.put("C7",  96+"");//96
        KEYNAME.put("C7#",  97+"");//97
        KEYNAME.put("D7b",  97+"");//97
        KEYNAME.put("D7",  98+"");//98
        KEYNAME.put("D7#",  99+"");//99
        KEYNAME.put("E7b",  99+"");//99
        KEYNAME.put("E7",  100+"");//100
        KEYNAME.put("E7#",  101+"");//101
        KEYNAME.put("F7b",  100+"");//100
        KEYNAME.put("F7",  101+"");//101
        KEYNAME.put("F7#",  102+"");//102
        KEYNAME.put("G7b",  102+"");//102
        KEYNAME.put("G7",  103+"");//103
        KEYNAME.put("G7#",  104+"");//104
        KEYNAME.put("A7b",  104+"");//104
        KEYNAME.put("A7",  105+"");//105
        KEYNAME.put("A7#",  106+"");//106
        KEYNAME.put("B7b",  106+"");//106
        KEYNAME.put("B7",  107+"");//107
        KEYNAME.put("B7#",  108+"");//108
        // The table ends at C8 with no sharp for it; names outside A0 to C8, such as "C8#" or
        // "A0b", are absent, and get() returns null for them.
        KEYNAME.put("C8",  108+"");//108
    }

    /**
     * String ids for the staff choice; compare them by value rather than by reference.
     */
    public static class staff{
        public static String all = "0";
        public static String RightHand = "1";
        public static String LeftHand = "2";
    }

    /**
     * In this set and in sibelius, the _FIRST page margins are larger than the _NORMAL ones; here
     * left is 145 against 92 and top is 212 against 122.
     */
    public static class finale{
        public static float PDF_PAGE_HEIGHT = 841f;
        public static float PDF_PAGE_SCALES = 1.75f;
        public static float PDF_ROWS_SCALES = 0.884f;
        public static int PDF_CELL_HEIGHT = 38;
        public static int PDF_CELL_MARG = 68;
        public static int PDF_ROWS_MARG = 98;
        public static float PDF_NODE_WIDTH = 12;
        public static int PDF_PAGE_MARG_LEFT_FIRST = 145;
        public static int PDF_PAGE_MARG_LEFT_NORMAL = 92;
        public static int PDF_PAGE_MARG_TOP_FIRST = 212;
        public static int PDF_PAGE_MARG_TOP_NORMAL = 122;
    }

    /**
     * The same names as finale; PDF_PAGE_HEIGHT, PDF_PAGE_SCALES and PDF_CELL_HEIGHT match it,
     * while the row scale, margins and node width differ slightly.
     */
    public static class sibelius{
        public static float PDF_PAGE_HEIGHT = 841f;
        public static float PDF_PAGE_SCALES = 1.75f;
        public static float PDF_ROWS_SCALES = 0.87f;
        public static int PDF_CELL_HEIGHT = 38;
        public static int PDF_CELL_MARG = 70;
        /**
         * PDF_ROWS_MARG is a float here but an int in finale, so code that reads either set into
         * one variable needs a float to hold both.
         */
        public static float PDF_ROWS_MARG = 106f;
        public static float PDF_NODE_WIDTH = 13f;
        public static int PDF_PAGE_MARG_LEFT_FIRST = 150;
        public static int PDF_PAGE_MARG_LEFT_NORMAL = 94;
        public static int PDF_PAGE_MARG_TOP_FIRST = 216;
        public static int PDF_PAGE_MARG_TOP_NORMAL = 145;
    }
}
