package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Base of the job tests: each test runs the stub server on a data folder that it writes itself,
 * and waits for the app's background tasks while the main looper runs what they post.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected StubServer server;
	protected Avinor app;

	@Before
	public void startServer() throws IOException {
		server = StubServer.start(folder.getRoot());
		app = (Avinor) RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		server.stop();
	}

	/** Writes one of the stub server's data files. */
	protected void data(String file, String... lines) throws IOException {
		Files.write(new File(folder.getRoot(), file).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	protected void setting(String key, Object value) {
		android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
		if (value instanceof Boolean)
			editor.putBoolean(key, (Boolean) value);
		else
			editor.putString(key, (String) value);
		editor.commit();
	}

	/** Runs what is posted to the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the airport screen for a choice in the form ChooseAirport passes ("Name (CODE)"). */
	protected static ChooseAirportMode openAirport(String chosen) {
		return Robolectric.buildActivity(ChooseAirportMode.class,
				new Intent(RuntimeEnvironment.getApplication(), ChooseAirportMode.class).putExtra("AIRPORT", chosen))
				.setup().get();
	}

	/** Opens a board from the airport screen's button, as a user does, and waits for its rows. */
	protected static Flights openBoard(ChooseAirportMode mode, int button) {
		mode.findViewById(button).performClick();
		Flights flights = Robolectric.buildActivity(Flights.class, shadowOf(mode).getNextStartedActivity()).setup().get();
		waitFor(() -> flights.lv.getAdapter() != null);
		return flights;
	}

	protected static Flights openBoard(String chosen, int button) {
		return openBoard(openAirport(chosen), button);
	}

	/** Taps a row of a list, as a finger on that row would. */
	protected static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The text of one cell of each row of a list. */
	protected static String[] column(ListView list, int cell) {
		String[] texts = new String[list.getAdapter().getCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(cell)).getText().toString();
		return texts;
	}

	/**
	 * Asserts that a shown "HH:MM" is the feed time that lies the given minutes from now, in the
	 * app's local time (UTC plus one hour, two in summer time); the minute before is accepted,
	 * since the clock may turn between the server's answer and this check.
	 */
	protected static void assertFeedTime(int minutesFromNow, String shown) {
		int offset = TimeZone.getDefault().inDaylightTime(new Date()) ? 2 : 1;
		assertTime(minutesFromNow, ZoneOffset.ofHours(offset), shown);
	}

	/** The same for a time that the feed gives as Norwegian local time. */
	protected static void assertNorwegianTime(int minutesFromNow, String shown) {
		assertTimeIn("Europe/Oslo", minutesFromNow, shown);
	}

	protected static void assertTimeIn(String zone, int minutesFromNow, String shown) {
		assertTime(minutesFromNow, ZoneId.of(zone), shown);
	}

	private static void assertTime(int minutesFromNow, ZoneId zone, String shown) {
		ZonedDateTime now = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES).plusMinutes(minutesFromNow);
		DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
		assertTrue(shown + " is not " + hhmm.format(now),
				shown.equals(hhmm.format(now)) || shown.equals(hhmm.format(now.minusMinutes(1))));
	}
}
