/*
 * Shows push messages in a way chosen by their status. A toast is shown at once, while a popup, an
 * H5 page or a bubble is queued as a floating-window command. showMessage waits for the message's
 * delay on the main looper and then dispatches. Each queued path copies the message, attaches a
 * BubbleShowCommand to the copy, and reports a preload duration with a show type code. The shared
 * message field passes the current message from a queued command into the show methods. Views are
 * added through the WindowManager of the current activity.
 */
package com.tencent.ysdk.msgbox;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.floating.BaseFloatingWindowCommand;
import com.tencent.ysdk.floating.FloatingWindowManager;
import com.tencent.ysdk.web.launch.WebLauncher;
import com.tencent.ysdk.bubble.command.BubbleShowCommand;
import com.tencent.ysdk.framework.common.display.DisplayUtil;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;

import java.util.HashMap;

public class MsgBoxViewImpl implements MsgBoxView {

    /**
     * Fetched again from the current activity on every add, so each view attaches to the activity
     * that is current when it is shown.
     */
    private WindowManager windowManager;
    /**
     * Set by onResult when the controller registers.
     */
    private MsgBoxListener controller;
    /**
     * The message being shown: the show methods read this field, and each queued command sets it
     * to its own message before it shows.
     */
    private TaskModel message;

    private WindowManager getWindowManager() {
        this.windowManager = (WindowManager) SdkContext.getInstance().getActivity().getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    /**
     * Reads the message field, so that field must already be set. The business id differs by
     * caller: bubbles and popups pass the task id and the H5 path passes the name. The show type
     * is "4" for a bubble, "3" for H5 and "2" for a popup.
     */
    private void reportMsgEvent(String businessId, String showType) {
        long duration = message.getElapsedMillis();

        // The report key joins the business id with the message's description and report key.
        String reportKey = com.tencent.ysdk.core.module.web.MsgBoxReporter.appendParams(businessId, message.getDescription(), message.getReportKey());
        com.tencent.ysdk.core.module.web.MsgBoxReporter.reportPreLoadDuration(duration, reportKey, showType, false);
    }

    private void showTipsView() {
        try {
            reportMsgEvent(message.getTaskId(), "4");

            // Views use the valid context from SdkContext, while the WindowManager comes from the
            // activity.
            TipsView tipsView = new TipsView(SdkContext.getInstance().getValidContext());
            // The copy, not the shared field, gets the show command and is bound to the view, so a
            // later message that replaces the field does not change a view already shown.
            TaskModel copy = message.copy();
            BubbleShowCommand realShowCommand = new BubbleShowCommand(copy);
            copy.setTask(realShowCommand);

            // The bubble wraps its content in height and spans the full screen width. Note
            // addViewWithSize takes height before width.
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The width is the full screen width in pixels, measured with the bubble view's own
            // context.
            int width = DisplayUtil.getScreenWidth(tipsView.getContext());

            addViewWithSize(tipsView, height, width);
            tipsView.bindMessage(copy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast() {
        try {
            // The toast text is the message's extra data; any exception is swallowed, so a failed
            // toast does not stop the report that follows in showMessage.
            Toast.makeText(SdkContext.getInstance().getContext(), message.getExtraData(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
    }

    /**
     * Unlike the bubble and popup paths, this path has no try block around its work.
     */
    private void showH5View() {
        HashMap<String, String> pushParams = new HashMap<>();
        pushParams.put("pushId", message.getDescription());
        pushParams.put("businessId", message.getReportKey());
        reportMsgEvent(message.getName(), "3");

        TaskModel copy = message.copy();
        final BubbleShowCommand realShowCommand = new BubbleShowCommand(copy);
        copy.setTask(realShowCommand);


        // The page URL is built with appendParams from the copy's name, description and report
        // key, and the push id and business id go with it as parameters.
        WebLauncher.openUrlInBrowser(SdkContext.getInstance().getValidContext(),
                com.tencent.ysdk.core.module.web.MsgBoxReporter.appendParams(copy.getName(), copy.getDescription(), copy.getReportKey()),
                null, 8, pushParams, new BrowserView.BrowserCallback() {

                    @Override
                    public void onClose() {
                        // The copy's BubbleShowCommand runs only when the browser closes, so
                        // whatever it shows follows the page.
                        realShowCommand.execute();
                    }

                });
    }

    private void showPopView() {
        try {
            reportMsgEvent(message.getTaskId(), "2");

            TaskModel copy = message.copy();
            BubbleShowCommand realShowCommand = new BubbleShowCommand(copy);
            copy.setTask(realShowCommand);

            // The popup is added to the window before the message is bound to it.
            ForcePopView view = new ForcePopView(SdkContext.getInstance().getValidContext());
            addPopView(view);
            view.bindMessage(copy);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showMessage(TaskModel message) {
        // A null message is logged and dropped before anything is scheduled.
        if (message == null) {
            Logger.warn("YSDK MSGBOX", "Msg is null please check it");
            return;
        }
        Looper mainloop = SdkContext.getInstance().getLooper(0);
        // A new Handler is made on looper 0 for every message, so all dispatch, and any toast,
        // runs on that looper.
        Handler mainHandler = new Handler(mainloop);

        // The value is multiplied by 1000 before posting; for example, 5 gives a 5000 ms delay,
        // and a negative value is clamped to 0 so the message runs at once.
        long delay = message.getDelayMillis() * 1000L;

        if (delay < 0) {
            delay = 0;
        }
        final long delayMs = delay;

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    MsgBoxViewImpl.this.message = message;

                    // Status 1 queues a popup, 2 a bubble and 4 an H5 page, 3 shows a toast at
                    // once, and any other status does nothing. For each queued status the report
                    // is sent when the command is queued, not when it is performed.
                    switch (message.getStatus()) {
                        case 1://弹窗
                            BaseFloatingWindowCommand popCommand = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void perform() {
                                    MsgBoxViewImpl.this.message = message;
                                    showPopView();
                                }
                            };

                            FloatingWindowManager.getInstance().addCommand(popCommand);
                            MsgBoxReporter.reportPushEvent("YSDK_MsgBox_POP", 0, "showPopView", message.getDescription(), message.getName());
                            break;

                        case 3://toast

                            showToast();
                            MsgBoxReporter.reportPushEvent("YSDK_MsgBox_SHOW_TOAST", 0, "showToast", message.getDescription(), message.getName());

                            break;
                        case 4://h5

                            BaseFloatingWindowCommand h5ShowCommand = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void perform() {
                                    MsgBoxViewImpl.this.message = message;
                                    showH5View();
                                }
                            };
                            FloatingWindowManager.getInstance().addCommand(h5ShowCommand);
                            MsgBoxReporter.reportPushEvent("YSDK_MsgBox_SHOW_H5", 0, "showH5View", message.getDescription(), message.getName());

                            break;

                        case 2://气泡

                            BaseFloatingWindowCommand command = new BaseFloatingWindowCommand(2) {
                                @Override
                                protected void perform() {
                                    MsgBoxViewImpl.this.message = message;
                                    showTipsView();
                                }
                            };

                            FloatingWindowManager.getInstance().addCommand(command);
                            MsgBoxReporter.reportPushEvent("YSDK_MsgBox_SHOW_TIPS", 0, "showTipsView", message.getDescription(), message.getName());

                            break;

                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, delayMs);


    }

    /**
     * 展示一个可点击View
     */
    public void addViewWithSize(View view, int height, int width) {
        // A view that already has a parent is not added again, so repeated calls with the same
        // view do nothing.
        WindowManager wm = getWindowManager();
        if (view.getParent() == null) {
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            wmParams.height = height;
            wmParams.width = width;

            // The bubble sits at the top, centred horizontally. The not-touch-modal and
            // not-focusable flags let touches outside it reach the window below and keep it from
            // taking key focus.
            wmParams.gravity = Gravity.TOP | Gravity.CENTER;
            wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            wmParams.format = PixelFormat.TRANSLUCENT;

            wm.addView(view, wmParams);
        }
    }

    /**
     * 展示一个弹窗View
     */
    public void addPopView(View view) {
        WindowManager wm = getWindowManager();
        // The popup wraps its content in both directions and keeps the default gravity and flags,
        // unlike the bubble.
        if (view.getParent() == null) {
            WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

            wmParams.format = PixelFormat.TRANSLUCENT;

            wm.addView(view, wmParams);
        }
    }

    @Override
    public void onResult(MsgBoxListener controller) {
        this.controller = controller;
        // The listener is started as soon as it registers; MsgBoxController calls this from its
        // constructor.
        controller.start();
    }
}
