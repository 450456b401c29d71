// Stand-in for the Gervill software synthesizer (cn.zenvono.com.sun.media.sound.SoftSynthesizer):
// sound output is not part of this project, so it takes the MIDI messages sent to it (through its
// receiver and its channels, while open) and records them in order in getReceived().
package cn.zenvono.com.sun.media.sound;

import java.util.ArrayList;
import java.util.List;

import jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import jp.kshoji.javax.sound.midi.MidiChannel;
import jp.kshoji.javax.sound.midi.MidiMessage;
import jp.kshoji.javax.sound.midi.MidiUnavailableException;
import jp.kshoji.javax.sound.midi.Receiver;
import jp.kshoji.javax.sound.midi.ShortMessage;
import jp.kshoji.javax.sound.midi.Soundbank;

public class SoftSynthesizer {
	private final List<MidiMessage> received = new ArrayList<MidiMessage>();
	private final MidiChannel[] channels = new MidiChannel[16];
	private boolean open;

	public SoftSynthesizer() {
		for (int i = 0; i < channels.length; i++) {
			final int channel = i;
			channels[i] = new MidiChannel() {
				@Override
				public void programChange(int program) {
					take(ShortMessage.PROGRAM_CHANGE, channel, program, 0);
				}

				@Override
				public void controlChange(int controller, int value) {
					take(0xB0, channel, controller, value);
				}
			};
		}
	}

	public void open() throws MidiUnavailableException {
		open = true;
	}

	public void close() {
		open = false;
	}

	public boolean loadAllInstruments(Soundbank soundbank) {
		// Loads nothing: any non-null soundbank counts as loaded, unlike Gervill, which loads the
		// soundbank's instruments.
		return soundbank != null;
	}

	public MidiChannel[] getChannels() {
		return channels;
	}

	public Receiver getReceiver() throws MidiUnavailableException {
		if (!open) {
			throw new MidiUnavailableException("synthesizer is not open");
		}
		return new Receiver() {
			@Override
			public void send(MidiMessage message, long timeStamp) {
				record(message);
			}

			@Override
			public void close() {
			}
		};
	}

	private void take(int command, int channel, int data1, int data2) {
		try {
			record(new ShortMessage(command, channel, data1, data2));
		} catch (InvalidMidiDataException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private synchronized void record(MidiMessage message) {
		if (!open) {
			throw new IllegalStateException("synthesizer is not open");
		}
		received.add(message);
	}

	/** The messages taken so far, oldest first. */
	public synchronized List<MidiMessage> getReceived() {
		return new ArrayList<MidiMessage>(received);
	}
}
