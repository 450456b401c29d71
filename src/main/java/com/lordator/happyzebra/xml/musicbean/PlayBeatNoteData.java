/*
 * Pairs a BeatData with a current play time and an older one.
 */
package com.lordator.happyzebra.xml.musicbean;

public class PlayBeatNoteData {
    public BeatData beatData;
    public long oldPlayTime;
    public long playTime;
}
