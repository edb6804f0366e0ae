package com.handmark.mpp;

import android.os.Bundle;

/**
 * GenericActivity shown as a dialog; the extra "com.handmark.mpp.GenericDialog.Theme" may name
 * another style (0: the manifest's).
 */
public class GenericDialog extends GenericActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = getIntent().getIntExtra("com.handmark.mpp.GenericDialog.Theme", 0);
		if (theme != 0)
			setTheme(theme);
		super.onCreate(savedInstanceState);
	}
}
