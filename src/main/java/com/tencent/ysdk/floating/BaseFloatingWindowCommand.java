/*
 * Base floating window command: the priority is fixed at construction, and the final execute()
 * runs the subclass's perform(), logging any exception instead of letting it reach the caller.
 */
package com.tencent.ysdk.floating;

import com.tencent.ysdk.core.common.log.Logger;

/**
 * 可能弹出游戏浮窗的命令，执行时捕获并记录异常
 * 
 */
public abstract class BaseFloatingWindowCommand implements FloatingWindowCommand {
	
	private int priority;
	
	public BaseFloatingWindowCommand(int pri) {
		priority = pri;
	}
	
	@Override
	public int getPriority() {
		return priority;
	}
	
	@Override
	public final void execute() {
		try {
			perform();
		} catch (Exception e) {
			Logger.error("FloatingWindowCommand", e);
		}
	}
	
	protected abstract void perform();
	
}
