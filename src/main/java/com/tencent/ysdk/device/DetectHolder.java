/*
 * Holds one mutable network detection state, starting at UN_DETECT.
 */
package com.tencent.ysdk.device;

public class DetectHolder {
    public NetworkType detectState;

    public DetectHolder() {
        this.detectState = NetworkType.UN_DETECT;
    }
}
