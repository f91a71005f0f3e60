package com.ixvotra;

import java.io.File;
import java.io.FileOutputStream;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the launcher activity with one bonded BeamTrainer device, prints the
 * texts of the visible views and writes target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		syncserver.SyncServer.start(); // the sync-server stand-in (stubs/syncserver) for Settings sign-in and the Sync menu items
		MainActivity activity = Launch.start("BeamTrainer 12345678").get();
		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen: " + Launch.texts(screen));
		// The bitmap has the decor view's size. The NATIVE graphics mode makes draw() paint real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		Dialog dialog = Launch.dialog();
		if (dialog != null) {
			View d = dialog.getWindow().getDecorView();
			System.out.println("Dialog: " + Launch.texts(d));
			// Centres the dialog, if one is shown, over the screen image.
			canvas.translate((screen.getWidth() - d.getWidth()) / 2f, (screen.getHeight() - d.getHeight()) / 2f);
			d.draw(canvas);
		}
		// Relative to the working directory of the test run.
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
