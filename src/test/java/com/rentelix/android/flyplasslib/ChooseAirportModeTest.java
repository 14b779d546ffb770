/*
 * Robolectric tests of the airport screen: opening an airport through the JobTest helpers, then
 * checking its labels, title and the intents its buttons and menu items start. Each check reads
 * the intents the shadow activity recorded, where a null next-started activity means a click
 * opened nothing. Swedish inrikes and utrikes entries, a missing network, favourites, the security
 * queue text, the pro prompt and the webcam visibility each get their own test.
 */
package com.rentelix.android.flyplasslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.rentelix.android.flyplasslib.avinor.AvinorController;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 2, the airport screen, and job 9, the upgrade prompt. */
public class ChooseAirportModeTest extends JobTest {

	/**
	 * Clicks a view and returns the next intent the activity started, or null when the click
	 * started none; each call takes one recorded intent off the shadow.
	 */
	private Intent click(ChooseAirportMode mode, int button) {
		mode.findViewById(button).performClick();
		return shadowOf(mode).getNextStartedActivity();
	}

	@Test
	public void showsTheAirportAndItsButtonsOpenTheBoards() {
		ChooseAirportMode mode = openAirport("Oslo lufthavn, Gardermoen (OSL)");
		assertEquals("Oslo lufthavn, Gardermoen", text(mode, R.id.choosen_airport));
		assertEquals("OSL", text(mode, R.id.choosen_airport_code));
		assertEquals("Oslo lufthavn, Gardermoen (OSL)", mode.getTitle().toString());

		Intent arrivals = click(mode, R.id.arrivebutton);
		assertEquals(Flights.class.getName(), arrivals.getComponent().getClassName());
		assertEquals("OSL", arrivals.getStringExtra("AIRPORT"));
		assertEquals("A", arrivals.getStringExtra("TYPE"));
		// The Oslo arrivals intent carries an empty DOM_INT; of the airports tested here, only the
		// Swedish utrikes entry sends "INT".
		assertEquals("", arrivals.getStringExtra("DOM_INT"));
		assertEquals("D", click(mode, R.id.departurebutton).getStringExtra("TYPE"));
	}

	@Test
	public void swedishUtrikesAndInrikesChoicesStayApart() {
		setting("showCountry", "SWE");
		ChooseAirportMode utrikes = openAirport("Stockholm Arlanda utrikes (ARN)");
		assertEquals("Stockholm Arlanda utrikes", text(utrikes, R.id.choosen_airport));
		assertEquals("ARN", text(utrikes, R.id.choosen_airport_code));
		// Unlike the Oslo title, the Swedish title has no code in brackets.
		assertEquals("Stockholm Arlanda utrikes", utrikes.getTitle().toString());
		assertEquals("INT", click(utrikes, R.id.arrivebutton).getStringExtra("DOM_INT"));

		ChooseAirportMode inrikes = openAirport("Göteborg Landvetter inrikes (GOT)");
		assertEquals("Göteborg Landvetter inrikes", text(inrikes, R.id.choosen_airport));
		// The inrikes entry sends an empty DOM_INT, the same as a Norwegian airport.
		assertEquals("", click(inrikes, R.id.departurebutton).getStringExtra("DOM_INT"));
	}

