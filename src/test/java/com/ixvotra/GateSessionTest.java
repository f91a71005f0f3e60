/*
 * Tests gate timing against athletes stored in the app database. One test uses SIMPLE mode with
 * one of two paired units; the others use an ADVANCED team session with a stored two-gate setup.
 * Gate frames are fed through Gates with millisecond timestamps, so each expected time is the
 * finish stamp minus the start stamp. A 750 ms real pause before each run keeps the app from
 * treating the frames as repeats. Results are checked on screen and through the text of
 * Launch.measurements, which pairs athlete names with stored times.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Gate timing with athletes stored in the DB: SIMPLE mode and a team session. */
@RunWith(RobolectricTestRunner.class)
public class GateSessionTest {
	/**
	 * Named R_ and not R because a field called R would obscure the generated R class in
	 * expressions such as R.id.
	 */
	private static final String L = Gates.LOCAL, R_ = Gates.REMOTE;
	private ActivityController<MainActivity> controller;

	@After
	public void stop() {
		// Skipped when a test fails before an activity is started.
		if (controller != null) Gates.stop(controller);
	}

	/** The same gate within 700 ms is taken as a repeat: runs are this far apart, as on a track. */
	private static void nextRun() {
		try {
			Thread.sleep(750);
		} catch (InterruptedException e) {
			// An interrupted pause fails the test instead of being swallowed, since a shortened
			// pause would make the next run count as a repeat.
			throw new AssertionError(e);
		}
	}

	@Test
	public void simpleModeWithOneOfTwoDevicesTimesTheDemoTeam() {
		controller = Launch.start("BeamTrainer 11111111", "BeamTrainer 12345678");
		MainActivity a = controller.get();
		Launch.click(a, "SIMPLE");
		ListView devices = (ListView) Launch.dialog().findViewById(R.id.bt_set_list);
		// Row 1 is the second bonded device in the list passed to Launch.start.
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		Launch.click(a, "SELECT");
		Spinner activities = (Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner);
		assertEquals(3, activities.getCount());
		assertEquals("Single gate return", activities.getSelectedItem());
		assertEquals("Dual gate sprint", activities.getItemAtPosition(1));
		assertEquals("1-2-1 test", activities.getItemAtPosition(2));
		assertEquals("Team", ((Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner)).getSelectedItem());
		assertEquals(" Name1 ", Launch.text(a, R.id.buttonTextViewSelect));
		Launch.click(a, " Begin ");
		Gates.awaitConnected();
		// one unit is start and finish of "Single gate return"
		Gates.feed(Gates.status(L, true, 4096));
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		Gates.feed(Gates.trigger(L, true, 8192));
		assertEquals("RUNNING:", Launch.text(a, R.id.buttonTextViewSkip));
		nextRun();
		// The same unit ends the run it started: 13192 - 8192 = 5000 ms, shown as "00 : 05 : 00"
		// and stored for Name1.
		Gates.feed(Gates.trigger(L, true, 13192));
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
		assertEquals(" Name2 ", Launch.text(a, R.id.buttonTextViewSelect));
		assertEquals("[Name1=5000]", Launch.measurements().toString());
	}

	/** App start, ADVANCED, team "Team" (Name1..Name4), activity "Dual gate sprint" (type 1, 2 gates), Begin. */
	private MainActivity startTeamSession() {
		// The setup is written before the activity starts, so the gate-setup spinner already lists
		// it when ADVANCED opens. Its string gives the two gate codes in order, separated by
		// semicolons, followed by the device entry.
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		db.saveGateSetupFromAndroid("Two gates", L + ";" + R_ + ";BeamTrainer 12345678, 00:11:22:33:44:00", "BTTrener");
		db.close();
		controller = Launch.start("BeamTrainer 12345678");
		MainActivity a = controller.get();
		Launch.click(a, "ADVANCED");
		((Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner)).setSelection(2);
		// Each setSelection is followed by an idle because the spinner reports the choice only on
		// the next layout pass.
		Launch.idle();
		((Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner)).setSelection(3);
		Launch.idle();
		assertEquals("Dual gate sprint", ((Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner)).getSelectedItem());
		assertEquals("Two gates", ((Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner)).getSelectedItem());
		Launch.click(a, " Begin ");
		Gates.awaitConnected();
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		return a;
	}

