/*
 * Drives the activation dialogs reached from the options menu and checks how each one refuses
 * activation: an e-mail of the wrong shape, a malformed key, a key taken from the clipboard whose
 * login part does not match, and a stored key that does not validate. Each test opens the main
 * screen, clicks ADVANCED and then the "Activation info" menu item. A refusal is proven twice: by
 * the toast text and by activation.txt under external storage still being absent afterwards.
 */
package com.ixvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The activation info and dialogs from the options menu. The licence check stays in force:
 * every key here fails validation.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationTest {

	private static File activationFile() {
		// Its absence after Activate shows that nothing was accepted;
		// storedKeyThatDoesNotValidateShowsExpired writes it directly to stand for a saved
		// activation.
		return new File(Environment.getExternalStorageDirectory(), "IxvoTra/system/activation.txt");
	}

	private static List<String> dialogTexts() {
		// Reads the whole decor view of the shown dialog, so its title, message and button labels
		// all come back in one list.
		return Launch.texts(Launch.dialog().getWindow().getDecorView());
	}

	/** Menu "Activation info" -> "New activation" -> e-mail and key -> Activate. */
	private static MainActivity activate(String email, String key) {
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		Launch.click(activity, "ADVANCED");
		// clickMenuItem returns whether the item was handled, so the assertion fails if the menu
		// entry is absent or ignored.
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_activation));
		Launch.idle();
		Launch.click(activity, "New activation");
		// The dialog's text list is the failure message, so a wrong dialog shows what was on
		// screen.
		assertTrue(dialogTexts().toString(), dialogTexts().contains("ACTIVATION"));
		((EditText) Launch.dialog().findViewById(R.id.login_email_edit_act)).setText(email);
		((EditText) Launch.dialog().findViewById(R.id.login_act_edit)).setText(key);
		Launch.click(activity, "Activate");
		return activity;
	}

	@Test
	public void menuItemOpensTheInfoDialog() {
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		Launch.click(activity, "ADVANCED");
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals("Activation info", menu.findItem(R.id.menu_activation).getTitle().toString());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_activation));
		Launch.idle();
		List<String> dialog = dialogTexts();
		assertTrue(dialog.toString(), dialog.contains("ACTIVATION INFO"));
		assertTrue(dialog.contains("NOT ACTIVATED YET!"));
		assertTrue(dialog.contains("New activation"));
	}

	@Test
	public void eMailOfTheWrongShapeIsRefused() {
		// The address has no '@'. The latest toast must name the e-mail, and no activation file
		// may appear.
		activate("user.example.com", "0000-0000-0000-0000");
		assertEquals("Wrong e-mail!", ShadowToast.getTextOfLatestToast());
		assertFalse(activationFile().exists());
	}

	@Test
	public void malformedKeyIsRefused() {
		activate("user@example.com", "not-a-key");
		// The latest toast is the general message. showedToast then checks that the specific key
		// message was shown at some point before it in the same run.
		assertEquals("Wrong activation info!", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.showedToast("Wrong activation key!"));
		assertFalse(activationFile().exists());
	}

	@Test
	public void keyFromTheClipboardWhoseLoginPartDoesNotMatchIsRefused() {
		ClipboardManager clipboard = (ClipboardManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The key is placed on the clipboard before the screen starts, so the New activation
		// dialog can fill its key field from it when it opens.
		clipboard.setPrimaryClip(ClipData.newPlainText("key", "0000-0000-0000-0000"));
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		Launch.click(activity, "ADVANCED");
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_activation));
		Launch.idle();
		Launch.click(activity, "New activation");
		// a 19-character code on the clipboard fills the key field
		assertEquals("0000-0000-0000-0000",
				((EditText) Launch.dialog().findViewById(R.id.login_act_edit)).getText().toString());
		((EditText) Launch.dialog().findViewById(R.id.login_email_edit_act)).setText("user@example.com");
		Launch.click(activity, "Activate");
		assertEquals("Wrong activation info!", ShadowToast.getTextOfLatestToast());
		// The specific message concerns the login data, not the key's shape, which sets this
		// refusal apart from malformedKeyIsRefused.
		assertTrue(ShadowToast.showedToast("Login data incorrect!"));
		assertFalse(activationFile().exists());
	}

	@Test
	public void storedKeyThatDoesNotValidateShowsExpired() throws Exception {
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		Launch.click(activity, "ADVANCED");
		// The file is written after start but before the menu opens, so the info dialog reads it
		// as it builds; a stored key that fails validation is shown as expired rather than as not
		// activated.
		FileWriter w = new FileWriter(activationFile());
		w.write("user@example.com\n0000-0000-0000-0000\n");
		w.close();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_activation));
		Launch.idle();
		assertTrue(dialogTexts().toString(), dialogTexts().contains("ACTIVATION EXPIRED!"));
	}
}
