/*
 * Callback contract for incoming MIDI, grouped into channel voice, system exclusive, system common
 * and real-time messages, plus RPN and NRPN controller messages. OnBTBaseEventListener implements
 * all of them as no-ops.
 */
package com.lordator.happyzebra.activity.musicplay.device.listener;

import android.support.annotation.NonNull;

public interface OnMidiInputEventListener {
    void onMidiNoteOff(int channel, int note, int velocity);

    void onMidiNoteOn(int channel, int note, int velocity);

    void onMidiPolyphonicAftertouch(int channel, int note, int pressure);

    void onMidiControlChange(int channel, int function, int value);

    void onMidiProgramChange(int channel, int program);

    void onMidiChannelAftertouch(int channel, int pressure);

    void onMidiPitchWheel(int channel, int amount);

    /**
     * Implementations may expect a non-null array here; the annotation is a lint hint and is not
     * enforced at runtime.
     */
    void onMidiSystemExclusive(@NonNull byte[] systemExclusive);

    void onMidiTimeCodeQuarterFrame(int timing);

    void onMidiSongSelect(int song);

    void onMidiSongPositionPointer(int position);

    void onMidiTuneRequest();

    void onMidiTimingClock();

    void onMidiStart();

    void onMidiContinue();

    void onMidiStop();

    void onMidiActiveSensing();

    void onMidiReset();

    void onRPNMessage(int channel, int function, int value);

    void onNRPNMessage(int channel, int function, int value);
}
