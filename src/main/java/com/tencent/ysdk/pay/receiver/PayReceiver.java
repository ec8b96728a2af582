/*
 * Listens for the local after-pay broadcast and answers it with a message-push request. The scene
 * and error code come from the intent, and the token from the current login. Every response is
 * reported with its raw JSON. On ret 0, the response's messages replace the stored map, and
 * message 4 is posted to a handler on the SDK looper. That handler calls dispatchPending, which
 * passes each stored message to the MsgBoxManager callback. The constructor registers the
 * receiver, so it starts receiving as soon as it is built.
 */
package com.tencent.ysdk.pay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.core.broadcast.LocalBroadcaster;
import com.tencent.ysdk.msgbox.MsgBoxManager;
import com.tencent.ysdk.msg.push.MsgPushRequest;
import com.tencent.ysdk.msg.push.MsgPushResponse;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PayReceiver extends BroadcastReceiver {

    /**
     * This map is replaced wholesale by each successful response, never merged, and is read later
     * on the handler's looper thread.
     */
    private HashMap<String, TaskModel> messages;
    private MsgBoxManager listener;
    private Handler handler = null;

    public PayReceiver(MsgBoxManager pListener) {
        super();
        messages = new HashMap<>();
        listener = pListener;
        // The handler is bound to SDK looper 0, so dispatching runs on that looper's thread rather
        // than on the thread that delivers the network result.
        final Looper looper = SdkContext.getInstance().getLooper(0);
        handler = new ReceiverHandler(looper);
        registerReceiver();
    }

    private void reportResponse(MsgPushResponse rsp) {
        String msgPushResponse = rsp.getRawJson();
        Map<String, String> p = new HashMap();
        p.put("msg_push_json", msgPushResponse);
        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
        // The report carries the login flag, platform and openId, plus the current time in
        // milliseconds as its timestamp.
        ReportHelper.reportWithEventType("YSDK_MSG_PUSH_RESPONSE", ret.flag, "", ret.platform, ret.openId, p, System.currentTimeMillis(), true,
                ReportEventType.Default, "");
    }

    protected void registerReceiver() {
        Logger.info("DataSourceAfterPay", "registerInnerAfterPayBroadcast");
        IntentFilter filter = new IntentFilter("com.tencent.ysdk.MSG_LOCAL_BROADCAST_AFTER_PAY");
        LocalBroadcaster.getInstance(SdkContext.getInstance().getContext()).registerReceiver(this, filter);
    }

    /**
     * Each stored message is passed to listener.callback.onMessage; the order follows HashMap
     * iteration and is not defined.
     */
    public void dispatchPending() {
        Set<Map.Entry<String, TaskModel>> entrys = messages.entrySet();
        for (Map.Entry<String, TaskModel> entry : entrys) {
            TaskModel info = entry.getValue();
            this.listener.callback.onMessage(info);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
        // Platform code 7 sends the pay token, and every other platform sends the access token.
        String token = (7 == ret.platform) ? ret.getPayToken() : ret.getAccessToken();


        // Only the exact string "afterPayFailed" selects afterpayFailed. A missing or empty extra,
        // or a case variant such as "afterpayfailed", keeps afterpay.
        MsgPushRequest.MsgScene scene = MsgPushRequest.MsgScene.afterpay;
        String payScene =  intent.getStringExtra("pay_scene");
        if (!TextUtils.isEmpty(payScene) && payScene.equals("afterPayFailed")){
            scene = MsgPushRequest.MsgScene.afterpayFailed;
        }

        // This is null when the intent lacks the extra, and it is passed on unchanged.
        String errCode = intent.getStringExtra("pay_errorcode");

        // The message list is sent as an empty string.
        MsgPushRequest req = new MsgPushRequest(scene,
                PlatformType.fromCode(ret.platform),
                ret.openId,
                token,
                "",
                new ResultCallback<MsgPushResponse>() {
                    @Override
                    public void onResult(MsgPushResponse rsp) {
                        reportResponse(rsp);


                        // On a non-zero ret, the previous messages are kept and nothing is
                        // dispatched.
                        if (rsp.ret == 0) {
                            messages = rsp.messages;
                            // Only message code 4 is posted here, and the handler reacts to no
                            // other code.
                            handler.sendEmptyMessage(4);
                        } else {
                            Logger.warn("YSDK MSGBOX", "get bad response");
                        }
                    }
                });
        // This is set before send because getApiName reads payErrCode when it builds the URL.
        req.setPayErrCode(errCode);

        HttpDispatcher.getInstance().send(req);

    }

    private class ReceiverHandler extends Handler {
        public ReceiverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 4: dispatch the messages received after payment
            if (msg.what == 4) {
                dispatchPending();
            }
        }
    }
}
