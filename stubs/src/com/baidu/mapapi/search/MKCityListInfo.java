// Stand-in for Baidu search's city entry in a place result.
package com.baidu.mapapi.search;

public class MKCityListInfo {
	public String city;
}
