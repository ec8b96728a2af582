/*
 * The contract the launch gift module implements to expose its URL and title.
 */
package com.tencent.ysdk.core.modules.launchgift;

/**
 * 开服有礼api
 */
public interface LaunchGiftInterface {

    String getUrl();

    String getTitle();
}
