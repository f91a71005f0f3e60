package com.ixvotra;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

/** Starts MainActivity in Robolectric the way a device's launcher does, and reads its screen. */
final class Launch {
	private Launch() {}

	/** Bluetooth on, the given devices bonded, then the launcher start, idle and window focus. */
	static ActivityController<MainActivity> start(String... bondedNames) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Kept in insertion order, so the bonded list matches the order of the names given.
		Set<BluetoothDevice> bonded = new LinkedHashSet<BluetoothDevice>();
		for (int i = 0; i < bondedNames.length; i++) {
			// The index becomes the last address byte, so each device gets a distinct address; at
			// most 256 names fit in two hex digits.
			BluetoothDevice device = ShadowBluetoothDevice.newInstance(String.format("00:11:22:33:44:%02X", i));
			shadowOf(device).setName(bondedNames[i]);
			bonded.add(device);
		}
		shadowOf(adapter).setBondedDevices(bonded);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// The launcher gives the window focus after resume, so focus comes after setup and its
		// idle.
		controller.windowFocusChanged(true);
		idle();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the shown TextViews (buttons included) under root, in layout order. */
	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Hidden views and everything under them are skipped.
		if (!v.isShown()) return;
		if (v instanceof TextView) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** The dialog shown last, or null. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog that was dismissed counts as none.
		return d != null && d.isShowing() ? d : null;
	}

	/** Clicks the shown button or text with this text in the latest dialog (or the activity when none). */
	static void click(MainActivity activity, String text) {
		Dialog d = dialog();
		// A shown dialog sits over the activity, so it is searched first.
		View root = d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
		View v = find(root, text);
		if (v == null) throw new AssertionError("no view with text '" + text + "' in " + texts(root));
		v.performClick();
		idle();
	}

	static View find(View v, String text) {
		if (!v.isShown()) return null;
		// The match is exact, spaces included, as in " Begin ".
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** The text of the TextView with this id. */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Selects the spinner row with this text, as a user's pick, and idles. */
	static void select(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i).toString())) {
				// The idle lets the selection listener run before returning.
				spinner.setSelection(i);
				idle();
				return;
			}
		}
		throw new AssertionError(item + " not in the spinner");
	}

	/** "first name=ms" of every stored measurement, in the order stored. */
	static List<String> measurements() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("IxvoTra.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Ordering by rowid gives the order the rows were inserted.
		Cursor c = db.rawQuery("SELECT a.FirstName, m.Content FROM ActivityMeasurements m JOIN Athletes a ON a.Athlete = m.Athlete ORDER BY m.rowid", null);
		List<String> out = new ArrayList<String>();
		while (c.moveToNext()) out.add(c.getString(0) + "=" + c.getLong(1));
		c.close();
		db.close();
		return out;
	}
}
