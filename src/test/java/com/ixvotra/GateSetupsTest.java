/*
 * Tests gate setups, the device status page, nicknames and Bluetooth device selection in
 * MainActivity. Tests either store a setup directly through DBAdapter or build one on the setup
 * page. They then feed gate status and trigger frames through Gates and check screen texts,
 * spinners and the rows written to the app's SQLite file. startAdvanced opens ADVANCED with a team
 * and activity chosen. startSession adds the stored setup "Two gates", Begin and both gates'
 * status, so most tests begin from a connected, ready session. The @After method stops whatever
 * activity a test started.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Gate setups, the device status page, nicknames and the Bluetooth device choice. */
@RunWith(RobolectricTestRunner.class)
public class GateSetupsTest {
	/**
	 * Named R_ because a field called R would obscure the generated R class used in R.id lookups.
	 */
	private static final String L = Gates.LOCAL, R_ = Gates.REMOTE;
	private ActivityController<MainActivity> controller;

	@After
	public void stop() {
		if (controller != null) Gates.stop(controller);
	}

	private static List<String> screen(MainActivity a) {
		// Several tests pick texts by index, so a change to a page's layout shifts the indexes
		// those checks rely on.
		return Launch.texts(a.getWindow().getDecorView());
	}

	/** Presses the button of a row in the gate-setup spinner's drop-down list. */
	private static void setupRowButton(MainActivity a, int row) {
		Spinner s = (Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner);
		// A drop-down view is built for the row with no recycled view, so the row button's click
		// listener runs without opening the spinner's pop-up.
		s.getAdapter().getDropDownView(row, null, s).findViewById(R.id.listButton).performClick();
		Launch.idle();
	}

	/** Picks an entry in a gate spinner of the setup page (0 is "/"). */
	private static void gate(MainActivity a, int gate, int entry) {
		((DBsetupLayout) ReflectionHelpers.getField(a, "setupLayout")).getSpinner(gate).setSelection(entry);
		Launch.idle();
	}

