/*
 * Tests the screen of watched flights, opened from ChooseAirport's menu. Each test writes
 * flights.txt, stores flights through watch and opens the list. It then checks the list's cells,
 * the service the list starts or stops, and the confirm dialogs of its delete menu items.
 * WatchTest supplies watch and startService, and it destroys any started service after each test.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.rentelix.android.flyplasslib.avinor.FlightCheckerService;
import com.rentelix.android.flyplasslib.avinor.FlightDetail;
import com.rentelix.android.flyplasslib.avinor.ListMonitoredFlights;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 6: the list of watched flights. */
public class ListMonitoredFlightsTest extends WatchTest {

	/**
	 * The list is built from the intent that ChooseAirport started for its menu item, so the
	 * menu's wiring is tested too.
	 */
	private ListMonitoredFlights openList() {
		ChooseAirport start = Robolectric.buildActivity(ChooseAirport.class).setup().get();
		shadowOf(start).clickMenuItem(R.id.watched_flights);
		return Robolectric.buildActivity(ListMonitoredFlights.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
	}

	private static String[] cells(ListMonitoredFlights list, int cell) {
		return column(list(list), cell);
	}

	private static ListView list(ListMonitoredFlights screen) {
		return (ListView) screen.findViewById(R.id.list_monitored_flights);
	}

	/**
	 * Runs what the click posts to the main looper, so the list has reloaded before the next
	 * assertion reads it.
	 */
	private static void answerYes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void listsTheWatchedFlightsStartsTheServiceAndATapOpensTheDetail() throws Exception {
		// The fields follow StubServer.flights. SK4037 arrives at OSL from TRD in 35 minutes, with
		// status E at 50. DY606 leaves for BGO in 20 minutes, with status E at 25.
		data("flights.txt", "OSL|A|SK4037|SK|35|TRD|||||E|50", "OSL|D|DY606|DY|20|BGO||12-20|D5||E|25");
		watch("OSL", "A", "SK4037");
		watch("OSL", "D", "DY606");
		// Drops the service starts recorded so far, so the started service checked below comes
		// from opening the list.
		shadowOf(app).clearStartedServices();
		ListMonitoredFlights list = openList();

		assertEquals(app.getString(R.string.monitored_flights), list.getTitle().toString());
		assertArrayEquals(new String[] { "SK4037", "DY606" }, cells(list, R.id.FLIGHTID_CELL));
		assertArrayEquals(new String[] { "TRD", "BGO" }, cells(list, R.id.AIRPORT_CELL));
		assertArrayEquals(new String[] { "Ny tid", "Ny tid" }, cells(list, R.id.STATUSCODE_CELL));
		// The time cell holds the schedule time, 35 minutes ahead, not the status time of 50.
		assertFeedTime(35, cells(list, R.id.TIME_CELL)[0]);
		assertEquals(FlightCheckerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		// Row 1 is DY606, a departure, so the detail intent carries type D and the board's
		// airport, OSL.
		tap(list(list), 1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(FlightDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("D", detail.getStringExtra("type"));
		assertEquals("OSL", detail.getStringExtra("AIRPORT"));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheShortAirportNameAndTheStatusTimeOrNoneForAStatusWithoutOne() throws Exception {
		// SK4411 has status G and an empty status time, so its status-time cell must be empty.
		data("flights.txt", "OSL|A|DY605|DY|20|BGO|||||E|30", "OSL|D|SK4411|SK|30|TRD||5-9|C2||G|");
		watch("OSL", "A", "DY605");
		watch("OSL", "D", "SK4411");
		ListMonitoredFlights list = openList();
		// In landscape the airport cell holds the city name, not the codes TRD and BGO.
		assertArrayEquals(new String[] { "Bergen", "Trondheim" }, cells(list, R.id.AIRPORT_CELL));
		assertArrayEquals(new String[] { "Ny tid", "Go to gate" }, cells(list, R.id.STATUSCODE_CELL));
		assertFeedTime(30, cells(list, R.id.STATUSTIME_CELL)[0]);
		assertEquals("", cells(list, R.id.STATUSTIME_CELL)[1]);
	}

	@Test
	public void refreshReloadsAndDeleteTerminatedKeepsOnlyLiveFlightsOnYes() throws Exception {
		// The status codes are A, D, C, B and E. The final assertion shows that deleting ended
		// flights keeps only B1 and E1.
		data("flights.txt", "OSL|A|A1|SK|-20|TRD|||||A|-25", "OSL|D|D1|SK|-10|TRD|||||D|-5",
				"OSL|D|C1|SK|30|TRD|||||C|15", "OSL|D|B1|SK|30|TRD|||||B|20", "OSL|A|E1|SK|40|TRD|||||E|45");
		watch("OSL", "A", "A1");
		watch("OSL", "D", "D1");
		ListMonitoredFlights list = openList();
		assertArrayEquals(new String[] { "A1", "D1" }, cells(list, R.id.FLIGHTID_CELL));
		assertNull("no live flight, no service", shadowOf(app).getNextStartedService());

		watch("OSL", "D", "C1");
		watch("OSL", "D", "B1");
		watch("OSL", "A", "E1");
		// The three flights watched after the list opened only show up once refresh reloads it.
		shadowOf(list).clickMenuItem(R.id.refresh);
		assertArrayEquals(new String[] { "A1", "D1", "C1", "B1", "E1" }, cells(list, R.id.FLIGHTID_CELL));

		shadowOf(list).clickMenuItem(R.id.delete_terminated_flights);
		assertEquals(app.getString(R.string.delete_terminated),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answerYes();
		assertArrayEquals(new String[] { "B1", "E1" }, cells(list, R.id.FLIGHTID_CELL));
	}

	@Test
	public void deleteAllEmptiesTheListAndStopsTheServiceOnYes() throws Exception {
		data("flights.txt", "OSL|A|E1|SK|40|TRD|||||E|45");
		watch("OSL", "A", "E1");
		// The service must be running so that deleting everything has a service to stop.
		startService();
		ListMonitoredFlights list = openList();

		shadowOf(list).clickMenuItem(R.id.delete_all_watched_flights);
		// Answering no must leave E1 in place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertArrayEquals(new String[] { "E1" }, cells(list, R.id.FLIGHTID_CELL));

		shadowOf(list).clickMenuItem(R.id.delete_all_watched_flights);
		answerYes();
		assertEquals(0, cells(list, R.id.FLIGHTID_CELL).length);
		assertEquals(FlightCheckerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
