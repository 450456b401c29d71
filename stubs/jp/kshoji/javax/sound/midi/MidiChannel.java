// Stand-in for kshoji's javax.sound.midi for Android: one channel of a synthesizer.
package jp.kshoji.javax.sound.midi;

public interface MidiChannel {
	void programChange(int program);

	void controlChange(int controller, int value);
}
