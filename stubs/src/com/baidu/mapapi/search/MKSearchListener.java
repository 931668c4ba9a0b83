// Stand-in for Baidu search's result callback.
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetPoiResult(MKPoiResult res, int type, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int error);

	void onGetTransitRouteResult(MKTransitRouteResult res, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int error);

	void onGetAddrResult(MKAddrInfo res, int error);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetSuggestionResult(MKSuggestionResult res, int arg1);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int error);
}
