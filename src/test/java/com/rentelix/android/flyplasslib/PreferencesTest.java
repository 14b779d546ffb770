/*
 * Checks that the settings screen has the free build's keys and lacks the pro-only one. It then
 * sets the country list to SWE and checks that a newly built ChooseAirport lists the named airport
 * first.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.ListPreference;
import android.widget.ListView;

import com.rentelix.android.flyplasslib.avinor.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: the settings of the free build, and what a changed one does. */
public class PreferencesTest extends JobTest {

	@Test
	public void freeSettingsAndAChangedCountryIsWhatChooseAirportReads() {
		Preferences settings = Robolectric.buildActivity(Preferences.class).setup().get();
		for (String key : new String[] { "showColumns", "searchLongTime", "searchAllFlightsToday" })
			assertNotNull(key, settings.findPreference(key));
		assertNull("pro only", settings.findPreference("autoUpdateFreq"));

		ListPreference country = (ListPreference) settings.findPreference("showCountry");
		assertEquals("NOR", country.getValue());
		// setValue persists the value to the default shared preferences, which ChooseAirport reads
		// when it is built below.
		country.setValue("SWE");

		ChooseAirport screen = Robolectric.buildActivity(ChooseAirport.class).setup().get();
		assertEquals("Stockholm Arlanda inrikes",
				column((ListView) screen.findViewById(R.id.airports), R.id.airport_name)[0]);
	}
}
