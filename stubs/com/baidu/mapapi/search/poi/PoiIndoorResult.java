// Stand-in for Baidu's PoiIndoorResult (not served): the stand-in search gives no indoor results.
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
