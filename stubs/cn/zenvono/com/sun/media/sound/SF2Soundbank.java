// Stand-in for the Gervill SoundFont 2 reader (cn.zenvono.com.sun.media.sound, a port of
// com.sun.media.sound): checks that the stream is a RIFF "sfbk" file. The instruments themselves
// are not read; the stand-in synthesizer makes no sound.
package cn.zenvono.com.sun.media.sound;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.kshoji.javax.sound.midi.Soundbank;

public class SF2Soundbank implements Soundbank {

	public SF2Soundbank(InputStream in) throws IOException {
		byte[] header = new byte[12];
		new DataInputStream(in).readFully(header);
		if (!"RIFF".equals(new String(header, 0, 4, "US-ASCII")) || !"sfbk".equals(new String(header, 8, 4, "US-ASCII"))) {
			throw new IOException("not a SoundFont 2 file");
		}
	}
}
