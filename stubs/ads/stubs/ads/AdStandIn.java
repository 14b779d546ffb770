package stubs.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt here: the free build's screens ask it for an
 * ad, and it only notes the request so that the call runs.
 */
public class AdStandIn {

	public static void load(Activity activity) {
		Log.d("Flyplass", "ad requested for " + activity.getClass().getSimpleName());
	}
}
