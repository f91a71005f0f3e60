/*
 * Spinner subclass whose only override, onDetachedFromWindow, simply delegates to Spinner.
 */
package com.ixvotra;

import android.content.Context;
import android.widget.Spinner;

public class CustomSpinner extends Spinner {
	Context context = null;
	public CustomSpinner(Context context) {
		super(context);
	}
	
	@Override 
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
}
