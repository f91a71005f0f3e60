/*
 * Walks the activity spinner's row buttons the way a user would: it creates BT Gates activities,
 * optionally with an image page picked through FileChooser, opens them in ActivityDetailsView, and
 * edits, adds or removes pages or deletes them. Each outcome is checked on screen and by reading
 * the app's SQLite database with raw read-only queries. ActivityDetailsView and FileChooser run
 * under their own controllers, so their results are passed back to the caller by hand with
 * receiveResult; that is what makes the main screen reload or reopen the view. Every test first
 * calls start(), which sets main and writes the PNG that later image pages are compared against.
 */
package com.ixvotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Activities created, viewed, edited, paged and deleted from the activity spinner's row buttons. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

	/**
	 * Set by start(); the DB helpers resolve the database path through it, so they need start() to
	 * have run first.
	 */
	private MainActivity main;
	/**
	 * A 4x4 green PNG written by start() into the top directory; the copied image files must match
	 * it byte for byte.
	 */
	private File png;

	@Test
	public void newGateActivityIsSavedWithItsGatesOptionsAndImagePage() throws Exception {
		start();
		newActivity("BT Gates");
		fill("Hill sprint", "3", "Up the hill");
		Launch.click(main, "Options");
		Launch.click(main, "Show time since last attempt");
		Launch.click(main, "Save");
		addImage();
		Launch.click(main, "Save");

		// Column 0 is the activity id; the later queries use it, and columns 1 to 5 are compared
		// below.
		String[] act = row("SELECT Activity, ActivityDescription, MaxGateCount, MinGateCount, RepetitionCount, Enabled"
				+ " FROM Activities WHERE ActivityName = ?", "Hill sprint");
		// The 3 typed into the count field is stored as MinGateCount. RepetitionCount here is 96,
		// with the option ticked; backOnTheOptionsAndEditDialogsChangesNothing gets 32 when
		// Options is left with Back.
		assertArrayEquals(new String[] {"Up the hill", "1", "3", "96", "1"}, Arrays.copyOfRange(act, 1, 6));
		// Three gates give four definition rows in SortOrder: the activity name, one CheckPoint,
		// the name again, and Finish.
		assertEquals("[Hill sprint, CheckPoint 1, Hill sprint, Finish]",
				column("SELECT ActivityDefinitionName FROM ActivityDefinitions WHERE Activity = ? ORDER BY SortOrder", act[0]).toString());
		String[] page = row("SELECT SortOrder, ActivityDescriptionType, ActivityDescriptionContent FROM ActivityDescriptions WHERE Activity = ?", act[0]);
		// The image is copied to activity_images as "0" + activity id + ".bti". Its page row holds
		// SortOrder 0, description type 5 and the path of that copy.
		File copy = new File(workWithFiles.getTopDir(false), "activity_images/0" + act[0] + ".bti");
		assertArrayEquals(new String[] {"0", "5", copy.getPath()}, page);
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(copy.toPath()));

		// The old TimeStamp is read before the selection so the two values can be compared as
		// numbers afterwards; picking the activity in the spinner must raise it.
		String saved = row("SELECT TimeStamp FROM Activities WHERE Activity = ?", act[0])[0];
		// The touch comes first because it may reload the list before the row position is looked
		// up.
		Spinner sp = touch();
		sp.setSelection(position(sp, "Hill sprint"));
		Launch.idle();
		assertEquals("Hill sprint", sp.getSelectedItem());
		assertTrue(Long.parseLong(row("SELECT TimeStamp FROM Activities WHERE Activity = ?", act[0])[0]) > Long.parseLong(saved));
	}

	@Test
	public void viewShowsThePagesAndEditRenamesTheActivity() throws Exception {
		start();
		createWithImage("Hill sprint");
		Intent view = rowButton("Hill sprint");
		ActivityDetailsView adv = Robolectric.buildActivity(ActivityDetailsView.class, view).setup().get();
		ViewPager pager = (ViewPager) adv.findViewById(R.id.pager);
		// Two pages: the text summary and the image page.
		assertEquals(2, pager.getAdapter().getCount());
		assertTrue(pageText(adv).startsWith("Name: Hill sprint\nType: BT gates\nNumber of gates/checkpoints: 3"));
		assertNotNull(pageImage(adv));

		// In the menu spinner, row 2 is EDIT, row 1 is DELETE ACTIVITY and row 3 is ADD PAGE, as
		// menu() asserts each time.
		menu(adv, 2, "EDIT");
		((EditText) Launch.dialog().findViewById(R.id.activityEditDescNameEditText)).setText("Hill run");
		dialogClick("Save");
		// The VIEW intent's activity_id extra is the key for every DB check on this activity.
		assertEquals("Hill run", row("SELECT ActivityName FROM Activities WHERE Activity = ?", view.getStringExtra("activity_id"))[0]);
		assertTrue(pageText(adv).startsWith("Name: Hill run\n"));
		menu(adv, 1, "DELETE ACTIVITY");
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Delete activity: Hill run ?"));
		// CANCEL must leave the activity alone; the rename is verified again after Back.
		dialogClick("CANCEL");

		// Back finishes the view. Its result code and intent are then delivered to main by hand,
		// which makes the spinner show the new name.
		adv.onBackPressed();
		shadowOf(main).receiveResult(view, shadowOf(adv).getResultCode(), shadowOf(adv).getResultIntent());
		Launch.idle();
		List<String> rows = items((Spinner) main.findViewById(R.id.mainMenuSelectActivitySpinner));
		// Both conditions must hold: the renamed row is present and the old name is gone.
		assertTrue(rows.toString(), rows.contains("Hill run") && !rows.contains("Hill sprint"));
	}

	@Test
	public void removePageAfterAnEditReopensTheViewWithoutIt() throws Exception {
		start();
		createWithImage("Hill sprint");
		Intent view = rowButton("Hill sprint");
		ActivityDetailsView adv = Robolectric.buildActivity(ActivityDetailsView.class, view).setup().get();
		menu(adv, 2, "EDIT");
		((EditText) Launch.dialog().findViewById(R.id.activityEditDescNameEditText)).setText("Hill run");
		dialogClick("Save");
		String id = view.getStringExtra("activity_id");
		// The copy's path is read from the DB before the removal, so its deletion can still be
		// checked afterwards.
		File copy = new File(row("SELECT ActivityDescriptionContent FROM ActivityDescriptions WHERE Activity = ?", id)[0]);
		assertTrue(copy.exists());

		((ViewPager) adv.findViewById(R.id.pager)).setCurrentItem(1);
		Launch.idle();
		menu(adv, 2, "REMOVE PAGE");
		dialogClick("YES");
		shadowOf(main).receiveResult(view, shadowOf(adv).getResultCode(), shadowOf(adv).getResultIntent());
		Launch.idle();
		assertTrue(column("SELECT ActivityDescriptionContent FROM ActivityDescriptions WHERE Activity = ?", id).isEmpty());
		assertFalse(copy.exists());

		// After the result arrives, main starts ActivityDetailsView again. The name extra carries
		// the edited name, so the edit is still in place after the reopen.
		Intent again = shadowOf(main).getNextStartedActivity();
		assertEquals("Hill run", again.getStringExtra("activity_name"));
		ActivityDetailsView reopened = Robolectric.buildActivity(ActivityDetailsView.class, again).setup().get();
		assertEquals(1, ((ViewPager) reopened.findViewById(R.id.pager)).getAdapter().getCount());
		assertTrue(pageText(reopened).startsWith("Name: Hill run\n"));
	}

	@Test
	public void addPageCopiesTheChosenImage() throws Exception {
		start();
		newActivity("BT Gates");
		fill("Hill sprint", "2", "");
		Launch.click(main, "Save");
		Intent view = rowButton("Hill sprint");
		ActivityDetailsView adv = Robolectric.buildActivity(ActivityDetailsView.class, view).setup().get();
		assertEquals(1, ((ViewPager) adv.findViewById(R.id.pager)).getAdapter().getCount());
		// ADD PAGE starts FileChooser from the details view, so chooseImage delivers the chooser's
		// result to adv, not to main.
		menu(adv, 3, "ADD PAGE");
		Intent chooser = shadowOf(adv).getNextStartedActivity();
		chooseImage(chooser, adv);
		// The confirmation quotes the chosen file name.
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("add image: \"hill.png\"?"));
		dialogClick("YES");
		shadowOf(main).receiveResult(view, shadowOf(adv).getResultCode(), shadowOf(adv).getResultIntent());
		Launch.idle();

		String id = view.getStringExtra("activity_id");
		// The copy follows the same naming as an image added during creation.
		File copy = new File(workWithFiles.getTopDir(false), "activity_images/0" + id + ".bti");
		assertArrayEquals(new String[] {"0", "5", copy.getPath()},
				row("SELECT SortOrder, ActivityDescriptionType, ActivityDescriptionContent FROM ActivityDescriptions WHERE Activity = ?", id));
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(copy.toPath()));
		// The reopened view comes from the intent that main started after receiving adv's result.
		ActivityDetailsView reopened = Robolectric.buildActivity(ActivityDetailsView.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(2, ((ViewPager) reopened.findViewById(R.id.pager)).getAdapter().getCount());
		assertNotNull(pageImage(reopened));
	}

	@Test
	public void deleteDisablesTheActivityAndRemovesItsPages() throws Exception {
		start();
		createWithImage("Hill sprint");
		Intent view = rowButton("Hill sprint");
		String id = view.getStringExtra("activity_id");
		File copy = new File(row("SELECT ActivityDescriptionContent FROM ActivityDescriptions WHERE Activity = ?", id)[0]);
		ActivityDetailsView adv = Robolectric.buildActivity(ActivityDetailsView.class, view).setup().get();
		menu(adv, 1, "DELETE ACTIVITY");
		dialogClick("YES");
		// YES finishes the view at once; the result delivered next makes main show the toast and
		// reload its list.
		assertTrue(adv.isFinishing());
		shadowOf(main).receiveResult(view, shadowOf(adv).getResultCode(), shadowOf(adv).getResultIntent());
		Launch.idle();

		assertEquals("Activity deleted: Hill sprint", ShadowToast.getTextOfLatestToast());
		// A deleted activity keeps its row with Enabled set to 0, while its pages and image copy
		// are removed.
		assertEquals("0", row("SELECT Enabled FROM Activities WHERE Activity = ?", id)[0]);
		assertTrue(column("SELECT ActivityDescriptionContent FROM ActivityDescriptions WHERE Activity = ?", id).isEmpty());
		assertFalse(copy.exists());
		assertFalse(items((Spinner) main.findViewById(R.id.mainMenuSelectActivitySpinner)).contains("Hill sprint"));
	}

	@Test
	public void badNameOrGateCountIsRefusedAndNothingSaved() throws Exception {
		start();
		newActivity("BT Gates");
		fill("", "3", "");
		Launch.click(main, "Save");
		assertEquals("Name length should be between 1 and 50 characters!", ShadowToast.getTextOfLatestToast());
		// 13 is one above the upper bound of 12 given in the message.
		fill("Hill sprint", "13", "");
		Launch.click(main, "Save");
		assertEquals("Gates/Checkpoints count should be between 2 and 12", ShadowToast.getTextOfLatestToast());
		// The save button can still be found, so the creation view stayed open after both
		// refusals.
		assertNotNull(main.findViewById(R.id.creating_activity_save_button));
		// Neither the empty name nor "Hill sprint" reached the Activities table.
		assertTrue(column("SELECT Activity FROM Activities WHERE ActivityName IN (?, ?)", "", "Hill sprint").isEmpty());
	}

	@Test
	public void backOnTheOptionsAndEditDialogsChangesNothing() throws Exception {
		start();
		newActivity("BT Gates");
		fill("Hill sprint", "2", "");
		Launch.click(main, "Options");
		// Backing out of the Options dialog before Save keeps the default RepetitionCount of 32;
		// compare the 96 stored when the option is ticked.
		Launch.dialog().onBackPressed();
		Launch.idle();
		Launch.click(main, "Save");
		assertEquals("32", row("SELECT RepetitionCount FROM Activities WHERE ActivityName = ?", "Hill sprint")[0]);

		Intent view = rowButton("Hill sprint");
		ActivityDetailsView adv = Robolectric.buildActivity(ActivityDetailsView.class, view).setup().get();
		menu(adv, 2, "EDIT");
		((EditText) Launch.dialog().findViewById(R.id.activityEditDescNameEditText)).setText("");
		dialogClick("Save");
		assertEquals("Name length should be between 1 and 50 characters!", ShadowToast.getTextOfLatestToast());
		// After the refused Save, Back dismisses the edit dialog and the stored name stays as it
		// was.
		Launch.dialog().onBackPressed();
		Launch.idle();
		assertEquals("Hill sprint", row("SELECT ActivityName FROM Activities WHERE Activity = ?", view.getStringExtra("activity_id"))[0]);
	}

	// ---- the user's steps ----

	private void start() throws Exception {
		main = Launch.start("BeamTrainer 12345678").get();
		Launch.click(main, "ADVANCED");
		png = new File(workWithFiles.getTopDir(false), "hill.png");
		// Generates the image rather than reading it from a resource, so the byte comparison has a
		// known source file.
		Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff00ff00);
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Activity spinner row 0 "NEW ACTIVITY", then the type in the type dialog and Next. */
	private void newActivity(String type) {
		Spinner sp = touch();
		// Row 0's drop-down view is built straight from the adapter and its button clicked,
		// without opening the popup.
		Button b = (Button) sp.getAdapter().getDropDownView(0, null, sp).findViewById(R.id.listButton);
		assertEquals("NEW ACTIVITY", b.getText().toString());
		b.performClick();
		Launch.idle();
		Spinner types = (Spinner) Launch.dialog().findViewById(R.id.chooseActivityTypeSpinner);
		// The type is chosen by its position in the dialog's spinner, found by its text.
		types.setSelection(position(types, type));
		Launch.idle();
		Launch.click(main, "Next");
	}

	/**
	 * Counts are entered as text, exactly as typed, so refused values such as 13 pass through to
	 * the screen's own checks.
	 */
	private void fill(String name, String count, String descr) {
		((EditText) main.findViewById(R.id.creating_activity_name_editText)).setText(name);
		((EditText) main.findViewById(R.id.creating_activity_mincount_editText)).setText(count);
		((EditText) main.findViewById(R.id.creating_activity_descr_editText)).setText(descr);
	}

	private void addImage() {
		// Add image starts FileChooser from main, so main receives the chooser's result.
		Launch.click(main, "Add image");
		chooseImage(shadowOf(main).getNextStartedActivity(), main);
		// YES confirms adding the chosen image as a page.
		Launch.click(main, "YES");
	}

	private void createWithImage(String name) {
		newActivity("BT Gates");
		fill(name, "3", "Up the hill");
		addImage();
		Launch.click(main, "Save");
	}

	/** FileChooser type 7 from the given caller: tap hill.png, its result goes back to the caller. */
	private void chooseImage(Intent started, Activity caller) {
		// The intent must ask for file_type 7 before the chooser is built from it.
		assertEquals(7, started.getIntExtra("file_type", 0));
		FileChooser fc = Robolectric.buildActivity(FileChooser.class, started).setup().get();
		ListView lv = (ListView) fc.findViewById(R.id.fileNamesList);
		int pos = -1;
		// Items are matched by their trimmed text; the last match wins, and pos stays -1 if
		// hill.png is not listed.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) if ("hill.png".equals(lv.getAdapter().getItem(i).toString().trim())) pos = i;
		shadowOf(lv).performItemClick(pos);
		// A tap on a file finishes the chooser; its result is then handed to the caller by hand.
		assertTrue(fc.isFinishing());
		shadowOf(caller).receiveResult(started, shadowOf(fc).getResultCode(), shadowOf(fc).getResultIntent());
		Launch.idle();
	}

	/** A user's tap on the activity spinner (its touch listener may reload the list). */
	private Spinner touch() {
		Spinner sp = (Spinner) main.findViewById(R.id.mainMenuSelectActivitySpinner);
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (1,1) with the current uptime is sent; this is enough for the
		// spinner's touch listener to reload the list.
		sp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Launch.idle();
		return sp;
	}

	/** The VIEW button of an activity's row; returns the intent it started. */
	private Intent rowButton(String name) {
		Spinner sp = touch();
		// Activity rows reuse the listButton id, but their label is VIEW, while row 0 reads NEW
		// ACTIVITY.
		Button b = (Button) sp.getAdapter().getDropDownView(position(sp, name), null, sp).findViewById(R.id.listButton);
		assertEquals("VIEW", b.getText().toString());
		b.performClick();
		Launch.idle();
		// getNextStartedActivity consumes the intent, so each VIEW click is read only once.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityDetailsView.class.getName(), started.getComponent().getClassName());
		return started;
	}

	/** A row button of ActivityDetailsView's menu spinner. */
	private void menu(ActivityDetailsView adv, int row, String label) {
		Spinner sp = (Spinner) adv.findViewById(R.id.extraActivityCollectionSpinner);
		Button b = (Button) sp.getAdapter().getDropDownView(row, null, sp).findViewById(R.id.listButton);
		assertEquals(label, b.getText().toString());
		b.performClick();
		Launch.idle();
	}

	private void dialogClick(String text) {
		// Finds a view in the shown dialog by its text; the assertion message names the missing
		// text.
		View v = Launch.find(Launch.dialog().getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		Launch.idle();
	}

	// ---- reading the screen and the DB ----

	private static int position(Spinner sp, String item) {
		// Matches the exact item text; if it fails, the message lists every item.
		int pos = items(sp).indexOf(item);
		assertTrue(item + " in " + items(sp), pos >= 0);
		return pos;
	}

	private static List<String> items(Spinner sp) {
		List<String> out = new ArrayList<String>();
		SpinnerAdapter a = sp.getAdapter();
		// String.valueOf turns a null item into "null" instead of throwing.
		for (int i = 0; i < a.getCount(); i++) out.add(String.valueOf(a.getItem(i)));
		return out;
	}

	/** The text of the shown page's summary (page 0). */
	private static String pageText(ActivityDetailsView adv) {
		ViewPager pager = (ViewPager) adv.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The pager's children can include pages that are not current, so the summary is taken
			// as the first visible text starting with "Name: ".
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.activityDescriptionTextx);
			if (t.getVisibility() == View.VISIBLE && t.getText().toString().startsWith("Name: ")) return t.getText().toString();
		}
		return "";
	}

	/** The image of an image page among the pager's pages, or null. */
	private static Object pageImage(ActivityDetailsView adv) {
		ViewPager pager = (ViewPager) adv.findViewById(R.id.pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView img = (ImageView) pager.getChildAt(i).findViewById(R.id.activityDescriptionImagex);
			// Returns the first visible image view that has a drawable, or null if there is none.
			if (img.getVisibility() == View.VISIBLE && img.getDrawable() != null) return img.getDrawable();
		}
		return null;
	}

	private List<String> column(String sql, String... args) {
		// Opens the database file read-only by its path, apart from the app's own connection, and
		// closes it after each query.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath(DBAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		List<String> out = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) out.add(c.getString(i));
		c.close();
		db.close();
		return out;
	}

	private String[] row(String sql, String... args) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath(DBAdapter.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		// At least one row must match; only the first row is returned.
		assertTrue(sql, c.moveToFirst());
		String[] out = new String[c.getColumnCount()];
		for (int i = 0; i < out.length; i++) out[i] = c.getString(i);
		c.close();
		db.close();
		return out;
	}
}
