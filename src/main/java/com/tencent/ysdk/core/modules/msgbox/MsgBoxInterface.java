/*
 * A marker type; MsgBoxManagerApi only checks whether the "msgBox" module implements it.
 */
package com.tencent.ysdk.core.modules.msgbox;

public interface MsgBoxInterface {
}
