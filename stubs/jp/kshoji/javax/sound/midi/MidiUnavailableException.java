// Stand-in for kshoji's javax.sound.midi for Android: thrown when a device or synthesizer cannot
// be opened or is not open.
package jp.kshoji.javax.sound.midi;

public class MidiUnavailableException extends Exception {
	public MidiUnavailableException(String message) {
		super(message);
	}
}
