// Stand-in for Baidu map's engine (BMapManager). No Baidu engine or key service here: it keeps the
// context that search hands on to Android's Geocoder; init checks no key and reports nothing.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public final Context context;

	public BMapManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void stop() {
	}

	public void destroy() {
	}
}
