/*
 * Declares one callback for each MIDI message kind. Channel messages carry a channel number;
 * system messages such as start, stop and reset carry none. OnBTBaseEventListener supplies empty
 * bodies for all of them.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.support.annotation.NonNull;

public interface OnMidiInputEventListener {
    public void onMidiNoteOn(int channel, int note, int velocity);

    public void onMidiNoteOff(int channel, int note, int velocity);

    public void onMidiPolyphonicAftertouch(int channel, int note, int pressure);

    public void onMidiControlChange(int channel, int function, int value);

    public void onMidiProgramChange(int channel, int program);

    public void onMidiChannelAftertouch(int channel, int pressure);

    public void onMidiPitchWheel(int channel, int amount);

    public void onMidiTimeCodeQuarterFrame(int timing);

    public void onMidiSongSelect(int song);

    public void onMidiSongPositionPointer(int position);

    public void onMidiTuneRequest();

    public void onMidiTimingClock();

    public void onMidiStart();

    public void onMidiContinue();

    public void onMidiStop();

    public void onMidiActiveSensing();

    public void onMidiReset();

    /**
     * The system-exclusive payload is declared non-null, so implementations may read it without a
     * null check.
     */
    public void onMidiSystemExclusive(@NonNull byte[] systemExclusive);

    public void onRPNMessage(int channel, int function, int value);

    public void onNRPNMessage(int channel, int function, int value);
}