	private static void run(int start, int finish) {
		nextRun();
		// Both frames go in one feed, with the local gate as start and the remote gate as finish,
		// so the time is finish minus start.
		Gates.feed(Gates.trigger(L, true, start), Gates.trigger(R_, false, finish));
	}

	@Test
	public void teamSessionStoresATimePerAthleteAndEndsWithSortedList() {
		MainActivity a = startTeamSession();
		assertEquals(" Name1 ", Launch.text(a, R.id.buttonTextViewSelect));
		run(8192, 13192);
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
		assertEquals(" Name2 ", Launch.text(a, R.id.buttonTextViewSelect));
		// Pressing the start label skips Name2, who then has no time; the closing dialog reports
		// this as "Some times not set!".
		Launch.click(a, "ON START:");
		assertEquals(" Name3 ", Launch.text(a, R.id.buttonTextViewSelect));
		run(14000, 18000);
		run(19000, 25000);
		// 18000 - 14000 gives Name3 4000 and 25000 - 19000 gives Name4 6000. Name2 has no entry.
		assertEquals("[Name1=5000, Name3=4000, Name4=6000]", Launch.measurements().toString());
		String sorted = Launch.text(a, R.id.simpleSortedNamesText);
		// The sorted list runs from shortest to longest time: 4000, 5000, 6000.
		assertTrue(sorted, sorted.indexOf("Name3") < sorted.indexOf("Name1") && sorted.indexOf("Name1") < sorted.indexOf("Name4"));
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Session has ended\nSome times not set!\nStart new session?"));
	}

	@Test
	public void selectRepeatLastResetAndRepeatAllDoWhatTheyConfirm() {
		MainActivity a = startTeamSession();
		run(8192, 13192);
		// Repeat last: Name1 again, and the new time replaces the stored one
		Launch.click(a, "Repeat last");
		Launch.click(a, "YES");
		assertEquals(" Name1 ", Launch.text(a, R.id.buttonTextViewSelect));
		run(14000, 17000);
		// The repeat of Name1 leaves a single entry, with 17000 - 14000 = 3000 replacing 5000.
		assertEquals("[Name1=3000]", Launch.measurements().toString());
		// Select: Name4 from the list
		Launch.click(a, " Name2 ");
		ListView names = (ListView) Launch.dialog().findViewById(R.id.listDialogList);
		names.performItemClick(names.getChildAt(3), 3, 3);
		Launch.idle();
		assertEquals(" Name4 ", Launch.text(a, R.id.buttonTextViewSelect));
		// Reset: a tap on the running time stops it, Name4 stays on start
		nextRun();
		Gates.feed(Gates.trigger(L, true, 18000));
		assertEquals("TRIGGERED", Launch.text(a, R.id.simpleDeviceStatusText));
		// The result view holds the running time, so its own text is used to click it.
		Launch.click(a, Launch.text(a, R.id.simpleResultText));
		Launch.click(a, "YES");
		assertEquals("WAITING", Launch.text(a, R.id.simpleDeviceStatusText));
		assertEquals(" Name4 ", Launch.text(a, R.id.buttonTextViewSelect));
		// Repeat all: a new session from Name1
		Launch.click(a, "Repeat all");
		Launch.click(a, "YES");
		assertEquals(" Name1 ", Launch.text(a, R.id.buttonTextViewSelect));
		// Repeat all clears the sorted result list as well as restarting from Name1.
		assertEquals("", Launch.text(a, R.id.simpleSortedNamesText));
	}
}
