/*
 * Declares the one lookup every notch provider implements: NotchInfo for a context.
 */
package com.tencent.ysdk.notch;

import android.content.Context;

/**
 * Provider 主要提供全面屏异形屏的相关信息 比方说是否有异形屏，刘海高是多少等
 */
public interface NotchProvider {

    public NotchInfo getNotchInfo(Context ctx);

}
