package com.lordator.happyzebra.activity.musicplay.device.listener;

/**
 * Callbacks for channel voice messages, two real-time messages and file meta events. Every
 * argument is passed through as raw MIDI numbers. Channel, note, velocity, controller and program
 * are zero based, so channel 0 is MIDI channel 1. Pitch bend is 14 bits, 0 to 16383, with 8192
 * (64*128) as centre. Values below centre bend down and values above bend up. Text events arrive
 * as raw bytes with no stated character encoding. Implementations of this interface must supply
 * every method. A forwarding implementation such as a tee passes the same array reference to its
 * target.
 */
public interface MidiListener {
    /**
     * note off
     *
     * @param channel  zero based
     * @param note     zero based (middle C is 60)
     * @param velocity zero based
     */
    void onNoteOff(int channel, int note, int velocity);

    /**
     * note on
     *
     * @param channel  zero based
     * @param note     zero based (middle C is 60)
     * @param velocity zero based
     */
    void onNoteOn(int channel, int note, int velocity);

    /**
     * note after touch
     *
     * @param channel zero based
     * @param note    zero based (middle C is 60)
     * @param value   zero based
     */
    void onNoteAftertouch(int channel, int note, int value);

    /**
     * controller
     *
     * @param channel  zero based
     * @param function zero based
     * @param value    zero based
     */
    void onController(int channel, int function, int value);

    /**
     * program change
     *
     * @param channel zero based
     * @param program zero based
     */
    void onProgramChange(int channel, int program);

    /**
     * channel after touch
     *
     * @param channel zero based
     * @param amount  zero based
     */
    void onChannelAftertouch(int channel, int amount);

    /**
     * pitch wheel modification
     *
     * @param channel zero based
     * @param amount  14 bits, 64*128 is no pitch change
     */
    void onPitchBend(int channel, int amount);

    /**
     * timing clock
     */
    void onTimingClock();

    /**
     * active sensing
     */
    void onActiveSensing();

    /**
     * set sequence number
     *
     * @param number
     */
    void onSequenceNumber(int number);

    /**
     * text
     *
     * @param text
     */
    void onText(byte[] text);

    /**
     * copyright notice
     *
     * @param text
     */
    void onCopyrightNotice(byte[] text);

    /**
     * sequence or track name
     *
     * @param text
     */
    void onSequenceName(byte[] text);

    /**
     * instrument name
     *
     * @param text
     */
    void onInstrumentName(byte[] text);

    /**
     * lyric text
     *
     * @param text
     */
    void onLyrics(byte[] text);

    /**
     * marker text
     *
     * @param text
     */
    void onMarker(byte[] text);

    /**
     * cue point
     *
     * @param text
     */
    void onCuePoint(byte[] text);

    /**
     * channel prefix
     *
     * @param channel
     */
    void onChannelPrefix(int channel);

    /**
     * port
     *
     * @param data
     */
    void onPort(byte[] data);

    /**
     * end of track
     */
    void onEndOfTrack();

    /**
     * set tempo
     *
     * @param microsecondsPerQuarterNote
     */
    void onSetTempo(int microsecondsPerQuarterNote);

    /**
     * SMPTE offset
     *
     * @param data
     */
    void onSmpteOffset(byte[] data);

    /**
     * time signature
     *
     * @param numerator
     * @param denominator
     * @param metronomePulse
     * @param thirtySecondNotesPerQuarterNote
     */
    void onTimeSignature(int numerator, int denominator, int metronomePulse,
                         int thirtySecondNotesPerQuarterNote);

    /**
     * key signature
     *
     * @param key
     * @param isMinor
     */
    void onKeySignature(int key, boolean isMinor);

    /**
     * sequencer specific event
     *
     * @param data
     */
    void onSequencerSpecificEvent(byte[] data);

    /**
     * sysex data
     *
     * @param data
     */
    void onSysEx(byte[] data);
}
