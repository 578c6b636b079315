// Stand-in for Baidu's PoiSearch (not served): searches the places in a small data file (stubs/baidu-poi.json) by city and keyword.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The data file is a JSON array of {"city", "name", "lat", "lng"}. It is read from the path in the
 * system property cake.poi.file, else stubs/baidu-poi.json under the working directory, else
 * /baidu-poi.json on the class path. A place matches when its city and the asked city contain one
 * another (so "北京" finds "北京市") and its name contains the keyword. The result is delivered on
 * the main thread, as the SDK does.
 */
public class PoiSearch {
	private OnGetPoiSearchResultListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(final PoiCitySearchOption option) {
		if (listener == null) {
			return false;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(search(option));
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	static PoiResult search(PoiCitySearchOption option) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		JSONArray places = loadPlaces();
		for (int i = 0; i < places.length(); i++) {
			JSONObject p = places.optJSONObject(i);
			if (p == null) {
				continue;
			}
			String city = p.optString("city");
			String name = p.optString("name");
			boolean cityMatches = !city.isEmpty() && !option.city.isEmpty()
					&& (city.contains(option.city) || option.city.contains(city));
			if (cityMatches && name.contains(option.keyword)) {
				PoiInfo info = new PoiInfo();
				info.name = name;
				info.location = new LatLng(p.optDouble("lat"), p.optDouble("lng"));
				found.add(info);
			}
		}
		int capacity = option.pageCapacity > 0 ? option.pageCapacity : 10;
		int totalPages = (found.size() + capacity - 1) / capacity;
		int from = option.pageNum * capacity;
		if (from >= found.size()) {
			return new PoiResult(null, option.pageNum, totalPages);
		}
		List<PoiInfo> page = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + capacity)));
		return new PoiResult(page, option.pageNum, totalPages);
	}

	public static JSONArray loadPlaces() {
		InputStream in = null;
		try {
			String path = System.getProperty("cake.poi.file");
			File file = new File(path != null ? path : "stubs/baidu-poi.json");
			if (file.isFile()) {
				in = new FileInputStream(file);
			} else {
				in = PoiSearch.class.getResourceAsStream("/baidu-poi.json");
			}
			if (in == null) {
				return new JSONArray();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			return new JSONArray(out.toString("UTF-8"));
		} catch (IOException e) {
			return new JSONArray();
		} catch (JSONException e) {
			return new JSONArray();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
