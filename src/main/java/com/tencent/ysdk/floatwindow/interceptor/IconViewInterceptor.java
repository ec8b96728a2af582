package com.tencent.ysdk.floatwindow.interceptor;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public interface IconViewInterceptor {
    /**
     * 计算是否回弹到合法区域内
     *
     * @param target ballView
     * @param start  起点
     */
    boolean adjustPosition(View target, Point start, boolean ignoreBorder);

    /**
     * Region computed by the last adjustPosition that reached positioning.
     */
    Rect getBounds();
}
