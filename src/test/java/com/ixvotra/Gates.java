package com.ixvotra;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import android.bluetooth.BluetoothSocket;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: plays the BeamTrainer gate devices. It builds the 9-byte packets a device sends and
 * feeds them into the Bluetooth socket the app connected (Robolectric's BluetoothSocket shadow: all
 * devices share one socket until the shadows are reset, so no device is needed to reach it).
 *
 * <pre>
 * Packet, as bluetoothConnectedThread.decodePacket reads it:
 *   bytes 0-3  serial: the 8 hex digits, "12345678" -> 12 34 56 78
 *   byte  4    trigger: torso offset 0-255 (ms = round(torso * 0.612), with torso detection)
 *              status:  battery, low nibble local, high nibble remote (larger = emptier)
 *   byte  5    bits 7..3 trigger: slot 0-31 (ms = round(slot * 16.384); a local unit counts as 0)
 *                        status:  beam info (bit 1 = beam fixed, the gate is ready)
 *              bits 2..0 tcode: bit 0 trigger, bit 1 from the locally connected unit, bit 2 status
 *   bytes 6-8  the unit's clock in ms, 24 bits little-endian (wraps at 2^24 = 16777216)
 * Rules of the reading thread: nothing is delivered until a frame whose serial equals the last 8
 * characters of the connected device's name comes (the local unit: sync); byte 0 must be a valid
 * header (high nibble 0,1,2,4,5,6, low nibble 1,2,3) and each frame's time within 10 s of the
 * previous frame's (across the 2^24 wrap), or the stream is out of sync again until the local
 * unit's next frame. The screen takes a trigger of the same gate within 700 ms (phone time, real
 * time in a test) as a repeat and ignores it: sleep over 700 ms between two runs of one gate.
 * </pre>
 *
 * Example (bonded "BeamTrainer 12345678", remote gate 12345679):
 * <pre>
 *   Gates.awaitConnected();                                            // after Begin/Start
 *   Gates.feed(Gates.status("12345678", true, 4096), Gates.status("12345679", false, 4196));  // READY!
 *   Gates.feed(Gates.trigger("12345678", true, 8192));                // start
 *   Gates.feed(Gates.trigger("12345679", false, 3, 10, 13241));        // finish: "00 : 05 : 00"
 *   ...
 *   Gates.stop(controller);                                            // end the worker threads
 * </pre>
 */
final class Gates {
	private Gates() {}

	/** The serials of the worked example: the unit bonded as "BeamTrainer 12345678" and a remote gate. */
	static final String LOCAL = "12345678";
	static final String REMOTE = "12345679";

	/** Any frame: serial (8 hex digits), byte 4, the 5 high bits of byte 5, tcode (3 bits), time in ms. */
	static byte[] packet(String serial, int byte4, int high5, int tcode, int timeMs) {
		byte[] p = new byte[9];
		// Two hex digits per byte, so the serial must be exactly 8 hex digits. For example "90"
		// parses to 144 and is stored as byte −112.
		for (int i = 0; i < 4; i++) p[i] = (byte) Integer.parseInt(serial.substring(2 * i, 2 * i + 2), 16);
		p[4] = (byte) byte4;
		// high5 must be 0-31; higher bits are lost by the byte cast. tcode is masked to 3 bits.
		p[5] = (byte) ((high5 << 3) | (tcode & 7));
		// Little-endian, low byte first: 8192 = 0x002000 is sent as 00 20 00. Bits from 2^24
		// upward are dropped by the casts, so 16777216 is sent as 0.
		p[6] = (byte) timeMs;
		p[7] = (byte) (timeMs >> 8);
		p[8] = (byte) (timeMs >> 16);
		return p;
	}

	/** A status frame with full batteries and the beam fixed (beam info 6): the gate is ready. */
	static byte[] status(String serial, boolean local, int timeMs) {
		// Beam info 6 has bit 1 set, the "beam fixed" bit the ready state needs.
		return status(serial, local, 0, 6, timeMs);
	}

	/** A status frame: battery byte (low nibble local, high nibble remote) and beam info (bit 1 = fixed). */
	static byte[] status(String serial, boolean local, int battery, int beam, int timeMs) {
		// tcode 6 = status (bit 2) + local (bit 1); tcode 4 = status only.
		return packet(serial, battery, beam, local ? 6 : 4, timeMs);
	}

	/** A trigger frame from slot 0 with torso offset 0. */
	static byte[] trigger(String serial, boolean local, int timeMs) {
		return trigger(serial, local, 0, 0, timeMs);
	}

