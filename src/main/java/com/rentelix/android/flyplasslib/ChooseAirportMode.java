/*
 * Shows one chosen airport: it works out the airport from the intent extras and the "showCountry"
 * preference, fills the name and code views, and wires arrival and departure buttons that open
 * Flights. Favorite state lives in isFavorite, and the checkbox and options menu mirror it;
 * setFavorite and deleteFavorite update all three together. Most menu items and the webcam button
 * run only for pro users and otherwise call proFunction. For OSL a background task fetches the
 * security queue time into the shared field waitingTime and shows it in a fading TextSwitcher.
 */
package com.rentelix.android.flyplasslib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.rentelix.android.flyplasslib.avinor.FullScreenImage;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.util.Objects;

/**
 * Implementing ViewFactory lets the TextSwitcher call makeView to build its child TextViews once
 * setFactory is called in onCreate.
 */
public class ChooseAirportMode extends BaseActivity implements ViewSwitcher.ViewFactory {
	TextSwitcher waitingTimeSecurity;
	/**
	 * Written by doInBackground on a worker thread and read by onPostExecute on the UI thread; it
	 * stays null until a fetch returns a value.
	 */
	String waitingTime;

	TextView choosenAirportView;
	TextView choosenAirportCodeView;

	Button arrivals;
	Button departures;
	Button webCamButton;
	CheckBox favoriteCheck;

	String choosenAirport; // Full airport names
	String airportCode; // Airport code
	private Airport airport;
	String showCountry;

	Context myContext;

