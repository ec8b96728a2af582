/*
 * Singleton holding the channel id, name, type and screen orientation that SdkContext reads
 * through its getters. No code in the class assigns these fields, so they keep their initial
 * values: id "00000000", empty name, type 0 and SENSOR orientation.
 */
package com.tencent.ysdk.core;

import android.text.TextUtils;

import com.tencent.ysdk.core.orientation.ScreenOrientation;
import com.tencent.ysdk.core.common.log.Logger;

public class ChannelConfig {



	private ChannelConfig() {

	}

	private static volatile ChannelConfig instance = null;

	public static ChannelConfig getInstance() {
		if (instance == null) {
			synchronized (ChannelConfig.class) {
				if (instance == null)
					instance = new ChannelConfig();
			}
		}
		return instance;
	}


	/**
	 * Only a non-empty id other than the default counts as invalid, so null or empty returns true.
	 * For example, "12345678" logs and returns false.
	 */
	protected boolean isValidChannel(String channelId) {
		if (!TextUtils.isEmpty(channelId)) {
			if (!channelId.equals("00000000")) {
				Logger.debug("YSDKGame", "reg channel is not default");
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取渠道号
	 */
	protected String getChannelId() {
		return channelId;
	}


	private String channelId = "00000000";
	private String channelName = "";
	private int channelType = 0;
	private ScreenOrientation orientation = ScreenOrientation.SENSOR;


	/**
	 * 获取屏幕横竖屏方向
	 */
	protected ScreenOrientation getOrientation() {
		return orientation;
	}

	/**
	 * 获取渠道类型
	 */
	protected int getChannelType() {
		return channelType;
	}

	/**
	 * 获取渠道类型字符串
	 */

	protected String getChannelName() {
		return channelName;
	}


}
