// Stand-in for Baidu search (MKSearch): geocoding hands on to Android's Geocoder and answers on the
// main thread, type 0 with the point found, or error 100 when nothing is found. Without an engine
// (BMapManager) it searches nothing and returns -1.
package com.baidu.mapapi.search;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MKSearch {
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return manager != null;
	}

	public int geocode(final String address, final String city) {
		if (manager == null || listener == null) {
			return -1;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		manager.geocoder.getFromLocationName(city + address, 1, new Geocoder.GeocodeListener() {
			public void onGeocode(final List<Address> found) {
				handler.post(new Runnable() {
					public void run() {
						MKAddrInfo info = null;
						if (!found.isEmpty()) {
							info = new MKAddrInfo();
							info.type = 0;
							info.strAddr = city + address;
							info.geoPt = new GeoPoint((int) (found.get(0).getLatitude() * 1e6), (int) (found.get(0).getLongitude() * 1e6));
						}
						listener.onGetAddrResult(info, info != null ? 0 : 100);
					}
				});
			}

			public void onError(String message) {
				onGeocode(new ArrayList<Address>());
			}
		});
		return 0;
	}
}
