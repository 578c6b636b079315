// Stand-in for Baidu's PoiDetailResult (not served): the stand-in search gives no details.
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
