// Stand-in for the ad network SDK's request parameters: the size asked for the ad view, in pixels
// (0 fills the container).
package com.baidu.mobads.sdk.api;

public class RequestParameters {
    public final int width;
    public final int height;

    public RequestParameters(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
