/*
 * Gives one location to a callback. requestLocation either reports a cached fix at once, on the
 * calling thread, or registers a one-shot listener whose onLocationChanged reports the fix later
 * on the main thread. Each path calls the callback once, except the waiting path when no update
 * ever arrives.
 */
package sg.com.fendador.taxibooking.CustomView;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device location once and hands it to a callback.
 */
public class LocationFinder {

	public interface LocationCallback {
		public void onLocationFound(Location location);
	}

	/**
	 * Reports the newest last-known fix of the enabled providers at once. Without one, it waits
	 * for a single update from the network provider (else GPS) on the main looper. With no
	 * provider enabled or no location permission, it reports null.
	 */
	public void requestLocation(Context context, final LocationCallback callback) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location best = null;
			// getProviders(true) lists only enabled providers, and the fixes are compared by time
			// alone, so the newest wins whatever its accuracy.
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best != null) {
				callback.onLocationFound(best);
				return;
			}
			String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
					: manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
			if (provider == null) {
				callback.onLocationFound(null);
				return;
			}
			// Only onLocationChanged acts. The status and provider callbacks are empty, so a
			// provider that is disabled while waiting brings no call.
			manager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					callback.onLocationFound(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			// The permission failure ends the same way as having no provider, so callers must
			// handle a null location.
			callback.onLocationFound(null);
		}
	}
}
