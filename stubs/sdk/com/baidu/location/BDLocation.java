package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's location fix (the SDK can't be had): what LocationClient
 * reports.
 */
public class BDLocation {
	private final String city;

	BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public double getLatitude() {
		return 0;
	}

	public String getAddrStr() {
		return city;
	}

	public String getDistrict() {
		return null;
	}
}
