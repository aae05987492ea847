package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's request options (the SDK can't be had); the stand-in
 * device needs none of them.
 */
public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setProdName(String prodName) {
	}

	public void setScanSpan(int scanSpan) {
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
	}
}
