/*
 * Stand-in for the AMap SDK (com.amap.api.services.core): an error of an AMap service, with a
 * code (0 = no error, -1 = code not known).
 */
package com.amap.api.services.core;

public class AMapException extends Exception {

	private final int errorCode;

	public AMapException(String errorMessage) {
		this(errorMessage, -1);
	}

	public AMapException(String errorMessage, int errorCode) {
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
