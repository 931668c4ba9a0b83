// Stand-in for Baidu location's LocationClient: hands on to Android's LocationManager (GPS when the
// option asks for it, and the network provider) and passes each fix to the registered listeners on
// the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final LocationListener androidListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	private List<String> providers() {
		List<String> providers = new ArrayList<String>();
		for (String p : manager.getAllProviders()) {
			if (LocationManager.NETWORK_PROVIDER.equals(p) || (option.openGps && LocationManager.GPS_PROVIDER.equals(p))) {
				providers.add(p);
			}
		}
		return providers;
	}

	public void start() {
		if (!started) {
			started = true;
			for (String p : providers()) {
				manager.requestLocationUpdates(p, option.scanSpan, 0, androidListener, Looper.getMainLooper());
			}
		}
	}

	public void stop() {
		if (started) {
			started = false;
			manager.removeUpdates(androidListener);
		}
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Unlike Baidu's client, which answers this call later with a fresh fix, this stub hands the
	 * newest cached Android fix to the listeners before it returns, and delivers nothing when no
	 * provider has one cached.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		Location best = null;
		for (String p : providers()) {
			Location l = manager.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		if (best != null) {
			deliver(best);
		}
		return 0;
	}

	private void deliver(Location location) {
		BDLocation bd = new BDLocation(location);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(bd);
		}
	}
}
