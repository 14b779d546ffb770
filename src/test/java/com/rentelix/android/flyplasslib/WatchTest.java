package com.rentelix.android.flyplasslib;

import com.rentelix.android.flyplasslib.avinor.AvinorController;
import com.rentelix.android.flyplasslib.avinor.FlightCheckerService;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.time.Instant;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Base of the tests of watched flights. Watching is for the pro build, so these begin behind that
 * check: they store a flight from the feed as FlightDetail does.
 */
public abstract class WatchTest extends JobTest {

	private ServiceController<FlightCheckerService> service;

	/**
	 * Watches a flight of an airport's board, with the airports as FlightDetail passes them. The
	 * activity is only the store's context, so it is not started: its first start's import would
	 * set its dialog's text from its own thread while the test draws that dialog.
	 */
	protected void watch(String airport, String type, String flightId) {
		ChooseAirport activity = Robolectric.buildActivity(ChooseAirport.class).get();
		AvinorController controller = new AvinorController(app);
		for (Flight f : controller.GetFlights(12, 12, airport, type, "")) {
			if (f.getFlightId().equals(flightId)) {
				if (type.equals("A"))
					controller.insertFlight(activity, f, f.getAirport(), airport);
				else
					controller.insertFlight(activity, f, airport, f.getAirport());
				return;
			}
		}
		throw new AssertionError(flightId + " is not on the board");
	}

	/**
	 * The stub gives times as minutes from its clock's minute, so a minute that turns between
	 * watching a flight and the task's run would read as a change. Each test starts with at least
	 * ten seconds left in its minute.
	 */
	@Before
	public void awaitRoomInThisMinute() throws InterruptedException {
		long secondOfMinute = Instant.now().getEpochSecond() % 60;
		if (secondOfMinute >= 50)
			Thread.sleep((60 - secondOfMinute) * 1000);
	}

	protected FlightCheckerService startService() {
		service = Robolectric.buildService(FlightCheckerService.class).create();
		return service.get();
	}

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}
}
