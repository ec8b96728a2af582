/*
 * Tracks red point state per user and icon in preferences under the key openId + iconID, storing
 * the newest timestamp the user has seen; needRedPoint compares against it, and
 * updateRedPointState advances it and notifies listeners.
 */
package com.tencent.ysdk.floatwindow;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.icon.IconNotifier;
import com.tencent.ysdk.immersiveicon.ImmersiveIconHelper;
import com.tencent.ysdk.app.util.common.PrefsReader;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

public class RedPointManager {

    public static String TAG = "ICON_RedPointMgr";

    /**
     * 检查对应的IconID 是否需要展示红点
     *
     * @param  iconID  图标id
     * @param  ts 时间戳
     *
     * @return 返回结果True or False
     *
     */
    public static boolean needRedPoint(String iconID, String ts) {
        Log.d(TAG, "Check need Show RedPoint:");

        String openId = UserLoginManager.getInstance().getLoginRet().openId;
        if (TextUtils.isEmpty(openId) || (TextUtils.isEmpty(iconID) || TextUtils.isEmpty(ts))) {
            Log.e(TAG, "param is Empty !");
            return false;
        }

        String key = openId + iconID;
        // ts and the stored value must be decimal longs, and a missing entry reads as 0. Example:
        // with 100 stored, ts 150 gives true and ts 100 gives false.
        long lastTS = Long.parseLong((String) PrefsReader.get(key, "0"));

        boolean needShow = (Long.parseLong(ts) > lastTS);
        Log.d(TAG, "iconID:" + iconID + " ts:" + ts + " needShow" + needShow);
        return needShow;
    }

    /**
     * 状态更新: 清除对应的IconID的红点状态
     *
     * @param  iconID  图标id
     * @param  ts 时间戳
     *
     */
    public static void updateRedPointState(String iconID, String ts) {
        Log.d(TAG, "state Update iconID:" + iconID + " ts:" + ts);
        String openId = UserLoginManager.getInstance().getLoginRet().openId;
        if (TextUtils.isEmpty(openId) || (TextUtils.isEmpty(iconID) || TextUtils.isEmpty(ts))) {
            Log.e(TAG, "param is Empty !");
            return;
        }

        String key = openId + iconID;
        // Only a newer ts is written, so this method never moves the stored timestamp back.
        if (needRedPoint(iconID, ts)) {
            //更新最后一次的时间戳
            PrefsReader.put(key, ts);
        }

        // Whenever the inputs are non-empty, both notifications send false, even if ts was not
        // newer.
        ImmersiveIconHelper.notifyStateChange(iconID, false);

        IconNotifier.notifyIconStateChanged(iconID, false);
    }
}
