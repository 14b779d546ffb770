/*
 * Tests the flight detail screen reached by tapping a board row: its lines of text and title, the
 * pro prompt for watching in the free build, the departure lines, and what a Swedish flight hides.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.rentelix.android.flyplasslib.avinor.DbController;
import com.rentelix.android.flyplasslib.avinor.FlightDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 4: a flight's detail, and watching it in the free build. */
public class FlightDetailTest extends JobTest {

	/**
	 * Taps a board row and builds FlightDetail from the intent the board started, so the detail
	 * gets exactly the extras a real tap sends.
	 */
	private FlightDetail detail(Flights board, int row) {
		tap(board.lv, row);
		return Robolectric.buildActivity(FlightDetail.class, shadowOf(board).getNextStartedActivity()).setup().get();
	}

	@Test
	public void detailShowsTheImportedNamesAndTheFreeBuildGetsTheUpgradePrompt() throws Exception {
		data("airlines.txt", "SK|SAS");
		data("airports.txt", "CPH|København");
		data("flights.txt", "OSL|A|SK4037|SK|35|CPH|BGO|||5|E|50");
		DbController db = new DbController(app);
		// Opening the start screen runs the name import; the wait makes sure København and SAS are
		// stored before the detail looks them up.
		Robolectric.buildActivity(ChooseAirport.class).setup();
		waitFor(() -> db.getRowCount(DbController.airportTable) == 1);

		FlightDetail detail = detail(openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton), 0);
		// The limit -1 keeps trailing empty strings, so an empty line such as lines[5] still has
		// its index.
		String[] lines = text(detail, R.id.flight_detail).split("\n", -1);
		// The first line is the flight id and two tabs, then the scheduled time checked against
		// the row's 35-minute offset.
		assertEquals("SK4037\t\t", lines[0].substring(0, 8));
		assertFeedTime(35, lines[0].substring(8));
		assertEquals("København", lines[1]);
		assertEquals("SAS", lines[2]);
		assertEquals("Bagasjebånd 5", lines[4]);
		assertEquals("", lines[5]);
		assertEquals("Ny tid ", lines[6].substring(0, 7));
		assertFeedTime(50, lines[6].substring(7));
		assertEquals("Via flyplass BGO", lines[7]);
		assertEquals("OSL - Ankomster - SK4037", detail.getTitle().toString());

		// The free build gets the pro prompt, and the watched list stays empty, so nothing was
		// stored.
		shadowOf(detail).clickMenuItem(R.id.track_flight);
		assertEquals(app.getString(R.string.pro_function),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(new DbController(app).getWatchedFlights(false).isEmpty());
	}

	@Test
	public void departureShowsCheckInAndGate() throws Exception {
		data("flights.txt", "OSL|D|DY606|DY|20|BGO||12-20|D5||B|");
		FlightDetail detail = detail(openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.departurebutton), 0);
		String[] lines = text(detail, R.id.flight_detail).split("\n", -1);
		assertEquals("Bergen lufthavn, Flesland", lines[1]);
		assertEquals("Innsjekkingsskranke 12-20", lines[4]);
		assertEquals("Gate D5", lines[5]);
		// Status B with an empty time field gives "Boarding " with only its trailing space.
		assertEquals("Boarding ", lines[6]);
		assertEquals("Flydata fra Avinor", text(detail, R.id.flydata_avinor));
	}

	@Test
	public void swedishFlightHidesWatchingAndTheAvinorCredit() throws Exception {
		setting("showCountry", "SWE");
		data("airports.txt", "OSL|Oslo");
		data("flights.txt", "arn_utr|D|SK1495|SK|30|OSL|||5||E|45");
		FlightDetail detail = detail(openBoard("Stockholm Arlanda utrikes (ARN)", R.id.departurebutton), 0);
		assertEquals("Oslo", text(detail, R.id.flight_detail).split("\n")[1]);
		// A Swedish flight gets an empty credit text and no visible watch item.
		assertEquals("", text(detail, R.id.flydata_avinor));
		assertFalse(shadowOf(detail).getOptionsMenu().findItem(R.id.track_flight).isVisible());
	}
}
