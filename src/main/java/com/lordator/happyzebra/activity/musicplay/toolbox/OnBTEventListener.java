/*
 * Overrides note-on and note-off with empty bodies, so every event is still ignored.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

public class OnBTEventListener extends OnBTBaseEventListener {
    @Override
    public void onMidiNoteOn(int channel, int note, int velocity) {

    }

    @Override
    public void onMidiNoteOff(int channel, int note, int velocity) {

    }
}
