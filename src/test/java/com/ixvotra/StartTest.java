/*
 * Launches MainActivity through Launch.start with one bonded device named as a BeamTrainer, then
 * checks the first screen and the options menu. The timing screen's three spinners and its Begin
 * text are laid out under a mode-selection dialog that shows on start. The menu is filled into a
 * RoboMenu, and About is clicked through the shadow activity, whose toast carries the version.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startShowsTimingScreenUnderModeSelection() {
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		assertTrue(activity.findViewById(R.id.mainMenuSelectTeamSpinner) instanceof Spinner);
		assertTrue(activity.findViewById(R.id.mainMenuSelectActivitySpinner) instanceof Spinner);
		assertTrue(activity.findViewById(R.id.mainMenuSelectDevArrangementSpinner) instanceof Spinner);
		assertEquals(" Begin ", ((TextView) activity.findViewById(R.id.simpleResultText)).getText().toString());
		assertNotNull(Launch.dialog());
		List<String> dialog = Launch.texts(Launch.dialog().getWindow().getDecorView());
		assertTrue(dialog.toString(), dialog.contains("MODE SELECTION"));
		assertTrue(dialog.contains("SIMPLE") && dialog.contains("ADVANCED"));
	}

	@Test
	public void optionsMenuHasItsItemsAndAboutShowsTheVersion() {
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		// A RoboMenu gives onCreateOptionsMenu a menu to fill, so each item can be looked up by
		// its id.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.menu_settings));
		assertNotNull(menu.findItem(R.id.menu_email));
		assertNotNull(menu.findItem(R.id.menu_demo));
		assertNotNull(menu.findItem(R.id.menu_about));
		// clickMenuItem hands the item to the activity's selection handling and is true only when
		// it was handled.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_about));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("v1.3.0"));
	}
}
