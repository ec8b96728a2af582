package com.ralbevik.balls.listener;

/**
 * Ad callbacks. Every fill ends in exactly one of onAdShow, onLoadError and onShowFailed.
 */
public interface ADListener {
    void onAdClick();

    void onAdClose();

    void onAdShow();

    void onLoadError(String msg);

    void onLoadSuss();

    void onReward();

    void onShowFailed(String msg);
}
