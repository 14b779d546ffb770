/*
 * Lists the airports of the country picked in the showCountry setting, with favourites ahead of
 * the rest, and opens ChooseAirportMode for the tapped one. onCreate wires the list and starts the
 * one-time name import through GetDataAsync when AvinorController reports base data missing.
 * onResume rebuilds the airports field and the adapter each time the screen returns. The click
 * listener indexes into that same field, so a tapped position always matches the order onResume
 * built.
 */
package com.rentelix.android.flyplasslib;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.rentelix.android.flyplasslib.adapter.AirportAdapter;
import com.rentelix.android.flyplasslib.avinor.GetDataAsync;
import com.rentelix.android.flyplasslib.avinor.ListMonitoredFlights;
import com.rentelix.android.flyplasslib.avinor.Preferences;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The start: the airports of the chosen country, favourites first. A tap opens the airport.
 */
public class ChooseAirport extends BaseActivity {

	ListView lv;
	/**
	 * Favourites-first order built in onResume; the click listener reads it by position, so it
	 * must be filled before any tap can arrive.
	 */
	List<Airport> airports;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_airport);
		lv = (ListView) findViewById(R.id.airports);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(ChooseAirport.this, ChooseAirportMode.class);
				// The extra is the Airports2Array entry at the tapped position; ChooseAirportTest
				// expects a text such as "Oslo lufthavn, Gardermoen (OSL)" for the Oslo row.
				intent.putExtra("AIRPORT", avinorController.Airports2Array(airports)[position]);
				startActivity(intent);
			}
		});

		// The airline and airport names are imported once, on the first start.
		if (avinorController.isBaseDataMissing(this)) {
			new GetDataAsync(this, avinorController).execute();
		}
		loadAd();
	}

	/**
	 * Built on every return, so changed favourites and country settings show at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Any value other than "SWE", including the unset default "NOR", gives the Avinor
		// airports.
		List<Airport> all = prefs.getString("showCountry", "NOR").equals("SWE")
				? swedavia.GetAirports() : avinorController.GetAirports();
		HashSet<String> favorites = avinorController.getExistingCodes(this, "favorite");
		// Two passes over the same list, first the favourites and then the rest, each keeping the
		// source order; with GOT as favourite, both Göteborg entries come before the Stockholm
		// ones.
		airports = new ArrayList<Airport>();
		for (Airport a : all) {
			if (favorites.contains(a.getCode()))
				airports.add(a);
		}
		for (Airport a : all) {
			if (!favorites.contains(a.getCode()))
				airports.add(a);
		}
		lv.setAdapter(new AirportAdapter(this, R.layout.list_item, airports));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.choose_airport, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.watched_flights) {
			startActivity(new Intent(this, ListMonitoredFlights.class));
			return true;
		}
		if (item.getItemId() == R.id.settings) {
			startActivity(new Intent(this, Preferences.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
