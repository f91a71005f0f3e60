/*
 * Runs the beep test from the app's start screen. A beep-test activity is seeded through
 * DBAdapter, then team "Team" and that activity are picked, and the test runs in real time while
 * the main looper is stepped alongside it. The BeepScriptResources shadow supplies the script text
 * from its static field; when that field is left null, the built-in 20 m shuttle-run script is
 * read. Every raw sound gets a 100 ms clip, and every created player is recorded so the order of
 * sounds can be checked. Stored results are read from ActivityMeasurements, joined to the
 * activity's definitions.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The beep test from the app's start (team "Team", a beep-test activity, START ...). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BeepScriptResources.class)
public class BeepJobTest {
	private static final String RUNNER = "name1demo1addedOnCreate"; // Name1 of the seeded team

	/**
	 * Every shadow player created during a test, in creation order; soundsPlayed reads them in
	 * that order.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * The id returned by saveActivityFromAndroid; storedResults uses it to limit the query to this
	 * activity.
	 */
	private String activityId;

	@Before
	public void sounds() throws Exception {
		// MediaPlayer.create(context, id) opens "android.resource://com.ixvotra/<id>": each raw
		// sound gets a 100 ms clip, completed as the main looper's clock advances.
		Application app = RuntimeEnvironment.getApplication();
		// Each field of R.raw holds a resource id, so reflection registers every sound without
		// naming them one by one.
		for (Field f : R.raw.class.getFields()) {
			Uri uri = Uri.parse("android.resource://com.ixvotra/" + f.getInt(null));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(100, 0));
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	@After
	public void stopTest() {
		// Clears the static script so the next test starts from the built-in one.
		BeepScriptResources.script = null;
		// If a test ends while a run is still going (the button reads STOP), it is stopped before
		// the next test starts.
		if (main != null && "STOP".equals(Launch.text(main, R.id.bleepStartButton))) Launch.click(main, "STOP");
	}

	/** A beep-test activity as the creation view stores it (type 2, 8 devices), then team and activity picked. */
	private void openBeepView() {
		DBAdapter dba = new DBAdapter(RuntimeEnvironment.getApplication());
		dba.open();
		activityId = dba.saveActivityFromAndroid("Beep", "", 8, 2, 0, "BTTrener", 1, 1, 0);
		dba.close();
		controller = Launch.start("BeamTrainer 12345678");
		main = controller.get();
		Launch.click(main, "ADVANCED");
		Launch.select((Spinner) main.findViewById(R.id.mainMenuSelectTeamSpinner), "Team");
		Launch.select((Spinner) main.findViewById(R.id.mainMenuSelectActivitySpinner), "Beep");
		// Both beep views must be visible, which shows that choosing the activity switched the
		// main screen to the beep view.
		assertTrue(main.findViewById(R.id.bleepStartButton).isShown());
		assertTrue(main.findViewById(R.id.mainMenuSelectTeamSpinnerBeep).isShown());
	}


	/** Lets beepThread run in real time while the main looper (and the sounds) follow. */
	private void runUntil(BooleanSupplier done) throws InterruptedException {
		// Allows 10 s of real time; on timeout the failure message lists every text on the screen.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out; screen " + Launch.texts(main.getWindow().getDecorView()));
			// Sleeps 10 ms of real time for beepThread, then advances the looper by the same 10 ms
			// so posted UI updates and clip completions keep pace.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private List<Integer> soundsPlayed() {
		// Five seconds of looper time let queued clips finish, so every player that will be
		// created exists before the list is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the queued clips play out
		List<Integer> ids = new ArrayList<Integer>();
		// Players with a source resource id of 0 are skipped, leaving only sounds created from raw
		// resources.
		for (ShadowMediaPlayer p : players) if (p.getSourceResId() != 0) ids.add(p.getSourceResId());
		return ids;
	}

	private List<String> rows() {
		ListView list = (ListView) main.findViewById(R.id.bleepNamesList);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((String) list.getAdapter().getItem(i));
		return out;
	}

	/** Content of the runner's measurement rows by their definition's sort order in the activity. */
	private List<Integer> storedResults() {
		SQLiteDatabase db = main.openOrCreateDatabase(DBAdapter.DATABASE_NAME, 0, null);
		// The join limits the rows to this activity's definitions, and ORDER BY SortOrder returns
		// the results in field order.
		Cursor c = db.rawQuery("SELECT m.Content FROM ActivityMeasurements m JOIN ActivityDefinitions d"
				+ " ON m.ActivityDefinition = d.ActivityDefinition WHERE m.Athlete = ? AND d.Activity = ?"
				+ " ORDER BY d.SortOrder", new String[] {RUNNER, activityId});
		List<Integer> out = new ArrayList<Integer>();
		while (c.moveToNext()) out.add(c.getInt(0));
		c.close();
		return out;
	}

	@Test
	public void shortScriptRunsToItsEndWithSoundsAndStoresTheRunnerOut() throws Exception {
		// 1 m shuttles: level 1 two at 36 km/h (100 ms) with 1 s rest after every 2nd shuttle,
		// level 2 two at 3 km/h (1.2 s) with no rest.
		BeepScriptResources.script = "LapLength = 1\nLapsToRest = 2\nLevel_1 = 2; 36; 1\nLevel_2 = 2; 3; 0\n";
		openBeepView();
		// Each name row ends with a space; a runner who is out gets a level/shuttle prefix, as
		// shown below.
		assertEquals(Arrays.asList("Name1 ", "Name2 ", "Name3 ", "Name4 "), rows());
		assertEquals("1", Launch.text(main, R.id.bleepLevelTextLarge));
		// "1/2" means shuttle 1 of level 1's two shuttles.
		assertEquals("1/2", Launch.text(main, R.id.bleepLapsTextLarge));
		// The speed text ends with its source tag: "beep" here, "default" when the script fails to
		// parse.
		assertEquals("Speed: 36.0 km/hbeep", Launch.text(main, R.id.bleepSpeedText));
		assertEquals("00:00", Launch.text(main, R.id.bleepTimerText));

		Launch.click(main, "START");
		assertEquals("STOP", Launch.text(main, R.id.bleepStartButton));
		// The rest starts after the 2nd shuttle, so two 1 m shuttles give a distance of 2.
		runUntil(() -> Launch.text(main, R.id.bleepTimerText).endsWith(" [REST]"));
		assertEquals("2/2", Launch.text(main, R.id.bleepLapsTextLarge));
		assertEquals("2", Launch.text(main, R.id.bleepDistanceTextLarge));
		// After the 1 s rest, level 2 begins with its shuttle count and timer reset.
		runUntil(() -> Launch.text(main, R.id.bleepLevelTextLarge).equals("2"));
		assertEquals("1/2", Launch.text(main, R.id.bleepLapsTextLarge));
		assertEquals("Speed: 3.0 km/hbeep", Launch.text(main, R.id.bleepSpeedText));
		assertEquals("00:00", Launch.text(main, R.id.bleepTimerText));

		// Out during shuttle 1 of level 2 moves Name1 to the bottom with the prefix "2/1  ". The
		// stored values are 2 and 1, followed by five zero heart rates.
		Launch.click(main, "Out"); // Name1's row
		assertEquals(Arrays.asList("Name2 ", "Name3 ", "Name4 ", "2/1  Name1 "), rows());
		assertEquals(Arrays.asList(2, 1, 0, 0, 0, 0, 0), storedResults());

		// The run ends after level 2. Its two 1.2 s shuttles make 2.4 s, shown as 00:02.
		runUntil(() -> Launch.text(main, R.id.bleepStartButton).equals("START NEW TEST"));
		assertEquals("2", Launch.text(main, R.id.bleepLevelTextLarge));
		assertEquals("2/2", Launch.text(main, R.id.bleepLapsTextLarge));
		assertEquals("4", Launch.text(main, R.id.bleepDistanceTextLarge));
		assertEquals("00:02", Launch.text(main, R.id.bleepTimerText));
		// A shuttle end that starts neither a rest nor a level gets one beep. The rest is
		// announced as three beeps, rest, one, seconds; level 2 as three beeps, level, two. Buzzes
		// open and close the run.
		assertEquals(Arrays.asList(R.raw.buzz, R.raw.beep_1500_05,
				R.raw.three_beeps, R.raw.rest_short, R.raw.n1, R.raw.seconds_short,
				R.raw.three_beeps, R.raw.level_short, R.raw.n2,
				R.raw.beep_1500_05, R.raw.buzz), soundsPlayed());

		Launch.click(main, "START NEW TEST");
		// Starting a new test asks for confirmation first.
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("This will start new beep test.\nContinue?"));
		Launch.click(main, "YES");
		assertEquals("START", Launch.text(main, R.id.bleepStartButton));
		// YES resets level, shuttle, distance and timer and brings Name1 back to the top.
		assertEquals(Arrays.asList("1", "1/2", "0", "00:00"), Arrays.asList(Launch.text(main, R.id.bleepLevelTextLarge),
				Launch.text(main, R.id.bleepLapsTextLarge), Launch.text(main, R.id.bleepDistanceTextLarge), Launch.text(main, R.id.bleepTimerText)));
		assertEquals(Arrays.asList("Name1 ", "Name2 ", "Name3 ", "Name4 "), rows());
		Launch.click(main, "START");
		// STOP in the middle of a level also leaves the button reading START NEW TEST.
		runUntil(() -> Launch.text(main, R.id.bleepLapsTextLarge).equals("2/2"));
		Launch.click(main, "STOP");
		assertEquals("START NEW TEST", Launch.text(main, R.id.bleepStartButton));
	}

	@Test
	public void heartRateDialogShowsVo2MaxAndSavesTheRates() throws Exception {
		openBeepView(); // R.raw.script_tst: the 20 m shuttle-run test
		assertEquals("1", Launch.text(main, R.id.bleepLevelTextLarge));
		// The built-in level 1 has seven shuttles at 8.5 km/h.
		assertEquals("1/7", Launch.text(main, R.id.bleepLapsTextLarge));
		assertEquals("Speed: 8.5 km/hbeep", Launch.text(main, R.id.bleepSpeedText));

		// Edit opens Name1's heart-rate dialog, where level and shuttle are typed in rather than
		// taken from the run.
		Launch.click(main, "Edit"); // Name1's row
		android.view.View dialog = Launch.dialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.hr_edit_a)).setText("9");
		((EditText) dialog.findViewById(R.id.hr_edit_b)).setText("4");
		int[] rates = {R.id.hr_edit_1, R.id.hr_edit_2, R.id.hr_edit_3, R.id.hr_edit_4, R.id.hr_edit_5};
		// The five rates are 150, 160, 170, 180 and 190.
		for (int i = 0; i < rates.length; i++) ((EditText) dialog.findViewById(rates[i])).setText(Integer.toString(150 + 10 * i));
		// VO2 max updates from the typed level 9, shuttle 4, before anything is saved.
		assertEquals("VO2 Max: 48.0", ((TextView) dialog.findViewById(R.id.vo2max_text)).getText().toString());
		Launch.click(main, "Save");
		assertEquals(Arrays.asList("Name2 ", "Name3 ", "Name4 ", "9/4  Name1 "), rows());
		// Saved in the same layout as Out: level and shuttle, then the five rates in field order.
		assertEquals(Arrays.asList(9, 4, 150, 160, 170, 180, 190), storedResults());
	}

	@Test
	public void scriptThatDoesNotParseFallsBackToTheBuiltInLevels() throws Exception {
		// "8,5" uses a comma for the decimal point and the script is not used. Laps then show "1"
		// with no total, distance shows 0, and the speed tag is "default".
		BeepScriptResources.script = "LapLength = 20\nLevel_1 = 7; 8,5; 0\n";
		openBeepView();
		assertEquals(Arrays.asList("1", "1", "0", "Speed: 8.5 km/hdefault"), Arrays.asList(Launch.text(main, R.id.bleepLevelTextLarge),
				Launch.text(main, R.id.bleepLapsTextLarge), Launch.text(main, R.id.bleepDistanceTextLarge), Launch.text(main, R.id.bleepSpeedText)));
		Launch.click(main, "START");
		// The built-in levels still run, with the timer reaching 00:01 in real time.
		runUntil(() -> Launch.text(main, R.id.bleepTimerText).equals("00:01"));
		Launch.click(main, "STOP");
		assertEquals("START NEW TEST", Launch.text(main, R.id.bleepStartButton));
	}

	@Test
	public void soundsGoOnAfterTheScreenIsLeftDuringATest() throws Exception {
		// the screen is left just after START; then eleven 100 ms shuttles and a level of one
		BeepScriptResources.script = "LapLength = 1\nLevel_1 = 12; 36; 0\nLevel_2 = 1; 36; 0\n";
		openBeepView();
		Launch.click(main, "START"); // the start buzz is playing
		// Pause and stop while the start buzz plays; the run must go on without the screen.
		controller.pause().stop();
		runUntil(() -> Launch.text(main, R.id.bleepStartButton).equals("START NEW TEST"));
		// The screen is resumed only after the run ends, and before the sounds are read.
		controller.start().resume();
		List<Integer> sounds = soundsPlayed();
		// Shuttles 1 to 11 each beep, while the 12th ends with the level-2 announcement. Level 2's
		// single shuttle then ends the run with the buzz.
		assertEquals(11, java.util.Collections.frequency(sounds, R.raw.beep_1500_05));
		assertEquals(Arrays.asList(R.raw.three_beeps, R.raw.level_short, R.raw.n2, R.raw.buzz), sounds.subList(sounds.size() - 4, sounds.size()));
	}
}
