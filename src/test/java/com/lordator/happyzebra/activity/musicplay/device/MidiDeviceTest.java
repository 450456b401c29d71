/*
 * Feeds note, pitch-bend and meta-event calls into MessageOutputProcessor subclasses and checks
 * the raw MIDI bytes they emit, which Bytes captures as lowercase hex. MessageUsbTee forwards each
 * message only to the listener most recently given to setTarget.
 */
package com.lordator.happyzebra.activity.musicplay.device;

import static org.junit.Assert.assertEquals;

import com.lordator.happyzebra.activity.musicplay.device.listener.MessageOutputProcessor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MidiDeviceTest {

	/** Keeps each message as hex. */
	static class Bytes extends MessageOutputProcessor {
		final List<String> messages = new ArrayList<String>();

		@Override
		protected void onMessage(byte[] message) {
			StringBuilder hex = new StringBuilder();
			for (byte b : message) {
				// "%02x" prints a negative byte's low eight bits, so (byte) 0xF7 becomes "f7".
				hex.append(String.format("%02x", b));
			}
			messages.add(hex.toString());
		}
	}

	@Test
	public void theTeeForwardsToEachListenerInTurnAsMidiBytes() {
		Bytes first = new Bytes(), second = new Bytes();
		MessageUsbTee tee = new MessageUsbTee();
		// Sent before any target is set, so neither Bytes sees it.
		tee.onNoteOn(0, 60, 100);
		tee.setTarget(first);
		tee.onNoteOn(1, 60, 100);
		tee.setTarget(second);
		tee.onNoteOff(1, 60, 0);
		// 8193 splits into 7-bit halves: LSB 8193 & 0x7F = 0x01 and MSB 8193 >> 7 = 0x40, giving
		// e0 01 40 on channel 0.
		tee.onPitchBend(0, 8192 + 1);
		assertEquals(Arrays.asList("913c64"), first.messages);
		assertEquals(Arrays.asList("813c00", "e00140"), second.messages);
	}

	@Test
	public void metaEventsCarryTheirLengthAsAVariableLengthNumber() {
		Bytes out = new Bytes();
		out.onSetTempo(500000);
		// 200 as a variable-length number is 0x81 0x48 (1×128 + 72), so the event is ff 01 81 48
		// followed by 200 zero bytes, which is 400 hex digits.
		out.onText(new byte[200]);
		out.onEndOfTrack();
		out.onSysEx(new byte[] { 0x43, (byte) 0xF7 });
		assertEquals("ff510307a120", out.messages.get(0));
		assertEquals("ff018148" + "0".repeat(400), out.messages.get(1));
		assertEquals(Arrays.asList("ff2f00", "f043f7"), out.messages.subList(2, 4));
	}
}
