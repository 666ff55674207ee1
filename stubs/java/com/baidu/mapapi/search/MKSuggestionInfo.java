// Stand-in for the Baidu map search SDK: one place-name suggestion.
package com.baidu.mapapi.search;

public class MKSuggestionInfo {

	public String key;
	public String city;
	public String district;
}
