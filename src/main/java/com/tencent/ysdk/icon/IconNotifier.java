/*
 * Forwards red point changes to the icon module held by IconApi, which must have been found.
 */
package com.tencent.ysdk.icon;

public class IconNotifier {

    /**
     * 用于通知外部Icon红点状态修改, true有红点，false无红点
     * @param iconID 对应的icon
     */
    public static void notifyIconStateChanged(String iconID, boolean needShowRedPoint) {
        IconApi.getInstance().iconModule.notifyStateChanged(iconID, needShowRedPoint);
    }
}
