/*
 * Three orientation modes, each carrying a fixed int code from 0 to 2.
 */
package com.tencent.ysdk.core.orientation;

public enum ScreenOrientation {
	SENSOR(0), 
	PORTRAIT(1),
	LANDSCAPE(2);

	int value;

	private ScreenOrientation(int id) {
		value = id;
	}

	public int getValue() {
		return value;
	}
}
