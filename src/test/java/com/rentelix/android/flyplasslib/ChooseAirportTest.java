/*
 * Robolectric tests of the start screen: the list and its tap, the one-time import of airline and
 * airport names, the Swedish list with favourites first, and the options menu. The import test
 * reads the database directly through DbController to see what the background import stored.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rentelix.android.flyplasslib.avinor.DbController;
import com.rentelix.android.flyplasslib.avinor.ListMonitoredFlights;
import com.rentelix.android.flyplasslib.avinor.Preferences;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: choosing an airport, the first start's import and the country setting. */
public class ChooseAirportTest extends JobTest {

	@Test
	public void tapOpensTheAirportScreenWithThatAirport() {
		ChooseAirport screen = Robolectric.buildActivity(ChooseAirport.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.airports);
		// The Oslo row is found by its code rather than by an assumed position, so the test holds
		// whatever order the list has.
		int osl = Arrays.asList(column(list, R.id.airport_id)).indexOf("OSL");
		assertEquals("Oslo lufthavn, Gardermoen", column(list, R.id.airport_name)[osl]);

		tap(list, osl);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChooseAirportMode.class.getName(), next.getComponent().getClassName());
		assertEquals("Oslo lufthavn, Gardermoen (OSL)", next.getStringExtra("AIRPORT"));

		// The started intent is fed into a new ChooseAirportMode, checking that the extra is one
		// that screen can read back.
		ChooseAirportMode mode = Robolectric.buildActivity(ChooseAirportMode.class, next).setup().get();
		assertEquals("Oslo lufthavn, Gardermoen", text(mode, R.id.choosen_airport));
		assertEquals("OSL", text(mode, R.id.choosen_airport_code));
	}

	@Test
	public void firstStartImportsTheNameListsAndALaterStartDoesNot() throws Exception {
		data("airlines.txt", "DY|Norwegian Air Shuttle", "WF|Widerøe");
		data("airports.txt", "CPH|København");
		ChooseAirport screen = Robolectric.buildActivity(ChooseAirport.class).setup().get();
		DbController db = new DbController(screen);
		// The import runs in the background, so the test waits for the airport table to hold its
		// one row before reading names.
		waitFor(() -> db.getRowCount(DbController.airportTable) == 1);
		assertEquals("Widerøe", db.getName("WF", DbController.airlineTable, db.getReadableDatabase()));
		assertEquals("København", db.getName("CPH", DbController.airportTable, db.getReadableDatabase()));

		// The airport list grows before the second start, yet that start must not import: no
		// dialog appears and the table keeps its 1 row.
		data("airports.txt", "CPH|København", "ARN|Stockholm");
		ShadowDialog.reset();
		Robolectric.buildActivity(ChooseAirport.class).setup();
		assertNull("no import dialog", ShadowDialog.getLatestDialog());
		assertEquals(1, db.getRowCount(DbController.airportTable));
	}

	@Test
	public void swedishAirportsKeepInrikesAndUtrikesApartWithFavouritesFirst() {
		setting("showCountry", "SWE");
		// GOT is stored as a favourite before the screen is built, so onResume puts both Göteborg
		// entries first.
		new DbController(app).insertFavorite("GOT");
		ChooseAirport screen = Robolectric.buildActivity(ChooseAirport.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.airports);
		assertArrayEquals(new String[] { "Göteborg Landvetter inrikes", "Göteborg Landvetter utrikes",
				"Stockholm Arlanda inrikes", "Stockholm Arlanda utrikes" },
				Arrays.copyOf(column(list, R.id.airport_name), 4));

		// Row 3 is the fourth entry, Stockholm Arlanda utrikes, and its extra carries the ARN
		// code.
		tap(list, 3);
		assertEquals("Stockholm Arlanda utrikes (ARN)",
				shadowOf(screen).getNextStartedActivity().getStringExtra("AIRPORT"));
	}

	@Test
	public void menuOpensWatchedFlightsAndSettings() {
		ChooseAirport screen = Robolectric.buildActivity(ChooseAirport.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.watched_flights);
		assertEquals(ListMonitoredFlights.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		shadowOf(screen).clickMenuItem(R.id.settings);
		assertEquals(Preferences.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
