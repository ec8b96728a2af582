package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.model.BaseRet;

/**
 * 拉起结果
 */
public class WakeupRet extends BaseRet {
}
