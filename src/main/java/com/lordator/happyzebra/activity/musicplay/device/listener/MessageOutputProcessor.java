/*
 * Subclasses supply only onMessage, and every callback builds a new array and calls onMessage
 * exactly once, so the class keeps no state between events and its callbacks may come in any
 * order. Channel events go through channel and meta events through meta, while the real-time and
 * system-exclusive events build their bytes inline.
 */
package com.lordator.happyzebra.activity.musicplay.device.listener;

import java.io.ByteArrayOutputStream;

/**
 * Turns each MidiListener call into the bytes of its MIDI message and hands them to onMessage:
 * channel messages as status byte plus data bytes, real-time messages as their one byte, meta
 * events as in a MIDI file (0xFF, type, variable-length size, data) and system exclusive as 0xF0
 * followed by the given data. Values are written as given, each data byte masked to 7 bits.
 */
public abstract class MessageOutputProcessor implements MidiListener {

    /**
     * Called once per event with a newly allocated array, so the receiver may keep it without
     * copying.
     */
    protected abstract void onMessage(byte[] message);

    private void channel(int status, int channel, int... data) {
        byte[] message = new byte[1 + data.length];
        // Only the low four bits of channel count: channel 3 with status 0x90 gives 0x93, and
        // channel 19 also gives 0x93.
        message[0] = (byte) (status | (channel & 0x0F));
        for (int i = 0; i < data.length; i++) {
            // Data above 127 wraps instead of failing: a velocity of 200 is sent as 200 & 0x7F =
            // 72.
            message[i + 1] = (byte) (data[i] & 0x7F);
        }
        onMessage(message);
    }

    private void meta(int type, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xFF);
        out.write(type);
        // Variable-length size: 7 bits a byte, most significant first, the high bit set on all but the last.
        for (int shift = 28; shift > 0; shift -= 7) {
            if (data.length >> shift != 0) {
                out.write(0x80 | ((data.length >> shift) & 0x7F));
            }
        }
        // This is the last seven-bit group, with its high bit clear. A 200-byte payload gets 0x81
        // from the loop (200 >> 7 = 1) and 0x48 here, while an empty payload skips the loop and
        // its size is the single byte 0x00.
        out.write(data.length & 0x7F);
        out.write(data, 0, data.length);
        onMessage(out.toByteArray());
    }

    @Override
    public void onNoteOff(int channel, int note, int velocity) {
        channel(0x80, channel, note, velocity);
    }

    @Override
    public void onNoteOn(int channel, int note, int velocity) {
        channel(0x90, channel, note, velocity);
    }

    @Override
    public void onNoteAftertouch(int channel, int note, int value) {
        channel(0xA0, channel, note, value);
    }

    @Override
    public void onController(int channel, int function, int value) {
        channel(0xB0, channel, function, value);
    }

    @Override
    public void onProgramChange(int channel, int program) {
        channel(0xC0, channel, program);
    }

    @Override
    public void onChannelAftertouch(int channel, int amount) {
        channel(0xD0, channel, amount);
    }

    @Override
    public void onPitchBend(int channel, int amount) {
        // The 14-bit value goes out low seven bits first: the centre value 8192 gives the data
        // bytes 0x00 and 0x40, since 8192 >> 7 = 64.
        channel(0xE0, channel, amount, amount >> 7);
    }

    @Override
    public void onTimingClock() {
        onMessage(new byte[] { (byte) 0xF8 });
    }

    @Override
    public void onActiveSensing() {
        onMessage(new byte[] { (byte) 0xFE });
    }

    @Override
    public void onSequenceNumber(int number) {
        // Big-endian in two bytes; unlike channel data, meta payload bytes keep all eight bits, so
        // number 300 becomes 0x01 0x2C.
        meta(0x00, new byte[] { (byte) (number >> 8), (byte) number });
    }

    @Override
    public void onText(byte[] text) {
        meta(0x01, text);
    }

    @Override
    public void onCopyrightNotice(byte[] text) {
        meta(0x02, text);
    }

    @Override
    public void onSequenceName(byte[] text) {
        meta(0x03, text);
    }

    @Override
    public void onInstrumentName(byte[] text) {
        meta(0x04, text);
    }

    @Override
    public void onLyrics(byte[] text) {
        meta(0x05, text);
    }

    @Override
    public void onMarker(byte[] text) {
        meta(0x06, text);
    }

    @Override
    public void onCuePoint(byte[] text) {
        meta(0x07, text);
    }

    @Override
    public void onChannelPrefix(int channel) {
        meta(0x20, new byte[] { (byte) channel });
    }

    @Override
    public void onPort(byte[] data) {
        meta(0x21, data);
    }

    @Override
    public void onEndOfTrack() {
        meta(0x2F, new byte[0]);
    }

    @Override
    public void onSetTempo(int microsecondsPerQuarterNote) {
        int t = microsecondsPerQuarterNote;
        // Three bytes, most significant first: 500000 is sent as 0x07 0xA1 0x20, and bits above 24
        // are dropped.
        meta(0x51, new byte[] { (byte) (t >> 16), (byte) (t >> 8), (byte) t });
    }

    @Override
    public void onSmpteOffset(byte[] data) {
        meta(0x54, data);
    }

    @Override
    public void onTimeSignature(int numerator, int denominator, int metronomePulse,
                                int thirtySecondNotesPerQuarterNote) {
        meta(0x58, new byte[] { (byte) numerator, (byte) denominator, (byte) metronomePulse,
                (byte) thirtySecondNotesPerQuarterNote });
    }

    @Override
    public void onKeySignature(int key, boolean isMinor) {
        // The key is cast as is, so a negative key such as -2 becomes the byte 0xFE.
        meta(0x59, new byte[] { (byte) key, (byte) (isMinor ? 1 : 0) });
    }

    @Override
    public void onSequencerSpecificEvent(byte[] data) {
        meta(0x7F, data);
    }

    @Override
    public void onSysEx(byte[] data) {
        // The message is exactly one byte longer than data: 0xF0 first, then data copied
        // unchanged, so any closing byte must already be in data.
        byte[] message = new byte[data.length + 1];
        message[0] = (byte) 0xF0;
        System.arraycopy(data, 0, message, 1, data.length);
        onMessage(message);
    }
}
