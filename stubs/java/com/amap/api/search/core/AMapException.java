// Stand-in for the AMap search SDK's AMapException (com.amap.api.search.core), written from the
// app's callers: a failed search.
package com.amap.api.search.core;

public class AMapException extends Exception {
	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
