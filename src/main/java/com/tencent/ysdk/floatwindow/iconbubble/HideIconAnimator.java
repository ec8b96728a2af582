/*
 * Contract for an icon slide toward a screen edge, with a busy flag and a reset hook.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.view.View;

public interface HideIconAnimator {
    boolean isAnimating();

    void hideToEdge(int edge, IconHost iconHost);

    void clearAnimator(View view);
}
