/*
 * Shows a message-box popup inflated from a layout resource, with title, content text, a confirm
 * button, a close icon and an optional banner image, and is added directly to the SDK activity's
 * WindowManager. bindMessage fills the views from a TaskModel and stores the action URL, push id,
 * trace id and callback in fields. It also starts a background download of the banner. Each way of
 * closing (close icon, confirm, a tap outside the content, Back) sends one reportPopAction and one
 * reportClick, each with its own tag.
 */
package com.tencent.ysdk.msgbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.task.Task;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.core.util.common.StringUtils;
import com.tencent.ysdk.framework.common.ui.res.ResUtil;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.web.launch.WebLauncher;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ForcePopView extends RelativeLayout implements View.OnClickListener {

    // 强推/banner 提示窗口
    private ImageView closeButton;
    private TextView titleView;
    private TextView contentView;
    private Button confirmButton;
    private RelativeLayout containerLayout;
    private String actionUrl;
    private String pushId;
    private ImageView bannerView;
    private String bannerUrl;
    private String traceId;
    /**
     * Executed only when the close icon is tapped; the other close paths remove the view without
     * running it.
     */
    private Task callback;

    public ForcePopView(Context context)
    {
        super(context);
        LayoutInflater.from(context).inflate(ResUtil.getLayoutId("com_tencent_ysdk_msgbox_popwindow_view"), this);
        findViews();
        bindListeners();
    }

    /**
     * Assumes the view was added to the SDK activity's WindowManager; the parent check makes a
     * call on an already removed view a no-op.
     */
    private void dismiss()
    {
        if (getParent() != null) {
            WindowManager wm = (WindowManager) SdkContext.getInstance().getActivity()
                    .getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(this);
        }
    }

    private void bindListeners()
    {
        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Giving the content container its own listener sends taps inside it to the empty branch
        // of onClick, instead of bubbling to the root listener, which treats a click as a tap
        // outside the popup.
        containerLayout.setOnClickListener(this);
        setOnClickListener(this);
        // Asks for focus so a Back press can reach dispatchKeyEvent.
        requestFocus();
    }

    private void findViews()
    {
        closeButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_xx"));
        titleView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_title"));
        contentView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_content"));
        confirmButton = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_button"));
        containerLayout = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_layout"));
        bannerView = findViewById(ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_banner"));
    }

    /**
     * Reads the URL, push id and trace id last stored by bindMessage; this view passes "2" where
     * TipsView passes "4".
     */
    private void reportPopAction(int clickTag)
    {
        String url = com.tencent.ysdk.core.module.web.MsgBoxReporter.appendParams(bannerUrl, pushId, traceId);
        com.tencent.ysdk.core.module.web.MsgBoxReporter.reportClose(url, clickTag, "2");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only the key-down half of Back is handled and consumed; key-up and all other keys go to
        // the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            reportClick(4);
            reportPopAction(3);
            dismiss();
            return true;
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * String.valueOf turns a pushId not yet bound into the text "null".
     */
    public void reportClick(int clickTag)
    {
        Map<String, String> map = new HashMap<String, String>();
        map.put("click_type", String.valueOf(clickTag));
        map.put("pushId", String.valueOf(pushId));
        MsgBoxReporter.reportWithUserInfo("YSDK_MsgBox_POP_CLICK", 0, "pop click", map);
    }

    public void bindMessage(final TaskModel entity)
    {
        // Texts are set only when non-empty, so missing fields keep the layout's defaults.
        if (!StringUtils.isEmpty(entity.getRemark())) {
            titleView.setText(entity.getRemark());
        }
        if (!StringUtils.isEmpty(entity.getExtraData())) {
            contentView.setText(entity.getExtraData());
        }
        if (!StringUtils.isEmpty(entity.getTitle())) {
            confirmButton.setText(entity.getTitle());
        }
        if (!StringUtils.isEmpty(entity.getSubtitle())) {
            actionUrl = entity.getSubtitle();
        }

        if (!StringUtils.isEmpty(entity.getTaskId())) {
            // Clearing first keeps an earlier message's banner from showing while the new one
            // loads.
            bannerView.setImageBitmap(null);
            bannerUrl = entity.getTaskId();
            // The download runs off the main thread, where Android forbids network access, and
            // post hands the bitmap back so the ImageView is touched only on the UI thread.
            Thread thread = new Thread(new Runnable(){
                @Override
                public void run()
                {
                    try {
                        URL url = new URL(bannerUrl);
                        // The measured time covers opening the stream and decoding. It is reported
                        // only when a bitmap was decoded; otherwise the banner stays empty and
                        // nothing is reported.
                        long start = SystemClock.elapsedRealtime();
                        final Bitmap bitmap;
                        try (InputStream in = url.openStream()) {
                            bitmap = BitmapFactory.decodeStream(in);
                        }
                        if (bitmap != null) {
                            long end = SystemClock.elapsedRealtime();
                            String reportUrl = com.tencent.ysdk.core.module.web.MsgBoxReporter.appendParams(bannerUrl, entity.getDescription(), entity.getReportKey());
                            com.tencent.ysdk.core.module.web.MsgBoxReporter.reportLoadDuration(end - start, reportUrl, "2");
                            bannerView.post(new Runnable() {

                                @Override
                                public void run()
                                {
                                    bannerView.setImageBitmap(bitmap);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
        // Assigned after the thread starts; the thread reads the same values from entity directly.
        pushId = entity.getDescription();
        traceId = entity.getReportKey();
        callback = entity.getTask();
    }

    @Override
    public void onClick(View v)
    {
        // The close icon is matched by resource id, the other views by reference. Tags as
        // reportPopAction/reportClick: close icon 1/1, confirm 4/2, outside tap 2/3, Back 3/4.
        if (v.getId() == ResUtil.getViewId("com_tencent_ysdk_icon_forcepop_xx")) {
            reportPopAction(1);
            //关闭X
            dismiss();
            if (callback != null) {
                callback.execute();
            }
            reportClick(1);

        }
        else if (v == confirmButton) {
            reportPopAction(4);
            if (!StringUtils.isEmpty(actionUrl)) {
                // With an empty action URL, confirm only closes the popup; the removal below
                // mirrors dismiss.
                WebLauncher.openUrl(SdkContext.getInstance().getContext(), actionUrl, 4);
            }
            if (getParent() != null) {
                WindowManager wm = (WindowManager) SdkContext.getInstance().getActivity()
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.removeView(this);
            }
            reportClick(2);
        }
        else if (v == containerLayout) {

            //点击弹窗内容区域不做处理

        }
        else {
            reportPopAction(2);
            //点击页面外部
            dismiss();
            reportClick(3);
        }
    }

}
