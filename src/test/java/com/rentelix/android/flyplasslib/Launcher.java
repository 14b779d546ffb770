package com.rentelix.android.flyplasslib;

import android.widget.ListView;
import android.widget.TextView;

import com.rentelix.android.flyplasslib.avinor.DbController;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The README's start: runs the stub server on stubs/data, starts the app at ChooseAirport under
 * Robolectric and prints what the screen shows. Kept out of the normal test run.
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
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				android.view.View row = list.getAdapter().getView(i, null, list);
				System.out.println(((TextView) row.findViewById(R.id.airport_name)).getText() + " ("
						+ ((TextView) row.findViewById(R.id.airport_id)).getText() + ")");
			}
		} finally {
			server.stop();
		}
	}
}
