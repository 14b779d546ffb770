/*
 * Loads the settings screen from one of two XML resources, choosing preferences_pro when
 * AvinorController.isPro reports this context as pro.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.rentelix.android.flyplasslib.R;

public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (AvinorController.isPro(this)) {
			addPreferencesFromResource(R.xml.preferences_pro);
		} else {
			addPreferencesFromResource(R.xml.preferences);
		}
	}
}
