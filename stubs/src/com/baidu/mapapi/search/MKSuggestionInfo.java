// Stand-in for Baidu search's suggestion entry.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
	public String key;
}
