/*
 * Forwards a red-point state change for an inner tag to the module that the manager found.
 */
package com.tencent.ysdk.immersiveicon;

public class ImmersiveIconHelper {
    //外部状态(按钮上的小红点)更新通过此方法通知
    /**
     * @param innerTag  通知点
     */
    public static void notifyStateChange(String innerTag,boolean isRed) {
        ImmersiveIconManager.getInstance().api.notifyStateChange(innerTag,isRed);
    }

}
