/*
 * Stub is the service side and Proxy the client side of one binder contract. Proxy writes the
 * interface token and the arguments into a parcel and blocks in transact. Stub's onTransact checks
 * the token, reads the arguments back in the same order and calls the subclass's send or
 * sendNotesOn. asInterface picks between the two, so callers never build a Proxy themselves.
 */
package com.lordator.happyzebra.activity.musicplay.toolbox;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.lordator.happyzebra.activity.musicplay.xml.event.Note;

import java.util.List;

/**
 * The synth service's binder interface, as aidl makes it from:
 * <pre>
 * interface MidiInterface {
 *     void send(int channel, int note, int velocity, long duration);
 *     void sendNotesOn(in List&lt;Note&gt; notes);
 * }
 * </pre>
 * Notes sent to another process travel as Note parcels, which carry the scaled duration.
 */
public interface MidiInterface extends IInterface {

	void send(int channel, int note, int velocity, long duration) throws RemoteException;

	void sendNotesOn(List<Note> notes) throws RemoteException;

	abstract class Stub extends Binder implements MidiInterface {
		private static final String DESCRIPTOR = "com.lordator.happyzebra.activity.musicplay.toolbox.MidiInterface";
		static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;
		/**
		 * Codes follow the order of the methods, and both sides must agree on them.
		 */
		static final int TRANSACTION_sendNotesOn = IBinder.FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static MidiInterface asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the service's own process this finds the Stub itself, so calls skip parceling and
			// the List reaches sendNotesOn as the caller's own object.
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof MidiInterface) {
				return (MidiInterface) local;
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_send:
				data.enforceInterface(DESCRIPTOR);
				// Java evaluates arguments left to right, so the three ints and the long are read
				// in the order Proxy wrote them.
				send(data.readInt(), data.readInt(), data.readInt(), data.readLong());
				reply.writeNoException();
				return true;
			case TRANSACTION_sendNotesOn:
				data.enforceInterface(DESCRIPTOR);
				// Rebuilt through Note.CREATOR as a new list; a null list written by the proxy
				// comes back as null.
				sendNotesOn(data.createTypedArrayList(Note.CREATOR));
				reply.writeNoException();
				return true;
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements MidiInterface {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public void send(int channel, int note, int velocity, long duration) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(channel);
					data.writeInt(note);
					data.writeInt(velocity);
					data.writeLong(duration);
					// Flags 0 makes the call synchronous: it returns only after the service's
					// method has run.
					remote.transact(TRANSACTION_send, data, reply, 0);
					// Rethrows an exception the service reported through the reply.
					reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			@Override
			public void sendNotesOn(List<Note> notes) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeTypedList(notes);
					remote.transact(TRANSACTION_sendNotesOn, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
