/*
 * Turns login-time anti-addiction instructions into login callbacks, listener notifications and
 * browser windows. init reads the config switch and builds a main-thread Handler. checkLoginRules
 * parses the login data, and dispatchLoginLimit decides per instruction what to tell the
 * LoginCallback at once and which message code to post. The handler then opens webviews or
 * notifies the AntiAddictListener or WindowCloseListener. reportInstruction sends an HTTP
 * execution report plus a stat event. init must run before dispatchLoginLimit or
 * notifyWindowClosed, since both post to the handler it creates.
 */
package com.tencent.ysdk.app.module.antiaddiction.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.tencent.ysdk.instruction.event.InstructionEvent;
import com.tencent.ysdk.core.antiaddict.listener.AntiAddictListener;
import com.tencent.ysdk.listener.window.WindowCloseListener;
import com.tencent.ysdk.instruction.model.SingleInstructionModel;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.web.launch.WebLauncher;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.app.module.antiaddiction.AntiAddictionModule;
import com.tencent.ysdk.login.callback.LoginCallback;
import com.tencent.ysdk.app.module.antiaddiction.impl.instruction.ReportExecuteData;
import com.tencent.ysdk.app.module.antiaddiction.impl.instruction.event.ReportExecuteRequest;
import com.tencent.ysdk.app.module.antiaddiction.impl.rule.LoginJudgeModel;
import com.tencent.ysdk.app.module.antiaddiction.impl.rule.LoginResultHolder;
import com.tencent.ysdk.app.module.antiaddiction.impl.rule.VisitorLoginModel;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.core.common.thread.LooperProvider;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.web.browser.BrowserView;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 防沉迷模板类，主要功能包括：
 *   (1) 拉起防沉迷相关窗口、
 *   (2) 通过回调返回防沉迷相关处理
 *   (3) 通过回调提供游戏提醒、游戏限制相关信息
 */
public class AntiAddictionModuleImpl extends ModuleBase implements AntiAddictionModule {

    /**
     * Config switch read in init; while false, checkLoginRules ignores all login data. Separate
     * from limitEnabled.
     */
    private boolean switchOn = false;
    private Handler handler;
    /**
     * Static, so shared by every instance and returned by isSwitchOn. checkLoginRules clears it on
     * its early exits; only the visitor-window branch of dispatchLoginLimit sets it true,
     * otherwise it keeps its last value.
     */
    private static boolean limitEnabled;
    /**
     * Static flag that gates logDebug output.
     */
    private static boolean debugLog;

    /**
     * Receives login and time limit notifications from handler codes 2, 3 and 4; may be null,
     * which the handler checks before each call.
     */
    private AntiAddictListener loginLimitListener;
    private WindowCloseListener windowCloseListener;

    public AntiAddictionModuleImpl() {
        this.moduleName = "antiAddiction";
    }

    /**
     * Opens url in a browser on the context SdkContext reports as valid, then reports how long the
     * launch call took.
     */
    private void openWebview(String url, HashMap<String, String> params, BrowserView.BrowserCallback callback) {
        // The measured cost covers only the synchronous openUrlInBrowser call; the report itself
        // is posted to LooperProvider and built later.
        long startTime = System.currentTimeMillis();
        WebLauncher.openUrlInBrowser(SdkContext.getInstance().getValidContext(), url, null, 2, params, callback);
        reportWebviewCost(System.currentTimeMillis() - startTime, url, params);
    }

