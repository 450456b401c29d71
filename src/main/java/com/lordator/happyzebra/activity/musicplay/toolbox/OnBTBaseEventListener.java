/*
 * Implements every callback of OnMidiInputEventListener with an empty body, so a subclass can
 * override just the events it handles and ignore the rest. None of the methods keeps state or
 * returns a value, so calls in any order have no effect.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

public class OnBTBaseEventListener implements OnMidiInputEventListener {

    @Override
    public void onMidiNoteOn(int channel, int note, int velocity) {
    }

    @Override
    public void onMidiNoteOff(int channel, int note, int velocity) {
    }

    @Override
    public void onMidiPolyphonicAftertouch(int channel, int note, int pressure) {
    }

    @Override
    public void onMidiControlChange(int channel, int function, int value) {
    }

    @Override
    public void onMidiProgramChange(int channel, int program) {
    }

    @Override
    public void onMidiChannelAftertouch(int channel, int pressure) {
    }

    @Override
    public void onMidiPitchWheel(int channel, int amount) {
    }

    @Override
    public void onMidiTimeCodeQuarterFrame(int timing) {
    }

    @Override
    public void onMidiSongSelect(int song) {
    }

    @Override
    public void onMidiSongPositionPointer(int position) {
    }

    @Override
    public void onMidiTuneRequest() {
    }

    @Override
    public void onMidiTimingClock() {
    }

    @Override
    public void onMidiStart() {
    }

    @Override
    public void onMidiContinue() {
    }

    @Override
    public void onMidiStop() {
    }

    @Override
    public void onMidiActiveSensing() {
    }

    @Override
    public void onMidiReset() {
    }

    @Override
    public void onMidiSystemExclusive(byte[] systemExclusive) {
    }

    /**
     * RPN and NRPN messages arrive through their own callbacks, apart from onMidiControlChange.
     */
    @Override
    public void onRPNMessage(int channel, int function, int value) {
    }

    @Override
    public void onNRPNMessage(int channel, int function, int value) {
    }
}
