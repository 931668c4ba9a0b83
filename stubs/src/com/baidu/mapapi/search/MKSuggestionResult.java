// Stand-in for Baidu search's suggestion result (this stand-in runs no suggestion search, so none is made).
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKSuggestionResult {
	private ArrayList<MKSuggestionInfo> suggestions = new ArrayList<MKSuggestionInfo>();

	public ArrayList<MKSuggestionInfo> getAllSuggestions() {
		return suggestions;
	}
}