	/** A trigger frame: slot 0-31, torso offset 0-255. */
	static byte[] trigger(String serial, boolean local, int slot, int torso, int timeMs) {
		// tcode 3 = trigger (bit 0) + local (bit 1); tcode 1 = trigger only. The torso value goes
		// in byte 4 and the slot in byte 5's high bits.
		return packet(serial, torso, slot, local ? 3 : 1, timeMs);
	}

	/** The socket every bonded device hands out (and the app connects). */
	static BluetoothSocket socket() {
		try {
			// The address has no effect: the shadow hands out the one shared socket for any
			// device. The UUID is the Serial Port Profile one.
			return ShadowBluetoothDevice.newInstance("00:00:00:00:00:00")
					.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A device hands out a new socket for every connection; Robolectric keeps one for all (closed
	 * once the app closes it) until its shadows are reset. Call this before the app connects again.
	 */
	static void newSocket() {
		ShadowBluetoothDevice.reset();
	}

	/**
	 * Sends each chunk as one write (a chunk may be a packet, several packets joined, or part of
	 * one), waits until the app's reading thread has taken it and is waiting again, then idles the
	 * main looper so the handlers have run. The app must be connected (its reading thread started).
	 */
	static void feed(byte[]... chunks) {
		BluetoothSocket socket = socket();
		// Bytes written to the feeder are what the socket's input stream gives the app's reading
		// thread.
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		for (byte[] chunk : chunks) {
			try {
				InputStream in = socket.getInputStream();
				out.write(chunk);
				out.flush();
				// Up to 5 s per chunk. The loop ends only once no bytes remain unread and the
				// reader is back in read, that is, done with the chunk.
				long end = System.currentTimeMillis() + 5000;
				while (in.available() > 0 || !readerWaiting()) pause(end, "no reading thread took the bytes");
			} catch (IOException e) {
				throw new AssertionError(e);
			}
		}
		// The reading thread posts its results to the main looper; idling runs them before the
		// test asserts.
		Launch.idle();
	}

	/**
	 * Waits until the app's connection is up: its reading thread waits for bytes, the connect
	 * message has been handled and the status watchdog it starts (which empties the device status
	 * list as it starts) sleeps. Call it after the user action that connects, before feeding.
	 */
	static void awaitConnected() {
		long end = System.currentTimeMillis() + 5000;
		while (!readerWaiting()) pause(end, "no reading thread started");
		// Handling the connect message starts the status watchdog, so the looper must run before
		// waiting for it.
		Launch.idle();
		while (!statusWatchdogSleeping()) pause(end, "no status watchdog started");
	}

	private static void pause(long end, String failure) {
		if (System.currentTimeMillis() > end) throw new AssertionError(failure);
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean statusWatchdogSleeping() {
		boolean any = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread that is alive and not sleeping means the watchdog is still busy, so the
			// answer is false; none at all is also false.
			if (t.getClass().getName().endsWith("$btdevStatusResetThread") && t.isAlive()) {
				if (t.getState() != Thread.State.TIMED_WAITING) return false;
				any = true;
			}
		}
		return any;
	}

	/** Joins packets into one chunk (one read on the app's side). */
	static byte[] join(byte[]... packets) {
		int n = 0;
		for (byte[] p : packets) n += p.length;
		byte[] all = new byte[n];
		n = 0;
		for (byte[] p : packets) {
			System.arraycopy(p, 0, all, n, p.length);
			n += p.length;
		}
		return all;
	}

	/** Bytes from..to (exclusive) of a packet, to split it across reads. */
	static byte[] part(byte[] packet, int from, int to) {
		return java.util.Arrays.copyOfRange(packet, from, to);
	}

	/** True when a reading thread waits inside the stream's read (it has handled all it read). */
	private static boolean readerWaiting() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A read on a PipedInputStream waits in timed steps, so a waiting reader shows
			// TIMED_WAITING with that read on its stack.
			if (t instanceof bluetoothConnectedThread && t.getState() == Thread.State.TIMED_WAITING) {
				for (StackTraceElement e : t.getStackTrace()) {
					if (e.getClassName().equals("java.io.PipedInputStream") && e.getMethodName().equals("read")) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ends what a test started: destroys the activity (releaseResources stops the connect,
	 * connected, status-reset and timer threads and the UI watchdog) and stops the recovery timer,
	 * which stopping the general timer starts and nothing ends.
	 */
	static void stop(ActivityController<MainActivity> controller) {
		controller.pause().stop().destroy();
		// Destroying the activity leaves this timer running, so it is stopped by name through
		// reflection.
		ReflectionHelpers.callInstanceMethod(controller.get(), "stopRecoveryTimer");
	}
}
