/*
 * One-method callback that delivers a single result value of type T.
 */
package com.tencent.ysdk.net;

public interface ResultCallback<T> {
    void onResult(T data);
}
