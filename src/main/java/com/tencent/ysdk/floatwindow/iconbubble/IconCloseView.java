/*
 * Shows a confirmation popup when the user closes the floating icon, with a close button, a
 * keep-using button and a no-more-tips checkbox. Per-user state lives in IconCloseStore keyed by
 * the login openId: show() counts showings and skips the popup for good once the no-more-tips flag
 * is 1. Each button calls the listener first, then removes the popup, saves a ticked checkbox as
 * that flag and sends a close report with extras from buildReportParams; the keep button also
 * resets the icon window. Views are inflated once in the constructor, so show() can be called
 * again on the same instance.
 */
package com.tencent.ysdk.floatwindow.iconbubble;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.floatwindow.FloatWindowManager;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

public class IconCloseView {

    private Context context;
    private WindowManager windowManager;
    private View popView;
    private TextView stillCloseButton;
    private TextView notCloseButton;
    private CheckBox noMoreTipsBox;
    private IconCloseListener listener;


    /**
     * Inflates the popup and binds its buttons now; nothing is added to the window until show().
     */
    public IconCloseView(Context context, IconCloseListener listener) {
        this.context = context;
        this.listener = listener;

        initViews();
    }


    /**
     * A count of 3 or more marks the checkbox as offered and also makes it visible, with
     * chooseNoTips false; below 3 chooseNoTips is the string "null". Example: a close after one
     * showing reads count 1 and reports showNoTipsBox false.
     */
    private Map<String, String> buildReportParams(int closeCount) {
        Map<String, String> extras = new HashMap<>();
        if (closeCount >= 3) {
            this.noMoreTipsBox.setVisibility(View.VISIBLE);
            extras.put("showNoTipsBox", "true");
            extras.put("chooseNoTips", "false");
        } else {
            extras.put("showNoTipsBox", "false");
            extras.put("chooseNoTips", "null");
        }
        return extras;
    }

    /**
     * Looked up from the current activity on first call and cached after that.
     */
    private WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) SdkContext.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        }

        return windowManager;
    }

    /**
     * The report carries the count of showings, which show() keeps; a close leaves it unchanged.
     * A ticked no-more-tips box is recorded in the report as chooseNoTips "true".
     */
    private void handleCloseClick() {
        if (listener != null) {
            listener.onClose();
        }
        String userID = UserLoginManager.getInstance().getLoginRet().openId;
        // Read after show() has already incremented it, so it includes the current showing.
        int closeCount = IconCloseStore.getCloseCount(userID);
        Map<String, String> extras = buildReportParams(closeCount);
        extras.put("closeResult", "close");

        // The popup is removed only while attached, so a second click after removal skips the
        // removal.
        if (popView.getParent() != null) {
            WindowManager manager = (WindowManager) popView.getContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            manager.removeView(popView);
        }

        // The choice is saved per user, and show() returns early for that user from then on.
        if (noMoreTipsBox != null && noMoreTipsBox.isChecked()) {
            IconCloseStore.setNoMoreTipsFlag(userID, 1);
            extras.put("chooseNoTips", "true");
        }

        long currentTime = System.currentTimeMillis();
        ReportHelper.reportWithUser("YSDK_Icon_Close_Window_Close", 0, "icon close window close", extras, currentTime, true);
    }

    /**
     * Same flow as a close, but errors are caught here and only logged at debug level, and the
     * icon window is reset after the popup is removed.
     */
    private void handleStillUse() {
        try {
            if (listener != null) {
                listener.onStillUse();
            }
            String userID = UserLoginManager.getInstance().getLoginRet().openId;
            int closeCount = IconCloseStore.getCloseCount(userID);
            Map<String, String> extras = buildReportParams(closeCount);
            extras.put("closeResult", "stillUse");

            if (popView.getParent() != null) {
                WindowManager windowManger = (WindowManager) SdkContext.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
                windowManger.removeView(popView);
            }
            // Runs even if the popup was already detached.
            FloatWindowManager.getInstance().resetIconWindow();

            if (noMoreTipsBox != null && noMoreTipsBox.isChecked()) {
                IconCloseStore.setNoMoreTipsFlag(userID, 1);
                extras.put("chooseNoTips", "true");
            }
            long currentTime = System.currentTimeMillis();
            ReportHelper.reportWithUser("YSDK_Icon_Close_Window_Close", 0, "icon close window close", extras, currentTime, true);
        } catch (Exception e) {
            Logger.debug("IconCloseView", e.getLocalizedMessage());
        }
    }

    /**
     * Each lookup runs only while its field is null, so existing views are kept; listeners are set
     * on every call.
     */
    private void initViews() {
        if (popView == null) {
            popView = View.inflate(context, ResUtil.getLayoutId("com_tencent_ysdk_icon_close_pop_view"), null);
        }
        if (stillCloseButton == null) {
            stillCloseButton = popView.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_close_still_close"));
        }
        if (notCloseButton == null) {
            notCloseButton = popView.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_close_not_close"));
        }

        if (noMoreTipsBox == null) {
            noMoreTipsBox = popView.findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_close_no_more_tips"));
        }
        bindListeners();
    }

    private void bindListeners() {
        stillCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Errors thrown while closing reach here and are sent as error reports as well
                    // as logged.
                    handleCloseClick();
                } catch (Exception e) {
                    ReportHelper.reportError(null, e);
                    Logger.printException("IconCloseView", e);
                }
            }
        });
        notCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    handleStillUse();
                } catch (Exception e) {
                    ReportHelper.reportError(null, e);
                    Logger.printException("IconCloseView", e);
                }
            }
        });
        noMoreTipsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    String userId = UserLoginManager.getInstance().getLoginRet().openId;
                    int curCount = IconCloseStore.getCloseCount(userId);
                    Map<String, String> extras = buildReportParams(curCount);
                    extras.put("chooseNoTips", String.valueOf(isChecked));
                } catch (Exception e) {
                    ReportHelper.reportError(null, e);
                    Logger.printException("IconCloseView", e);
                }
            }
        });
    }

    public void show() {
        try {
            String userID = UserLoginManager.getInstance().getLoginRet().openId;
            int flag = IconCloseStore.getNoMoreTipsFlag(userID);

            if (flag == 1) {//不再提示
                return;
            }
            int closeCount = IconCloseStore.getCloseCount(userID);
            // Trace: stored counts 0 to 3 are each bumped with the checkbox hidden, so the first
            // four showings store 1 to 4; from the fifth the count stays 4 and the checkbox is
            // shown.
            if (closeCount <= 3) { // 展示4次，不显示勾选框，第五次显示
                IconCloseStore.setCloseCount(userID, closeCount + 1);
                this.noMoreTipsBox.setVisibility(View.INVISIBLE);
            } else {
                this.noMoreTipsBox.setVisibility(View.VISIBLE);
            }

            // The popup is added and the exposure reported only when not already attached, so
            // calling show() while it is up still counts a showing but sends no second report.
            if (popView.getParent() == null) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.format = PixelFormat.TRANSLUCENT;
                getWindowManager().addView(popView, params);
                ReportHelper.reportWithUser("YSDK_Icon_Close_Window_Exposure", 0, "icon close window show", null, System.currentTimeMillis(), true);
            }
        } catch (Exception e) {
            ReportHelper.reportError(null, e);
            Logger.printException("IconCloseView", e);
        }
    }


    /**
     * Both callbacks run before the popup leaves the window: onClose from the close button,
     * onStillUse from the keep-using button.
     */
    public interface IconCloseListener {
        void onStillUse();

        void onClose();
    }
}
