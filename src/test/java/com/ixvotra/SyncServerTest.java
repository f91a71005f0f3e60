/*
 * Checks the settings dialog and the three sync menu items against SyncServer, which the class
 * starts once before its tests. Each test launches MainActivity with start() and signs in by
 * filling the settings dialog's user name and password and pressing Save. It then polls with
 * await, because DBSync's reply arrives on its own thread and is handled only once it is posted to
 * the main looper. Outcomes are read from the app's IxvoTra.db through row(), and from the copies
 * that SyncServer.athletes() and measurements() return. After each test the activity is taken down
 * and the looper idled, so no task runs on into the next test.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;
import java.util.concurrent.Callable;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import syncserver.SyncServer;

/** Settings and sign-in, data sync: from the options menu, through the sync-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncServerTest {
	/**
	 * These must match an account in the server's data file: the server compares UserName in the
	 * account's UserData and its Password, and answers "Error" otherwise.
	 */
	private static final String USER = "coach@club.example";
	private static final String PASSWORD = "track2015";

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		SyncServer.start();
	}

	@After
	public void stop() {
		// Pausing, stopping and destroying closes out the activity, and the idle then runs
		// whatever that teardown posted.
		if (controller != null) controller.pause().stop().destroy();
		Launch.idle();
	}

	private void start() {
		controller = Launch.start("BeamTrainer 12345678");
		activity = controller.get();
	}

	@Test
	public void settingsDialogAppliesTheThreeOptions() {
		start();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		Launch.idle();
		Launch.click(activity, "Beep on device trigger");
		Launch.click(activity, "Log Bluetooth reception");
		Launch.click(activity, "Save times in 1/100 s");
		Launch.click(activity, "Save");
		assertTrue(ShadowToast.showedToast("Settings updated!"));
		// the dialog opened again shows the options MainActivity now holds
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		Launch.idle();
		Dialog d = Launch.dialog();
		assertTrue(((CheckBox) d.findViewById(R.id.settingTriggerDevCheckBox)).isChecked());
		assertTrue(((CheckBox) d.findViewById(R.id.settingBtTestCheckBox)).isChecked());
		// Each click toggled its box, so the first two started unchecked and the third started
		// checked; after Save the reopened dialog shows the flipped values.
		assertFalse(((CheckBox) d.findViewById(R.id.settingSaveTimesIntCheckBox)).isChecked());
	}

	@Test
	public void signInOfAKnownUserStoresItsRowsAndShowsTheUserInTheTitle() throws Exception {
		start();
		signIn(USER, PASSWORD);
		// This toast marks the sign-in reply as handled, after which the Users, Companies and
		// Persons rows are in place.
		await(() -> ShadowToast.showedToast("persons data saved"));
		assertEquals(USER + "|" + PASSWORD + "|pers0coach07", row("SELECT UserName, Password, Person FROM Users"));
		assertEquals("3|Example Athletics Club", row("SELECT Company, CompanyName FROM Companies"));
		assertEquals("Ana|Novak|Coach", row("SELECT FirstName, LastName, Position FROM Persons WHERE Person = ?", "pers0coach07"));
		// The mode selection is still shown, and choosing SIMPLE dismisses it before the title is
		// read.
		clickInShownDialog("SIMPLE");
		assertEquals("Beam Trainer (" + USER + ")", activity.getTitle().toString());
	}

	@Test
	public void settingsSavedAgainAfterSignInKeepTheUserSignedIn() throws Exception {
		start();
		signInAndWait();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		Launch.idle();
		Launch.click(activity, "Beep on device trigger");
		ShadowToast.reset();
		Launch.click(activity, "Save"); // the password field still holds the mask
		await(() -> ShadowToast.showedToast("persons data saved"));
		// Saving with the masked password must leave the stored password as it was at sign-in,
		// which both this row and the sync that follows depend on.
		assertEquals(USER + "|" + PASSWORD, row("SELECT UserName, Password FROM Users"));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.SyncAthletes));
		// The sync succeeding shows that the server still accepts the stored credentials.
		await(() -> "1".equals(row("SELECT COUNT(*) FROM Athletes WHERE Athlete = ?", "srv0athlete0001")));
	}

	@Test
	public void signInWithAWrongPasswordIsRefusedAndTheUserIsGuest() throws Exception {
		start();
		signIn(USER, "wrong-password");
		await(() -> ShadowToast.showedToast("Wrong user name or password"));
		// A refused sign-in stores no Users row, so the title falls back to GUEST.
		assertEquals("0", row("SELECT COUNT(*) FROM Users"));
		clickInShownDialog("SIMPLE");
		assertEquals("Beam Trainer (GUEST)", activity.getTitle().toString());
	}

	@Test
	public void optionsMenuOffersTheSyncItemsWhichNeedASignedInUser() {
		start();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Sync athletes", menu.findItem(R.id.SyncAthletes).getTitle().toString());
		assertEquals("Sync activities", menu.findItem(R.id.SyncActivitiesStuff).getTitle().toString());
		assertEquals("Sync results", menu.findItem(R.id.SyncResults).getTitle().toString());
		for (int id : new int[] {R.id.SyncAthletes, R.id.SyncActivitiesStuff, R.id.SyncResults}) {
			// Resetting before each click makes the latest toast belong to that item alone.
			ShadowToast.reset();
			assertTrue(shadowOf(activity).clickMenuItem(id));
			assertEquals("User name and password not defined!", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void syncAthletesSendsTheAppsAthletesAndStoresTheServersOnes() throws Exception {
		start();
		signInAndWait();
		DBAdapter db = new DBAdapter(activity);
		db.open();
		String made = db.saveAthleteFromAndroid("Luka", "Zupan", "2002-05-05");
		db.close();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.SyncAthletes));
		await(() -> "1".equals(row("SELECT COUNT(*) FROM Athletes WHERE Athlete = ?", "srv0athlete0001")));
		assertEquals("Maja|Kos|2001-04-12", row("SELECT FirstName, LastName, DateOfBirth FROM Athletes WHERE Athlete = ?", "srv0athlete0001"));
		// The server keys uploaded Person records by UID, so the id that saveAthleteFromAndroid
		// returned finds what the app sent.
		Map<String, String> sent = SyncServer.athletes().get(made);
		assertEquals("Luka", sent.get("FirstName"));
		assertEquals("Zupan", sent.get("LastName"));
		assertEquals("1", sent.get("VisibleToAll"));
		assertTrue(SyncServer.athletes().containsKey("name4demo4addedOnCreate"));
	}

	@Test
	public void syncActivitiesStoresTheServersActivitiesAndDefinitions() throws Exception {
		start();
		signInAndWait();
		ShadowToast.reset();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.SyncActivitiesStuff));
		// The server sends the activities first, then their definitions, so waiting for all three
		// definitions of the sprint means the whole reply was stored.
		await(() -> "3".equals(row("SELECT COUNT(*) FROM ActivityDefinitions WHERE Activity = ?", "srv0act0sprint30")));
		// The toasts were reset before the click, so any error toast would show up in this count.
		assertEquals("no error toast", 0, ShadowToast.shownToastCount());
		assertEquals("30 m sprint|1|1|3|0", row("SELECT ActivityName, Enabled, MaxGateCount, MinGateCount, RepetitionCount FROM Activities WHERE Activity = ?", "srv0act0sprint30"));
		assertEquals("30 m sprint, Finish|2", row("SELECT ActivityDefinitionName, SortOrder FROM ActivityDefinitions WHERE ActivityDefinition = ?", "srv0def0sprint30b"));
	}

	@Test
	public void syncResultsUploadsAStoredResultAndStoresTheServersOnes() throws Exception {
		start();
		signInAndWait();
		DBAdapter db = new DBAdapter(activity);
		db.open();
		db.saveActivityMeasurementFromAndroid("2015-05-04", "1430740800000", "2015-05-04 12:00:00", "DeMo_Def00000002Dual_two", "aaa", "name1demo1addedOnCreate", 5230, "", "1");
		db.close();
		// The id the app gave this row is the ActivityMeasurementId that the server keys the
		// upload by.
		String stored = row("SELECT ActivityMeasurement FROM ActivityMeasurements");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.SyncResults));
		await(() -> "1".equals(row("SELECT COUNT(*) FROM ActivityMeasurements WHERE ActivityMeasurement = ?", "srv0meas0001")));
		Map<String, String> sent = SyncServer.measurements().get(stored);
		assertEquals("name1demo1addedOnCreate|DeMo_Def00000002Dual_two|2015-05-04", sent.get("Athlete") + "|" + sent.get("ActivityDefinition") + "|" + sent.get("EventId"));
		// Content is compared as a number, so a sent form such as 5230.0 passes as well as 5230.
		assertEquals(5230f, Float.parseFloat(sent.get("Content")), 0f);
		// the server's result is new on the app: stored with the app's local flag (1 + 128)
		assertEquals("srv0athlete0001|4870|129", row("SELECT Athlete, Content, Enabled FROM ActivityMeasurements WHERE ActivityMeasurement = ?", "srv0meas0001"));
		assertEquals("Spring tests|Stadium", row("SELECT EventName, Place FROM Events WHERE Event = ?", "srv0event0001"));
	}

	private void signIn(String user, String password) {
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_settings));
		Launch.idle();
		Dialog d = Launch.dialog();
		((EditText) d.findViewById(R.id.settingUserNameEdit)).setText(user);
		((EditText) d.findViewById(R.id.settingPasswordEdit)).setText(password);
		Launch.click(activity, "Save");
	}

	private void signInAndWait() throws Exception {
		signIn(USER, PASSWORD);
		await(() -> ShadowToast.showedToast("persons data saved"));
	}

	/** Idles the main looper until DBSync's reply has been handled (its thread posts to the main looper). */
	private static void await(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of idling followed by a 20 ms sleep, at least ten seconds in all,
		// before the test fails.
		for (int i = 0; i < 500; i++) {
			Launch.idle();
			// The check follows the idle, so a reply posted during the sleep is handled before it
			// is judged.
			if (done.call()) return;
			Thread.sleep(20);
		}
		fail("no answer handled from the sync server");
	}

	/** The first row of a query on the app's DB, columns joined with '|'. */
	private String row(String sql, String... args) {
		// A separate read-only connection on the app's database file, closed in the finally block;
		// the cursor closes with the try.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("IxvoTra.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			// No row yields null, and a NULL column appends as the text null; for example, the
			// Companies query gives 3|Example Athletics Club.
			if (!c.moveToFirst()) return null;
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) s.append(i > 0 ? "|" : "").append(c.getString(i));
			return s.toString();
		} finally {
			db.close();
		}
	}

	/** Clicks a view with this text in whichever shown dialog holds it (the mode selection lies under the settings). */
	private static void clickInShownDialog(String text) {
		// Every dialog shown so far is searched, skipping those no longer showing, so a dialog
		// lying under another can still be clicked.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			View v = d.isShowing() ? Launch.find(d.getWindow().getDecorView(), text) : null;
			if (v != null) {
				v.performClick();
				Launch.idle();
				return;
			}
		}
		fail("no shown dialog with '" + text + "'");
	}
}
