/*
 * Forwards each MidiListener callback unchanged to one replaceable target, so a MIDI source can
 * keep a single fixed listener while the receiver behind it is swapped with setTarget. Every
 * callback checks the target first and silently drops the event while none is set, and nothing is
 * buffered or replayed later. Arguments, including byte arrays, are handed on as the same values
 * and references.
 */
package com.lordator.happyzebra.activity.musicplay.device;

import com.lordator.happyzebra.activity.musicplay.device.listener.MidiListener;

/**
 * A bone Midi Tee that passes messages along to a target. Can change targets
 * freely.
 */
public class MessageUsbTee implements MidiListener {
    /**
     * Current receiver of forwarded events; it is null until setTarget is called, and while it is
     * null every callback does nothing.
     */
    private MidiListener target;

    /**
     * Replaces the receiver for all later events, and passing null stops forwarding. Events that
     * arrive before a target is set are lost rather than queued.
     */
    public void setTarget(MidiListener target) {
        this.target = target;
    }

    @Override
    public void onNoteOff(int channel, int note, int velocity) {
        // This null check is repeated in every method, so events that come in before a target is
        // attached are dropped instead of throwing a NullPointerException.
        if (target != null) {
            target.onNoteOff(channel, note, velocity);
        }
    }

    @Override
    public void onNoteOn(int channel, int note, int velocity) {
        if (target != null) {
            target.onNoteOn(channel, note, velocity);
        }
    }

    @Override
    public void onNoteAftertouch(int channel, int note, int aftertouch) {
        if (target != null) {
            target.onNoteAftertouch(channel, note, aftertouch);
        }
    }

    @Override
    public void onController(int channel, int control, int value) {
        if (target != null) {
            target.onController(channel, control, value);
        }
    }

    @Override
    public void onProgramChange(int channel, int program) {
        if (target != null) {
            target.onProgramChange(channel, program);
        }
    }

    @Override
    public void onChannelAftertouch(int channel, int aftertouch) {
        if (target != null) {
            target.onChannelAftertouch(channel, aftertouch);
        }
    }

    @Override
    public void onPitchBend(int channel, int value) {
        // The 14-bit value is passed through without rescaling; per the interface, 8192 (64*128)
        // means no pitch change.
        if (target != null) {
            target.onPitchBend(channel, value);
        }
    }

    @Override
    public void onTimingClock() {
        if (target != null) {
            target.onTimingClock();
        }
    }

    @Override
    public void onActiveSensing() {
        if (target != null) {
            target.onActiveSensing();
        }
    }

    @Override
    public void onSequenceNumber(int sequenceNumber) {
        if (target != null) {
            target.onSequenceNumber(sequenceNumber);
        }
    }

    /**
     * The target receives the same array reference, so a target that modifies it also changes the
     * caller's bytes.
     */
    @Override
    public void onText(byte[] text) {
        if (target != null) {
            target.onText(text);
        }
    }

    @Override
    public void onCopyrightNotice(byte[] text) {
        if (target != null) {
            target.onCopyrightNotice(text);
        }
    }

    @Override
    public void onSequenceName(byte[] text) {
        if (target != null) {
            target.onSequenceName(text);
        }
    }

    @Override
    public void onInstrumentName(byte[] text) {
        if (target != null) {
            target.onInstrumentName(text);
        }
    }

    @Override
    public void onLyrics(byte[] text) {
        if (target != null) {
            target.onLyrics(text);
        }
    }

    @Override
    public void onMarker(byte[] text) {
        if (target != null) {
            target.onMarker(text);
        }
    }

    @Override
    public void onCuePoint(byte[] text) {
        if (target != null) {
            target.onCuePoint(text);
        }
    }

    @Override
    public void onChannelPrefix(int channel) {
        if (target != null) {
            target.onChannelPrefix(channel);
        }
    }

    @Override
    public void onPort(byte[] data) {
        if (target != null) {
            target.onPort(data);
        }
    }

    @Override
    public void onEndOfTrack() {
        if (target != null) {
            target.onEndOfTrack();
        }
    }

    @Override
    public void onSetTempo(int microsecondsPerQuarterNote) {
        // The tempo stays in microseconds per quarter note; for example, 500000 reaches the target
        // as 500000, not as a beats-per-minute figure.
        if (target != null) {
            target.onSetTempo(microsecondsPerQuarterNote);
        }
    }

    @Override
    public void onSmpteOffset(byte[] data) {
        if (target != null) {
            target.onSmpteOffset(data);
        }
    }

    /**
     * The four time signature fields are forwarded in the same order they arrive.
     */
    @Override
    public void onTimeSignature(int numerator, int denominator,
                                int metronomePulse, int thirtySecondNotesPerQuarterNote) {
        if (target != null) {
            target.onTimeSignature(numerator, denominator, metronomePulse,
                    thirtySecondNotesPerQuarterNote);
        }
    }

    @Override
    public void onKeySignature(int key, boolean isMinor) {
        if (target != null) {
            target.onKeySignature(key, isMinor);
        }
    }

    @Override
    public void onSequencerSpecificEvent(byte[] data) {
        if (target != null) {
            target.onSequencerSpecificEvent(data);
        }
    }

    @Override
    public void onSysEx(byte[] data) {
        if (target != null) {
            target.onSysEx(data);
        }
    }
}
