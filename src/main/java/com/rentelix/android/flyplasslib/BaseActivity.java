package com.rentelix.android.flyplasslib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.rentelix.android.flyplasslib.avinor.AvinorController;
import com.rentelix.android.flyplasslib.swedavia.SwedaviaController;

import stubs.ads.AdStandIn;

/**
 * Base of the app's screens: the settings, the two controllers, the pro check and its upgrade
 * prompt, the network check and the ad.
 */
public class BaseActivity extends Activity {

	protected SharedPreferences prefs;
	protected AvinorController avinorController;
	protected SwedaviaController swedavia;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		avinorController = new AvinorController((Avinor) getApplication());
		swedavia = new SwedaviaController();
	}

	public boolean isPro() {
		return AvinorController.isPro(this);
	}

	/**
	 * Tells the user that this is a pro function; yes opens the pro version in the market.
	 */
	public void proFunction() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.pro_function)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						OpenWebPage(AvinorController.FLYPLASS_PRO_MARKET_URL);
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.show();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void OpenWebPage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The free build shows an ad; the pro build asks for none.
	 */
	public void loadAd() {
		if (!isPro()) {
			AdStandIn.load(this);
		}
	}
}
