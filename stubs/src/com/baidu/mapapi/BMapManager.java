// Stand-in for Baidu map's engine (BMapManager). No Baidu engine or key service here: it keeps the
// app's Android Geocoder, which search hands on to; init checks no key and reports nothing.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Geocoder;

public class BMapManager {
	public final Geocoder geocoder;

	public BMapManager(Context context) {
		geocoder = new Geocoder(context.getApplicationContext());
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void stop() {
	}

	public void destroy() {
	}
}
