package com.tencent.ysdk.floating;

/**
 * 可能弹出游戏浮窗的命令
 * 
 */
public interface FloatingWindowCommand {

	/**
	 * 取得命令的优先级
	 */
	int getPriority();

	/**
	 * 执行浮窗命令
	 */
	void execute();
}
