// Stand-in for Baidu search's address result (type 0: geocoding, type 1: reverse geocoding).
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public int type;
	public GeoPoint geoPt;
	public String strAddr;
}
