/*
 * Drives the app from its start to check the results table and the CSV files it e-mails, using
 * data stored through the app's own DBAdapter. Each test first saves athletes, groups, an activity
 * and times with teams(), time() or sprint20(), which close the adapter, and only then launches
 * MainActivity through select(). table() and rows() flatten the on-screen TableRows into
 * "cell|cell" strings for comparison. email() and sent() open the menu, press a dialog button and
 * unwrap the chooser intent. results() and read() locate and read the CSV files written under
 * external storage.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Results table and e-mailed CSV results, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
	/**
	 * Attempt timestamps in milliseconds, 600000 ms (ten minutes) apart, so they make two separate
	 * result columns.
	 */
	private static final long T1 = 1700000000000L, T2 = 1700000600000L;
	/**
	 * Expected column titles. The pattern puts two spaces between date and time, and the CSV tests
	 * replace those two spaces with an underscore.
	 */
	private static final String H1 = header(T1), H2 = header(T2);
	/**
	 * Ids returned by the DB saves, set by teams() and used by time() calls and
	 * spinner-independent checks.
	 */
	private String ana, bor, cene, teamA, teamB;

	private static String header(long attempt) {
		return new SimpleDateFormat("MMMdd  HH:mm", Locale.ENGLISH).format(new Date(attempt));
	}

	/** Team A (Ana, Bor), team B (Cene), made by the app's own DB methods. */
	private DBAdapter teams() {
		// The adapter is opened here and returned open, so the caller must close it before the
		// activity reads the data, as sprint20() does.
		DBAdapter dba = new DBAdapter(RuntimeEnvironment.getApplication());
		dba.open();
		ana = dba.saveAthleteFromAndroid("Ana", "Novak", "1999-01-01");
		bor = dba.saveAthleteFromAndroid("Bor", "Kos", "1999-01-01");
		cene = dba.saveAthleteFromAndroid("Cene", "Zupan", "1999-01-01");
		teamA = dba.saveNewGroupFromAndroid("Team A", "BTTrener");
		dba.saveAthletesToNewGroupFromAndroid(teamA, ana);
		dba.saveAthletesToNewGroupFromAndroid(teamA, bor);
		teamB = dba.saveNewGroupFromAndroid("Team B", "BTTrener");
		dba.saveAthletesToNewGroupFromAndroid(teamB, cene);
		return dba;
	}

	/** Stores an athlete's time for an attempt as a gate finish does (ms: checkpoints, then finish). */
	private static void time(DBAdapter dba, String activity, String athlete, long attempt, int... ms) {
		// The shown strings are fixed, and the table and CSV values come from the millis. For
		// example, Bor's 4900 shows as 4.90 although the string reads 05 : 12.
		TimesListOption o = new TimesListOption(attempt, "", "", true, athlete);
		o.setTime("00 : 05 : 12");
		o.setTimeMillis(ms[ms.length - 1]);
		// Checkpoints are numbered from 1. For ms = {2300, 5000}, checkpoint 1 gets 2300 and the
		// finish gets 5000.
		for (int i = 1; i < ms.length; i++) {
			o.setTimeNum(i, "00 : 02 : 12");
			o.setTimeNumMillis(i, ms[i - 1]);
		}
		// A single value goes through the single-measurement save with the activity's definition
		// 1. Two or more values use the multi-measurement save.
		if (ms.length == 1) dba.saveActivityMeasurementFromAndroidNew(o, dba.getActivityDefinition(activity, 1));
		else dba.saveActivityMultiMeasurementFromAndroidNew(o, activity);
	}

	/** Sprint 20 (one gate pair): Ana 5.12/4.98, Bor 4.90/5.30 in team A; Cene 6.00 in team B. */
	private void sprint20(int extraOptions, int passFailTime) {
		DBAdapter dba = teams();
		// extraOptions and passFailTime are passed through unchanged. The tests use 0 or the
		// sprint-40 flag, with 6000 or 5000.
		String act = dba.saveActivityFromAndroid("Sprint 20", "", 2, 1, extraOptions, "BTTrener", 1, 1, passFailTime);
		time(dba, act, ana, T1, 5120);
		time(dba, act, bor, T1, 4900);
		time(dba, act, ana, T2, 4980);
		time(dba, act, bor, T2, 5300);
		time(dba, act, cene, T1, 6000);
		dba.close();
	}

	/** App start, ADVANCED, then the user picks the activity and the team in the spinners. */
	private static MainActivity select(String activity, String team) {
		MainActivity a = Launch.start("BeamTrainer 12345678").get();
		Launch.click(a, "ADVANCED");
		pick(a.findViewById(R.id.mainMenuSelectActivitySpinner), activity);
		pick(a.findViewById(R.id.mainMenuSelectTeamSpinner), team);
		return a;
	}

	private static void pick(Spinner spinner, String item) {
		// Idles the main looper for a second before each spinner choice, so each selection follows
		// the previous one settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's pause
		Launch.select(spinner, item);
	}

	private static void viewResults(MainActivity a) {
		Launch.click(a, "View results");
	}

	/** The table as "cell|cell" lines: header row, then one line per body row. */
	private static List<String> table(MainActivity a) {
		List<String> rows = new ArrayList<String>();
		rows(a.findViewById(android.R.id.content), rows);
		List<String> out = new ArrayList<String>();
		out.add(rows.get(0) + "|" + rows.get(1));
		int n = (rows.size() - 2) / 2;
		for (int i = 0; i < n; i++) out.add(rows.get(2 + i) + "|" + rows.get(2 + n + i));
		return out;
	}

	private static void rows(View v, List<String> out) {
		if (v instanceof TableRow) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < ((TableRow) v).getChildCount(); i++) {
				// The "|" goes before every cell but the first. Each child is cast to TextView, so
				// a non-text child would throw.
				row.append(i == 0 ? "" : "|").append(((TextView) ((TableRow) v).getChildAt(i)).getText());
			}
			out.add(row.toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) rows(((ViewGroup) v).getChildAt(i), out);
		}
	}

	private static void email(MainActivity a, String button) {
		// assertTrue checks that the menu item was handled. The idle lets the dialog appear before
		// its button is clicked.
		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_email));
		Launch.idle();
		Launch.click(a, button);
	}

	private static Intent sent(MainActivity a, String action) {
		// The send intent is expected inside a chooser, under EXTRA_INTENT.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, send.getAction());
		return send;
	}

	private static File results(String name) {
		return new File(Environment.getExternalStorageDirectory(), "IxvoTra/activity_results/" + name);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void tableShowsAttemptsAthletesAverageSortsByAttemptAndBackReturns() {
		// Team A's averages: (5.12 + 4.90) / 2 = 5.01 and (4.98 + 5.30) / 2 = 5.14. Cene is in
		// team B, so his 6.00 is excluded.
		sprint20(0, 6000);
		MainActivity a = select("Sprint 20", "Team A");
		viewResults(a);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
		assertEquals(Arrays.asList("Sprint 20|" + H1 + "|" + H2, "Ana Novak|5.12|4.98", "Bor Kos|4.90|5.30",
				"AVG TIMES|5.01|5.14"), table(a));
		// Clicking the first column title sorts ascending by it, so Bor (4.90) moves above Ana
		// (5.12). The average row stays last.
		Launch.click(a, H1);
		assertEquals(Arrays.asList("Sprint 20|" + H1 + "|" + H2, "Bor Kos|4.90|5.30", "Ana Novak|5.12|4.98",
				"AVG TIMES|5.01|5.14"), table(a));
		a.onBackPressed();
		Launch.idle();
		List<String> main = Launch.texts(a.getWindow().getDecorView());
		assertTrue(main.toString(), main.contains("Sprint 20") && main.contains("View results"));
	}

	@Test
	public void sprint40TableColoursPassAndFailAndHasNoAverage() {
		// With the sprint-40 flag and a 5000 ms limit, 5.12 is coloured red and 4.98 green, and
		// the average row is absent.
		sprint20(ActivityParams.sprint40FlagValue, 5000);
		MainActivity a = select("Sprint 20", "Team A");
		viewResults(a);
		assertEquals(Arrays.asList("Sprint 20|" + H1 + "|" + H2, "Ana Novak|5.12|4.98", "Bor Kos|4.90|5.30"), table(a));
		View root = a.findViewById(android.R.id.content);
		assertEquals(Color.RED, ((ColorDrawable) Launch.find(root, "5.12").getBackground()).getColor());
		assertEquals(Color.GREEN, ((ColorDrawable) Launch.find(root, "4.98").getBackground()).getColor());
	}

	@Test
	public void selectedWritesTheCsvAndSendsIt() throws Exception {
		sprint20(0, 6000);
		MainActivity a = select("Sprint 20", "Team A");
		email(a, "E-mail selected results");
		Intent send = sent(a, Intent.ACTION_SEND);
		File csv = results("Sprint_20_Team_A.csv");
		assertEquals(Uri.parse("file://" + csv.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("IxvoTra results, Activity: Sprint 20 , Team: Team A", send.getStringExtra(Intent.EXTRA_TEXT));
		// In the CSV, fields are joined with ";" and times are in hundredths, so 5120 ms is
		// written as 512.
		String h1 = H1.replace("  ", "_"), h2 = H2.replace("  ", "_");
		assertEquals("Sprint 20;" + h1 + ";" + h2 + "\nAna Novak;512;498\nBor Kos;490;530\n", read(csv));
	}

	@Test
	public void allSendsOneCsvPerTeamAndActivityAndKeepsTheSessionsRunners() throws Exception {
		sprint20(0, 6000);
		MainActivity a = select("Sprint 20", "Team A");
		email(a, "E-mail all results");
		Intent send = sent(a, Intent.ACTION_SEND_MULTIPLE);
		File csvA = results("Sprint_20_Team_A.csv"), csvB = results("Sprint_20_Team_B.csv");
		// Comparing sets ignores order, so the size check below also makes sure there is no
		// duplicate file.
		assertEquals(new HashSet<Uri>(Arrays.asList(Uri.parse("file://" + csvA.getAbsolutePath()), Uri.parse("file://" + csvB.getAbsolutePath()))),
				new HashSet<Uri>(send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)));
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
		// Cene has only attempt T1, so team B's file has a single time column.
		assertEquals("Sprint 20;" + H1.replace("  ", "_") + "\nCene Zupan;600\n", read(csvB));
		assertTrue(read(csvA).contains("\nAna Novak;512;498\nBor Kos;490;530\n"));
		// the running session keeps team A's runners
		viewResults(a);
		assertEquals("Ana Novak|5.12|4.98", table(a).get(1));
	}

	/** Sorting: a multi-gate column sorts by its first gate first; the average row stays last. */
	@Test
	public void sortingStartsAtTheFirstGateAndKeepsTheAverageRowLast() {
		DBAdapter dba = teams();
		// A three-gate activity, so each cell reads "first gate -- finish". Team A's averages are
		// 2.20 and 5.10.
		String act = dba.saveActivityFromAndroid("Split 30", "", 3, 1, 0, "BTTrener", 1, 1, 6000);
		time(dba, act, ana, T1, 2300, 5000);
		time(dba, act, bor, T1, 2100, 5200);
		dba.close();
		MainActivity a = select("Split 30", "Team A");
		viewResults(a);
		assertEquals(Arrays.asList("Split 30|" + H1, "Ana Novak|2.30 -- 5.00", "Bor Kos|2.10 -- 5.20",
				"AVG TIMES|2.20 -- 5.10"), table(a));
		// The first click sorts by gate 1 and marks the title " [1]", putting Bor (2.10) above Ana
		// (2.30). The second click sorts by the finish and marks " [2]", putting Ana (5.00) above
		// Bor (5.20).
		Launch.click(a, H1);
		assertEquals(Arrays.asList("Split 30|" + H1 + " [1]", "Bor Kos|2.10 -- 5.20", "Ana Novak|2.30 -- 5.00",
				"AVG TIMES|2.20 -- 5.10"), table(a));
		Launch.click(a, H1 + " [1]");
		assertEquals(Arrays.asList("Split 30|" + H1 + " [2]", "Ana Novak|2.30 -- 5.00", "Bor Kos|2.10 -- 5.20",
				"AVG TIMES|2.20 -- 5.10"), table(a));
		Launch.click(a, "Split 30");
		assertEquals("AVG TIMES|2.20 -- 5.10", table(a).get(3));
	}

	/** Lines that end with ';' (an empty last field, counted in the header) still make the table. */
	@Test
	public void linesEndingWithASemicolonMakeTheTable() {
		MainActivity a = Launch.start().get();
		// The layout is built straight from ";"-separated lines. The empty field after the
		// trailing ";" gives no column, so only 512 appears, as 5.12.
		a.setContentView(new TableMainLayout(a, Arrays.asList("Sprint 20;" + H1 + ";", "Ana Novak;512;"), 1, 1, 480, false));
		assertEquals(Arrays.asList("Sprint 20|" + H1, "Ana Novak|5.12"), table(a));
	}
}
