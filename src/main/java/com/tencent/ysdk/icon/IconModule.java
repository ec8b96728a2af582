package com.tencent.ysdk.icon;

/**
 * The "icon" module must implement this for IconApi to reach it through ModuleManager.
 */
public interface IconModule {
	/**
	 * 用于通知外部Icon红点状态修改, true有红点，false无红点
	 * @param iconID 对应的icon
	 */
	void notifyStateChanged(String iconID, boolean needShowRedPoint);

	/**
	 * 获取当前使用的Icon版本
	 * @return 当前使用的icon版本
	 */
	String getIconVersion();
}
