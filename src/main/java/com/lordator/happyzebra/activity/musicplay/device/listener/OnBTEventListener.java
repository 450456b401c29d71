/*
 * Redeclares only the note-off and note-on callbacks with empty bodies, so every event is still
 * ignored.
 */
package com.lordator.happyzebra.activity.musicplay.device.listener;

public class OnBTEventListener extends OnBTBaseEventListener {

    public void onMidiNoteOff(int channel, int note, int velocity) {
    }

    public void onMidiNoteOn(int channel, int note, int velocity) {
    }


}
