// Stand-in for Baidu's PoiCitySearchOption (not served): city, keyword and paging of a POI search.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
	String city = "";
	String keyword = "";
	int pageCapacity = 10;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city == null ? "" : city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword == null ? "" : keyword;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int pageCapacity) {
		this.pageCapacity = pageCapacity;
		return this;
	}
}
