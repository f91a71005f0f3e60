/*
 * Runs a photo finish with the phone camera from the app's start. It picks a trigger (button,
 * shake or light source), feeds camera frames through CameraFrames, stops the recording, sets the
 * finish on the microphone view and assigns the time to lanes in the landscape review. Setup gives
 * Robolectric a camera, an accelerometer and playable sounds. It stores a type-3 activity and
 * selects it, which opens the trigger-type dialog each test answers with item. Stored times are
 * read back from the database through storedTime, and the microphone threads are ended after each
 * test so they do not spin on.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.List;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Photo finish with the camera (activity type 3), from the app's start. Real pixels for the light source. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoFinishCameraTest {

	/**
	 * The activity under test, set once the launch in setup is done.
	 */
	private MainActivity main;
	/**
	 * The shadow accelerometer registered with the SensorManager; shake sends its events to the
	 * activity's listeners.
	 */
	private Sensor accelerometer;

	/** Camera and accelerometer present, sounds playable; start, ADVANCED, team "Team", a type-3 activity. */
	@Before
	public void selectPhotoFinishActivity() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Every sound source reports a 100 ms duration and no preparation delay, so playback can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		// saved earlier: what the save button of the activity creation view hands to the DB for a photo finish
		DBAdapter dba = new DBAdapter(RuntimeEnvironment.getApplication());
		dba.open();
		// Stored before launch so the activity spinner lists "Photo 60".
		dba.saveActivityFromAndroid("Photo 60", "", 8, 3, 0, "BTTrener", 1, 1, 0);
		dba.close();
		main = Launch.start("BeamTrainer 12345678").get();
		Launch.click(main, "ADVANCED");
		// Team first: the activity spinner is only chosen after the team selection.
		select((Spinner) main.findViewById(R.id.mainMenuSelectTeamSpinner), "Team");
		select((Spinner) main.findViewById(R.id.mainMenuSelectActivitySpinner), "Photo 60");
		// Choosing the activity opens the trigger-type dialog, which each test answers.
		assertTrue(dialogTexts().contains("SELECT TRIGGER TYPE"));
		CameraFrames.surfaceCreated(main);
	}

	/** The microphone threads spin under Robolectric: end them as their periodic notification would. */
	@After
	public void stopThreads() throws Exception {
		// Setting enabled_prev to false lets each microphone thread leave its loop. The join then
		// waits up to 2 s each for it and for its stop-delay thread.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof micThread) {
				Field f = micThread.class.getDeclaredField("enabled_prev");
				f.setAccessible(true);
				f.set(t, false);
			}
			if (t instanceof micThread || t.getClass().getSimpleName().equals("micRecordStopDelayThread")) t.join(2000);
		}
	}

	@Test
	public void buttonTriggerRecordsAndALaneButtonSavesTheTime() throws Exception {
		item("button (default)");
		assertEquals("START", buttonText());
		// Frames before START, so the camera feed is already running when recording begins.
		CameraFrames.send(main, 6, false);
		Launch.click(main, "START");
		assertEquals("STOP RECORDING", buttonText());
		CameraFrames.send(main, 4, false);
		// a clap recorded before the finish
		micThread mic = (micThread) field("micRecordingThread");
		assertTrue(mic.isAlive());
		// A burst of 200 samples alternating ±20000 written into the live buffer serves as the
		// clap on the recording.
		for (int i = 6000; i < 6200; i++) mic.mAudioBuffer[i] = (short) (i % 2 == 0 ? 20000 : -20000);
		Launch.click(main, "STOP RECORDING");
		CameraFrames.send(main, 1, false);
		List<String> micView = Launch.texts(main.getWindow().getDecorView());
		assertTrue(micView.toString(), micView.contains("NEXT"));
		assertNotNull(((ImageView) main.findViewById(R.id.micPic)).getDrawable());
		// dragging the red (finish) pointer gives the microphone compensation in ms
		View micPic = main.findViewById(R.id.micPic);
		// Starts 700 px into the picture and moves 80 px right. A nonzero compensation must
		// follow.
		drag(micPic, 700, 20, 80);
		String ms = ((TextView) main.findViewById(R.id.micPicText)).getText().toString();
		assertFalse(ms, ms.endsWith("ms:\n0"));

		Launch.click(main, "NEXT");
		// NEXT leaves the microphone view for the landscape review with lane buttons.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
		List<String> review = Launch.texts(main.getWindow().getDecorView());
		assertTrue(review.toString(), review.containsAll(List.of("SELECT", "Lane 1", "Lane 4")));
		// the finish line is moved by a scroll on the left picture; the time follows
		View left = main.findViewById(R.id.phFinishleftPicture);
		// Cloned because the activity may update the same array in place. Without the copy, the
		// comparison would be with itself.
		int[] before = ((int[]) field("selectedPoints")).clone();
		drag(left, 20, 20, 60);
		assertNotEquals(before[0], ((int[]) field("selectedPoints"))[0]);
		String time = ((TextView) main.findViewById(R.id.phFinishTime)).getText().toString();

		Launch.click(main, "Lane 1");
		assertEquals("Time set: {Name1 , " + time + "}", ShadowToast.getTextOfLatestToast());
		// The stored value is the shown time converted to milliseconds.
		assertEquals(String.valueOf(MainActivity.stringTimeToIntegerMillis(time)), storedTime("name1demo1addedOnCreate"));

		Launch.click(main, "Lane 2");
		Launch.click(main, "Lane 3");
		// After lanes 2 and 3, SELECT opens a list of athletes, and picking Name4 fills the last
		// lane.
		Launch.click(main, "SELECT");
		item(" Name4 ");
		assertTrue(dialogTexts().toString(), dialogTexts().contains("ALL TIMES SET"));
		// The finish line was not moved, so Name4 gets the same time as lane 1.
		assertEquals(String.valueOf(MainActivity.stringTimeToIntegerMillis(time)), storedTime("name4demo4addedOnCreate"));
	}

	@Test
	public void aShakeOf19OnOneAxisStartsRecordingEachSession() throws Exception {
		item("shake");
		CameraFrames.send(main, 6, false);
		// 18.4 on the y axis is too weak: the button stays at BEGIN.
		shake(18.4f);
		assertEquals(" BEGIN ", buttonText());
		// A magnitude of 19 starts recording even when negative, so only the size counts.
		shake(-19.0f);
		assertEquals("STOP RECORDING", buttonText());
		CameraFrames.send(main, 3, false);
		Launch.click(main, "STOP RECORDING");
		CameraFrames.send(main, 1, false);
		assertTrue(Launch.texts(main.getWindow().getDecorView()).contains("Lane 1"));

		main.onBackPressed();
		Launch.idle();
		// Back leaves the review, and the preview surface must be reported again before BEGIN.
		CameraFrames.surfaceCreated(main);
		Launch.click(main, " BEGIN ");
		CameraFrames.send(main, 6, false);
		// A second session also starts by a shake.
		shake(19.0f);
		assertEquals("STOP RECORDING", buttonText());
	}

	@Test
	public void backFromTheReviewGivesTheLiveViewForASecondRecording() throws Exception {
		item("button (default)");
		record();
		Launch.click(main, "NEXT");
		main.onBackPressed();
		Launch.idle();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		// the live view's picture beside the preview is shown again, as at the first start
		assertTrue(main.findViewById(R.id.ath_pic1).isShown());
		CameraFrames.surfaceCreated(main);
		Launch.click(main, " BEGIN ");
		assertEquals("START", buttonText());
		record();
		Launch.click(main, "NEXT");
		Launch.click(main, "Lane 2");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Time set: {Name2 , "));
		assertNotNull(storedTime("name2demo2addedOnCreate"));
	}

	@Test
	public void aFrameWithTheLightSourceCutStartsRecordingTwoSecondsAfterTheLightWasFound() throws Exception {
		item("light source");
		// Two frames with the flag set bring the "Light source found!" toast.
		CameraFrames.send(main, 2, true);
		assertEquals("Light source found!", ShadowToast.getTextOfLatestToast());
		CameraFrames.send(main, 1, false);
		// A frame without the flag inside 2 s of finding the light does not start recording.
		assertEquals(" BEGIN ", buttonText());
		// Real 2 s, since the delay runs on the clock and not on the looper.
		Thread.sleep(2000);
		CameraFrames.send(main, 2, true);
		CameraFrames.send(main, 1, false);
		assertEquals("STOP RECORDING", buttonText());
		CameraFrames.send(main, 3, false);
		// The athletic timer runs while recording.
		assertNotEquals("00:00:00", ((TextView) main.findViewById(R.id.athleticTimer)).getText().toString());
		Launch.click(main, "STOP RECORDING");
		CameraFrames.send(main, 1, false);
		assertTrue(Launch.texts(main.getWindow().getDecorView()).contains("Lane 1"));
	}

	// --- user actions and what the devices deliver

	/** Frames before START, START, frames, STOP RECORDING, one more frame: the microphone view. */
	private void record() throws Exception {
		CameraFrames.send(main, 6, false);
		Launch.click(main, "START");
		CameraFrames.send(main, 4, false);
		Launch.click(main, "STOP RECORDING");
		CameraFrames.send(main, 1, false);
	}

	/** The spinner's touch refreshes its list, then the row is chosen (reported by the layout pass). */
	private static void select(Spinner spinner, String text) {
		long t = SystemClock.uptimeMillis();
		// The touch refreshes the spinner's list first, so Launch.select sees the current rows.
		spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		spinner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		Launch.idle();
		Launch.select(spinner, text);
	}

	/** Taps the row with this text in the list of the dialog shown. */
	private static void item(String text) {
		ListView list = listIn(Launch.dialog().getWindow().getDecorView());
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i).toString().equals(text)) {
				// Builds the row view fresh and passes i as both position and id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				Launch.idle();
				return;
			}
		}
		throw new AssertionError("no row '" + text + "' in " + dialogTexts());
	}

	/**
	 * Depth-first: returns the first ListView found, or null.
	 */
	private static ListView listIn(View v) {
		if (v instanceof ListView) return (ListView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listIn(((ViewGroup) v).getChildAt(i));
				if (l != null) return l;
			}
		}
		return null;
	}

	private static List<String> dialogTexts() {
		return Launch.texts(Launch.dialog().getWindow().getDecorView());
	}

	/** A finger drag over a view, from (x, y) inside it, dx pixels to the right. */
	private void drag(View view, int x, int y, int dx) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Touches go to the activity, so the view-relative point is moved to screen coordinates.
		x += at[0];
		y += at[1];
		long t = SystemClock.uptimeMillis();
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves 10 ms apart, each adding dx/5: with dx 80 at +16, +32, … +80. The UP comes at
		// 60 ms.
		for (int i = 1; i <= 5; i++) {
			main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
		}
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y, 0));
		Launch.idle();
	}

	private void shake(float y) {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] {0f, y, 9.8f}).build());
		Launch.idle();
	}





	private String buttonText() {
		return ((TextView) main.findViewById(R.id.newSessionButton)).getText().toString();
	}

	/**
	 * Reads a private MainActivity field by reflection.
	 */
	private Object field(String name) throws Exception {
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(main);
	}

	/** The time (ms) stored in the DB for this athlete, or null. */
	private String storedTime(String athlete) {
		DBAdapter dba = new DBAdapter(main);
		dba.open();
		Cursor c = dba.getAllActivityMeasurements();
		String time = null;
		// Keeps the last matching row's Content, so a later measurement for the same athlete wins.
		// Null when none matches.
		while (c.moveToNext()) {
			if (athlete.equals(c.getString(c.getColumnIndex("Athlete")))) time = c.getString(c.getColumnIndex("Content"));
		}
		c.close();
		dba.close();
		return time;
	}
}