    private void reportWebviewCost(final long duration, final String url, final HashMap<String, String> params) {
        // 上报WebView构建耗时
        LooperProvider.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> reportBody = new HashMap<>();
                reportBody.put("url", url);
                reportBody.put("duration", String.valueOf(duration));
                // The pushId param tags the report, e.g. YSDKRealNameRegister for the real-name
                // window; with no params no id is sent.
                if (params != null && params.containsKey("pushId")) {
                    reportBody.put("id", params.get("pushId"));
                }
                ReportHelper.reportWithUser("ysdkAntiWebviewBuildCost",
                    0, "webview build cost", reportBody,
                    System.currentTimeMillis(), true);
            }
        });
    }


    /**
     * 打印Debug日志
     *
     * @param message 日志内容
     */
    public void logDebug(String message) {
        // Prints only while the static debugLog flag is true.
        if (debugLog) {
            Log.d("YSDK_AntiAddiction", message);
        }
    }

    @Override
    public void setAntiAddictListener(AntiAddictListener listener) {
        this.loginLimitListener = listener;
    }

    @Override
    public void setWindowCloseListener(WindowCloseListener listener) {
        this.windowCloseListener = listener;
    }

    @Override
    public void reportInstruction(InstructionEvent event, long execTime) {
        if (event != null) {
            // 通过网络请求上报
            ReportExecuteData instructionData = new ReportExecuteData();
            instructionData.instrTraceId = event.getSourceTag();
            // Milliseconds are truncated to whole seconds for the request, e.g. 90500 becomes 90,
            // while the stat event below gets the raw value.
            instructionData.execTime = (int) (execTime / 1000);
            instructionData.ruleName = event.getRuleName();
            // A login result must exist here; its openId and platform code identify the user in
            // the request.
            UserLoginRet userLoginRet = UserLoginManager.getInstance().getLoginRet();
            instructionData.extraParams = userLoginRet.openId;
            instructionData.platformType = PlatformType.fromCode(userLoginRet.platform);
            // 上报执行instruction结果
            ReportExecuteRequest request = new ReportExecuteRequest(instructionData);
            getReporter().send(request);

            // 上报执行事件
            Map<String, String> reportParams = new HashMap<>();
            // The event's source tag serves as the trace id in both the HTTP request and this stat
            // event.
            reportParams.put("antiAddcitRuleFamily", event.ruleFamily);
            reportParams.put("antiAddcitRuleName", event.getRuleName());
            reportParams.put("antiAddcitTraceId", event.getSourceTag());
            ReportHelper.reportWithUser("YSDK_Anti_Addiction",
                0, "execute antiaddic instruction",
                reportParams, execTime, true);
        }
    }

    /**
     * 设置当前模块的防沉迷限制是否开启
     *
     * @param enabled 是否开启防沉迷限制
     */
    public void setLimitEnabled(boolean enabled) {
        limitEnabled = enabled;
    }

    /**
     * 获取当前防沉迷模块的限制是否开启
     *
     * @return 防沉迷模块的限制是否开启
     */
    @Override
    public boolean isSwitchOn() {
        return limitEnabled;
    }


    /**
     * 处理登录过程中的防沉迷规则
     * @param loginData 登录过程接口上报数据
     * @param visitorData 游戏游客模式的相关配置数据
     * @param callback 登录回调
     * @param needShowWindow 是否需要弹出相关窗口
     * @return 是否有防沉迷标签
     */
    @Override
    public boolean checkLoginRules(JSONObject loginData, JSONObject visitorData, LoginCallback callback, boolean needShowWindow) {
        // With the config switch off, the limit flag is cleared and no instruction is looked at.
        if (!switchOn) {
            this.setLimitEnabled(false);
            return false;
        }

        LoginJudgeModel loginJudgeModel = new LoginJudgeModel(loginData);
        // A retCode of -1, a null list or an empty list all count as no rules and clear the flag.
        if (loginJudgeModel.retCode == -1 || loginJudgeModel.instructions == null || loginJudgeModel.instructions.size() <= 0) {
            this.setLimitEnabled(false);
            return false;
        }
        VisitorLoginModel visitorModle = new VisitorLoginModel(visitorData);
        List<SingleInstructionModel> noticeList = loginJudgeModel.instructions;
        // Each instruction is dispatched on its own, so several may call the callback and post
        // messages; the result is true whatever dispatch did.
        for (SingleInstructionModel instruction : noticeList) {
            InstructionEvent instructionEvent = new InstructionEvent(instruction, loginJudgeModel.traceId);
            dispatchLoginLimit(instructionEvent, visitorModle, callback, needShowWindow);
        }

        return true;
    }

    /**
     * 当实名认证窗口被关闭时，通知窗口关闭监听
     */
    @Override
    public void notifyWindowClosed() {
        // Sent as code 5 through the handler, so the WindowCloseListener runs on the main thread
        // whichever thread calls this.
        Message message = Message.obtain();
        message.what = 5;
        handler.sendMessage(message);
    }

    @Override
    public void init() {
        super.init();

        switchOn = SwitchConfig.getSwitch("YSDK_ANTIADDICTION_SWITCH", false);

        // Bound to the main looper, so listener calls and webview launches run on the UI thread,
        // after dispatchLoginLimit has already called the LoginCallback.
        handler = new Handler(Looper.getMainLooper()) { //消息循环
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // Code 1: real-name window. On close, the login callback gets onLoginError
                    // with the visitor model's visitorSwitch value as its code.
                    case 1:
                        if (msg.obj instanceof LoginResultHolder) {
                            LoginResultHolder holder = (LoginResultHolder) msg.obj;
                            final InstructionEvent event = holder.getEvent();
                            final LoginCallback callback = holder.getCallback();
                            final int errorCode = holder.getVisitorModel().visitorSwitch;

                            HashMap<String, String> params = new HashMap<>();
                            params.put("webview_outer_close", "false");
                            params.put("webview_portrait_height", "95");
                            params.put("webview_portrait_width", "95");
                            params.put("webview_landscape_height", "95");
                            params.put("webview_landscape_width", "80");
                            params.put("pushId", "YSDKRealNameRegister");
                            String url = event.url;
                            openWebview(url, params, new BrowserView.BrowserCallback() {
                                @Override
                                public void onClose() {
                                    if (callback != null) {
                                        // 点webview关闭，传登录失败
                                        callback.onLoginError(errorCode);
                                    }
                                }
                            });

                            // 上报执行结果
                            reportInstruction(event, System.currentTimeMillis());
                        }
                        break;
                    // Codes 2 and 3 forward the event to the listener; any Throwable goes to
                    // ReportHelper instead of escaping handleMessage.
                    case 2:
                        try {
                            if (msg.obj instanceof InstructionEvent) {
                                if (loginLimitListener != null) {
                                    loginLimitListener.onLoginLimitNotify((InstructionEvent) msg.obj);
                                }
                            }
                        } catch (Throwable e) {
                            ReportHelper.reportError(null, e);
                        }
                        break;
                    case 3:
                        try {
                            if (msg.obj instanceof InstructionEvent) {
                                if (loginLimitListener != null) {
                                    loginLimitListener.onTimeLimitNotify((InstructionEvent) msg.obj);
                                }
                            }
                        } catch (Throwable e) {
                            ReportHelper.reportError(null, e);
                        }
                        break;
                    // Code 4: visitor window. If the visitor model carries judge data with
                    // instructions, each becomes a login limit notification instead; otherwise the
                    // visitor login URL opens when non-empty.
                    case 4:
                        try {
                            if (msg.obj instanceof LoginResultHolder) {
                                LoginResultHolder holder = (LoginResultHolder)msg.obj;
                                String url = holder.getVisitorModel().visitorLoginUrl;
                                LoginJudgeModel judgeModel = holder.getVisitorModel().judgeLoginData;
                                // 兜底处理逻辑
                                if (judgeModel != null && judgeModel.retCode != -1 && judgeModel.instructions != null && judgeModel.instructions.size() > 0) {
                                    final List<SingleInstructionModel> noticeList = judgeModel.instructions;
                                    for (SingleInstructionModel instruction : noticeList) {
                                        final InstructionEvent instructionEvent = new InstructionEvent(instruction, judgeModel.traceId);
                                        if (loginLimitListener != null) {
                                            loginLimitListener.onLoginLimitNotify(instructionEvent);
                                        }
                                    }
                                } else {
                                    // 打开游客登录窗口
                                    if (!TextUtils.isEmpty(url)) {
                                        HashMap<String, String> params = new HashMap<>();
                                        params.put("webview_outer_close", "false");
                                        params.put("pushId", "YSDKVisitorWindow");
                                        params.put("webview_showed_delay", "true");
                                        openWebview(url, params,  null);
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            ReportHelper.reportError(null, e);
                        }
                        break;
                    case 5:
                        try {
                            if (windowCloseListener != null) {
                                windowCloseListener.onWindowClose();
                            }
                        } catch (Throwable e) {
                            ReportHelper.reportError(null, e);
                        }
                    break;
                    // Code 6: opens the visitor confirm page when its URL is non-empty.
                    case 6:
                        if (msg.obj instanceof LoginResultHolder) {
                            String url = ((LoginResultHolder) msg.obj).getVisitorModel().visitorLoginConfirmUrl;
                            if (!TextUtils.isEmpty(url)) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("webview_outer_close", "false");
                                params.put("pushId", "YSDKVisitorGuideWindow");
                                openWebview(url, params, null);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * With needShowWindow true, only the xg_smrz family acts: visitorSwitch 1 with
     * visitorLoginState 0 enables the limit, cancels the login and posts code 4. Any other visitor
     * state posts code 5, and other families are ignored. With it false, xg_smrz finishes the
     * login and posts code 1. Every other family succeeds the login with the event and posts code
     * 2.
     */
    void dispatchLoginLimit(
            InstructionEvent instructionEvent,
            VisitorLoginModel visitorModle,
            LoginCallback callback,
            boolean needShowWindow) {
        LoginResultHolder holder = new LoginResultHolder(instructionEvent, visitorModle, callback);

        if (needShowWindow) {
            // ruleFamily and callback are dereferenced on both branches, so both must be non-null.
            if (instructionEvent.ruleFamily.equals("xg_smrz")) {
                // Example: visitorSwitch 1 with visitorLoginState 1 takes the else branch, so only
                // the window close listener hears of it.
                if (visitorModle.visitorSwitch == 1 && visitorModle.visitorLoginState == 0) {
                    this.setLimitEnabled(true);
                    // 进入游客模式
                    callback.onLoginCancel();
                    // 弹出游客登录窗口
                    Message msg = Message.obtain();
                    msg.what = 4;
                    msg.obj = holder;
                    handler.sendMessage(msg);
                } else {
                    // 通知窗口关闭
                    notifyWindowClosed();
                }
            }
        } else {
            switch (instructionEvent.ruleFamily) {
                case "xg_smrz":
                    // 实名认证，弹出完善信息认证窗口
                    callback.onLoginFinish();
                    this.logDebug("user need register real name");
                    Message reliableMsg = Message.obtain();
                    reliableMsg.what = 1;
                    reliableMsg.obj = holder;
                    handler.sendMessage(reliableMsg);
                    break;
                default:
                    // 命中登录限制规则，通知登录限制
                    callback.onLoginSuccess(instructionEvent);
                    this.logDebug("user has login anti-addict limit");
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = instructionEvent;
                    handler.sendMessage(msg);
                    break;
            }
        }
    }

    /**
     * Package-visible accessor for the HTTP sender that reportInstruction uses.
     */
    HttpDispatcher getReporter() {
        return HttpDispatcher.getInstance();
    }
}
