/*
 * Activity that shows one flight's details from Intent extras and lets a user start or stop
 * tracking it from the action bar. onCreate reads "type", "AIRPORT" and a nested "myBundle"
 * holding the Flight. It builds an arrival or departure text and fills departingAirport and
 * arrivalAirport from that direction. The track menu item flips on the favorite flag. Starting
 * inserts the flight and starts the watch service; stopping deletes it and stops the service only
 * when the controller says no watch is left. prefs, avinorController, isPro and proFunction come
 * from the base activity.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.rentelix.android.flyplasslib.BaseActivity;
import com.rentelix.android.flyplasslib.R;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

public class FlightDetail extends BaseActivity {

	Bundle extras;
    String type;
	String detail;
	String choosenAirport;
	TextView text;
	Flight flight;
	Bundle myBundle;
	boolean favorite;
	String typeTitle;
    DbController db;
    String airlineName;
    String showCountry;
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.flight_detail);

            // "SWE" hides the track item and clears the data-source text; the default is "NOR".
            showCountry = prefs.getString("showCountry", "NOR");
	        
	        extras = getIntent().getExtras();
	        type = extras.getString("type");

	        choosenAirport = extras.getString("AIRPORT");
	        myBundle = extras.getBundle("myBundle");
	        flight = (Flight) myBundle.get("flight");
	        
	        // Whether the flight is already watched; it decides the initial menu icon and which
	        // branch the track item takes.
	        favorite = avinorController.isWatched(this, flight);
	        text = (TextView) findViewById(R.id.flight_detail);
	        db = new DbController(this);
	        
            airlineName = avinorController.TryGetAirlineName(flight, db);
	        
	        // type must be non-null. Any value other than "A", including lowercase, is shown as a
	        // departure.
	        if (type.equals("A")){
                detail = GetArrivalString(flight);
	        	typeTitle = this.getString(R.string.arrivals);
                // For an arrival, the flight's airport is the origin: with OSL chosen and a flight
                // airport of BGO, the route becomes BGO -> OSL. The departure branch reverses it.
                flight.departingAirport = flight.getAirport();
                flight.arrivalAirport = choosenAirport;
        	}
	        else {
	        	detail = GetDepartureString(flight);
	        	typeTitle = this.getString(R.string.departures);
                flight.departingAirport = choosenAirport;
                flight.arrivalAirport = flight.getAirport();
        	}

            // Clears the flydata_avinor text for the airports TRF and RYG and whenever Sweden is
            // selected.
            if (choosenAirport.equals("TRF") || choosenAirport.equals("RYG") || showCountry.equals("SWE")){
                TextView myTextView = (TextView) findViewById(R.id.flydata_avinor);
                myTextView.setText("");
            }
	        
	        text.setText(detail);
	        Configuration myConfig = getResources().getConfiguration();
	        // Landscape has room for the full airport name; portrait uses the code, e.g. "OSL -
	        // Arrivals - SK123".
	        if (myConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            	setTitle(avinorController.TryGetAirportName(choosenAirport) + " - " + typeTitle + " - " + flight.getFlightId());
            else
            	setTitle(choosenAirport + " - " + typeTitle + " - " + flight.getFlightId());
	        ActionBar actionBar = getActionBar();
	        actionBar.setDisplayHomeAsUpEnabled(true);
	    }
	    
	    @Override
		public boolean onCreateOptionsMenu(Menu menu) {
	        MenuInflater inflater = getMenuInflater();
	        inflater.inflate(R.menu.flight_detail_menu, menu);
	        MenuItem item = menu.findItem(R.id.track_flight);
	        // The inflated menu shows the start-tracking state, so only a watched flight needs
	        // switching to the delete icon and abort title.
	        if (favorite) {
	        	item.setIcon(android.R.drawable.ic_menu_delete);
	        	item.setTitle(getText(R.string.abort_track_flight));
	        }

            if (showCountry.equals("SWE"))
                item.setVisible(false);

	        return super.onCreateOptionsMenu(menu);
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        if (item.getItemId() == R.id.track_flight) {
                // Users without pro get proFunction instead, and the item still reports the event
                // as handled.
                if (this.isPro()) {
                    // RYG flights cannot be monitored; a toast is shown and nothing changes.
                    if (choosenAirport.equals("RYG")) {
                        Toast toast = Toast.makeText(this, R.string.ryggeMonitor, Toast.LENGTH_SHORT);
                        toast.show();
                        return true;
                    }

                    String message;
	        		if (favorite) {
	        			avinorController.deleteFlight(this, flight);
	        			favorite = false;
						item.setIcon(android.R.drawable.ic_menu_add);
						item.setTitle(getText(R.string.track_flight));
						message = flight.getFlightId() + " " + getText(R.string.stoppedMonitoring);
                        // Deleting one flight stops the service only when the controller reports
                        // it should, so other watched flights keep it running.
                        if (avinorController.shouldFlightWatchServiceStop(this))
                        {
                            avinorController.controlFlightWatchService(getApplicationContext(), false);
                        }
	        		}
	        		else {
                        // A terminated flight is refused before anything is stored.
                        if (flight.isTerminated() )
                        {
                            Toast.makeText(this, R.string.flight_watch_impossible, Toast.LENGTH_SHORT).show();
                            return true;
                        }
	        			// Stores the route set in onCreate, then asks for the watch service on
	        			// every insert, whether or not it is already running.
	        			avinorController.insertFlight(this, flight, flight.departingAirport, flight.arrivalAirport);
                        avinorController.controlFlightWatchService(getApplicationContext(), true);
	        			favorite = true;
	        			item.setIcon(android.R.drawable.ic_menu_delete);
	        			item.setTitle(getText(R.string.abort_track_flight));
	        			message = flight.getFlightId() + " " + getText(R.string.beingMonitored);
	        		}
	        		Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
	    			toast.show();
	        	}
	        	else {
	        		proFunction();
	        	}
	            return true;
	        }
	        // Respond to the action bar's Up/Home button
	        else if (item.getItemId() == android.R.id.home){
	        	finish();
	        	return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	    
	    /**
	     * Looks up the name of the flight's airport with a readable database opened and closed
	     * here, falling back to the raw code when the name is empty. The arrival text shows the
	     * baggage belt where the departure text shows check-in.
	     */
	    private String GetArrivalString(Flight f)
		{
			String airportName = "";
			SQLiteDatabase database = db.getReadableDatabase();
			airportName= avinorController.GetAirportName(f.getAirport(), db, database, false);
			database.close();
			if (airportName.equals(""))
				airportName = f.getAirport();
			String displayString = f.getFlightId() +
					"\t\t" + f.tryGetShortScheduleTime() + "\n" +
					airportName + "\n" +
					airlineName +
					"\n\n" + f.getBelt_numberFull() + "\n" +
					f.getGateFull() + "\n" +
					avinorController.GetStatus(f.getStatus_code()) + " " + f.tryGetShortStatusTime() + "\n" +
					f.getVia_airportFull();
			return displayString;
		}
		
		/**
		 * Same layout and name fallback as GetArrivalString, with check-in in place of the belt
		 * line.
		 */
		private String GetDepartureString(Flight f)
		{
			String airportName = "";
			SQLiteDatabase database = db.getReadableDatabase();
			airportName= avinorController.GetAirportName(f.getAirport(), db, database, false);
			database.close();
			if (airportName.equals(""))
				airportName = f.getAirport();
			String displayString = f.getFlightId() +
					"\t\t" + f.tryGetShortScheduleTime() + "\n" +
					airportName + "\n" +
					airlineName +
					"\n\n" + f.getCheck_inFull() + "\n" +
					f.getGateFull() + "\n" +
					avinorController.GetStatus(f.getStatus_code()) + " " + f.tryGetShortStatusTime() + "\n" +
					f.getVia_airportFull();
			return displayString;
		}
}
