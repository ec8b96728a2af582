package com.tencent.ysdk.floatwindow.iconbubble;

/**
 * Receives bubble clicks, messages and ball resets, and holds the callback the panel reports show,
 * hide, close and width changes through.
 */
public interface IconStateListener {
    boolean isAnimating();

    void onBubbleClick(IconHost iconHost);

    void onIconMessage(IconHost iconHost, String msg);

    void setPanelCallback(IconPanelCallback panelCallback);

    void resetBallSize(IconHost iconHost);

    interface IconPanelCallback {
        void onShow();

        void onHide();

        void onDismiss();

        void onClose();

        void onWidthChanged(int width);

        void onReset();
    }
}
