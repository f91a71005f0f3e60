package com.ixvotra;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's ShadowAbsSpinner calls onItemSelected at once inside setSelection(int); a device
 * reports the selection from the next layout pass. This shadow (robolectric.properties) keeps the
 * device's order, which MainActivity's start relies on.
 */
@Implements(AbsSpinner.class)
public class DeviceAbsSpinner extends ShadowAbsSpinner {
	@RealObject private AbsSpinner realSpinner;

	@Implementation
	@Override
	protected void setSelection(int position) {
		// @Direct runs AbsSpinner's own setSelection and skips the shadow's immediate
		// onItemSelected. The listener then fires from the next layout pass, as on a device.
		reflector(AbsSpinnerReflector.class, realSpinner).setSelection(position);
	}

	@ForType(AbsSpinner.class)
	interface AbsSpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
