/*
 * Tests the flight boards opened through openBoard: which rows of the test feed appear, what each
 * cell shows in portrait and landscape, how settings widen the time window or hide the header,
 * refresh by menu and by swipe, and the empty-board question. The Rygge, Torp and Swedavia boards
 * are checked as well. Cells are read column by column, and times are compared with the minute
 * offsets in the data rows through assertFeedTime and its Norwegian and Stockholm variants.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentelix.android.flyplasslib.avinor.FlightDetail;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;
import com.rentelix.android.flyplasslib.avinor.domain.Tools;
import com.rentelix.android.flyplasslib.swedavia.SwedaviaController;

import java.lang.reflect.Field;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 3: the flight boards of the Avinor feed, Rygge and Swedavia. */
public class FlightsTest extends JobTest {

	/**
	 * Shared Oslo rows: in the default window the arrivals board shows DY605 at -50 and SK4037 at
	 * 35 but not SK1469 at -300 or WF123 at 600, while DY606 is a departure and DY607 belongs to
	 * BGO.
	 */
	private static final String OSL_ARRIVALS[] = {
			"OSL|A|DY605|DY|-50|BGO||||3|A|-45",
			"OSL|A|SK4037|SK|35|TRD|||||E|50",
			"OSL|A|SK1469|SK|-300|CPH||||5|A|-295",
			"OSL|A|WF123|WF|600|SOG|FDE|||||",
			"OSL|D|DY606|DY|20|BGO||12-20|D5||E|25",
			"BGO|A|DY607|DY|20|OSL||||2||" };

	/**
	 * One column of the board's list by cell id, top row first.
	 */
	private static String[] cells(Flights board, int cell) {
		return column(board.lv, cell);
	}

	@Test
	public void arrivalsShowTheFeedsFlightsOfTheWindow() throws Exception {
		data("flights.txt", OSL_ARRIVALS);
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton);

		assertEquals("Flyplass - OSL - Ankomster", board.getTitle().toString());
		assertArrayEquals(new String[] { "DY605", "SK4037" }, cells(board, R.id.FLIGHTID_CELL));
		assertArrayEquals(new String[] { "BGO", "TRD" }, cells(board, R.id.AIRPORT_CELL));
		// Status A shows as Landet and E as Ny tid.
		assertArrayEquals(new String[] { "Landet", "Ny tid" }, cells(board, R.id.STATUSCODE_CELL));
		assertFeedTime(-50, cells(board, R.id.TIME_CELL)[0]);
		assertFeedTime(35, cells(board, R.id.TIME_CELL)[1]);
		assertEquals("Flydata fra Avinor", text(board, R.id.flydata_avinor));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsClockDirectionAirportGateAndStatusTime() throws Exception {
		data("flights.txt", OSL_ARRIVALS);
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.departurebutton);