	/** The entries of a gate spinner on the setup page. */
	private static List<String> entries(MainActivity a, int gate) {
		// setupLayout is a private field of MainActivity and is read by reflection; the spinner
		// index is the gate's position in the setup.
		Spinner s = ((DBsetupLayout) ReflectionHelpers.getField(a, "setupLayout")).getSpinner(gate);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < s.getCount(); i++) out.add(s.getItemAtPosition(i).toString());
		return out;
	}

	private static void type(String s) {
		((EditText) Launch.dialog().findViewById(R.id.prj_name_edit)).setText(s);
	}

	private static List<String> query(String sql, String... args) {
		// Opened read-only for each call and closed before returning, so every query sees what the
		// app has committed and no connection is held into the next step.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("IxvoTra.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, args);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) out.add(c.getString(0));
		c.close();
		db.close();
		return out;
	}

	/** The gate codes of the enabled setup with this name, in their order. */
	private static List<String> gateCodes(String setup) {
		// Disabled masters are excluded, so a name with no enabled setup gives an empty list; the
		// delete test uses this to check removal.
		return query("SELECT d.GateCode FROM GatesSetupDetail d JOIN GatesSetupMaster m ON m.GateSetupMaster = d.GateSetupMaster"
				+ " WHERE m.GateSetupMasterName = ? AND m.Enabled = 1 ORDER BY d.SortOrder", setup);
	}

	private static void storeTwoGates() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		db.open();
		// gateCodes later returns the two codes and the device entry of this string as three
		// separate rows, in this order.
		db.saveGateSetupFromAndroid("Two gates", L + ";" + R_ + ";BeamTrainer 12345678, 00:11:22:33:44:00", "BTTrener");
		db.close();
	}

	/** App start, ADVANCED, team "Team" (Name1..Name4), activity "Dual gate sprint" (2 gates). */
	private MainActivity startAdvanced(String... bonded) {
		controller = Launch.start(bonded);
		MainActivity a = controller.get();
		Launch.click(a, "ADVANCED");
		((Spinner) a.findViewById(R.id.mainMenuSelectTeamSpinner)).setSelection(2);
		// Team row 2 and activity row 3 select "Team" and "Dual gate sprint". The idle after each
		// lets the spinner report the choice on the next layout pass.
		Launch.idle();
		((Spinner) a.findViewById(R.id.mainMenuSelectActivitySpinner)).setSelection(3);
		Launch.idle();
		return a;
	}

	/** With the stored setup "Two gates" selected, Begin connects and both gates are heard. */
	private MainActivity startSession() {
		storeTwoGates();
		MainActivity a = startAdvanced("BeamTrainer 12345678");
		// No setup is selected here: the stored setup is expected to be chosen already.
		assertEquals("Two gates", ((Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner)).getSelectedItem());
		Launch.click(a, " Begin ");
		Gates.awaitConnected();
		// Local status at 4096 and remote status at 4196 make both gates known before READY! is
		// checked.
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196));
		assertEquals("READY!", Launch.text(a, R.id.simpleDeviceIDText));
		return a;
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void run(String start, String finish, int startMs, int finishMs) {
		sleep(750); // the same gate within 700 ms is taken as a repeat
		// The local flag comes from the gate code, so either gate can start; run(R_, L, ...) sends
		// the remote frame first.
		Gates.feed(Gates.trigger(start, start.equals(L), startMs), Gates.trigger(finish, finish.equals(L), finishMs));
	}

	/** The colours of a status row's two icons (the placeholder icons are solid colours). */
	private static List<Integer> icons(View row) {
		List<Integer> out = new ArrayList<Integer>();
		for (int id : new int[] {R.id.imageView1, R.id.imageView2}) {
			// Reads pixel (16,16) of each icon's bitmap. colour() takes the same pixel from a raw
			// resource, so the two lists compare icon colours.
			out.add(((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap().getPixel(16, 16));
		}
		return out;
	}

	private static int colour(int rawId) {
		return BitmapFactory.decodeStream(RuntimeEnvironment.getApplication().getResources().openRawResource(rawId)).getPixel(16, 16);
	}

	@Test
	public void setupSavedFromTwoHeardDevicesIsUsedByASession() {
		MainActivity a = startSession();
		setupRowButton(a, 1); // NEW SETUP
		Gates.feed(Gates.status(L, true, 5096)); // the gates keep sending their status
		assertEquals(Arrays.asList("C 0", L, "C 1", R_), screen(a).subList(4, 8)); // the stored order
		assertEquals(Arrays.asList("/", L, R_), entries(a, 0));
		// Entry 2 is R_ and entry 1 is L, so gate 0 becomes the remote unit and gate 1 the local
		// one, reversing the stored order.
		gate(a, 0, 2);
		gate(a, 1, 1);
		Launch.click(a, "SAVE AS...");
		type("Reverse");
		Launch.click(a, "ADD");
		// The device entry follows the gate codes unchanged.
		assertEquals(Arrays.asList(R_, L, "BeamTrainer 12345678, 00:11:22:33:44:00"), gateCodes("Reverse"));
		Spinner setups = (Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner);
		assertEquals("Reverse", setups.getSelectedItem());
		Launch.click(a, " Begin ");
		// With the reversed setup, the remote gate starts and the local gate finishes: 13192 -
		// 8192 = 5000.
		run(R_, L, 8192, 13192);
		assertEquals("00 : 05 : 00", Launch.text(a, R.id.simpleResultText));
		// the other setup, chosen in the spinner, gives the gates their first order
		assertEquals("Two gates", setups.getItemAtPosition(3));
		setups.setSelection(3);
		Launch.idle();
		Launch.click(a, " Begin "); // a changed setup waits for Begin
		// In the stored order, L starts and R_ finishes: 17000 - 14000 = 3000.
		run(L, R_, 14000, 17000);
		assertEquals("00 : 03 : 00", Launch.text(a, R.id.simpleResultText));
		// Both runs are stored, in the order they were run.
		assertEquals(Arrays.asList("5000", "3000"), query("SELECT Content FROM ActivityMeasurements ORDER BY rowid"));
	}

	@Test
	public void choosingTheDeviceInTheBluetoothSettingsConnectsToIt() {
		MainActivity a = startAdvanced("BeamTrainer 11111111", "BeamTrainer 12345678");
		// With two bonded devices and no stored setup, nothing is selected.
		assertEquals("No Setup...", ((Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner)).getSelectedItem());
		setupRowButton(a, 1); // NEW SETUP
		assertEquals("Selected: None", screen(a).get(2));
		Launch.click(a, "CHANGE");
		// The page shows its title, its prompt, both bonded devices and BACK, in that order.
		assertEquals(Arrays.asList("BLUETOOTH DEVICE SELECTION", "Select IxvoTra device", "BeamTrainer 11111111  ", "BeamTrainer 12345678  ", "BACK"), screen(a).subList(0, 5));
		ListView devices = (ListView) a.findViewById(R.id.bt_set_list);
		// Row 1 is the second bonded device.
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		Launch.idle();
		assertEquals("Selected: BeamTrainer 12345678", Launch.text(a, R.id.bt_set_selected));
		Launch.click(a, "CONNECT");
		Gates.awaitConnected();
		// only the connected unit's frames sync the stream: these come through
		Gates.feed(Gates.status(L, true, 4096), Gates.status(R_, false, 4196), Gates.status("12345680", false, 4296));
		assertEquals("Connected to: 12345678", screen(a).get(2));
		// Gate spinner entries list every unit heard after "/", including the third unit.
		assertEquals(Arrays.asList("/", L, R_, "12345680"), entries(a, 1));
		// a nickname set on the third heard device, then the other unit chosen and connected
		Launch.click(a, "STATUS");
		Launch.click(a, "Nicknames");
		((Spinner) a.findViewById(R.id.statusNickSpinner)).setSelection(3);
		Launch.idle();
		((EditText) a.findViewById(R.id.statusNickEdit)).setText("Finish");
		Launch.click(a, "Set");
		Launch.click(a, "Setup");
		Launch.click(a, "CHANGE");
		devices = (ListView) a.findViewById(R.id.bt_set_list);
		devices.performItemClick(devices.getChildAt(0), 0, 0);
		Launch.idle();
		// A new socket is prepared before CONNECT, because this second connection goes to a
		// different unit.
		Gates.newSocket();
		Launch.click(a, "CONNECT");
		Gates.awaitConnected();
		// The status frame of the newly chosen unit makes the page show it as connected.
		Gates.feed(Gates.status("11111111", true, 5096));
		assertEquals("Connected to: 11111111", screen(a).get(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels, to tell the icons apart
	@SuppressWarnings("unchecked")
	public void statusPageShowsTheHeardDevicesWithBatteryBeamAndChannel() {
		storeTwoGates();
		MainActivity a = startAdvanced("BeamTrainer 12345678");
		Launch.click(a, " Begin ");
		Gates.awaitConnected();
		setupRowButton(a, 0); // STATUS
		// local: battery 3, beam fixed at level 3 on channel 2; remote: battery 5 and remote battery 4, beam level 1
		Gates.feed(Gates.status(L, true, 0x03, 14, 5096), Gates.status(R_, false, 0x45, 2, 5196));
		assertEquals(Arrays.asList("CH: 2", "Device", "Battery", "Remote batt.", "Beam", "(12345678)", " 80%", "100%", "(12345679)", " 40%", " 90%"), screen(a).subList(1, 12));
		ListView rows = (ListView) a.findViewById(R.id.devStatusListView);
		// The local unit gets the connected icon and the remote unit the disconnected one, each
		// next to its beam icon.
		assertEquals(Arrays.asList(colour(R.raw.btcon), colour(R.raw.signal3)), icons(rows.getChildAt(0)));
		assertEquals(Arrays.asList(colour(R.raw.btdiscon), colour(R.raw.signal1)), icons(rows.getChildAt(1)));
		// a remote gate unheard for over 40 s goes offline
		((List<devStatusListOption>) ReflectionHelpers.getField(a, "devStatusList")).get(1).setTimestamp(System.currentTimeMillis() - 41000);
		// More than a second passes before the next local frame, after which the list is read
		// again.
		sleep(1100);
		Gates.feed(Gates.status(L, true, 0x03, 14, 6096));
		rows = (ListView) a.findViewById(R.id.devStatusListView);
		// The stale row shows the offline icon in both icon places.
		assertEquals(Arrays.asList(colour(R.raw.offline), colour(R.raw.offline)), icons(rows.getChildAt(1)));
	}

	@Test
	public void nicknameStoredForAHeardDeviceIsShown() {
		controller = Launch.start("BeamTrainer 12345678");
		MainActivity a = controller.get();
		Launch.click(a, "SIMPLE");
		Launch.click(a, " Begin ");
		Gates.awaitConnected();
		Launch.click(a, "Status");
		Gates.feed(Gates.status(L, true, 4096));
		Launch.click(a, "Nicknames");
		((Spinner) a.findViewById(R.id.statusNickSpinner)).setSelection(1);
		// Row 1 is the local unit, the only one heard, after "/".
		Launch.idle();
		((EditText) a.findViewById(R.id.statusNickEdit)).setText("Start");
		Launch.click(a, "Set");
		// The nickname is stored against the gate code.
		assertEquals(Arrays.asList("Start"), query("SELECT Nickname FROM GateNames WHERE GateCode = ?", L));
		Gates.feed(Gates.status(L, true, 5096));
		ListView rows = (ListView) a.findViewById(R.id.devStatusListView);
		// After the next frame, the row shows the nickname followed by the code in brackets.
		assertEquals("Start(12345678)", Launch.texts(rows.getChildAt(0)).get(0));
	}

	@Test
	public void editedSetupIsSavedRenamedAndDeletedAfterConfirmation() {
		MainActivity a = startSession();
		setupRowButton(a, 2); // EDIT "Two gates"
		Gates.feed(Gates.status(L, true, 5096));
		// The edit page shows the setup's name as its third text.
		assertEquals(Arrays.asList("STATUS", "SETUP", "Two gates"), screen(a).subList(0, 3));
		gate(a, 0, 2);
		gate(a, 1, 1);
		Launch.click(a, "SAVE");
		// Saving over an existing setup asks first, and YES writes the new order.
		Launch.click(a, "YES"); // "Save changes to 'Two gates'?"
		assertEquals(Arrays.asList(R_, L, "BeamTrainer 12345678, 00:11:22:33:44:00"), gateCodes("Two gates"));
		setupRowButton(a, 2);
		Launch.click(a, "EDIT");
		type("Swapped");
		// Renaming keeps the gate codes under the new name.
		Launch.click(a, "OK");
		assertEquals("Swapped", screen(a).get(2));
		assertEquals(Arrays.asList(R_, L, "BeamTrainer 12345678, 00:11:22:33:44:00"), gateCodes("Swapped"));
		Launch.click(a, "DELETE");
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Delete 'Swapped'?"));
		Launch.click(a, "YES");
		// After confirmation, no enabled setup has this name and the spinner falls back to "No
		// Setup...".
		assertEquals(Arrays.asList(), gateCodes("Swapped"));
		assertEquals("No Setup...", ((Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner)).getSelectedItem());
	}

	@Test
	public void leavingTheStatusAndSetupPagesUnchangedKeepsTheSession() {
		MainActivity a = startSession();
		run(L, R_, 8192, 13192);
		// Name2 is next after the run, and each page visit below must leave that unchanged.
		assertEquals(" Name2 ", Launch.text(a, R.id.buttonTextViewSelect));
		setupRowButton(a, 0); // STATUS, then Back
		a.onBackPressed();
		Launch.idle();
		assertEquals(" Name2 ", Launch.text(a, R.id.buttonTextViewSelect));
		setupRowButton(a, 1); // NEW SETUP, gates swapped, then CANCEL
		Gates.feed(Gates.status(L, true, 13500));
		gate(a, 0, 2);
		gate(a, 1, 1);
		Launch.click(a, "CANCEL");
		assertEquals(" Name2 ", Launch.text(a, R.id.buttonTextViewSelect));
		setupRowButton(a, 2); // EDIT, then Back
		a.onBackPressed();
		Launch.idle();
		assertEquals(" Name2 ", Launch.text(a, R.id.buttonTextViewSelect));
		// The run still uses the stored order, L then R_: 18000 - 14000 = 4000, stored after the
		// earlier 5000.
		run(L, R_, 14000, 18000); // in the stored order
		assertEquals(Arrays.asList("5000", "4000"), query("SELECT Content FROM ActivityMeasurements ORDER BY rowid"));
	}

	@Test
	public void setupIsNotSavedWithoutAConnectedDeviceNorANicknameWithoutADevice() {
		MainActivity a = startAdvanced("BeamTrainer 12345678");
		setupRowButton(a, 1); // NEW SETUP, nothing connected
		Launch.click(a, "SAVE AS...");
		type("Nowhere");
		Launch.click(a, "ADD");
		// Without a connection, the save is refused with a toast and nothing is written.
		assertEquals("IxvoTra bluetooth device must be connected first!", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), query("SELECT GateSetupMasterName FROM GatesSetupMaster"));
		assertEquals("No Setup...", ((Spinner) a.findViewById(R.id.mainMenuSelectDevArrangementSpinner)).getSelectedItem());
		setupRowButton(a, 0); // STATUS
		Launch.click(a, "Nicknames");
		((EditText) a.findViewById(R.id.statusNickEdit)).setText("Start");
		Launch.click(a, "Set"); // no device chosen ("/")
		assertEquals("Select device first...", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(), query("SELECT Nickname FROM GateNames"));
	}

	@Test
	public void anotherDeviceChosenForAStoredSetupIsConnectedAndStoredAfterConfirmation() {
		storeTwoGates();
		MainActivity a = startAdvanced("BeamTrainer 12345678", "BeamTrainer 12345680");
		Launch.click(a, " Begin ");
		Gates.awaitConnected();
		setupRowButton(a, 2); // EDIT "Two gates"
		Launch.click(a, "CHANGE");
		// The star marks the device the stored setup already uses.
		assertEquals(Arrays.asList("* BeamTrainer 12345678  ", "BeamTrainer 12345680  ", "BACK"), screen(a).subList(2, 5));
		ListView devices = (ListView) a.findViewById(R.id.bt_set_list);
		devices.performItemClick(devices.getChildAt(1), 1, 1);
		Launch.idle();
		Gates.newSocket();
		a.onBackPressed(); // Back connects as CONNECT does
		Launch.idle();
		// The new connection must complete before the status frame of 12345680 is fed.
		Gates.awaitConnected();
		Gates.feed(Gates.status("12345680", true, 4096));
		// On the edit page the connection line is the fourth text, after the setup name.
		assertEquals("Connected to: 12345680", screen(a).get(3));
		a.onBackPressed();
		Launch.idle();
		// Leaving the edit page with another device connected asks whether to apply the change.
		assertTrue(Launch.texts(Launch.dialog().getWindow().getDecorView()).contains("Active device changed,\n     Apply changes?"));
		Launch.click(a, "YES");
		// The gate codes keep their order; only the device entry changes to the new unit.
		assertEquals(Arrays.asList(L, R_, "BeamTrainer 12345680, 00:11:22:33:44:01"), gateCodes("Two gates"));
	}
}
