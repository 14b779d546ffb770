/*
 * Background task that downloads the airline and airport lists through AvinorController and saves
 * them with DbController. A horizontal progress dialog moves through 10, 40, 60, 80 and 100 as
 * each step finishes. Both downloads finish before anything is saved. The result string holds the
 * counts read back from the database, e.g. "120 - 55" for 120 airlines and 55 airports.
 * onPostExecute only dismisses the dialog.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.rentelix.android.flyplasslib.avinor.domain.Airline;
import com.rentelix.android.flyplasslib.avinor.domain.Airport;

import java.util.List;

public class GetDataAsync extends AsyncTask<String, String, String> {

	private final ProgressDialog dialog;
	private final Context context;
	private final Activity activity;
    private final AvinorController avinor;
    private final DbController db;

	public GetDataAsync(Activity activity, AvinorController avinor) {
		this.activity = activity;
		this.context = activity;
		dialog = new ProgressDialog(activity);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.avinor = avinor;
        // Opened on the activity's context and used from the worker thread in doInBackground.
        db = new DbController(activity);
	}
	
	@Override
	protected void onPreExecute() {
		try {
		    dialog.setMessage("Henter data...");
		    dialog.show();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Called from the worker thread, so the dialog is changed on the UI thread. Exceptions are
	 * swallowed so a dialog problem never stops the import.
	 */
	private void changeProgress(final int progress, final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					dialog.setMessage(message);
					dialog.setProgress(progress);
				}
				catch (Exception e) {
				}
			}
		});
	}

	@Override
	protected String doInBackground(String... args) {
		changeProgress(10, "Henter flyselskaper...");
		List<Airline> airlines = avinor.getAirlinesFromAvinor();
		changeProgress(40, "Henter flyplasser...");
		List<Airport> airports = avinor.getAirportsFromAvinor();
		changeProgress(60, "Lagrer flyselskaper...");
		db.insertNewAirlines(airlines);
		changeProgress(80, "Lagrer flyplasser...");
		db.insertNewAirports(airports);
		changeProgress(100, "Ferdig.");
		// Counts come from the stored tables, not from the downloaded lists.
		airlines = db.getAirlines();
		airports = db.getAirports();
		return "" + airlines.size() + " - " + airports.size();

	}
		
    @Override
	protected void onPostExecute(final String success) {
    	try {
    	    // Checked because onPreExecute may have failed to show the dialog; any error while
    	    // dismissing is swallowed.
    	    if (dialog.isShowing()) {
    	        dialog.dismiss();
    	    }
    	}
    	catch (Exception e) {
	    }
    }
}
