package com.tencent.ysdk.callback;

/**
 * 被用来返回结果的通用回调
 * 
 * @param <T>返回值类型
 */
public interface ListenerCallback<T> {
	/**
	 * Called with the produced value of type T. The interface does not say on which thread.
	 */
	void onResult(T result);
}
