// Stand-in for kshoji's javax.sound.midi for Android (not served by Maven Central): thrown for a
// message whose bytes are out of range.
package jp.kshoji.javax.sound.midi;

public class InvalidMidiDataException extends Exception {
	public InvalidMidiDataException(String message) {
		super(message);
	}
}
