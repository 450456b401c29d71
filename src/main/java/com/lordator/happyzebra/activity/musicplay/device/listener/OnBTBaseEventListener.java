/*
 * Gives an empty body to every OnMidiInputEventListener callback, so a subclass overrides only the
 * MIDI events it needs and every other event is ignored. The class holds no state, and nothing
 * here is stored or forwarded.
 */
package com.lordator.happyzebra.activity.musicplay.device.listener;

public class OnBTBaseEventListener implements OnMidiInputEventListener {

    public OnBTBaseEventListener() {
    }

    // system messages
    public void onMidiSystemExclusive(byte[] systemExclusive) {
    }


    // system common
    public void onMidiTimeCodeQuarterFrame(int timing) {
    }

    public void onMidiSongSelect(int song) {
    }

    public void onMidiSongPositionPointer(int position) {
    }

    public void onMidiTuneRequest() {
    }

    // system real-time
    public void onMidiTimingClock() {
    }

    public void onMidiStart() {
    }

    public void onMidiContinue() {
    }

    public void onMidiStop() {
    }

    public void onMidiActiveSensing() {
    }

    public void onMidiReset() {
    }

    // channel voice messages
    public void onMidiNoteOff(int channel, int note, int velocity) {
    }

    public void onMidiNoteOn(int channel, int note, int velocity) {
    }

    public void onMidiPolyphonicAftertouch(int channel, int note, int pressure) {
    }

    public void onMidiControlChange(int channel, int function, int value) {
    }

    public void onMidiProgramChange(int channel, int program) {
    }

    public void onMidiChannelAftertouch(int channel, int pressure) {
    }

    /**
     * Only the raw amount is delivered here; any centering or scaling is left to an overriding
     * subclass.
     */
    public void onMidiPitchWheel(int channel, int amount) {
    }


    // 14 bits adjustments for controllers


    public void onRPNMessage(int channel, int function, int value) {
    }

    /**
     * Like onRPNMessage above, this ignores its arguments, so a subclass that handles both kinds
     * of parameter message must override each one separately.
     */
    public void onNRPNMessage(int channel, int function, int value) {
    }



}
