/*
 * Drives team creation, editing and file import from the team spinner's drop-down row buttons and
 * the dialogs they open, after choosing ADVANCED on start. Dialog rows and buttons are pressed by
 * their text, and results are checked in the database. athletes() walks the enabled groups of a
 * given name and lists their athletes' names, either all of them or only those marked selected in
 * the team. An import goes through FileChooser, built from the intent MainActivity started for a
 * result, and that result is then handed back to MainActivity. The last test runs FileChooser
 * alone on files made in the working directory.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Teams and athletes created, edited and imported from a file, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

	@Test
	public void createTeamWithTwoAthletesThatStaysSelectedUntilAnotherIsPicked() throws Exception {
		MainActivity a = start();
		teamRowButton(a, 1); // NEW TEAM
		Launch.click(a, "ADD ONE");
		type("Ann Lee");
		Launch.click(a, "ADD");
		Launch.click(a, "From team");
		listRow("Team");
		// Unchecking three of the seeded team's four athletes leaves only Name1 to be added.
		Launch.click(a, "Name2 ");
		Launch.click(a, "Name3 ");
		Launch.click(a, "Name4 ");
		Launch.click(a, "ADD SELECTED");
		Launch.click(a, "OK");
		type("Sprinters");
		Launch.click(a, "DONE");
		// The athlete typed in comes first, then the one added from the seeded team.
		assertEquals(Arrays.asList("Ann Lee", "Name1 "), members(a, "Sprinters"));
		Spinner teams = (Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner);
		assertEquals("Sprinters", teams.getItemAtPosition(2)); // the team made last comes first
		teams.setSelection(2);
		Launch.idle();
		// The closed spinner shows only the selected team's text.
		assertEquals(Arrays.asList("Sprinters"), Launch.texts(teams));
		// the team made or picked last stays selected when an activity is picked
		Launch.select((Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner), "Dual gate sprint");
		assertEquals("Sprinters", ((Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner)).getSelectedItem());
		Thread.sleep(1000); // a team's timestamp counts whole seconds
		Launch.select((Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner), "Team");
		Launch.select((Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner), "Single gate return");
		// Team was picked at least a second after Sprinters, so its later timestamp makes it the
		// team kept when the activity changes.
		assertEquals("Team", ((Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner)).getSelectedItem());
	}

	@Test
	public void editTeamRenamesAndRemovesAthletesAndSavesInclusion() {
		MainActivity a = start();
		teamRowButton(a, 2); // the seeded "Team", all four checked
		teamMenu(1); // EditAth needs exactly one checked athlete
		assertEquals("Select one athlete to edit", ShadowToast.getTextOfLatestToast());
		// Unchecking three leaves Name1 as the only checked athlete, so EditAth now opens the name
		// dialog and renames that athlete.
		Launch.click(a, "Name2 ");
		Launch.click(a, "Name3 ");
		Launch.click(a, "Name4 ");
		teamMenu(1);
		type("Ann Lee");
		Launch.click(a, "OK");
		Launch.click(a, "Ann Lee"); // leave Name3 and Name4 checked
		Launch.click(a, "Name2 ");
		// Rmv acts on the checked athletes, Name3 and Name4, once YES confirms it.
		teamMenu(0); // Rmv
		Launch.click(a, "YES");
		assertEquals(Arrays.asList("Ann Lee", "Name2 "), members(a, "Team"));
		// Unchecking Name2 leaves Ann Lee as the only selected athlete when the flags are saved.
		Launch.click(a, "Name2 ");
		Launch.click(a, "OK"); // NEXT saves the inclusion flags
		assertEquals(Arrays.asList("Ann Lee"), included(a, "Team"));
	}

	@Test
	public void importAthletesFromAFile() throws Exception {
		MainActivity a = start();
		FileWriter w = new FileWriter(new File(workWithFiles.getTopDir(false), "runners.csv"));
		// Each line splits at ';' into a name and a year; the last line has no year and still
		// comes through as a name.
		w.write("Ann Lee;1999\nBob Ray;2001\nCy Moe\n");
		w.close();
		teamRowButton(a, 1);
		Launch.click(a, "From team"); // first one athlete from another team
		listRow("Team");
		Launch.click(a, "Name2 ");
		Launch.click(a, "Name3 ");
		Launch.click(a, "Name4 ");
		Launch.click(a, "ADD SELECTED");
		Launch.click(a, "From team");
		Launch.click(a, "ADD FROM FILE");
		// ADD FROM FILE started FileChooser for a result, so the test builds that activity from
		// the same intent and returns its result by hand.
		ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
		Activity fc = Robolectric.buildActivity(FileChooser.class, chooser.intent).setup().get();
		// File rows carry seven leading spaces, and folder rows a space and a slash.
		fileRow(fc, "       runners.csv");
		shadowOf(a).receiveResult(chooser.intent, shadowOf(fc).getResultCode(), shadowOf(fc).getResultIntent());
		Launch.idle();
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).containsAll(Arrays.asList("Ann Lee", "Bob Ray", "Cy Moe")));
		Launch.click(a, "Ann Lee"); // not chosen
		Launch.click(a, "ADD SELECTED");
		Launch.click(a, "OK");
		type("Imported");
		Launch.click(a, "DONE");
		// The athlete from the other team comes first, then the two chosen from the file.
		assertEquals(Arrays.asList("Name1 ", "Bob Ray", "Cy Moe"), members(a, "Imported"));

		// a later file chooser (an activity image) that is cancelled leaves the new-team dialog shut
		Spinner activities = (Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner);
		// The button of the activity spinner's first drop-down row opens the dialogs whose Add
		// image starts another activity, which is answered here with a cancel.
		activities.getAdapter().getDropDownView(0, null, activities).findViewById(R.id.listButton).performClick();
		Launch.idle();
		Launch.click(a, "Next");
		Launch.click(a, "Add image");
		Intent image = shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(image, Activity.RESULT_CANCELED, image);
		Launch.idle();
		assertTrue(Launch.dialog() == null || !Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Add/Select athletes for new team"));
	}

	@Test
	public void fileChooserListsFoldersAndTeamFilesOpensAFolderGoesUpAndReturnsAFile() throws Exception {
		File top = new File(workWithFiles.getTopDir(false));
		new File(top, "sub").mkdir();
		for (String name : new String[] {"a.csv", "b.txt", "c.png", "sub/d.csv"}) new File(top, name).createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooser.class);
		intent.putExtra("work_dir", top.getPath());
		intent.putExtra("file_type", 6);
		intent.putExtra("project_types", new String[] {"p"});
		intent.putExtra("drills", new String[] {"d"});
		FileChooser fc = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
		ListView list = (ListView) fc.findViewById(R.id.fileNamesList);
		// With file type 6, only folders and the .csv and .txt files are listed after the up row,
		// so c.png is left out.
		assertEquals(Arrays.asList("       <--", " /sub", "       a.csv", "       b.txt"), Launch.texts(list));
		fileRow(fc, " /sub");
		assertEquals(Arrays.asList("       <--", "       d.csv"), Launch.texts(list));
		// The up row returns to the top directory's listing.
		fileRow(fc, "       <--");
		assertEquals(Arrays.asList("       <--", " /sub", "       a.csv", "       b.txt"), Launch.texts(list));
		fileRow(fc, "       a.csv");
		assertEquals(Activity.RESULT_OK, shadowOf(fc).getResultCode());
		// Picking a file finishes with RESULT_OK and puts its absolute path in the open_team_file
		// extra.
		assertEquals(new File(top, "a.csv").getAbsolutePath(), shadowOf(fc).getResultIntent().getStringExtra("open_team_file"));
	}

	private static MainActivity start() {
		MainActivity a = Launch.start("BeamTrainer 12345678").get();
		Launch.click(a, "ADVANCED");
		return a;
	}

	/** Presses the button of a row in the team spinner's drop-down list. */
	private static void teamRowButton(MainActivity a, int row) {
		Spinner s = (Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner);
		// The row view is made fresh, with no view to reuse, and its button is pressed, so the
		// drop-down never needs to open.
		s.getAdapter().getDropDownView(row, null, s).findViewById(R.id.listButton).performClick();
		Launch.idle();
	}

	/** Presses a row button of the edit-team menu (0 Rmv, 1 EditAth, 2 Dlt, 3 EditTeam). */
	private static void teamMenu(int row) {
		// The same row-button press, on the spinner inside the shown edit-team dialog.
		Spinner s = (Spinner) Launch.dialog().findViewById(R.id.deleteRemoveFromTeamSpinner);
		s.getAdapter().getDropDownView(row, null, s).findViewById(R.id.listButton).performClick();
		Launch.idle();
	}

	private static void type(String text) {
		((EditText) Launch.dialog().findViewById(R.id.prj_name_edit)).setText(text);
	}

	/** Taps the row with this text in the dialog's list. */
	private static void listRow(String text) {
		tapRow((ListView) Launch.dialog().findViewById(R.id.listDialogList), text);
	}

	private static void fileRow(Activity fc, String text) {
		tapRow((ListView) fc.findViewById(R.id.fileNamesList), text);
	}

	private static void tapRow(ListView list, String text) {
		// Only rows laid out as children are searched, and a row with no match fails the test with
		// the list's texts.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (Launch.find(row, text) != null) {
				list.performItemClick(row, i, i);
				Launch.idle();
				return;
			}
		}
		throw new AssertionError("no row '" + text + "' in " + Launch.texts(list));
	}

	/** Names of the athletes in the enabled team of this name (all, or only the included ones). */
	private static List<String> members(MainActivity a, String team) {
		return athletes(a, team, false);
	}

	private static List<String> included(MainActivity a, String team) {
		return athletes(a, team, true);
	}

	private static List<String> athletes(MainActivity a, String team, boolean includedOnly) {
		List<String> out = new ArrayList<String>();
		DBAdapter db = new DBAdapter(a);
		db.open();
		Cursor g = db.getAllEnabledGroups();
		while (g.moveToNext()) {
			// Every enabled group with this name counts, so two teams sharing a name would merge
			// their athletes.
			if (!g.getString(g.getColumnIndex("GroupName")).equals(team)) continue;
			String id = g.getString(g.getColumnIndex("Groupp"));
			Cursor c = db.getAllAthletesInGroup(id);
			while (c.moveToNext()) {
				String athlete = c.getString(c.getColumnIndex("Athlete"));
				// Inclusion is the per-team selection flag, read for each athlete in turn.
				if (!includedOnly || db.isAthleteInTeamSelected(athlete, id)) out.add(db.getAthleteNameAndSurnameFromAthleteId(athlete));
			}
		}
		db.close();
		return out;
	}
}