		assertEquals("Avganger", text(board, R.id.FLIGHT_DIRECTION));
		assertEquals("Oslo lufthavn, Gardermoen", text(board, R.id.FLIGHT_AIRPORT));
		// Only the clock's length is compared, since its value follows the current time.
		assertEquals(Tools.getTime().length(), text(board, R.id.FLIGHT_CLOCK).length());
		assertArrayEquals(new String[] { "DY606" }, cells(board, R.id.FLIGHTID_CELL));
		// In landscape the departure row shows the city name Bergen, where the portrait arrivals
		// board shows the code BGO.
		assertArrayEquals(new String[] { "Bergen" }, cells(board, R.id.AIRPORT_CELL));
		assertArrayEquals(new String[] { "D5" }, cells(board, R.id.GATE_CELL));
		String status = cells(board, R.id.STATUS_CELL)[0];
		assertEquals("Ny tid ", status.substring(0, 7));
		assertFeedTime(25, status.substring(7));
	}

	@Test
	public void searchLongTimeAsksSixteenHoursAheadAndShowColumnsOffHidesTheHeader() throws Exception {
		data("flights.txt", OSL_ARRIVALS);
		setting("searchLongTime", true);
		setting("showColumns", false);
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton);

		// With searchLongTime, WF123 at 600 minutes joins the list while SK1469 at -300 still
		// stays out.
		assertArrayEquals(new String[] { "DY605", "SK4037", "WF123" }, cells(board, R.id.FLIGHTID_CELL));
		assertEquals(View.GONE, board.findViewById(R.id.columnHeaders).getVisibility());
	}

	@Test
	public void searchAllFlightsTodayAsksUntilFourNextMorning() throws Exception {
		// Whole hours from the current hour until 04:00 the next day; at 14:xx that is 24 - 14 + 4
		// = 14, so SK1 sits 10 minutes before and SK2 10 minutes after 840 minutes.
		int hoursLeft = 24 - Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 4;
		data("flights.txt", "OSL|A|SK1|SK|" + (hoursLeft * 60 - 10) + "|TRD||||||",
				"OSL|A|SK2|SK|" + (hoursLeft * 60 + 10) + "|TRD||||||");
		setting("searchAllFlightsToday", true);
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton);

		assertArrayEquals(new String[] { "SK1" }, cells(board, R.id.FLIGHTID_CELL));
	}

	@Test
	public void refreshByMenuAndBySwipeShowsWhatTheFeedSaysNow() throws Exception {
		data("flights.txt", "OSL|A|SK1|SK|30|TRD||||||");
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton);

		data("flights.txt", "OSL|A|SK1|SK|30|TRD|||||A|25");
		// Each refresh installs a new adapter, so waiting for the adapter to differ from the old
		// one shows the refresh finished.
		ListAdapter before = board.lv.getAdapter();
		shadowOf(board).clickMenuItem(R.id.update_flights);
		waitFor(() -> board.lv.getAdapter() != before);
		assertArrayEquals(new String[] { "Landet" }, cells(board, R.id.STATUSCODE_CELL));

		data("flights.txt", "OSL|A|SK1|SK|30|TRD|||||C|");
		ListAdapter second = board.lv.getAdapter();
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) board.findViewById(R.id.swiperefresh);
		// The listener the board registered is read from the private mListener field and called
		// directly, standing in for a swipe gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		waitFor(() -> board.lv.getAdapter() != second);
		// Status C shows as Innstilt.
		assertArrayEquals(new String[] { "Innstilt" }, cells(board, R.id.STATUSCODE_CELL));
	}

	@Test
	public void anEmptyBoardAsksOnceToSearchFurther() throws Exception {
		// SK9 at 600 minutes lies outside the default window, so the board opens empty and asks.
		data("flights.txt", "OSL|A|SK9|SK|600|TRD||||||");
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton);
		assertEquals(0, board.lv.getAdapter().getCount());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.foundNoFlights), shadowOf(ask).getMessage().toString());

		ListAdapter before = board.lv.getAdapter();
		// Answering yes searches further, and SK9 appears.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> board.lv.getAdapter() != before);
		assertArrayEquals(new String[] { "SK9" }, cells(board, R.id.FLIGHTID_CELL));

		// With no rows at all the refresh stays empty, yet no second question comes; the latest
		// dialog is only the loading ProgressDialog.
		data("flights.txt");
		ShadowAlertDialog.reset();
		ListAdapter widened = board.lv.getAdapter();
		shadowOf(board).clickMenuItem(R.id.update_flights);
		waitFor(() -> board.lv.getAdapter() != widened);
		assertEquals(0, board.lv.getAdapter().getCount());
		assertTrue("only the loading dialog", ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	@Config(qualifiers = "land")
	public void ryggeBoardTurnsCityNamesAndStatusTextsIntoCodesAndTimes() throws Exception {
		// The name list turns the city names of the Rygge feed back into codes.
		data("airports.txt", "STN|London Stansted", "BCN|Barcelona", "SVG|Stavanger lufthavn, Sola");
		data("flights.txt", "RYG|A|FR1233|FR|-30|STN|||||A|-25", "RYG|A|FR8852|FR|60|BCN|||||E|75",
				"RYG|A|FR8854|FR|90|BCN|||||C|", "RYG|D|FR1234|FR|45|STN||||||", "RYG|A|FR1890|FR|100|SVG||||||");
		Flights board = openBoard("Moss lufthavn, Rygge (RYG)", R.id.arrivebutton);

		// The departure FR1234 is absent because parseFlightsRygge keeps only the requested
		// direction.
		assertArrayEquals(new String[] { "FR1233", "FR8852", "FR8854", "FR1890" }, cells(board, R.id.FLIGHTID_CELL));
		// Stavanger is not in the Rygge name list: the closest airport name gives SVG, shown by name.
		assertArrayEquals(new String[] { "STN", "BCN", "BCN", "Stavanger" }, cells(board, R.id.AIRPORT_CELL));
		assertFeedTime(-30, cells(board, R.id.TIME_CELL)[0]);
		String[] status = cells(board, R.id.STATUS_CELL);
		assertEquals("Landet ", status[0].substring(0, 7));
		// Rygge status times are checked in Norwegian time, while the scheduled time uses
		// assertFeedTime.
		assertNorwegianTime(-25, status[0].substring(7));
		assertEquals("Ny tid ", status[1].substring(0, 7));
		assertNorwegianTime(75, status[1].substring(7));
		// A status without a time still keeps the trailing space after its text.
		assertEquals("Innstilt ", status[2]);
		assertEquals("", text(board, R.id.flydata_avinor));
	}

	@Test
	public void torpBoardComesFromTheAvinorFeedWithoutTheAvinorCredit() throws Exception {
		data("flights.txt", "TRF|D|WF710|WF|50|BGO||1|3||||");
		Flights board = openBoard("Sandefjord lufthavn, Torp (TRF)", R.id.departurebutton);
		// Torp rows come from the same feed as the other Norwegian airports, yet the credit text
		// is empty.
		assertArrayEquals(new String[] { "WF710" }, cells(board, R.id.FLIGHTID_CELL));
		assertEquals("", text(board, R.id.flydata_avinor));
	}

	@Test
	@Config(qualifiers = "land")
	public void swedaviaBoardReadsTheUtrikesPageWithTerminals() throws Exception {
		setting("showCountry", "SWE");
		data("airports.txt", "OSL|Oslo", "BGO|Bergen");
		// arn_utr rows belong to the utrikes entry and arn_inr rows to the inrikes entry.
		data("flights.txt", "arn_utr|A|SK1492|SK|-20|OSL|||5||A|-15", "arn_inr|A|SK10|SK|20|OSL|||4|||",
				"arn_utr|D|SK1495|SK|30|OSL|||5||G|", "arn_utr|A|DY700|DY|40|BGO|||5||C|");
		Flights board = openBoard("Stockholm Arlanda utrikes (ARN)", R.id.arrivebutton);

		assertEquals("Stockholm Arlanda utrikes", text(board, R.id.FLIGHT_AIRPORT));
		// The Swedavia board labels the gate column "Term", and its cells hold the terminal value
		// 5.
		assertEquals("Term", ((android.widget.TextView) board.findViewById(R.id.columnHeaders)
				.findViewById(R.id.GATE_CELL)).getText().toString());
		// SK10 is an inrikes row and SK1495 a departure, so neither appears on this board.
		assertArrayEquals(new String[] { "SK1492", "DY700" }, cells(board, R.id.FLIGHTID_CELL));
		assertArrayEquals(new String[] { "Oslo", "Bergen" }, cells(board, R.id.AIRPORT_CELL));
		assertArrayEquals(new String[] { "5", "5" }, cells(board, R.id.GATE_CELL));
		assertEquals("Innstilt", cells(board, R.id.STATUS_CELL)[1].trim());
		String status = cells(board, R.id.STATUS_CELL)[0];
		assertEquals("Landet ", status.substring(0, 7));
		// Swedavia times are checked in the Europe/Stockholm zone.
		assertTimeIn("Europe/Stockholm", -15, status.substring(7));
		assertTimeIn("Europe/Stockholm", -20, cells(board, R.id.TIME_CELL)[0]);
		assertEquals("", text(board, R.id.flydata_avinor));
		// A remark whose colon lacks two characters on either side holds no time.
		SwedaviaController swedavia = new SwedaviaController();
		// "1: se info" has one character before the colon, and "Se info:" has none after it.
		assertEquals("", swedavia.getTimeFromStatus("1: se info"));
		assertEquals("", swedavia.getTimeFromStatus("Se info:"));
	}

	@Test
	public void tapOpensTheFlightsDetail() throws Exception {
		data("flights.txt", OSL_ARRIVALS);
		Flights board = openBoard("Oslo lufthavn, Gardermoen (OSL)", R.id.arrivebutton);
		tap(board.lv, 1);

		Intent detail = shadowOf(board).getNextStartedActivity();
		assertEquals(FlightDetail.class.getName(), detail.getComponent().getClassName());
		// The detail intent names its direction extra "type" in lower case, unlike the board's
		// "TYPE", and carries the Flight itself in the bundle under "myBundle".
		assertEquals("A", detail.getStringExtra("type"));
		assertEquals("OSL", detail.getStringExtra("AIRPORT"));
		assertEquals("SK4037", ((Flight) detail.getBundleExtra("myBundle").get("flight")).getFlightId());
	}
}
