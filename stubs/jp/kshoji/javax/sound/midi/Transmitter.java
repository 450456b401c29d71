// Stand-in for kshoji's javax.sound.midi for Android: hands the messages a device sends to a
// Receiver.
package jp.kshoji.javax.sound.midi;

public interface Transmitter {
	void setReceiver(Receiver receiver);
}
