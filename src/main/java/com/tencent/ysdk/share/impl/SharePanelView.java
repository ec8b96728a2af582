/*
 * Builds the share panel from a layout looked up by name and wires its five channel buttons to
 * this view's onClick. show hosts the view in a dialog over the current activity, building the
 * dialog anew when the activity has changed; a button tap dismisses that dialog and then calls the
 * matching SharePanelListener method. setIsScreenCap and setScreenCap control the preview image
 * and can be called before or after show.
 */
package com.tencent.ysdk.share.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;

/**
 * Share panel: the screenshot preview (shown for a screen capture only) and one button per
 * channel, in a dialog over the current activity. A channel tap closes the panel and calls the
 * listener; back or a tap outside only closes it.
 */
public class SharePanelView extends FrameLayout implements View.OnClickListener {

    /**
     * One method per channel button; each runs after the panel has closed.
     */
    public interface SharePanelListener {
        void shareToQq();

        void shareToQzone();

        void shareToWxTimeLine();

        void shareToWx();

        void shareToBbs();
    }

    private final ImageView screenCapView;
    private final View qqButton;
    private final View qzoneButton;
    private final View wxButton;
    private final View wxTimeLineButton;
    private final View bbsButton;
    /**
     * May stay null: taps then only close the panel.
     */
    private SharePanelListener listener;
    private Dialog dialog;

    public SharePanelView(Context context) {
        super(context);
        // Inflating with this as root attaches the layout's views to this FrameLayout, so the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_share_panel_view"), this);
        screenCapView = findViewById(ResUtil.getViewId("com_tencent_ysdk_share_screen_cap"));
        qqButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_share_qq"));
        qzoneButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_share_qzone"));
        wxButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_share_wx"));
        wxTimeLineButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_share_wx_timeline"));
        bbsButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_share_bbs"));
        qqButton.setOnClickListener(this);
        qzoneButton.setOnClickListener(this);
        wxButton.setOnClickListener(this);
        wxTimeLineButton.setOnClickListener(this);
        bbsButton.setOnClickListener(this);
    }

    public void setIsScreenCap(boolean isScreenCap) {
        screenCapView.setVisibility(isScreenCap ? View.VISIBLE : View.GONE);
    }

    public void setScreenCap(Bitmap bitmap) {
        screenCapView.setImageBitmap(bitmap);
    }

    public void setListener(SharePanelListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog is built on the first show, and again when another activity is current.
     */
    public void show() {
        Activity activity = SdkContext.getInstance().getActivity();
        if (activity == null) {
            Logger.error("YSDK_SHARE", "no activity to show the share panel in");
            return;
        }
        // A Dialog made with an activity records it as owner, so a changed activity fails this
        // test and gets a new dialog.
        if (dialog == null || dialog.getOwnerActivity() != activity) {
            // A view can have only one parent; while it is still inside the old dialog,
            // setContentView would throw.
            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(this);
            dialog.setCanceledOnTouchOutside(true);
        }
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Closed before the listener runs, so the panel is gone whether or not a listener is set.
        dialog.dismiss();
        if (listener == null) {
            return;
        }
        // Views are matched by identity against the five buttons found in the constructor.
        if (v == qqButton) {
            listener.shareToQq();
        } else if (v == qzoneButton) {
            listener.shareToQzone();
        } else if (v == wxButton) {
            listener.shareToWx();
        } else if (v == wxTimeLineButton) {
            listener.shareToWxTimeLine();
        } else if (v == bbsButton) {
            listener.shareToBbs();
        }
    }
}
