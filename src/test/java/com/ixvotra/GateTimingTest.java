/*
 * Drives MainActivity's simple measurement in Robolectric, with Gates playing the two BeamTrainer
 * gates. Each test connects through connect and feeds status frames until the screen shows READY!.
 * It then feeds start and finish triggers and checks the result, the sorted run list and the
 * status text. The expected times follow from the clock values in the frames, so the tests also
 * pin how the reading thread frames, syncs and filters packets. Real sleeps matter because the
 * repeat window runs on phone time. @After ends the activity and its threads before the next test.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import android.content.pm.ActivityInfo;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Gate timing in simple measurement and the packet rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class GateTimingTest {
	/**
	 * The serials of the local and the remote gate. The remote one is R_ because a field named R
	 * would obscure the generated R class used in R.id.
	 */
	private static final String L = Gates.LOCAL, R_ = Gates.REMOTE;
	private ActivityController<MainActivity> controller;

	@After
	public void stop() {
		// Gates.stop destroys the activity and ends its worker threads and recovery timer, so none
		// outlive this test.
		if (controller != null) Gates.stop(controller);
	}

	/** App start, ADVANCED, Begin, confirm the auto-connect: the device connects. */
	private MainActivity connect(String bondedName) {
		// The last 8 characters of bondedName must equal the local unit's serial, or the reading
		// thread never syncs.
		controller = Launch.start(bondedName);
		MainActivity a = controller.get();
		Launch.click(a, "ADVANCED");
		Launch.click(a, " Begin ");
		// Start confirms the auto-connect. awaitConnected then blocks until the reading thread and
		// the status watchdog run, so no fed bytes are lost.
		Launch.click(a, "Start");
		Gates.awaitConnected();
		return a;
	}

	/** The day's log lines under IxvoTra/system/error_logs. */
	private static String errorLogs() {
		// Concatenates every file in the directory, so the check does not depend on how the log
		// file is named.
		StringBuilder all = new StringBuilder();
		try {
			for (File f : new File(workWithFiles.getTopDir(false), "system/error_logs").listFiles()) {
				all.append(new String(Files.readAllBytes(f.toPath())));
			}
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return all.toString();
	}

	/**
	 * Real time, not looper time: the 700 ms repeat window and the running timer both follow the
	 * clock.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void quickTimingShowsReadyRunningTimeAndResult() {
		MainActivity a = connect("BeamTrainer 12345678");
		// Before any status frame the gates are not yet known.
		assertEquals("CONFIGURING...", Launch.text(a, R.id.simpleDeviceIDText));
		// Both gates report the beam fixed, which makes the screen ready.
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		assertEquals("WAITING", Launch.text(a, R.id.simpleDeviceStatusText));
		Gates.feed(Gates.trigger(L, true, 8192));
		assertEquals("TRIGGERED", Launch.text(a, R.id.simpleDeviceStatusText));
		// 100 ms lets the running timer advance, and idling runs its posted updates, so the result
		// has left zero while triggered.
		sleep(100);
		Launch.idle();
		assertNotEquals("00 : 00 : 00", Launch.text(a, R.id.simpleResultText));
		// 13241 − 8192 = 5049 ms, less the slot-3 offset round(3 × 16.384) = 49 ms, gives the
		// expected 5000 ms shown as 00 : 05 : 00.
		Gates.feed(Gates.trigger(R_, false, 3, 10, 13241));
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
		assertEquals("WAITING", Launch.text(a, R.id.simpleDeviceStatusText));
		// A finished run goes into the sorted list with its run number.
		assertEquals("00 : 05 : 00   Run 1\n", Launch.text(a, R.id.simpleSortedNamesText));
	}

	@Test
	public void longPressShowsFullScreenTimerAndBackReturns() {
		MainActivity a = connect("BeamTrainer 12345678");
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		// A long press on the result opens the full-screen timer in landscape.
		assertTrue(a.findViewById(R.id.simpleResultText).performLongClick());
		Launch.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		TextView timer = (TextView) a.findViewById(R.id.resultText);
		Gates.feed(Gates.trigger(L, true, 8192));
		sleep(100);
		Launch.idle();
		// The timer shows only hundredths after 100 ms, but they must no longer be zero.
		assertTrue(timer.getText().toString(), timer.getText().toString().matches("00 : 00 : \\d\\d") && !timer.getText().toString().equals("00 : 00 : 00"));
		Gates.feed(Gates.trigger(R_, false, 13192));
		assertEquals("00 : 05 : 00", timer.getText().toString());
		a.onBackPressed();
		Launch.idle();
		// Back restores the portrait simple view, keeping READY! and run 1.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		assertEquals("00 : 05 : 00   Run 1\n", Launch.text(a, R.id.simpleSortedNamesText));
		// Over 700 ms since the local gate's last trigger, or the next start counts as a repeat.
		sleep(750);
		Gates.feed(Gates.trigger(L, true, 14000), Gates.trigger(R_, false, 16000));
		// 16000 − 14000 = 2000 ms. The faster run is listed first.
		assertEquals("00 : 02 : 00   Run 2\n00 : 05 : 00   Run 1\n", Launch.text(a, R.id.simpleSortedNamesText));
	}

	@Test
	public void bluetoothSilenceAsksToRestartAndBackTwiceExits() {
		MainActivity a = connect("BeamTrainer 12345678");
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		// 10 s without a packet from the local unit (its last status is made 10 s old)
		List<devStatusListOption> statuses = ReflectionHelpers.getField(a, "devStatusList");
		// 10001 ms is just over the 10 s silence limit for every status entry.
		for (devStatusListOption s : statuses) s.setTimestamp(System.currentTimeMillis() - 10001);
		long end = System.currentTimeMillis() + 3000;
		// The watchdog runs on its own thread and its dialog appears only after the main looper
		// handles it. The loop therefore sleeps and idles until the dialog shows or 3 s pass.
		while (Launch.dialog() == null && System.currentTimeMillis() < end) {
			sleep(50);
			Launch.idle();
		}
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Bluetooth out of range!\nRestart activity?"));
		assertTrue(errorLogs().contains("bt timeout ("));
		// YES restarts the activity view back to the Begin button.
		Launch.click(a, "YES");
		assertEquals(" Begin ", Launch.text(a, R.id.simpleResultText));
		// Begin connects again (a device hands out a new socket)
		Gates.newSocket();
		Launch.click(a, " Begin ");
		Launch.click(a, "Start");
		Gates.awaitConnected();
		Gates.feed(Gates.status(L, true, 5096), Gates.status(R_, false, 5196));
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		a.onBackPressed();
		// The first back press only arms the exit; the second one finishes.
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
		((Thread) ReflectionHelpers.getField(a, "exitTimeout")).interrupt();
	}

	@Test
	public void serialWithBytesBelow0x10OrFrom0x80Syncs() {
		MainActivity a = connect("BeamTrainer 01902062");
		// 01902062 packs to 01 90 20 62. 0x01 is below 0x10 and 0x90 is a negative Java byte, yet
		// the serial still matches the name and the stream syncs.
		Gates.feed(Gates.status("01902062", true, 4096), Gates.status("01902063", false, 4196));
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		Gates.feed(Gates.trigger("01902062", true, 8192), Gates.trigger("01902063", false, 13192));
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
	}

	@Test
	public void splitAndJoinedPacketsAreFramed() {
		MainActivity a = connect("BeamTrainer 12345678");
		byte[] local = Gates.status(L, true, 4096);
		// The local status arrives in two reads of 5 and 4 bytes and must be reassembled into one
		// frame.
		Gates.feed(Gates.part(local, 0, 5), Gates.part(local, 5, 9));
		// two packets in one read, then one split after its first byte
		byte[] finish = Gates.trigger(R_, false, 13192);
		// One read holds two full frames plus the finish's first byte. The trigger among them sets
		// TRIGGERED.
		Gates.feed(Gates.join(Gates.status(R_, false, 4196), Gates.trigger(L, true, 8192), Gates.part(finish, 0, 1)));
		assertEquals("TRIGGERED", Launch.text(a, R.id.simpleDeviceStatusText));
		// The remaining 8 bytes complete the finish: 13192 − 8192 = 5000 ms.
		Gates.feed(Gates.part(finish, 1, 9));
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
	}

	@Test
	public void repeatOfTheSameGateWithin700msIsIgnored() {
		MainActivity a = connect("BeamTrainer 12345678");
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		Gates.feed(Gates.trigger(L, true, 8192), Gates.trigger(R_, false, 13192));
		// the start gate again at once: ignored; after 700 ms it starts the next run
		Gates.feed(Gates.trigger(L, true, 13300));
		assertEquals("WAITING", Launch.text(a, R.id.simpleDeviceStatusText));
		sleep(750);
		Gates.feed(Gates.trigger(L, true, 14000));
		assertEquals("TRIGGERED", Launch.text(a, R.id.simpleDeviceStatusText));
		Gates.feed(Gates.trigger(R_, false, 16000));
		// Run 2 is 16000 − 14000 = 2000 ms and is sorted before run 1's 5000 ms.
		assertEquals("00 : 02 : 00   Run 2\n00 : 05 : 00   Run 1\n", Launch.text(a, R.id.simpleSortedNamesText));
	}

	@Test
	public void badHeaderOrTimeJumpDropsFramesUntilTheLocalUnitResyncs() {
		MainActivity a = connect("BeamTrainer 12345678");
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196), Gates.trigger(L, true, 8192));
		// a frame with a bad header: the finish after it is dropped
		Gates.feed(Gates.packet("f0000000", 0, 0, 0, 8300), Gates.trigger(R_, false, 9000));
		assertEquals("TRIGGERED", Launch.text(a, R.id.simpleDeviceStatusText));
		// the local unit's status brings the stream back: the finish counts
		Gates.feed(Gates.status(L, true, 9100), Gates.trigger(R_, false, 10192));
		// After resync the finish counts: 10192 − 8192 = 2000 ms.
		assertEquals("00 : 02 : 00", Launch.text(a, R.id.simpleResultText));
		// a time jump over 10 s: the remote frames are dropped until the local unit's next frame
		sleep(750);
		// The remote status at 30000 is 18000 ms after 12000, over the 10 s limit. It and the
		// trigger at 30500 are dropped.
		Gates.feed(Gates.trigger(L, true, 12000), Gates.status(R_, false, 30000), Gates.trigger(R_, false, 30500));
		assertEquals("TRIGGERED", Launch.text(a, R.id.simpleDeviceStatusText));
		Gates.feed(Gates.status(L, true, 30600), Gates.trigger(R_, false, 31000));
		// The local status resyncs, and 31000 − 12000 = 19000 ms gives 00 : 19 : 00.
		assertEquals("00 : 19 : 00", Launch.text(a, R.id.simpleResultText));
	}

	@Test
	public void finishAfterTheCounterWrapsAt2To24Counts() {
		MainActivity a = connect("BeamTrainer 12345678");
		// The three frames are 100 ms and 6900 ms apart, inside the 10 s limit.
		Gates.feed(Gates.status(L, true, 16770000), Gates.status(R_, false, 16770100), Gates.trigger(L, true, 16777000));
		// Across the 2^24 = 16777216 wrap: (16777216 − 16777000) + 4784 = 216 + 4784 = 5000 ms,
		// also within 10 s of the start.
		Gates.feed(Gates.trigger(R_, false, 4784));
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
	}
}
