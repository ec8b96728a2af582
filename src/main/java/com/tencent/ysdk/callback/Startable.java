/*
 * Interface for objects that are started by one call with no arguments.
 */
package com.tencent.ysdk.callback;

/**
 * 可启动的对象
 * 
 */
public interface Startable {
	void start();
}
