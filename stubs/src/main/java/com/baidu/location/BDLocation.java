/*
 * Stand-in for Baidu location's BDLocation (com.baidu.location), which no registry serves: one
 * positioning result, its location type (61 GPS, 161 network for a fix; other values a failure)
 * and the city found, if any.
 */
package com.baidu.location;

public class BDLocation {

	private final int locType;
	private final String city;

	BDLocation(int locType, String city) {
		this.locType = locType;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	public String getCity() {
		return city;
	}
}
