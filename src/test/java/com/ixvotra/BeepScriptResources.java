package com.ixvotra;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Beep test: lets a test hand its own level script to the app in place of
 * R.raw.script_tst, so fillBleepLevelList reads it as it reads the resource. Used with
 * {@code @Config(shadows = BeepScriptResources.class)}; with no script set, the resource is read.
 */
@Implements(Resources.class)
public class BeepScriptResources extends ShadowResources {
	/**
	 * Set by the test before the app reads the script. While it is null, the real resource is
	 * always read.
	 */
	static String script;

	@RealObject private Resources real;

	@Implementation
	protected InputStream openRawResource(int id) {
		// Only R.raw.script_tst is replaced; every other id goes to the real method. getBytes uses
		// the platform charset.
		if (script != null && id == R.raw.script_tst) return new ByteArrayInputStream(script.getBytes());
		// @Direct runs the real Resources method rather than this shadow, so the call does not
		// come back here.
		return reflector(ResourcesReflector.class, real).openRawResource(id);
	}

	@ForType(Resources.class)
	interface ResourcesReflector {
		@Direct
		InputStream openRawResource(int id);
	}
}
