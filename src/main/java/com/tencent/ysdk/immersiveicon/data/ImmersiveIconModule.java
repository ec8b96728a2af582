/*
 * Loads the game's icon menu from the server after login and opens an item's page when the game
 * names its outer tag. init sets everything up only when the icon switch is on: the configured
 * version, a load handler and an action handler on two SDK loopers, and a login listener. A
 * successful login posts a load message, the load handler sends the menu request, and the response
 * callback stores menuItems. Actions are posted to the action handler; one asked for before any
 * menu is stored is parked in the pending fields and re-posted when the menu arrives.
 */
package com.tencent.ysdk.immersiveicon.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.web.launch.WebLauncher;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.floatwindow.RedPointManager;
import com.tencent.ysdk.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.core.modules.icon.menu.request.GameMenuRequest;
import com.tencent.ysdk.core.modules.icon.menu.request.GameMenuResponse;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

import java.util.HashMap;
import java.util.List;

public class ImmersiveIconModule extends ModuleBase implements ImmersiveIconApi {
    /**
     * Game callback fired with (outerTag, hasNew) by notifyStateChange; while null, red-point
     * changes are only logged.
     */
    private com.tencent.ysdk.callback.ResultCallback listener;
    /**
     * Null until the first successful server response; while null, actions are parked in
     * pendingTag instead of being dropped.
     */
    private List<IconMenuItem> menuItems;
    /**
     * Both handlers are created in init only when the switch is on: actionHandler on looper 0 and
     * loadHandler on looper 1.
     */
    private Handler actionHandler = null;
    private Handler loadHandler = null;
    private String iconVersion = "";
    /**
     * Holds at most one deferred action: a second request before the menu loads overwrites the
     * first tag and its extra data.
     */
    private String pendingTag = null;
    private HashMap<String, String> pendingExtraData;

    public ImmersiveIconModule() {
        moduleName = "immersiveIcon";
    }

    /**
     * Linear search by outer tag that returns the first match; returns null and logs when the menu
     * is not loaded, the tag is null, or no item matches.
     */
    private IconMenuItem findItemByTag(String tag) {
        if ((menuItems != null) && (tag != null)) {
            for (IconMenuItem item : menuItems) {
                if (tag.equals(item.getOuterTag())) {
                    Logger.info("performImmersiveIconAction tag " + tag + " find ,URL is " + item.getUrl());
                    return item;
                }
            }

            Logger.warn("performImmersiveIconAction tag " + tag + " not find");
        } else {
            Logger.warn("performImmersiveIconModule not init or param error");
        }

        return null;
    }

    /**
     * Runs on the load looper; the response arrives in IconLoadCallback, which stores the menu and
     * replays any deferred action.
     */
    private void loadMenuFromServer() {
        IconLoadCallback callback = new IconLoadCallback();
        UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();

        String accessToken = "";
        // For login platform code 7 the special token is sent in place of the access token; every
        // other platform code uses the access token.
        if (7 == loginRet.platform) {
            accessToken = loginRet.getSpecialToken();
        } else {
            accessToken = loginRet.getAccessToken();
        }
        GameMenuRequest request = new GameMenuRequest(PlatformType.fromCode(loginRet.platform), loginRet.openId, accessToken, callback);
        HttpDispatcher.getInstance().send(request);
    }


    /**
     * Only posts message 1; the request itself is built on the load handler's looper, not on the
     * caller's thread.
     */
    public void fetchFeatureList() {
        boolean isSwitchOpen = SwitchConfig.getSwitch("YSDK_IMMERSIVE_ICON_SWITCH", false);
        if (isSwitchOpen == true) {
            Logger.debug("YSDK IMMERSIVE ICON", "get Feature List From Server");

            loadHandler.sendEmptyMessage(1);
        } else {
            Logger.verbose("getFeatureListFromServer icon module is closed");
        }
    }

    public void sendPerformAction(String tag, HashMap<String, String> extraData) {
        Logger.info("performImmersiveIconAction tag " + tag);
        // Tag and extra data travel in the message bundle under fixed keys that ActionHandler
        // reads back, so both sides must use the same key strings.
        Message msg = actionHandler.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA", extraData);
        bundle.putSerializable("KEY_ICON_SHOW_PERFORM_FEATURE_TAG", tag);
        msg.setData(bundle);
        actionHandler.sendMessage(msg);
    }

