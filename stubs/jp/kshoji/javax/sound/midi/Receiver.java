// Stand-in for kshoji's javax.sound.midi for Android: takes MIDI messages (timeStamp -1 = now).
package jp.kshoji.javax.sound.midi;

public interface Receiver {
	void send(MidiMessage message, long timeStamp);

	void close();
}
