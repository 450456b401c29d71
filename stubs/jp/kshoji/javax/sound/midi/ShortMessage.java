// Stand-in for kshoji's javax.sound.midi for Android: a channel message of a status byte and up to
// two data bytes (program change and channel pressure have one).
package jp.kshoji.javax.sound.midi;

public class ShortMessage extends MidiMessage {
	public static final int NOTE_OFF = 0x80;
	public static final int NOTE_ON = 0x90;
	public static final int PROGRAM_CHANGE = 0xC0;
	public static final int CHANNEL_PRESSURE = 0xD0;

	public ShortMessage(int command, int channel, int data1, int data2) throws InvalidMidiDataException {
		super(null);
		// A command with its low four bits set, such as 0x91, is rejected here; javax.sound.midi
		// keeps only its high four bits.
		if (command < 0x80 || command > 0xE0 || (command & 0x0F) != 0 || channel < 0 || channel > 15) {
			throw new InvalidMidiDataException("command " + command + " channel " + channel);
		}
		if (data1 < 0 || data1 > 127 || data2 < 0 || data2 > 127) {
			throw new InvalidMidiDataException("data " + data1 + ", " + data2);
		}
		boolean oneByte = command == PROGRAM_CHANGE || command == CHANNEL_PRESSURE;
		data = oneByte ? new byte[] { (byte) (command | channel), (byte) data1 }
				: new byte[] { (byte) (command | channel), (byte) data1, (byte) data2 };
	}

	public int getCommand() {
		return data[0] & 0xF0;
	}

	public int getChannel() {
		return data[0] & 0x0F;
	}

	public int getData1() {
		return data[1];
	}

	public int getData2() {
		return data.length > 2 ? data[2] : 0;
	}
}
