/*
 * Shows a scrollable list of flights for one airport and direction, loaded in the background
 * either from `swedavia` or from `avinorController`, depending on the `showCountry` preference.
 * `onCreate` reads preferences, then the airport, type and `dom_int` from saved state or intent
 * extras, sets header views for the current orientation and calls `GetFlights`. The swipe-refresh
 * gesture and the update menu item also call `GetFlights`. `GetFlights` saves the scroll position
 * and starts `GetFlightsAsync`, whose `onPostExecute` replaces the shared `flights` list, turns
 * each flight into a row map, binds a `SimpleAdapter` and restores the scroll position. Item
 * clicks index into that same `flights` list, so its order must match the adapter rows.
 */
package com.rentelix.android.flyplasslib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.rentelix.android.flyplasslib.avinor.DbController;
import com.rentelix.android.flyplasslib.avinor.FlightDetail;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;
import com.rentelix.android.flyplasslib.avinor.domain.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Flights extends BaseActivity {
	/**
	 * `type` is compared with "A" for arrivals, and any other value means departures; `dom_int`
	 * equal to "INT" makes the query use the international variant of the airport.
	 */
	private String type, choosenAirport, dom_int;
	private String showCountry;
	/**
	 * Replaced by each finished load and read by the item click listener; row N of the adapter
	 * comes from element N of this list.
	 */
	private List<Flight> flights;
	ListView lv;
	SimpleAdapter adapter;
	TextView subText;
	TextView textClock;
	/**
	 * Default hour window passed to `GetFlights`; `onPostExecute` compares `timeTo` against
	 * `TIME_TO_DEFAULT` to decide whether to offer a longer search.
	 */
	public static final int TIME_FROM_DEFAULT = 4;
	public static final int TIME_TO_DEFAULT = 8;
	
	public int TIME_FROM_ALL_FLIGHTS = 8;
	public int TIME_TO_ALL_FLIGHTS = 16;
	
	/**
	 * Used for `timeTo` when `searchLongTime` is set, or when the user accepts the longer search
	 * after an empty result.
	 */
	public static final int TIME_TO_SHOW_MORE_FLIGHTS = 16;
	/**
	 * Index of the first visible row, saved before a reload and reapplied after the new adapter is
	 * set.
	 */
	protected int scrollPosition;

	protected int timeFrom, timeTo;
	ActionBar ab;
	SwipeRefreshLayout swipeRefreshLayout;
	protected int currentOrientation;
	boolean searchAllFlightsToday; 
	boolean showColumns;
	boolean searchLongTime;
	/**
	 * Keeps the "no flights found" dialog to at most one showing per activity instance.
	 */
	boolean askedAboutTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//get the current orientation, landscape shows extra columns for gate and status time
		currentOrientation = getResources().getConfiguration().orientation;
		flights = new ArrayList<Flight>();
		scrollPosition = 0;
		timeFrom = TIME_FROM_DEFAULT;
		timeTo = TIME_TO_DEFAULT;
		askedAboutTime = false;
		// Must run before the `searchAllFlightsToday` check below and before `showCountry` is
		// read.
		loadPrefs();
		
		// Window starts at the current hour; for example, at 14:00 `timeFrom` is 14 and `timeTo`
		// is 24 - 14 + 4 = 14. `searchLongTime` further down can still override `timeTo` with 16.
		if(searchAllFlightsToday)
		{
			Calendar now = Calendar.getInstance();
		    int currentHour = now.get(Calendar.HOUR_OF_DAY);
		    timeFrom = currentHour;
		    timeTo = 24 - timeFrom + 4; //to get flight until 04 the next day
		}
				
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.flights);
		 
		lv = (ListView) findViewById(R.id.flights);
		lv.setTextFilterEnabled(true);
		    
		subText = (TextView)findViewById(R.id.flydata_avinor);
		        				
		ab = getActionBar();
		       
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		
		if(ab != null)
			ab.hide();
		if(swipeRefreshLayout != null)
		{
			swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {					
				@Override
				public void onRefresh() {
					Log.i("Flyplass", "onRefresh called from SwipeRefreshLayout");

					// The spinner is cleared right after the task starts, not when it finishes, so
					// the `ProgressDialog` is what shows loading.
					GetFlights(timeFrom, timeTo);						
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		}
		        
		// Restored state takes precedence over the intent extras; one of the two must supply
		// AIRPORT, TYPE and DOM_INT, since the `equals` calls below dereference them.
		if (savedInstanceState != null) {
			choosenAirport = savedInstanceState.getString("AIRPORT");
			type = savedInstanceState.getString("TYPE");
			dom_int = savedInstanceState.getString("DOM_INT");
		} else {
			Bundle extras = getIntent().getExtras();
			choosenAirport = extras.getString("AIRPORT");
			type = extras.getString("TYPE");
			dom_int = extras.getString("DOM_INT");

		}
		
		String direction = getString(R.string.departures);
		
		// Need to get this info somehow, a bit hardcoded
		if (type.equals("A")) {
			direction = getString(R.string.arrivals);
		}
		
		// For TRF and RYG the credit text is cleared whatever the country; for other airports it
		// is cleared only when `showCountry` is SWE.
		if(!(choosenAirport.equals("TRF") || choosenAirport.equals("RYG")))
		{			
			if(showCountry.equals("SWE") && subText != null)
			{			
				subText.setText(""); //remove the credit for the Avinor api				
			}
		}
		else
		{			
			if(subText != null)
			{
				subText.setText("");
			}
		}
						
		// The clock, direction and airport header views are looked up only in landscape, so
		// `textClock` stays null in portrait and `onPostExecute` checks for that.
		if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			textClock = (TextView)findViewById(R.id.FLIGHT_CLOCK);
												
			TextView directionView = (TextView)findViewById(R.id.FLIGHT_DIRECTION);
			TextView airportView = (TextView)findViewById(R.id.FLIGHT_AIRPORT);
			String airportName = "";
			directionView.setText(direction);
					
			if(showCountry.equals("SWE")) //shall display airport name and have value ready, like Arlanda or Landvetter instead of ARN and GOT
			{
				// The column header reads "Term" because `onPostExecute` puts the terminal, not
				// the gate, in this column for SWEDAVIA flights.
				TextView gate = (TextView)findViewById(R.id.GATE_CELL);
				gate.setText("Term");
					
				if(dom_int.equals("INT"))
				{
					airportName = swedavia.GetAirport(choosenAirport, "utrikes").getName();
				}
				else
				{
					airportName = swedavia.GetAirport(choosenAirport).getName();
				}				
			}
			else
			{
				airportName = avinorController.TryGetAirportName(choosenAirport);								
			}
					

			airportView.setText(airportName);
		}
		else //lists
		{
			setTitle(getString(R.string.app_name) + " - " + choosenAirport + " - " + direction);
		}
		
		// Hides the column header row when the `showColumns` preference is off.
		if(!showColumns)
		{
			LinearLayout columnHeader = (LinearLayout)findViewById(R.id.columnHeaders);
			columnHeader.setVisibility(View.GONE);
		}
		if(searchLongTime)
		{
			timeTo = TIME_TO_SHOW_MORE_FLIGHTS;
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				Context context = v.getContext();
				Intent intent = new Intent(context, FlightDetail.class);
				intent.putExtra("type", type);
				intent.putExtra("AIRPORT", choosenAirport);
												
				Bundle bundle = new Bundle();        					
				// Adapter positions line up with `flights` because both come from the same result
				// list in the same order.
				Flight flightClicked = flights.get(position);        					 
				bundle.putSerializable("flight", flightClicked);    								    					    									    					
				intent.putExtra("myBundle", bundle);
						
				startActivityForResult(intent, 0);
			}
		});
		GetFlights(timeFrom, timeTo);
		
		loadAd();				
	}
	
	private void loadPrefs()
	{
		showColumns = prefs.getBoolean("showColumns", true);
		searchLongTime = prefs.getBoolean("searchLongTime", false);		
		showCountry = prefs.getString("showCountry", "NOR");	
		searchAllFlightsToday = prefs.getBoolean("searchAllFlightsToday", false);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.flights_menu, menu);			
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.update_flights) {   
			GetFlights(timeFrom, timeTo);
			return true;
		}				
		return super.onOptionsItemSelected(item);
	}	
	        
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("TYPE", type);
		outState.putString("AIRPORT", choosenAirport);
		outState.putString("DOM_INT", dom_int);
		super.onSaveInstanceState(outState);
	}
	
	
	private void GetFlights(int hoursFrom, int hoursTo) {
		Log.d("Flyplass", "GetFlights timeFrom " + hoursFrom + " timeTo " + hoursTo);
		int position = 0;
		// A position is read only when rows exist; -1 is skipped so the previous `scrollPosition`
		// is kept.
		if(flights != null && flights.size() > 0)
		{
			position = lv.getFirstVisiblePosition();
			if(position != -1) //got a real position since there is contents at that point			
			{
				scrollPosition = position;
			}
		}    	
		
		// An airport "XYZ" with `dom_int` "INT" is queried as "XYZ+INT"; otherwise the bare code
		// is used.
		final String airportToQuery = (dom_int.equals("INT")) ? choosenAirport + "+" + dom_int : choosenAirport;
		//when calling AsyncTasks.execute the parameters sent here are sent to doInBackground method as arguments.
		String[]params = { Integer.toString(hoursFrom), Integer.toString(hoursTo), airportToQuery, type, "2011-01-08T00:00:01" };
		
		
		new GetFlightsAsync(Flights.this).execute(params);
		
				
	}
	/**
	 * Runs one flight fetch off the UI thread and rebuilds the list on completion, showing a
	 * progress dialog in between.
	 */
	private class GetFlightsAsync extends AsyncTask<String, String, List<Flight>> {
		private final ProgressDialog dialog;
		private final Activity activity;
		
		
		public GetFlightsAsync(Activity activity) {			
			this.activity = activity;			
			// The dialog is created in the constructor, on the calling thread, and shown in
			// `onPreExecute`.
			dialog = new ProgressDialog(activity);
		}
		
		@Override
		protected void onPreExecute() {
			// Any exception from showing the dialog is ignored and loading continues without it.
			try
			{
				this.dialog.setMessage(getText(R.string.loading));
				
				this.dialog.show();
			}
			catch(Exception e)
			{
			}
		}
		
		@Override
		protected List<Flight> doInBackground(String... params) {
			List<Flight> flights = null;
			int timeFrom = Integer.parseInt(params[0]);
			int timeTo = Integer.parseInt(params[1]);
			
			String localAirport = params[2];
			String localType = params[3];
			String localTime = params[4];
			
			// The Swedavia path does not use the time window or the time string. A failure there
			// yields an empty list, so `onPostExecute` gets an empty result instead of an
			// exception.
			if(showCountry.equals("SWE") ){
									
				boolean arrivals = localType.equals("A");
				
				try
				{
					flights = swedavia.getFlights(localAirport, arrivals, "", 1);
				}
				catch(Exception e)
				{
					flights = new ArrayList<Flight>();
					Log.d("Flyplass", "Could not get flights!");
				}
			}
			else
			{
				
				flights = avinorController.GetFlights(timeFrom, timeTo, localAirport, localType, localTime);
			}
			
			return flights;
		}
		
		@Override
		protected void onPostExecute(List<Flight> flightsResult) {
			if(textClock != null)
			{
				textClock.setText(Tools.getTime()); //sets the current time in the clock field   				        
			}
			// Assigns the activity's `flights` field, which the click listener reads, not the
			// local list in `doInBackground`.
			flights = flightsResult;
			// One readable database is opened for the whole loop, passed to each
			// `GetShortAirportName` call and closed after the rows are built.
			DbController controller = new DbController(this.activity);				
			SQLiteDatabase database = controller.getReadableDatabase();	
			
			
			ArrayList<Map<String, String>> flightsList = new ArrayList<Map<String, String>>();
			for(Flight f : flightsResult) {					
				Map<String, String> row = new HashMap<String, String>();					
				String airport = "";				
				String statusTime = "";
				String status = avinorController.GetStatus(f.getStatus_code());
				
				row.put("flightId", f.getFlightId());				
				// The time format depends on the source: SWEDAVIA flights keep the raw schedule
				// and status times, RYG uses the `tryGet` variants, and all others use the short
				// forms.
				if(f.getAirportOperator().equals("SWEDAVIA"))
				{
					row.put("time", f.getSchedule_time());
					statusTime = f.getStatus_time();
				}
				else if (choosenAirport.equals("RYG")) {
					row.put("time", f.tryGetShortScheduleTime());
					statusTime = f.tryGetShortStatusTime();
				}
				else {
					row.put("time", f.getShortScheduleTime());
					statusTime = f.getShortStatusTime();
				}
				
				// In landscape the status text gets the status time appended; for example, a
				// status "S" and a time "12:30" give "S 12:30". The airport is shortened through
				// the database.
				if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE)
				{
					airport = avinorController.GetShortAirportName(f.getAirport(), controller, database);  																						
					status = status + " " + statusTime;
					
					if(f.getAirportOperator().equals("SWEDAVIA"))
					{
						row.put("gate", f.getTerminal());
					}
					else
					{
						row.put("gate", f.getGate());
					}
				}
				else
				{
					airport = f.getAirport();
				}								
				
				
				row.put("status", status);
				row.put("airport", airport);			
				flightsList.add(row);					
			}
			database.close();
			// Both branches use the same row layout. Portrait leaves out the gate and binds status
			// to `STATUSCODE_CELL` instead of `STATUS_CELL`.
			if(currentOrientation==Configuration.ORIENTATION_LANDSCAPE)
			{
				adapter = new SimpleAdapter(this.activity, flightsList, R.layout.flight_row_row,
		                new String[] {"flightId", "time", "airport", "gate", "status"},
		                new int[] {R.id.FLIGHTID_CELL, R.id.TIME_CELL, R.id.AIRPORT_CELL, R.id.GATE_CELL, R.id.STATUS_CELL});
			}
			else
			{
				adapter = new SimpleAdapter(this.activity, flightsList, R.layout.flight_row_row,
		                new String[] {"flightId", "time", "airport", "status"},
		                new int[] {R.id.FLIGHTID_CELL, R.id.TIME_CELL, R.id.AIRPORT_CELL, R.id.STATUSCODE_CELL});
			}
			lv.setAdapter(adapter);
			// Exceptions from `setSelection` are ignored, so a failed scroll restore leaves the
			// list at the top.
			if(scrollPosition > 0)
			{
				try
				{
					lv.setSelection(scrollPosition);
				}
				catch(Exception e)
				{}
			}
			
			adapter.notifyDataSetChanged();	
			
			
			try
			{						
				if(this.dialog.isShowing())
				{
					this.dialog.dismiss();
				}
			}
			catch(Exception e)
			{
			}
			
			// Only fires while `timeTo` equals 8. That is normally the default, but in all-today
			// mode it also happens at 20:00, since 24 - 20 + 4 = 8.
			if(flightsResult != null && flightsResult.size() < 1 && timeTo == TIME_TO_DEFAULT && !askedAboutTime) //only ask the first time so when searching for more flights it does not ask again and again
			{
				askedAboutTime = true;
			    
				AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
				adb.setMessage(R.string.foundNoFlights)
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

		            public void onClick(DialogInterface dialog, int which) {
		            	// Raising `timeTo` to 16 also stops the condition above from matching on
		            	// the reload.
		            	timeTo = TIME_TO_SHOW_MORE_FLIGHTS;
		            	GetFlights(timeFrom, timeTo);
		            }

		        })
		        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

		            // Declining just closes the dialog; `askedAboutTime` is already true, so it is
		            // not offered again.
		            public void onClick(DialogInterface dialog, int which) {
		               
		            }
		        })
		            .create();
				
				try
				{											
					adb.show();
				}
				catch(Exception e)
				{
				}
			}
			
		}
	}

}