	/**
	 * The checkbox listener compares against this flag, so a programmatic setChecked that already
	 * matches it does nothing.
	 */
	private boolean isFavorite;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.airport_mode, menu);

		// The menu title and icon follow isFavorite, which setFavorite and deleteFavorite keep in step.
		if (isFavorite) {
			MenuItem menuItem = menu.findItem(R.id.favorite_airport);
			menuItem.setTitle(R.string.removeFavorite);
			menuItem.setIcon(android.R.drawable.ic_menu_delete);
		}
		// The webcam item is made visible here only when hasWebcam reports one for this airport.
		if (avinorController.hasWebcam(airport)) {
			menu.findItem(R.id.airport_webcam).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item returns true to mark the selection handled, whether or not the user is pro.
		if (item.getItemId() == R.id.airport_web_transport) {
			if (isPro()) {
				OpenWebPage(airport.getUrlTransport());
			} else {
				proFunction();
			}
			return true;
		}
		if (item.getItemId() == R.id.airport_web_shops) {
			if (isPro()) {
				OpenWebPage(airport.getUrlShops());
			} else {
				proFunction();
			}
			return true;
		}
		if (item.getItemId() == R.id.airport_web_service) {
			if (isPro()) {
				OpenWebPage(airport.getUrlService());
			} else {
				proFunction();
			}
			return true;
		}
		if (item.getItemId() == R.id.favorite_airport) {
			if (!isFavorite) {
				setFavorite();
			} else {
				deleteFavorite();
			}
			return true;
		}
		if (item.getItemId() == R.id.call_local_taxi) {
			if (isPro()) {
				CallTaxi();
			} else {
				proFunction();
			}
			return true;
		}
		if (item.getItemId() == R.id.airport_weather) {
			if (isPro()) {
				GetWeather();
			} else {
				proFunction();
			}
			return true;
		}

		if (item.getItemId() == R.id.airport_webcam) {
			if (isPro()) {
				OpenWebcam(this);
			} else {
				proFunction();
			}
			return true;
		}
		// Up navigation returns to ChooseAirport; CLEAR_TOP finishes the activities above an
		// existing instance instead of stacking a new one.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(this, ChooseAirport.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void deleteFavorite() {
		avinorController.deleteFavorite(this, airport.getCode());
		// The flag is cleared before setChecked so the listener fired by setChecked sees matching
		// state and does not call deleteFavorite again.
		isFavorite = false;
		favoriteCheck.setChecked(false);
		// Rebuilds the menu through onCreateOptionsMenu so the favorite item's title and icon
		// match the new state.
		invalidateOptionsMenu();
		Toast.makeText(this, airport.getName() + " er fjernet som favoritt",
				Toast.LENGTH_SHORT).show();
	}

	private void setFavorite() {
		avinorController.setFavorite(this, airport.getCode());
		// The flag is set before setChecked; in the reverse order the listener would see
		// isFavorite still false and call setFavorite a second time.
		isFavorite = true;
		favoriteCheck.setChecked(true);
		invalidateOptionsMenu();
		Toast.makeText(this, airport.getName() + " er lagt til som favoritt",
				Toast.LENGTH_SHORT).show();
	}

	private void OpenWebcam(Context c) {
		if (isNetworkAvailable() == false) {
			Toast.makeText(c, R.string.noNetwork, Toast.LENGTH_SHORT).show();
		} else {
			Intent newForm = new Intent(c, FullScreenImage.class);
			String url = "";
			// Only the listed codes have an image address; any other code returns without opening
			// the viewer or showing a message.
			switch (airport.getCode()) {
			case "BGO":
				url = "http://www.osl.no/webcam/image.jpg?airport=bgo";
				break;
			case "OSL":
				url = "http://www.osl.no/webcam/image.jpg?airport=osl";
				break;
			case "TRD":
				url = "http://www.osl.no/webcam/image.jpg?airport=trd";
				break;
			case "SVG":
				url = "http://www.osl.no/webcam/image.jpg?airport=svg";
				break;
			case "NTB":
				url = "http://www.notodden-flyplass.no/websites/w10105/digarc/webcam/webkamera.jpg";
				break;
			case "SRP":
				url = "http://www.stordlufthamn.no/websites/w10101/digarc/webcam/srp.jpg";
				break;
			default:
				return;
			}
			// The viewer gets the image address under the key "URL".
			newForm.putExtra("URL", url);
			startActivity(newForm);
		}
	}

	private void GetWeather() {
		String URL = airport.getWeather();
		// ACTION_VIEW hands the weather address to whatever app the system picks for it.
		Intent newForm = new Intent(Intent.ACTION_VIEW);
		newForm.setData(Uri.parse(URL));
		startActivity(newForm);
	}

	private void CallTaxi() {
		// An empty taxi number and a device without telephony each get their own toast; otherwise
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
		if (!airport.getTaxiTelephone().equals("")) {
			PackageManager pm = getPackageManager();
			if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				String uri = "tel:" + airport.getTaxiTelephone();
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(),
						R.string.missing_telephony, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.missing_taxi_nr, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_airport_mode);

		// Defaults to "NOR" when the preference is unset; only "SWE" switches the lookups to
		// swedavia.
		showCountry = prefs.getString("showCountry", "NOR");

		myContext = this;

		arrivals = (Button) findViewById(R.id.arrivebutton);
		departures = (Button) findViewById(R.id.departurebutton);
		webCamButton = (Button) findViewById(R.id.webCamButton);
		waitingTimeSecurity = (TextSwitcher) findViewById(R.id.waitingTimeSecurity);
		choosenAirportView = (TextView) findViewById(R.id.choosen_airport);
		choosenAirportCodeView = (TextView) findViewById(R.id.choosen_airport_code);
		favoriteCheck = (CheckBox) findViewById(R.id.favoriteCheck);

		if (waitingTimeSecurity != null) {
			waitingTimeSecurity.setFactory(this);
			waitingTimeSecurity.setText("");

			Animation in = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_in);
			Animation out = AnimationUtils.loadAnimation(this,
					android.R.anim.fade_out);
			waitingTimeSecurity.setInAnimation(in);
			waitingTimeSecurity.setOutAnimation(out);
		}

		// The extras must be present, and "AIRPORT" must be set when "AIRPORTCODE" is missing; a
		// passed code takes precedence and the name is looked up from it.
		Bundle extras = getIntent().getExtras();
		choosenAirport = extras.getString("AIRPORT");
		String passedAirportCode = extras
				.getString("AIRPORTCODE");

		// For example "Oslo (OSL)" keeps its last five characters "(OSL)", and removing the
		// brackets leaves "OSL"; this works only for a three-letter code in brackets at the very
		// end.
		if (passedAirportCode == null) {
			// The code is the last part of the name, e.g. "(OSL)"
			airportCode = choosenAirport.substring(choosenAirport.length() - 5)
					.replace("(", "").replace(")", "");
		} else {
			choosenAirport = avinorController
					.GetAirportName(passedAirportCode);
			airportCode = passedAirportCode;
		}

		// A name containing "utrikes" selects the international variant; the same test later sets
		// DOM_INT for the flight lists.
		if (showCountry.equals("SWE")) {
			if (choosenAirport.contains("utrikes")) {
				airport = swedavia.GetAirport(airportCode, "utrikes");
			} else {
				airport = swedavia.GetAirport(airportCode);
			}
		} else {
			airport = avinorController.GetAirport(airportCode);
		}

		choosenAirportView.setText(airport.getName());
		choosenAirportCodeView.setText(airportCode);

		if (showCountry.equals("SWE")) {
			setTitle(airport.getName());
		} else {
			setTitle(avinorController.TryGetAirportName(choosenAirport));
		}

		isFavorite = avinorController.isFavorite(this, airportCode);

		// Both checks on webCamButton guard against a layout without that button.
		if (!avinorController.hasWebcam(airport) && webCamButton != null) {
			webCamButton.setVisibility(View.GONE);
		}

		if (webCamButton != null) {

			webCamButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPro()) {
						OpenWebcam(v.getContext());
					} else {
						proFunction();
					}
				}
			});
		}

		arrivals.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.noNetwork,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent newForm = new Intent(v.getContext(), Flights.class);
					newForm.putExtra("AIRPORT", airportCode);
					newForm.putExtra("TYPE", "A");
					// DOM_INT is "INT" for names containing "utrikes" and an empty string
					// otherwise.
					if (choosenAirport.contains("utrikes")) {
						newForm.putExtra("DOM_INT", "INT");
					} else {
						newForm.putExtra("DOM_INT", "");
					}
					startActivityForResult(newForm, 0);
				}
			}
		});

		departures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetworkAvailable()) {
					Toast.makeText(getApplicationContext(), R.string.noNetwork,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent newForm = new Intent(v.getContext(), Flights.class);
					newForm.putExtra("AIRPORT", airportCode);
					newForm.putExtra("TYPE", "D");

					if (choosenAirport.contains("utrikes")) {
						newForm.putExtra("DOM_INT", "INT");
					} else {
						newForm.putExtra("DOM_INT", "");
					}
					startActivityForResult(newForm, 0);
				}
			}
		});

		// Restored before the listener is attached, so showing the saved state does not trigger
		// setFavorite.
		if (isFavorite) {
			favoriteCheck.setChecked(true);
		}

		favoriteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && !isFavorite) {
					setFavorite();
				} else if (!isChecked && isFavorite) {
					deleteFavorite();
				}
			}
		});

		// The queue time is fetched only for OSL and only when the layout has the switcher to show
		// it.
		if (airport.getCode().equals("OSL") && waitingTimeSecurity != null) {
			ExecuteGetDataAsync();
		}

		// Throws NullPointerException if the activity has no action bar.
		Objects.requireNonNull(getActionBar()).setDisplayHomeAsUpEnabled(true);
		
		loadAd();
	}

	private void ExecuteGetDataAsync() {
		new GetDataAsync(this).execute("", "", ""); // The params string is
													// ignored.
	}

	private class GetDataAsync extends AsyncTask<String, String, String> {
		public GetDataAsync(Activity ctx) {
		}

		@Override
		protected String doInBackground(final String... params) {
			try {
				// On any exception the failure is only logged and waitingTime keeps its earlier
				// value, null on the first run.
				waitingTime = avinorController
						.getWaitingTimeSecurity(airport);
			} catch (Exception e) {
				Log.e("Flyplass", e.getMessage(), e);
			}
			return "";
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(final String result) {
			try {
				// With no value the switcher keeps the empty text set in onCreate.
				if (waitingTime == null || waitingTime.equals("")) {
					return;
				} 
				CharSequence sec = getText(R.string.minutes);
				CharSequence securityQueue = getText(R.string.queueWaiting);
				
				// "1" uses the singular unit and "0" becomes "< 1" with the singular unit; any
				// other value keeps the plural, so "7" shows as the queue label, ": 7 " and the
				// minutes text.
				if (waitingTime.equals("1")) {
					sec = getText(R.string.minute);
				}
				else if(waitingTime.equals("0")){
					waitingTime = "< 1";
					sec = getText(R.string.minute);
				}

				waitingTimeSecurity.setText(securityQueue + ": " + waitingTime + " " + sec);
				
			} catch (Exception e) {
				if (e.getMessage() != null) {
					Log.e("Flyplass", e.getMessage());
				}
			}
		}
	}

	@Override
	public View makeView() {
		return new TextView(this);
	}
}