	@Test
	public void withoutNetworkTheButtonsOnlyTellSo() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes BaseActivity.isNetworkAvailable return false.
		shadowOf(cm).setActiveNetworkInfo(null);
		ChooseAirportMode mode = openAirport("Oslo lufthavn, Gardermoen (OSL)");
		// No intent is started and a toast shows instead; for the departures button only the
		// missing intent is checked.
		assertNull(click(mode, R.id.arrivebutton));
		assertEquals(app.getString(R.string.noNetwork), ShadowToast.getTextOfLatestToast());
		assertNull(click(mode, R.id.departurebutton));
	}

	@Test
	public void favouriteByCheckboxAndByMenuBothAddAndRemove() {
		// A separate controller reads the stored favourite state, so the assertions see what the
		// screen wrote rather than any field of the screen.
		AvinorController controller = new AvinorController(app);
		ChooseAirportMode mode = openAirport("Bergen lufthavn, Flesland (BGO)");
		CheckBox check = (CheckBox) mode.findViewById(R.id.favoriteCheck);
		check.setChecked(true);
		assertTrue(controller.isFavorite(mode, "BGO"));
		check.setChecked(false);
		assertFalse(controller.isFavorite(mode, "BGO"));

		// The menu item and the checkbox must stay in step: toggling through the menu also flips
		// the box and swaps the item's title.
		shadowOf(mode).clickMenuItem(R.id.favorite_airport);
		assertTrue(controller.isFavorite(mode, "BGO"));
		assertEquals(app.getString(R.string.removeFavorite), favouriteTitle(mode));
		assertTrue(check.isChecked());
		check.setChecked(false);
		assertFalse(controller.isFavorite(mode, "BGO"));
		// Checking the box and then using the menu leaves BGO as no favourite, so the menu toggles
		// the stored state rather than setting one fixed value.
		check.setChecked(true);
		shadowOf(mode).clickMenuItem(R.id.favorite_airport);
		assertFalse(controller.isFavorite(mode, "BGO"));
		assertEquals(app.getString(R.string.addFavorite), favouriteTitle(mode));
		assertFalse(check.isChecked());
	}

	private static String favouriteTitle(ChooseAirportMode mode) {
		idle();
		return shadowOf(mode).getOptionsMenu().findItem(R.id.favorite_airport).getTitle().toString();
	}

	@Test
	public void queueTimeAtOslInMinutesAndNoneElsewhere() throws Exception {
		// Each pair is OSL's queue value in queue.txt and the text expected: plural for 12,
		// singular for 1, and "< 1 minutt" for 0. The BGO row is present every time, but only
		// OSL's value may show.
		String[][] cases = { { "12", "12 minutter" }, { "1", "1 minutt" }, { "0", "< 1 minutt" } };
		for (String[] c : cases) {
			data("queue.txt", "OSL|" + c[0], "BGO|5");
			TextSwitcher queue = (TextSwitcher) openAirport("Oslo lufthavn, Gardermoen (OSL)").findViewById(R.id.waitingTimeSecurity);
			// The queue text arrives after the screen opens, so the test waits until the switcher
			// holds any text.
			waitFor(() -> shown(queue).length() > 0);
			assertEquals("Kø i sikkerhetskontrollen: " + c[1], shown(queue));
		}
		TextSwitcher bergen = (TextSwitcher) openAirport("Bergen lufthavn, Flesland (BGO)").findViewById(R.id.waitingTimeSecurity);
		// Bergen has a queue value in the data yet its switcher stays empty, so only Oslo shows a
		// queue time.
		idle();
		assertEquals("", shown(bergen));
	}

	/**
	 * The switcher's text. Robolectric's view animator keeps its own current child, so this reads
	 * the child that holds text rather than getCurrentView.
	 */
	private static String shown(TextSwitcher switcher) {
		String shown = "";
		for (int i = 0; i < switcher.getChildCount(); i++) {
			String text = ((TextView) switcher.getChildAt(i)).getText().toString();
			// The longest text wins: with one empty child and one filled, that is the filled one,
			// and with all children empty the result is "".
			if (text.length() > shown.length())
				shown = text;
		}
		return shown;
	}

	@Test
	public void proItemsGiveTheUpgradePromptWhoseYesOpensTheMarket() {
		ChooseAirportMode mode = openAirport("Oslo lufthavn, Gardermoen (OSL)");
		// Oslo has a webcam, so this item is visible here; Alta in the last test has none.
		assertTrue(shadowOf(mode).getOptionsMenu().findItem(R.id.airport_webcam).isVisible());
		int[] items = { R.id.airport_web_service, R.id.airport_web_transport, R.id.airport_web_shops,
				R.id.call_local_taxi, R.id.airport_weather, R.id.airport_webcam };
		for (int item : items) {
			// Resetting before each click makes getLatestAlertDialog return this click's prompt
			// and not an earlier one.
			ShadowAlertDialog.reset();
			shadowOf(mode).clickMenuItem(item);
			assertPrompt(mode);
		}
		ShadowAlertDialog.reset();
		mode.findViewById(R.id.webCamButton).performClick();
		assertPrompt(mode);

		// Pressing yes on the last prompt runs the listener from BaseActivity.proFunction, which
		// opens FLYPLASS_PRO_MARKET_URL with ACTION_VIEW through OpenWebPage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent market = shadowOf(mode).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(AvinorController.FLYPLASS_PRO_MARKET_URL, market.getDataString());
	}

	private static void assertPrompt(ChooseAirportMode mode) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mode.getString(R.string.pro_function), shadowOf(prompt).getMessage().toString());
		// A pro item must only prompt; any intent it started would fail here.
		assertNull("nothing opened", shadowOf(mode).getNextStartedActivity());
	}

	@Test
	public void webcamOnlyWhereThereIsOneAndUpGoesBack() {
		ChooseAirportMode alta = openAirport("Alta lufthavn (ALF)");
		assertEquals(View.GONE, alta.findViewById(R.id.webCamButton).getVisibility());
		assertFalse(shadowOf(alta).getOptionsMenu().findItem(R.id.airport_webcam).isVisible());

		shadowOf(alta).clickMenuItem(android.R.id.home);
		Intent up = shadowOf(alta).getNextStartedActivity();
		assertEquals(ChooseAirport.class.getName(), up.getComponent().getClassName());
		// Up must start ChooseAirport with CLEAR_TOP, so it returns to the existing list instead
		// of stacking a new one on top.
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
