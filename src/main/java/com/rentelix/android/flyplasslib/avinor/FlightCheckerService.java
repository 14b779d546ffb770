/*
 * Background service that runs FetchAndNotifyIfUpdatedTimerTask on a daemon Timer at an interval
 * in minutes taken from the "autoUpdateFreq" preference, which defaults to "3". onCreate reads the
 * preference, starts the timer and sets a static running flag. onDestroy cancels the timer and
 * clears the flag. onBind returns null, so the service cannot be bound.
 */
package com.rentelix.android.flyplasslib.avinor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rentelix.android.flyplasslib.ChooseAirport;
import com.rentelix.android.flyplasslib.R;

import java.util.Timer;
import java.util.TimerTask;

public class FlightCheckerService extends Service {

    public Timer updateTimer;

    private static final String TAG = "FlightCheckerService";

    private NotificationManager mNM;
    /**
     * Static, so isRunning() reports the state set by onCreate and onDestroy without needing a
     * service instance.
     */
    private static boolean isRunning = false;
    public static Integer taskDelay;

    @Override
    public void onCreate() {
        super.onCreate();

        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String storedFrequency = prefs.getString("autoUpdateFreq", "3");
        // The preference is stored as a string; a non-numeric value makes parseInt throw
        // NumberFormatException and onCreate fails.
        FlightCheckerService.taskDelay = Integer.parseInt(storedFrequency);

        startTimer(FlightCheckerService.taskDelay);
        Log.d(TAG, "FlightCheckerService.onCreate, " + "taskDelay: " + taskDelay);

        isRunning = true;
    }

    public void startTimer(int taskDelay) {
        // Cancelling first means a repeated call replaces the running timer instead of adding a
        // second one.
        stopTimer();
        // A daemon timer thread does not keep the process alive on its own.
        updateTimer = new Timer("UpdateTimer", true);
        TimerTask fetchTask = new FetchAndNotifyIfUpdatedTimerTask(this);
        // taskDelay is in minutes
        long period = 1000L * (taskDelay * 60L);
        // The first run comes one full period after start, not immediately: 3 minutes gives 180000
        // ms. Fixed-rate scheduling runs late executions back to back to catch up. A delay of 0
        // makes the period 0, which Timer rejects with IllegalArgumentException.
        updateTimer.scheduleAtFixedRate(fetchTask, period, period);
    }

    public void stopTimer() {
        if (updateTimer != null)  {
    		updateTimer.cancel();
    		updateTimer=null;
    	}
    }

    public static boolean isRunning() {
        return isRunning;
    }

    /**
     * Sleeps about two seconds, ignoring any exception, then stops the service.
     */
    class ServiceWorker implements Runnable {
        @Override
        public void run() {
            try {
                // Lets wait for some time
                Thread.sleep(1000);

                Thread.sleep(1000);
            } catch (Exception e) {
            }
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A task already executing is allowed to finish; only future runs are cancelled.
        updateTimer.cancel();
        isRunning = false;
    }

	@Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }

    /**
     * Uses the fixed id R.id.app_notification_id, so a new message replaces the previous one.
     */
    private void notifyMessage(String title, String text) {
        Notification notification = createNotification(title, title, text);
        mNM.notify(R.id.app_notification_id, notification);
    }

    private Notification createNotification(String ticker, String title, String text) {
        Intent intent = new Intent(this, ChooseAirport.class);
        intent.putExtra("messageNumber", 0);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder notiBuilder = new Notification.Builder(this);
        notiBuilder
            .setContentIntent(pendingIntent)
            .setSmallIcon(R.drawable.icon)
            .setTicker(ticker)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(true)
            .setContentTitle(title)
            .setContentText(text)
            .setDefaults(Notification.DEFAULT_ALL);
        return notiBuilder.getNotification();
    }
}
