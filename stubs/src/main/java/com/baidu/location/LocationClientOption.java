/*
 * Stand-in for Baidu location's LocationClientOption (com.baidu.location), which no registry
 * serves. It keeps the options the app sets.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	private LocationMode locationMode;
	private String coorType;
	private boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setIsNeedAddress(boolean need) {
		needAddress = need;
	}

	@Override
	public String toString() {
		return "mode " + locationMode + ", coor " + coorType + ", address " + needAddress;
	}
}
