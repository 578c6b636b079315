// Stand-in for Baidu's PoiInfo (not served): one place found by the POI search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
	public String name;
	public LatLng location;
}
