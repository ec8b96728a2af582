/*
 * Always reports no notch: the first call creates an unnotched NotchInfo and later calls return
 * that same object.
 */
package com.tencent.ysdk.notch.vendor;

import android.content.Context;

import com.tencent.ysdk.notch.NotchInfo;
import com.tencent.ysdk.notch.NotchProvider;

public class DefaultNotchProvider implements NotchProvider {

    private NotchInfo notchInfo;

    @Override
    public NotchInfo getNotchInfo(Context ctx) {

        if (notchInfo != null) {
            return notchInfo;
        }

        notchInfo = new NotchInfo();

        return notchInfo;
    }
}
