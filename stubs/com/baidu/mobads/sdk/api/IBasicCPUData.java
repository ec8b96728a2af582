// Stand-in for the ad network SDK's content-feed item.
package com.baidu.mobads.sdk.api;

public interface IBasicCPUData {
    String getTitle();
}
