// Stand-in for Baidu's PoiResult (not served): one page of places found; getAllPoi() is null when none matched.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
	private final List<PoiInfo> allPoi;
	private final int currentPageNum;
	private final int totalPageNum;

	PoiResult(List<PoiInfo> allPoi, int currentPageNum, int totalPageNum) {
		this.allPoi = allPoi;
		this.currentPageNum = currentPageNum;
		this.totalPageNum = totalPageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}

	public int getCurrentPageNum() {
		return currentPageNum;
	}

	public int getTotalPageNum() {
		return totalPageNum;
	}
}
