/*
 * Gives vendor providers a shared template. getNotchInfo asks hasNotch, calls getNotchRect only
 * when a notch is reported, and stores the outcome in notchInfo. createNotchRect helps subclasses
 * place a notch of a given size at a screen edge for the current orientation.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;

import com.tencent.ysdk.device.DeviceInfo;
import com.tencent.ysdk.notch.NotchInfo;
import com.tencent.ysdk.notch.NotchProvider;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.core.common.log.Logger;

/**
 * Notch Provider 的抽象类 提供简便获取 Provider Rect 方法，方便传递给上层
 */
public abstract class AbstractNotchProvider implements NotchProvider {

    /**
     * Set by the first getNotchInfo call and returned unchanged afterwards, so orientation changes
     * after that call are not reflected.
     */
    protected NotchInfo notchInfo;

    @Override
    public NotchInfo getNotchInfo(Context ctx) {

        if (notchInfo != null) {
            return notchInfo;
        }
        try {
            //设备没有刘海
            if (!hasNotch(ctx)) {
                notchInfo = new NotchInfo();
            } else {
                //设备有刘海
                Rect notchRect = getNotchRect(ctx);
                // A null rect from getNotchRect becomes an unnotched info through the NotchInfo
                // constructor.
                notchInfo = new NotchInfo(notchRect);
            }
        } catch (Exception e) {
            Logger.error("AbstractCommonNotch", e);
            notchInfo = new NotchInfo();
        }

        return notchInfo;
    }

    /**
     * 判断当前设备是否有刘海
     *
     * @return true 有 false 没有
     */
    protected abstract boolean hasNotch(Context ctx) throws Exception;

    /**
     * 根据不同厂商，拿到异形屏 notch 的 Rect
     *
     * @return notch rect
     */
    protected abstract Rect getNotchRect(Context ctx) throws Exception;

    /**
     * 构造刘海的区域，这里需要考虑到横屏的问题
     *
     * @param width  刘海width
     * @param height 刘海height
     * @return Rect
     */
    protected Rect createNotchRect(Context ctx, int width, int height) {

        int orientation = DeviceInfo.getScreenOrientation(ctx);
        int screenWidth = DisplayUtil.getScreenWidth(ctx);
        int screenHeight = DisplayUtil.getScreenHeight(ctx);
        Rect rect = new Rect();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait centres the notch on the top edge: a screen width of 1080 with width 300
            // and height 80 gives left 390, right 690 and bottom 80.
            rect.left = (screenWidth - width) / 2;
            rect.top = 0;
            rect.right = rect.left + width;
            rect.bottom = height;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape puts the notch on the left edge, centred vertically. Any other orientation
            // value leaves an all-zero Rect, which NotchInfo still marks as notched.
            rect.left = 0;
            rect.top = (screenHeight - height) / 2;
            rect.right = width;
            rect.bottom = rect.top + height;
        }
        return rect;
    }

}
