package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.ProgressBar;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Photo finish with the gates (activity type 4), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PhotoFinishGatesTest {
	/**
	 * Short names for the two gate addresses used by Gates.status and Gates.trigger.
	 */
	private static final String L = Gates.LOCAL, R_ = Gates.REMOTE;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@After
	public void stop() {
		// Runs after a failed assertion too, so the activity and its gate connection are always
		// torn down.
		if (controller != null) Gates.stop(controller);
	}

	@Test
	public void gateTriggersRecordFramesAndTheReferenceGivesTheNextRunnersTime() throws Exception {
		// The camera feature is reported present before the app starts, because the photo-finish
		// run records camera frames.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		DBAdapter dba = new DBAdapter(RuntimeEnvironment.getApplication());
		dba.open();
		// what the creation screen's save hands to the DB for a type-4 activity (2 gates), and a two-gate setup
		dba.saveActivityFromAndroid("Photo gates", "", 2, 4, 0, "BTTrener", 1, 1, 0);
		dba.saveGateSetupFromAndroid("Two gates", L + ";" + R_ + ";BeamTrainer 12345678, 00:11:22:33:44:00", "BTTrener");
		dba.saveGateSetupFromAndroid("Three gates", L + ";" + R_ + ";1234567a;BeamTrainer 12345678, 00:11:22:33:44:00", "BTTrener");
		dba.close();
		controller = Launch.start("BeamTrainer 12345678");
		main = controller.get();
		Launch.click(main, "ADVANCED");
		Launch.select((Spinner) main.findViewById(R.id.mainMenuSelectTeamSpinner), "Team");
		Launch.select((Spinner) main.findViewById(R.id.mainMenuSelectActivitySpinner), "Photo gates");
		// photofinish_bt_main_layout: only two-gate setups are offered
		assertTrue(main.findViewById(R.id.viewResultsPhoto).isShown());
		Spinner setups = (Spinner) main.findViewById(R.id.mainMenuSelectDevArrangementSpinnerPhoto);
		assertEquals("Two gates", setups.getSelectedItem());
		// No row of the setup spinner may be the three-gate setup.
		for (int i = 0; i < setups.getCount(); i++) assertTrue(!"Three gates".equals(setups.getItemAtPosition(i)));
		CameraFrames.surfaceCreated(main);
		Launch.click(main, " BEGIN ");
		Gates.awaitConnected();
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		assertEquals("READY!", Launch.text(main, R.id.IxvoTraMAC));
		CameraFrames.send(main, 30, false);
		// the start gate starts the frame clock, the finish gate gives the time (00 : 05 : 00)
		Gates.feed(Gates.trigger(L, true, 8192));
		assertEquals("Timer enabled", ShadowToast.getTextOfLatestToast());
		CameraFrames.send(main, 3, false);
		Gates.feed(Gates.trigger(R_, false, 3, 10, 13241));
		assertEquals("00 : 05 : 00", Launch.text(main, R.id.athleticTimer));
		CameraFrames.send(main, 10, false);
		ProgressBar progress = (ProgressBar) main.findViewById(R.id.progressBar1);
		assertTrue(progress.isShown());
		// the 29 frames before the finish gate's time kept, and the 10 after it
		assertEquals(39, progress.getProgress());
		Launch.click(main, "STOP RECORDING");
		CameraFrames.send(main, 1, false);
		assertTrue(Launch.texts(main.getWindow().getDecorView()).contains("SAVE REFERENCE"));

		// the first runner crosses between frames 28 and 29: SAVE REFERENCE binds the gate time to Name1
		((SeekBar) main.findViewById(R.id.phFinishSeekBar)).setProgress(28);
		Launch.idle();
		Launch.click(main, "SAVE REFERENCE");
		pick(0);
		assertEquals("Time set: {Name1 , 00 : 05 : 00}", ShadowToast.getTextOfLatestToast());
		// the second runner 5 frames later: his time is the gate time plus the frames' time after the reference
		((SeekBar) main.findViewById(R.id.phFinishSeekBar)).setProgress(33);
		Launch.idle();
		long[] t = (long[]) field("FrameTimes");
		// A runner's time after the reference is the span from frame 29 to frame 34, less half the
		// last frame step, plus half the step before frame 29. With frames 100 ms apart this is
		// 500 - 50 + 50 = 500 ms.
		int after = (int) (t[34] - t[29] - Math.round((t[34] - t[33]) / 2f) + Math.round((t[29] - t[28]) / 2f));
		// 500 is the reference's 00 : 05 : 00 in hundredths, and after / 10 turns ms into
		// hundredths. 500 ms after gives 550, which is 00 : 05 : 50.
		String time = MainActivity.integerTimeToString(500 + after / 10);
		assertEquals(time, Launch.text(main, R.id.phFinishTime));
		Launch.click(main, "SELECT");
		pick(1);
		assertEquals("Time set: {Name2 , " + time + "}", ShadowToast.getTextOfLatestToast());
		int ms = MainActivity.stringTimeToIntegerMillis(time);
		// The measurements hold milliseconds: the reference's 00 : 05 : 00 is 5000.
		assertEquals("[Name1=5000, Name2=" + ms + "]", Launch.measurements().toString());

		// back on the gates view, "view results" shows the table
		main.onBackPressed();
		Launch.idle();
		Launch.click(main, "View results");
		List<String> table = Launch.texts(main.getWindow().getDecorView());
		// The cell is ms as seconds with two decimals: 5500 ms is "5.50".
		assertTrue(table.toString(), table.containsAll(List.of("Name1 ", "Name2 ", "5.00", ms / 1000 + "." + String.format("%02d", ms % 1000 / 10))));
	}

	/** Taps row i of the name list in the dialog shown. */
	private void pick(int i) {
		ListView names = (ListView) Launch.dialog().findViewById(R.id.listDialogList);
		// getChildAt counts only the rows on screen, so row i is position i only while the list is
		// not scrolled.
		names.performItemClick(names.getChildAt(i), i, i);
		Launch.idle();
	}

	private Object field(String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(main);
	}




}
