/*
 * Checks each watched flight against freshly fetched flight lists and posts a notification when
 * its status code or status time has changed. run() gets the watched flights from AvinorController
 * and fetches one fresh list per airport-plus-direction key. Each list is cached in a map for the
 * rest of that run, so watched flights sharing a key cost one download. A flight missing from the
 * list gets one forced re-download. Every match is written back through updateFlight, and when the
 * watched list read afterwards is empty the watch service is switched off.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rentelix.android.flyplasslib.Avinor;
import com.rentelix.android.flyplasslib.ChooseAirport;
import com.rentelix.android.flyplasslib.R;
import com.rentelix.android.flyplasslib.avinor.domain.Flight;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimerTask;

public class FetchAndNotifyIfUpdatedTimerTask extends TimerTask {

    private final NotificationManager notificationManager;
    private final Context context;
    private final AvinorController controller;
    private final String TAG = "FlightWatchBackgroundService";
    /**
     * Used as the id of each change notification and incremented after posting, so every change
     * gets its own notification instead of replacing the last one. It starts at 0 for each new
     * task instance.
     */
    private int ticker = 0;

	public FetchAndNotifyIfUpdatedTimerTask(Context context) {
		this.context = context;
		this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Avinor avinor = (Avinor)context.getApplicationContext();
		this.controller = new AvinorController(avinor);
	}

	@Override
	public void run() {
		List<Flight> watchedFlights = controller.GetWatchedFlights(context, true);
		Log.d(TAG, "Service.run - Overvåker nå " + watchedFlights.size() + " flighter!");
		HashMap<String, List<Flight>> freshFlightsDictionary = new HashMap<String, List<Flight>>();
		List<Flight> freshFlights = new ArrayList<Flight>();
		for (Flight watchedFlight : watchedFlights) {
			// Cache key for the fresh list, e.g. an airport of OSL with a direction value of A
			// gives "OSL+A".
			String airportToQueryPlusArrivDep 	= watchedFlight.getAirportToQuery() + "+" + watchedFlight.getArr_dep();
			boolean notified = false;
            boolean overrideDownloadResults = false;
			// Runs at most twice: first with cached or normally downloaded data, then once more
			// with a forced download if the flight was not found. Both outcomes of the second pass
			// set notified, so the loop always ends.
			while (!notified) {

				// A forced pass skips the cache, and the put below replaces the cached entry, so
				// later flights with the same key reuse the forced list.
				if (freshFlightsDictionary.containsKey(airportToQueryPlusArrivDep) && !overrideDownloadResults) {
					freshFlights = freshFlightsDictionary.get(airportToQueryPlusArrivDep);
				} else {
                    if (overrideDownloadResults)
                        Log.d(TAG, "Forced downloading, going back to the future! " + airportToQueryPlusArrivDep);
                    else
					    Log.d(TAG, "Downloading " + airportToQueryPlusArrivDep);
					freshFlights = controller.getFreshFlights(context, watchedFlight, overrideDownloadResults);
					freshFlightsDictionary.put(airportToQueryPlusArrivDep, freshFlights);
				}
				
				for (Flight freshFlight : freshFlights) {
					if (freshFlight.getFlightId().equals(watchedFlight.getFlightId())) {
						// Called for every match, changed or not, while watchedFlight still holds
						// the values loaded at the start of this run.
						controller.updateFlight(context, freshFlight);
						// Both status fields of the watched flight must be non-null, since equals
						// is called on them.
						if (!watchedFlight.getStatus_code().equals(freshFlight.getStatus_code())
								|| !watchedFlight.getStatus_time().equals(freshFlight.getStatus_time())) {
							notifyChange(watchedFlight.getFlightId() + ", " + watchedFlight.departingAirport + " -> " + watchedFlight.arrivalAirport,
									watchedFlight.getFlightId() + " " + controller.GetStatus(freshFlight.getStatus_code()) + " " + freshFlight.getShortStatusTime());
							Log.d(TAG, "Found watched flight, has been updated! " + watchedFlight.getFlightId());
						} else {
							Log.d(TAG, "Found watched flight, no change. " + watchedFlight.getFlightId());
						}
						notified = true;
						break;
					}
				}
				if (!notified && !overrideDownloadResults)
                {
                    Log.d(TAG, "Could not find watched flight, going back to the future! " + watchedFlight.getFlightId());
					overrideDownloadResults = true;
                }
                else if (!notified && overrideDownloadResults)
                {
                    Log.d(TAG, "Still could not find flight, no choice but to wait longer! " + watchedFlight.getFlightId());
                    notified = true;
                }
			}
		}

        // Re-reads the watched list after the updates above; an empty result turns the watch
        // service off through the controller.
        if (controller.GetWatchedFlights(context, true).size() == 0){
            Log.d(TAG, "No more live flights alive, we stop service!");
            controller.controlFlightWatchService(context, false);
        }
	}

    /**
     * Tapping the notification opens ListMonitoredFlights. Request code 0 with FLAG_UPDATE_CURRENT
     * means all these notifications share one PendingIntent. When the manager is null, the change
     * is only logged.
     */
    private void notifyChange(String title, String text)
    {
        if (notificationManager != null) {
            Notification.Builder notificationBuilder = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.icon);

            Intent intent = new Intent(context, ListMonitoredFlights.class);
            PendingIntent pending = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(pending);

            Notification notification = notificationBuilder.build();

            notificationManager.notify(ticker, notification);
            ticker++;
        }
        else
            Log.d("FetchAndNotify", "notification manager null, cannot notify");
    }

    public String formatTitle(Flight f) {
        return "Flight " + f.getFlightId();
    }

    public String formatText(Flight f) {
        return "Oppdatert status for flight " + f.getFlightId();
    }

    /**
     * Posts under the fixed id R.id.app_notification_id, so each call replaces the previous
     * notification, unlike notifyChange.
     */
    private void notifyMessage(String title, String text) {
        Notification notification = createNotification(title, title, text);
        notificationManager.notify(R.id.app_notification_id, notification);
    }

    /**
     * The ticker parameter is the status-bar ticker text and hides the ticker id field inside this
     * method. The content intent opens ChooseAirport with the title and text as extras.
     */
    private Notification createNotification(String ticker, String title, String text) {
        Intent intent = new Intent(context, ChooseAirport.class);
        intent.putExtra("messageNumber", 0);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notiBuilder = new Notification.Builder(context);
        notiBuilder
            .setContentIntent(pendingIntent)
            .setSmallIcon(android.R.drawable.star_big_on)
            .setTicker(ticker)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setDefaults(Notification.DEFAULT_ALL);
        return notiBuilder.getNotification();
    }
}
