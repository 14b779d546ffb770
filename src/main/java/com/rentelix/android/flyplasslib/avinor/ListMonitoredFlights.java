/*
 * Shows the watched flights as a list: getFlights loads them from avinorController, builds one row
 * map per flight and swaps in a new SimpleAdapter. It runs on create, on the refresh menu item and
 * after a confirmed delete. Tapping a row opens FlightDetail for the flight at the same index, so
 * rows and the flights field must stay in the same order. In landscape a fifth column (status
 * time) is bound and airport names are shortened through a database lookup.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.rentelix.android.flyplasslib.BaseActivity;
import com.rentelix.android.flyplasslib.R;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List of flights which has been added to watch.
 *
 */
public class ListMonitoredFlights extends BaseActivity {
	ListView lv;
	SimpleAdapter adapter;
	// All watched flights
	List<Flight> flights;
	/**
	 * Orientation is read once in onCreate; getFlights uses it to pick the column set and whether
	 * to shorten airport names.
	 */
	int currentOrientation;

	/**
	 * One listener serves both dialog buttons and switches on which. On yes it deletes terminated
	 * flights and reloads; if that throws, the error is only logged and the list is not reloaded.
	 */
	DialogInterface.OnClickListener dialogClickListenerTerminated = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				try {
					avinorController.deleteTerminatedFlights(ListMonitoredFlights.this);
					getFlights();
				} catch (Exception e) {
					Log.e("Flyplass", "Could not delete data", e);
				}
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}
	};

	/**
	 * On yes it empties the "flight" table, then passes false to controlFlightWatchService, then
	 * reloads the now empty list. A failure at any step is logged and skips the steps after it.
	 */
	DialogInterface.OnClickListener dialogClickListenerAll = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				try {
					avinorController.deleteAllFromTable(ListMonitoredFlights.this, "flight");
					avinorController.controlFlightWatchService(ListMonitoredFlights.this, false);
					getFlights();
				} catch (Exception e) {
					Log.e("Flyplass", "Could not delete data", e);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				dialog.dismiss();
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		currentOrientation = this.getResources().getConfiguration().orientation;

		flights = new ArrayList<Flight>();

		setContentView(R.layout.list_monitored_flights);
		lv = (ListView) findViewById(R.id.list_monitored_flights);
		lv.setTextFilterEnabled(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/** Opens the details of the selected flight. */
			@Override
			public void onItemClick(AdapterView<?> parent, final View theView, int position, long rowID) {
				// The position matches an index in flights because getFlights adds exactly one row
				// per flight, in list order.
				Flight flight = flights.get(position);

				Intent i = new Intent(theView.getContext(), FlightDetail.class);
				// The arr_dep code goes along as "type"; getFlights treats "D" as a departure.
				i.putExtra("type", flight.getArr_dep());

				i.putExtra("AIRPORT", flight.getAirportToQuery());

				Bundle theBundle = new Bundle();
				// The Flight is sent whole as a Serializable inside a nested bundle under
				// "myBundle".
				theBundle.putSerializable("flight", flight);

				i.putExtra("myBundle", theBundle);

				startActivityForResult(i, 0);
			}
		});

		this.setTitle(getString(R.string.monitored_flights));
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		// The list must be loaded first, because checkIfServiceShouldBeRestarted receives the
		// flights it has just read.
		getFlights();

		// Check if the service should be watching for flights, and should be restarted
		avinorController.checkIfServiceShouldBeRestarted(this, flights);
	}

	/**
	 * Get all flights to watch in database, and set the data into the listview.
	 */
	private void getFlights() {
		flights = avinorController.GetWatchedFlights(this, false);

		String airport = "";
		DbController dbController = new DbController(this);
		SQLiteDatabase db = dbController.getReadableDatabase();

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// An empty result gives an empty data list and an empty ListView, not an error.
		for (Flight flight : flights) {
			// For a departure the other end is the arrival airport; for any other code it is the
			// departing airport. For example, a "D" flight from OSL to BGO shows BGO.
			if (flight.getArr_dep().equals("D")) {
				airport = flight.arrivalAirport;
			} else {
				airport = flight.departingAirport;
			}
			if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Uses the database opened above, so it must run before db.close() below.
				airport = avinorController.GetShortAirportName(airport, dbController, db);
			}
			Map<String, String> datum = new HashMap<String, String>();

			datum.put("flightId", flight.getFlightId());
			datum.put("time", flight.getShortScheduleTime());
			datum.put("airport", airport);
			datum.put("status", avinorController.GetStatus(flight.getStatus_code()));
			datum.put("statusTime", flight.getShortStatusTime());

			data.add(datum);
		}

		db.close();

		// The key and view-id arrays are matched by position. Portrait omits statusTime, so that
		// map value is left unbound.
		if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			adapter = new SimpleAdapter(this, data, R.layout.list_monitored_flights_row, new String[] { "flightId", "time", "airport", "status", "statusTime" }, new int[] { R.id.FLIGHTID_CELL, R.id.TIME_CELL, R.id.AIRPORT_CELL, R.id.STATUSCODE_CELL, R.id.STATUSTIME_CELL });
		} else {
			adapter = new SimpleAdapter(this, data, R.layout.list_monitored_flights_row, new String[] { "flightId", "time", "airport", "status" }, new int[] { R.id.FLIGHTID_CELL, R.id.TIME_CELL, R.id.AIRPORT_CELL, R.id.STATUSCODE_CELL });
		}

		lv.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_monitored_flights, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.refresh) {
			getFlights();
			return true;
		}else if (item.getItemId() == R.id.delete_terminated_flights) {

			// Both buttons use dialogClickListenerTerminated; the delete happens only in its
			// BUTTON_POSITIVE branch.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.delete_terminated))
					.setPositiveButton(getText(android.R.string.yes), dialogClickListenerTerminated)
					.setNegativeButton(getText(android.R.string.no), dialogClickListenerTerminated).show();
			return true;
		} else if (item.getItemId() == R.id.delete_all_watched_flights) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getText(R.string.delete_all))
					.setPositiveButton(getText(android.R.string.yes), dialogClickListenerAll)
					.setNegativeButton(getText(android.R.string.no), dialogClickListenerAll).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
