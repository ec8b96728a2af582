/*
 * A lazily created singleton holding one PayCallback. It uses double-checked locking on a volatile
 * instance. setCallback replaces any earlier callback, and getCallback returns null until one is
 * set.
 */
package com.tencent.ysdk.pay.receiver;

public class PayCallbackHolder {

    private volatile static PayCallbackHolder instance;

    private PayCallback callback;

    private PayCallbackHolder(){
        callback = null;
    }

    public static PayCallbackHolder getInstance() {
        if (instance == null){
            synchronized (PayCallbackHolder.class) {
                if (instance == null) {
                    instance = new PayCallbackHolder();
                }
            }
        }
        return instance;

    }

    public PayCallback getCallback() {
        return callback;
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }
}
