/*
 * Fetches push messages for the logged-in account and delivers them through a callback, using
 * handlers on two SDK loopers. A qualifying login schedules a fetch on the popup handler 3 seconds
 * later. fetchMessages loads and prunes the account's stored messages and sends a request listing
 * message ids. The reply is reported first and then handed to the main handler, which updates the
 * cache and delivers each message before it delivers any pending pay message. fetchMessages and
 * updateCache both synchronize on the LoginMsgBox instance, which holds the messages and
 * pendingMessages shared by the two handlers.
 */
package com.tencent.ysdk.msgbox;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.msg.push.MsgPushRequest;
import com.tencent.ysdk.msg.push.MsgPushResponse;
import com.tencent.ysdk.pay.receiver.PayCallbackHolder;
import com.tencent.ysdk.pay.receiver.PayReceiver;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.stat.report.ReportHelper;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.model.TaskModel;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MsgBoxManager {


    private PendingSender pendingSender;
    private LoginMsgBox userMsgBox;
    private Handler mainHandler = null;
    private Handler popupHandler = null;

    /**
     * Receives every delivered message, from both the cache update and the pending pay message; it
     * is set once in the constructor.
     */
    public MsgCallback callback;


    /**
     * 消息回调接口
     */
    public interface MsgCallback {
        void onMessage(TaskModel message);
    }

    /**
     * 待发送的消息
     */
    class PendingSender {

        /**
         * Holds at most one message, the pay message from the latest reply with pay disabled; a
         * later reply of that kind overwrites one not yet sent.
         */
        private TaskModel message;

        /**
         * Sends the message and then clears it, so a second code 3 without a new pay message does
         * nothing.
         */
        public void sendPending() {
            if (message != null) {
                callback.onMessage(message);
                message = null;
            }
        }
    }

    /**
     * Registers for login notifications as soon as it is built and keeps the message cache for the
     * current account.
     */
    class LoginMsgBox implements ShellLoginListener {

        /**
         * The openId of the last login that scheduled a fetch. Logging in again with the same
         * account does not fetch again, but switching accounts does. For example, logins A, A, B
         * give two fetches.
         */
        private String lastLoginId = null;

        /**
         * The stored messages of the current account, keyed by message id; fetchMessages loads
         * this map and updateCache saves it back.
         */
        private HashMap<String, TaskModel> messages;
        /**
         * The messages of the latest successful reply, replaced each time and read by updateCache.
         */
        private HashMap<String, TaskModel> pendingMessages;

        public LoginMsgBox() {
            UserLoginManager.addLoginListener(this);
        }

        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet == null) {
                return;
            }
            // Only a result with ret 0 and flag 0 and a login type of 0 or 1 can schedule a fetch;
            // other login types are ignored without logging, and any other ret or flag logs an
            // error.
            if (loginRet.ret == 0 && loginRet.flag == 0) {
                if (loginRet.getLoginType() == 0 || 1 == loginRet.getLoginType()) {
                    if (lastLoginId == null || !loginRet.openId.equals(lastLoginId)) {
                        // Code 1 is the only code PopupHandler acts on; the fetch runs on its
                        // looper after 3000 ms.
                        popupHandler.sendEmptyMessageDelayed(1, 3000L);
                        lastLoginId = loginRet.openId;
                    }
                }
            } else {
                Logger.error("YSDK MSGBOX", "MsgBox login Fail");
            }
        }

        /**
         * Relies on a current login result being available, since it reads its openId, platform
         * and tokens.
         */
        public synchronized void fetchMessages() {
            UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
            // The key is "YSDK MSGBOX" followed by the openId, so each account has its own stored
            // map; when nothing is stored, an empty map is used.
            messages = (HashMap<String, TaskModel>) ObjectStorage.getObject("YSDK MSGBOX" + ret.openId);

            StringBuilder messageIds = new StringBuilder();
            if (messages == null) {
                messages = new HashMap<String, TaskModel>();
            }
            Iterator<Map.Entry<String, TaskModel>> it = messages.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, TaskModel> entry = it.next();
                TaskModel message = entry.getValue();
                // The current time in seconds is compared with getStartTime. Entries whose start
                // time is later than now are kept, and all others are removed from the in-memory
                // map. The removal reaches storage only when updateCache saves the map.
                long now = System.currentTimeMillis() / 1000;//s
                if (message.getStartTime() > now) {//未过期
                    // Kept entries whose retry count is 0 or less have their description added to
                    // the id list. For example, descriptions "a" and "b" give "a_b_".
                    if (message.getRetryCount() <= 0) {
                        messageIds.append(message.getDescription()).append("_");
                    }
                } else {
                    it.remove();
                }
            }
            // Drops the trailing separator, so "a_b_" becomes "a_b"; with no ids the string stays
            // empty.
            if (messageIds.toString().endsWith("_")) {
                messageIds.deleteCharAt(messageIds.lastIndexOf("_"));
            }
            String token = null;
            // Platform code 7 sends the special token, and every other platform sends the access
            // token.
            if (7 == ret.platform) {
                token = ret.getSpecialToken();
            } else {
                token = ret.getAccessToken();
            }

            MsgPushRequest request = new MsgPushRequest(MsgPushRequest.MsgScene.login, PlatformType.fromCode(ret.platform), ret.openId, token,
                    messageIds.toString(), new ResultCallback<MsgPushResponse>() {
                @Override
                public void onResult(MsgPushResponse response) {
                    // Every response is reported with its raw JSON before ret is checked.
                    reportPush(response);
                    if (response.ret == 0) {
                        pendingMessages = response.messages;
                        if (!response.payEnabled) {
                            // Only a disabled pay state is pushed to the pay callback, which must
                            // be non-null at that point; the pay message is then shown after the
                            // cache update.
                            PayCallbackHolder.getInstance().getCallback().onPayResult(response.payEnabled, response.payMessage);
                            pendingSender.message = response.payMessage;
                        }
                        // The openId captured when the request was built travels with code 2, so
                        // updateCache can drop a reply for an account that has since changed.
                        // Codes 2 and 3 go to the same handler with no delay, so the cached
                        // messages are delivered before the pay message.
                        mainHandler.obtainMessage(2, ret.openId).sendToTarget();
                        mainHandler.sendEmptyMessage(3);
                    } else {
                        Logger.warn("YSDK MSGBOX", "get bad response");
                    }
                }
            });

            HttpDispatcher.getInstance().send(request);
        }

        /**
         * 更新待展示的消息
         */
        public synchronized void updateCache(String openId) {
            // Messages fetched for an account that is no longer logged in are neither shown nor
            // stored.
            if (!openId.equals(UserLoginManager.getInstance().getLoginRet().openId)) {
                return;
            }
            // For each received message, the retry count is set to one less than the stored copy's
            // count when the id is already cached, or to one less than its own count otherwise.
            // For example, a stored count of 2 gives 1, and a new message with 3 gives 2. The
            // received message then replaces the stored one and is delivered whatever its count.
            for (Map.Entry<String, TaskModel> entry : pendingMessages.entrySet()) {
                String messageId = entry.getKey();
                TaskModel message = entry.getValue();
                if (messages.containsKey(messageId)) {
                    int count = messages.get(messageId).getRetryCount();
                    message.setRetryCount(count - 1);
                } else {
                    int count = message.getRetryCount();
                    message.setRetryCount(count - 1);
                }
                messages.put(messageId, message);
                callback.onMessage(message);
            }
            // Same key fetchMessages read, for the account the messages were fetched for.
            ObjectStorage.putObject("YSDK MSGBOX" + openId, messages);
        }

        /**
         * Reports the reply's raw JSON together with the ret, platform and openId of the current
         * login result.
         */
        private void reportPush(MsgPushResponse response) {
            HashMap<String, String> params = new HashMap<>();
            params.put("msg_push_json", response.getRawJson());

            UserLoginRet ret = UserLoginManager.getInstance().getLoginRet();
            ReportHelper.reportWithEventType("YSDK_MSG_PUSH_RESPONSE", ret.ret, "",
                    ret.platform, ret.openId, params, System.currentTimeMillis(), true, ReportEventType.Default, "");
        }
    }

    /**
     * 主线程消息handler
     */
    private class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 2 updates the cache for the openId carried in obj, and code 3 sends the pending
            // pay message; both are sent from the fetch reply.
            switch (msg.what) {
                case 2:
                    userMsgBox.updateCache((String) msg.obj);
                    break;
                case 3:
                    pendingSender.sendPending();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 弹窗处理handler
     */
    private class PopupHandler extends Handler {

        public PopupHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only code 1, posted by OnLoginNotify, is handled, and the fetch runs on this
            // handler's looper.
            switch (msg.what) {
                case 1://进游戏拉去
                    userMsgBox.fetchMessages();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both handlers are created before LoginMsgBox registers for logins, because a login
     * notification posts to popupHandler and a fetch reply posts to mainHandler.
     */
    MsgBoxManager(MsgCallback listener) {
        this.callback = listener;

        Looper mainloop = SdkContext.getInstance().getLooper(0);
        mainHandler = new MainHandler(mainloop);

        Looper popLooper = SdkContext.getInstance().getLooper(1);
        popupHandler = new PopupHandler(popLooper);

        userMsgBox = new LoginMsgBox();
        pendingSender = new PendingSender();

        new PayReceiver(this);
    }
}
