// Stand-in for Baidu search's share link result (named by the listener; this stand-in runs no such search).
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
