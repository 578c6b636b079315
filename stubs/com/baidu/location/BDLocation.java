// Stand-in for Baidu's BDLocation (not served): one location fix with its address.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private final String addrStr;
	private final String street;

	/**
	 * Package-private in this stub, so only classes of this package can build a fix, unlike the
	 * SDK's BDLocation, which has a public constructor and setters.
	 */
	BDLocation(double latitude, double longitude, String addrStr, String street) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.addrStr = addrStr;
		this.street = street;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getStreet() {
		return street;
	}
}
