/*
 * Tests the flight watch service: flights are put on watch, the service is started through
 * WatchTest, and FetchAndNotifyIfUpdatedTimerTask is run by hand after the test data changes. Each
 * test then counts the posted notifications and reads the watched flights back through
 * DbController to see what a run changed and whether the service stopped.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.rentelix.android.flyplasslib.avinor.DbController;
import com.rentelix.android.flyplasslib.avinor.FetchAndNotifyIfUpdatedTimerTask;
import com.rentelix.android.flyplasslib.avinor.FlightCheckerService;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.util.List;

import org.junit.Test;

/**
 * Job 7: the watch service. Its timer task is run directly rather than after minutes of waiting.
 */
public class FlightCheckerServiceTest extends WatchTest {

	/**
	 * All notifications posted so far, in posting order; the count grows across runs within one
	 * test.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Reads stored state rather than the feed, so it shows what the task wrote; null when no
	 * watched flight has that id.
	 */
	private Flight stored(String flightId) {
		for (Flight f : new DbController(app).getWatchedFlights(false))
			if (f.getFlightId().equals(flightId))
				return f;
		return null;
	}

	@Test
	public void aRunNotifiesEachChangeStoresItAndStopsWhenNoLiveFlightIsLeft() throws Exception {
		data("flights.txt", "OSL|A|SK4037|SK|35|TRD|||||E|50", "OSL|D|WF200|WF|60|SOG||3|A4||E|70");
		watch("OSL", "A", "SK4037");
		watch("OSL", "D", "WF200");
		setting("autoUpdateFreq", "5");
		FlightCheckerService service = startService();
		// The autoUpdateFreq setting "5" is expected to arrive in taskDelay as the integer 5.
		assertEquals(Integer.valueOf(5), FlightCheckerService.taskDelay);
		assertTrue(FlightCheckerService.isRunning());

		// Only SK4037 changes, from E with time 50 to A with time 40, so one run must post exactly
		// one notification.
		data("flights.txt", "OSL|A|SK4037|SK|35|TRD|||||A|40", "OSL|D|WF200|WF|60|SOG||3|A4||E|70");
		FetchAndNotifyIfUpdatedTimerTask task = new FetchAndNotifyIfUpdatedTimerTask(service);
		task.run();
		assertEquals(1, notifications().size());
		Notification changed = notifications().get(0);
		assertEquals("SK4037, TRD -> OSL", changed.extras.getString(Notification.EXTRA_TITLE));
		String text = changed.extras.getString(Notification.EXTRA_TEXT);
		assertEquals("SK4037 Landet ", text.substring(0, 14));
		assertFeedTime(40, text.substring(14));
		assertEquals("A", stored("SK4037").getStatus_code());
		// WF200 is still live after this run, so the service must not have stopped yet.
		assertNull("a live flight is left", shadowOf(app).getNextStoppedService());

		// The second change posts a notification for WF200 with status D, after which the service
		// is expected to stop.
		data("flights.txt", "OSL|D|WF200|WF|60|SOG||3|A4||D|65");
		task.run();
		assertEquals(2, notifications().size());
		assertEquals("WF200, OSL -> SOG", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(FlightCheckerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void oneDownloadABoardAndAForcedOneForAFlightMissingFromIt() throws Exception {
		data("flights.txt", "OSL|A|SK1|SK|60|TRD|||||E|70", "OSL|A|SK2|SK|-300|TRD|||||E|-200");
		watch("OSL", "A", "SK1");
		watch("OSL", "A", "SK2");
		FlightCheckerService service = startService();
		data("flights.txt", "OSL|A|SK1|SK|60|TRD|||||E|70", "OSL|A|SK2|SK|-300|TRD|||||A|-190");
		// The request count is taken after setup, so only the task's own downloads are counted.
		int before = server.requests("/XmlFeed/v1.0");

		new FetchAndNotifyIfUpdatedTimerTask(service).run();
		// SK2, set 300 minutes back, is missing from the normal board download, so the task makes
		// one forced download for it; only SK2 changed, so one notification.
		assertEquals("one normal and one forced download", 2, server.requests("/XmlFeed/v1.0") - before);
		assertEquals("A", stored("SK2").getStatus_code());
		assertEquals("E", stored("SK1").getStatus_code());
		assertEquals(1, notifications().size());
	}

	@Test
	public void aStatusWithoutTimeNotifiesOnlyWhenItGetsOne() throws Exception {
		// Status G comes with an empty time field.
		data("flights.txt", "OSL|D|SK4411|SK|30|TRD||5-9|C2||G|");
		watch("OSL", "D", "SK4411");
		FetchAndNotifyIfUpdatedTimerTask task = new FetchAndNotifyIfUpdatedTimerTask(startService());
		task.run();
		// A status with no time counts as unchanged, so nothing is posted until the time field is
		// filled.
		assertEquals("unchanged", 0, notifications().size());

		data("flights.txt", "OSL|D|SK4411|SK|30|TRD||5-9|C2||G|20");
		task.run();
		assertEquals(1, notifications().size());
	}
}
