// Stand-in for Baidu search's driving route result (named by the listener; this stand-in runs no such search).
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
