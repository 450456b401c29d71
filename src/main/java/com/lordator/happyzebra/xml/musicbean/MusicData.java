/*
 * Holds tempo, time-signature and beat-timing values for a score; the constructor zeroes four
 * fields, and beatSpeedChange starts at 0 by default.
 */
package com.lordator.happyzebra.xml.musicbean;

public class MusicData {
    public int tempo;
    public int beats;
    public int beatType;
    public float beatTime;
    public int beatSpeedChange;

    public MusicData(){
        this.tempo = 0;
        this.beats = 0;
        this.beatType = 0;
        this.beatTime = 0;
    }
}
