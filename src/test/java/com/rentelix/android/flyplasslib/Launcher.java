package com.rentelix.android.flyplasslib;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.rentelix.android.flyplasslib.avinor.DbController;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The README's start: runs the stub server on stubs/data, starts the app at ChooseAirport under
 * Robolectric and prints what the screen shows; with -Dboard=CODE it then taps that airport and
 * prints its arrivals board. Kept out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(new File(System.getProperty("stubData", "stubs/data")));
		try {
			ChooseAirport screen = Robolectric.buildActivity(ChooseAirport.class).setup().get();
			final DbController db = new DbController(screen);
			JobTest.waitFor(() -> db.getRowCount(DbController.airportTable) > 0);
			System.out.println("Imported " + db.getRowCount(DbController.airlineTable) + " airlines and "
					+ db.getRowCount(DbController.airportTable) + " airports from the name lists");
			System.out.println("== " + screen.getTitle() + " ==");
			ListView list = (ListView) screen.findViewById(R.id.airports);
			String[] names = JobTest.column(list, R.id.airport_name);
			String[] codes = JobTest.column(list, R.id.airport_id);
			for (int i = 0; i < names.length; i++)
				System.out.println(names[i] + " (" + codes[i] + ")");
			String board = System.getProperty("board");
			if (board != null)
				printArrivals(screen, list, board);
		} finally {
			server.stop();
		}
	}

	/** Taps the airport with this code, opens its arrivals and prints the board. */
	private static void printArrivals(ChooseAirport screen, ListView list, String code) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (!code.equals(((Airport) list.getAdapter().getItem(i)).getCode()))
				continue;
			JobTest.tap(list, i);
			ChooseAirportMode mode = Robolectric.buildActivity(ChooseAirportMode.class,
					shadowOf(screen).getNextStartedActivity()).setup().get();
			Flights flights = JobTest.openBoard(mode, R.id.arrivebutton);
			System.out.println("== " + flights.getTitle() + " ==");
			int[] cells = { R.id.FLIGHTID_CELL, R.id.TIME_CELL, R.id.AIRPORT_CELL, R.id.STATUSCODE_CELL };
			String[][] columns = new String[cells.length][];
			for (int c = 0; c < cells.length; c++)
				columns[c] = JobTest.column(flights.lv, cells[c]);
			for (int row = 0; row < columns[0].length; row++) {
				StringBuilder line = new StringBuilder();
				for (String[] column : columns)
					line.append(column[row]).append("  ");
				System.out.println(line.toString().trim());
			}
			return;
		}
		System.out.println("No airport " + code + " in the list");
	}
}
