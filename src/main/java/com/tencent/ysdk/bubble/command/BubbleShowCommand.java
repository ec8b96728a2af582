/*
 * Decides whether a bubble may be shown for a task and, when it may, shows it through
 * FloatWindowManager, stores the show time in preferences and reports a show event. The inherited
 * execute calls isBusy first and calls showBubble only when isBusy answers false. So showBubble
 * can rely on model being non-null and on a task info whose code is non-zero. The stored timestamp
 * ties the two together: showBubble writes it, and isBusy reads it to hold back another show
 * within 5000 ms.
 */
package com.tencent.ysdk.bubble.command;

import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.floatwindow.FloatWindowManager;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.app.util.common.PrefsReader;
import com.tencent.ysdk.util.pkg.PackageUtils;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 展现 弹框指令业务层
 *
 * @see AbstractBubbleCommand
 */
public class BubbleShowCommand extends AbstractBubbleCommand {

    /**
     * Can be null. isBusy then answers true, so showBubble never dereferences it.
     */
    private TaskModel model;

    public BubbleShowCommand(TaskModel model) {
        this.model = model;
    }

    /**
     * Builds the event parameters from the SDK context and the model's status, then reports them
     * under the current login's platform and openId. It runs only from showBubble, after isBusy
     * has already ruled out a null model.
     */
    private void reportShow() {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("app_name", PackageUtils.getAppName(SdkContext.getInstance().getContext()));
        paramMap.put("media_type", SdkContext.getInstance().getPackageName());
        paramMap.put("media_version", PackageUtils.getCurrentVersionName(SdkContext.getInstance().getContext()));
        paramMap.put("media_channel", SdkContext.getInstance().getChannelId());
        paramMap.put("log_version", SdkContext.getInstance().getSdkVersion());
        // The status integer is sent as decimal text, so a status of 2 is sent as "2".
        paramMap.put("bubbleType", Integer.toString(model.getStatus()));
        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
        ReportHelper.reportSimple("YSDK_Bubble_Show", 0, "bubble show", ret.platform, ret.openId, paramMap, System.currentTimeMillis(), true);
    }

    /**
     * Writes the show timestamp that isBusy reads, so each show starts a new 5000 ms quiet
     * period.
     */
    @Override
    protected void showBubble() {
        //显示气泡
        FloatWindowManager.getInstance().showBubble(model);

        //记录浮标展示时间
        PrefsReader.put("key_last_show_bubble_timestamp", System.currentTimeMillis());

        //上报
        reportShow();
    }

    @Override
    protected boolean isBusy() {
        // Starts at true so that every early return below means busy; only the final time check
        // can produce false.
        boolean isBubbleBusy = true;
        if (model == null) {
            return isBubbleBusy;
        }
        //任务状态不是默认的浮标
        if (model.getTaskInfo() == null || model.getTaskInfo().getCode() == 0) {
            // A missing task info, or a task code of 0, keeps the bubble from showing.
            return isBubbleBusy;
        }

        //是否满足气泡频次限制
        long lastShowTimestamp = 0;
        // Defaults to 0L when nothing has been stored yet, so the first show passes the time
        // check. Any stored value that is not a Long counts as busy.
        Object obj = PrefsReader.get("key_last_show_bubble_timestamp", 0L);
        if (obj instanceof Long) {
            lastShowTimestamp = (Long) obj;
        } else {
            return isBubbleBusy;
        }

        // Busy while fewer than 5000 ms have passed since the last show. Shown at t=10000, a check
        // at t=13000 gives 3000 < 5000 and stays busy. A check at t=15000 gives 5000, which is not
        // less than 5000, so the bubble may show.
        isBubbleBusy = System.currentTimeMillis() - lastShowTimestamp < 5000;
        return isBubbleBusy;
    }

}
