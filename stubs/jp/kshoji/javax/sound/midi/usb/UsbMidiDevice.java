// Stand-in for the USB MIDI device of kshoji's javax.sound.midi for Android (with its USB MIDI
// driver; neither is served by Maven Central): reads the USB-MIDI event packets (4 bytes each:
// cable/code index, then the MIDI bytes) that the keyboard sends on the bulk IN endpoint of its MIDI
// streaming interface, and hands each channel message to the transmitter's receiver.
package jp.kshoji.javax.sound.midi.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;

import jp.kshoji.javax.sound.midi.InvalidMidiDataException;
import jp.kshoji.javax.sound.midi.MidiUnavailableException;
import jp.kshoji.javax.sound.midi.Receiver;
import jp.kshoji.javax.sound.midi.ShortMessage;
import jp.kshoji.javax.sound.midi.Transmitter;

public class UsbMidiDevice {
	private final UsbDeviceConnection connection;
	private final UsbInterface usbInterface;
	private UsbEndpoint input;
	private UsbRequest request;
	private volatile Receiver receiver;
	private volatile boolean open;

	public UsbMidiDevice(UsbDevice usbDevice, UsbDeviceConnection connection, UsbInterface usbInterface) {
		this.connection = connection;
		this.usbInterface = usbInterface;
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
				input = endpoint;
			}
		}
	}

	public Transmitter getTransmitter() {
		return new Transmitter() {
			@Override
			public void setReceiver(Receiver r) {
				receiver = r;
			}
		};
	}

	public void open() throws MidiUnavailableException {
		request = new UsbRequest();
		if (input == null || !connection.claimInterface(usbInterface, true) || !request.initialize(connection, input)) {
			throw new MidiUnavailableException("no MIDI input on " + usbInterface);
		}
		open = true;
		Thread reader = new Thread("UsbMidiDevice") {
			@Override
			public void run() {
				ByteBuffer buffer = ByteBuffer.allocate(input.getMaxPacketSize());
				while (open) {
					buffer.clear();
					if (!request.queue(buffer) || connection.requestWait() != request) {
						break;
					}
					for (int i = 0; i + 4 <= buffer.position(); i += 4) {
						read(buffer.array(), i);
					}
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** One event packet; code index 0x8-0xE carries a channel message (0xC, 0xD with one data byte). */
	private void read(byte[] packet, int at) {
		int code = packet[at] & 0x0F, status = packet[at + 1] & 0xFF;
		Receiver r = receiver;
		// Code indexes below 0x8 and 0xF are dropped, so SysEx and system messages never reach the
		// receiver; kshoji's driver passes SysEx on as well.
		if (code < 0x8 || code > 0xE || r == null) {
			return;
		}
		try {
			r.send(new ShortMessage(status & 0xF0, status & 0x0F, packet[at + 2], code >= 0xC && code <= 0xD ? 0 : packet[at + 3]), -1);
		} catch (InvalidMidiDataException e) {
			Log.w("UsbMidiDevice", "bad packet", e);
		}
	}

	public void close() {
		open = false;
		if (request != null) {
			request.close();
		}
		connection.releaseInterface(usbInterface);
	}
}
