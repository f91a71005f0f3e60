/*
 * Tests demo mode, in which the app simulates two gates on its own threads in place of Bluetooth
 * units. It covers entering demo mode from the menu, entering it from the dialog shown when
 * nothing is paired, and its refusal for a Beep Test activity. Each test starts MainActivity
 * through Launch with a list of bonded device names and drives it by button text. Because the demo
 * threads run in real time, tests alternate short sleeps with main-looper idles until the expected
 * text appears. The @After method tears the activity down and ends the demo looper, so no thread
 * outlives a test.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.os.Handler;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Demo mode, the app's own simulated gates 00000001 and 00000002. */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

	private ActivityController<MainActivity> controller;

	/** Stops what the test started: onDestroy releases the demo thread; its looper is quit here. */
	@After
	public void stopDemoThread() throws Exception {
		// Read before the activity is destroyed, so the handler used during this test can still be
		// reached afterwards.
		Handler back = DemoConnectedThread.demoBackHandler;
		if (controller != null) controller.pause().stop().destroy();
		if (back != null) {
			back.getLooper().quit();
			// The wait for the demo thread to end after its looper quits is capped at 3 s, so a
			// hung thread delays the suite rather than blocking it.
			back.getLooper().getThread().join(3000);
		}
	}

	private MainActivity start(String... bonded) {
		controller = Launch.start(bonded);
		return controller.get();
	}

	/** Idles the main looper until the screen shows want (the demo threads run in real time). */
	private static void waitFor(MainActivity a, String want) throws InterruptedException {
		// At most 80 rounds of 50 ms, about 4 s. On timeout the loop returns quietly and leaves
		// the failure to the assertion that follows.
		for (int i = 0; i < 80 && !screen(a).contains(want); i++) {
			Thread.sleep(50);
			Launch.idle();
		}
	}

	private static String screen(MainActivity a) {
		// The title is included because the demo marker "D=2 (Demo mode)" appears there and not in
		// a view.
		return Launch.texts(a.getWindow().getDecorView()) + " " + a.getTitle();
	}

	@Test
	public void menuDemoThenTheTwoTriggerButtonsTimeOneRun() throws Exception {
		MainActivity activity = start("BeamTrainer 12345678");
		Launch.click(activity, "ADVANCED");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_demo));
		// Idling lets the confirmation dialog open before its text is read.
		Launch.idle();
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Enter demo mode?"));
		Launch.click(activity, "YES");

		// demo team, activity and gate setup at position 2; trigger buttons shown; both gates ready
		assertEquals("Team", ((Spinner) activity.findViewById(R.id.mainMenuSelectTeamSpinner)).getSelectedItem());
		assertEquals("Single gate return", ((Spinner) activity.findViewById(R.id.mainMenuSelectActivitySpinner)).getSelectedItem());
		assertEquals("Demo", ((Spinner) activity.findViewById(R.id.mainMenuSelectDevArrangementSpinner)).getSelectedItem());
		assertTrue(activity.findViewById(R.id.simpleDemoTrigger1Button).isShown());
		assertTrue(activity.findViewById(R.id.simpleDemoTrigger2Button).isShown());
		// The simulated gates report only after real time passes, so the title is polled before it
		// is checked.
		waitFor(activity, "D=2");
		assertTrue(activity.getTitle().toString(), activity.getTitle().toString().contains("D=2 (Demo mode)"));
		assertEquals("READY!", Launch.text(activity, R.id.simpleDeviceIDText));

		// the menu tells that demo mode is already on
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_demo));
		// A second menu press gives only a toast, not the confirmation dialog.
		assertEquals("Demo mode already active", ShadowToast.getTextOfLatestToast());

		// the demo activity with gate 1 as start and gate 2 as finish
		((Spinner) activity.findViewById(R.id.mainMenuSelectActivitySpinner)).setSelection(3);
		// With DeviceAbsSpinner the selection is reported on the next layout pass, so the looper
		// is idled before the selected item is read.
		Launch.idle();
		assertEquals("Dual gate sprint", ((Spinner) activity.findViewById(R.id.mainMenuSelectActivitySpinner)).getSelectedItem());
		Launch.click(activity, " Begin ");
		Launch.click(activity, "Trigger 1");
		waitFor(activity, "TRIGGERED");
		// Keeps at least 300 ms between the two triggers, which the result check below depends on.
		Thread.sleep(300);
		Launch.click(activity, "Trigger 2");
		for (int i = 0; i < 80 && !Launch.text(activity, R.id.simpleSortedNamesText).contains("Name1"); i++) {
			Thread.sleep(50); // the result reaches the runner list
			Launch.idle();
		}

		String result = Launch.text(activity, R.id.simpleResultText);
		assertTrue(result, result.matches("00 : 0\\d : \\d\\d"));
		// For "00 : 03 : 45", indexes 5 and 6 give 3 seconds and index 10 onward gives 45
		// hundredths, so the value is 345. The 300 ms pause must therefore show as at least 30.
		int hundredths = Integer.parseInt(result.substring(5, 7)) * 100 + Integer.parseInt(result.substring(10));
		assertTrue(result, hundredths >= 30);
		assertTrue(Launch.text(activity, R.id.simpleSortedNamesText).contains(result));
		assertTrue(Launch.text(activity, R.id.simpleSortedNamesText).contains("Name1"));
		// After the finish, the gate status goes back to waiting for the next run.
		assertEquals("WAITING", Launch.text(activity, R.id.simpleDeviceStatusText));
	}

	@Test
	public void demoModeButtonOfTheNoPairedDevicesDialog() throws Exception {
		MainActivity activity = start();
		Launch.click(activity, "ADVANCED");
		Launch.click(activity, " Begin ");
		List<String> dialog = Launch.texts(Launch.dialog().getWindow().getDecorView());
		// With an empty bonded list, the dialog must offer demo mode as a way forward.
		assertTrue(dialog.toString(), dialog.contains("DEMO MODE"));
		Launch.click(activity, "DEMO MODE");

		assertTrue(activity.findViewById(R.id.simpleDemoTrigger1Button).isShown());
		waitFor(activity, "D=2");
		assertTrue(activity.getTitle().toString(), activity.getTitle().toString().contains("D=2 (Demo mode)"));
		assertEquals("READY!", Launch.text(activity, R.id.simpleDeviceIDText));
	}

	@Test
	public void demoModeIsRefusedForABeepTestActivity() throws Exception {
		MainActivity activity = start("BeamTrainer 12345678");
		Launch.click(activity, "ADVANCED");
		// NEW ACTIVITY (row 0 of the activity list) -> type Beep Test -> name -> Save
		Spinner activities = (Spinner) activity.findViewById(R.id.mainMenuSelectActivitySpinner);
		// The first drop-down row holds the button that creates a new activity.
		activities.getAdapter().getDropDownView(0, null, activities).findViewById(R.id.listButton).performClick();
		Launch.idle();
		((Spinner) Launch.dialog().findViewById(R.id.chooseActivityTypeSpinner)).setSelection(1);
		Launch.idle();
		Launch.click(activity, "Next");
		((EditText) activity.findViewById(R.id.creating_activity_name_editText)).setText("Shuttle run");
		Launch.click(activity, "Save");
		activities = (Spinner) activity.findViewById(R.id.mainMenuSelectActivitySpinner);
		// Picks the last entry, where the newly saved activity is expected to appear.
		activities.setSelection(activities.getCount() - 1);
		Launch.idle();
		// The beep start button shows that the Beep Test layout replaced the gate layout.
		assertTrue(activity.findViewById(R.id.bleepStartButton).isShown());
		assertTrue(screen(activity).contains("Shuttle run"));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_demo));
		Launch.idle();
		Launch.click(activity, "YES");
		// Confirming is refused with a toast, and the title gets no demo marker.
		assertEquals("Demo mode is only avaliable in BT Gates mode", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.getTitle().toString().contains("Demo mode"));
		// A refusal leaves the menu item working: the next press asks again.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_demo));
		Launch.idle();
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Enter demo mode?"));
	}
}
