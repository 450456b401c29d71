// Stand-in for kshoji's javax.sound.midi for Android: a MIDI message held as its bytes.
package jp.kshoji.javax.sound.midi;

public abstract class MidiMessage {
	protected byte[] data;

	protected MidiMessage(byte[] data) {
		this.data = data;
	}

	public byte[] getMessage() {
		return data.clone();
	}
}