    /**
     * An empty tag is only logged and still goes to the lookup, which then finds nothing. When an
     * item is found its page opens and, if it is red, its inner tag and extra go to
     * RedPointManager. When none is found the action is parked only while the menu is still
     * unloaded; a tag missing from a loaded menu is dropped.
     */
    public void performActionInUiThread(String tag, HashMap<String, String> extraData) {
        Logger.info("performImmersiveIconActionInUIThread tag " + tag);
        if (TextUtils.isEmpty(tag)) {
            Logger.info("performImmersiveIconActionInUIThread tag is Null");
        }

        IconMenuItem item = findItemByTag(tag);
        if (item != null) {

            WebLauncher.openUrlWithParams(SdkContext.getInstance().getContext(), item.getUrl(), extraData, 1);
            if (item.isRed()) {
                Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " isRed.");
                RedPointManager.updateRedPointState(item.getInnerTag(), item.getExtra());
            } else {
                Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not Red.");
            }
        } else {
            if (menuItems == null) {
                Log.i(RedPointManager.TAG, "performImmersiveIconActionInUIThread tag " + tag + " is Not ready. will load soon");
                pendingTag = tag;
                pendingExtraData = extraData;
            }
        }
    }

    @Override
    public void setListener(com.tencent.ysdk.callback.ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void notifyStateChange(String innerTag, boolean isRed) {
        Log.d(RedPointManager.TAG, "ImmersiveIcon NotifyStateChange innerTag:" + innerTag + " hasNew" + isRed);
        // Maps the inner notification point back to the first item carrying that inner tag,
        // because the game only knows outer tags; items without an inner tag are skipped.
        if (listener != null) {
            String outTag = null;
            // Any exception, whether from walking the list or from the game's listener, is logged
            // here and does not reach the caller.
            try {
                //当前开启了监听，需要遍历菜单列表是否有对应Tag的通知点监听
                for (IconMenuItem item : menuItems) {
                    if (TextUtils.isEmpty(item.getInnerTag())) {
                        continue;
                    }
                    if (item.getInnerTag().equals(innerTag)) {
                        //找到对应的外部Tag 通知
                        outTag = item.getOuterTag();
                        Log.d(RedPointManager.TAG, "Find innerTag:" + innerTag + " outterTag " + outTag);
                        break;
                    }
                }

                if (!TextUtils.isEmpty(outTag)) {
                    listener.call(outTag, isRed);
                } else {
                    //innerTag未匹配到
                    Log.e(RedPointManager.TAG, "innerID Not match out Tag");
                }
            } catch (Exception e) {
                Log.e(RedPointManager.TAG, "游戏请检查红点状态改变逻辑异常");
                e.printStackTrace();
            }
        } else {
            Log.d(RedPointManager.TAG, "ImmersiveIcon NotifyStateChange listener is Null");
        }
    }

    /**
     * Returns an empty string whenever the switch is off, even if init stored a version earlier.
     */
    public String resolveIconVersion() {
        String result = "";
        boolean isSwitchOpen = SwitchConfig.getSwitch("YSDK_IMMERSIVE_ICON_SWITCH", false);
        if (isSwitchOpen == true) {
            Logger.debug("YSDK IMMERSIVE ICON", "getIconVersion");
            result = iconVersion;
        } else {
            Logger.verbose("getFeatureListFromServer icon module is closed");
        }

        return result;
    }

    @Override
    public String getIconVersion() {
        return resolveIconVersion();
    }

    @Override
    public void init() {
        super.init();
        // With the switch off nothing is set up: both handlers stay null and no login listener is
        // added, so no menu is ever fetched.
        boolean isSwitchOpen = SwitchConfig.getSwitch("YSDK_IMMERSIVE_ICON_SWITCH", false);
        if (isSwitchOpen == true) {
            iconVersion = SwitchConfig.getStringConfig("YSDK_IMMERSIVE_ICON_VERSION", "YSDK_1");

            Looper performLooper = SdkContext.getInstance().getLooper(0);
            actionHandler = new ActionHandler(performLooper);

            Looper loadLooper = SdkContext.getInstance().getLooper(1);
            loadHandler = new FeatureListHandler(loadLooper);

            //Add login listener
            UserLoginManager.addLoginListener(new LoginListener());
        } else {
            Logger.info("YSDK IMMERSIVE ICON", "ImmersiveIcon is closed");
        }
    }

    private class IconLoadCallback implements ResultCallback<GameMenuResponse> {

        @Override
        public void onResult(GameMenuResponse response) {
            Logger.info(response.toString());
            if (response.ret == 0) {
                // Replaced as a whole on each successful response; a non-zero ret keeps the
                // previous menu and any pending action.
                menuItems = response.menuItems;

                // The parked action is re-posted through sendPerformAction instead of being run
                // here, so it executes on the action looper; the pending fields are cleared
                // afterwards.
                if (pendingTag != null) {
                    sendPerformAction(pendingTag, pendingExtraData);
                    pendingTag = null;
                    pendingExtraData = null;
                }
            } else {
                Logger.verbose("load icon get bad response, don't show icon");
            }
        }
    }

    private class LoginListener implements ShellLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet loginRet) {
            if (loginRet != null) {
                // Fetches the menu only after a successful login, with ret and flag both 0, and
                // only for login type 0 or 1; other types are ignored without logging.
                if (loginRet.ret == 0 && loginRet.flag == 0) {
                    int loginState = loginRet.getLoginType();
                    if ((loginState == 0) || (1 == loginState)) {
                        fetchFeatureList();
                    }
                } else {
                    //Login Fail
                    Logger.warn("Immersive IconModule login Fail");
                }
            }
        }
    }

    private class FeatureListHandler extends Handler {
        public FeatureListHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadMenuFromServer();
            }
        }
    }

    private class ActionHandler extends Handler {

        public ActionHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            // Unpacks the bundle written by sendPerformAction and runs the action on this
            // handler's looper; other message codes are ignored.
            if (msg.what == 2) {
                Bundle data = msg.getData();
                String tag = (String) data.get("KEY_ICON_SHOW_PERFORM_FEATURE_TAG");
                HashMap extraData = (HashMap) data.get("KEY_ICON_SHOW_PERFORM_FEATURE_EXTRADATA");

                performActionInUiThread(tag, extraData);
            }
        }
    }
}
