/*
 * Shows and removes the floating assistant icon in response to login results. A successful login
 * of type 0 or 1 posts message 1 to iconLoadHandler, which sends an IconMenuRequest.
 * IconLoadCallback stores the returned menu configuration in ConfigManager and, once per display,
 * posts message 2 to messageHandler, which queues a floating window command. Any other login
 * result while the icon is shown posts message 3 to close all views. The shared iconShown flag
 * keeps show and remove paired, and init must run with YSDK_ICON_SWITCH on before any handler is
 * used.
 */
package com.tencent.ysdk.floatwindow;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.tencent.ysdk.core.SdkContext;
import com.tencent.ysdk.core.config.SwitchConfig;
import com.tencent.ysdk.floating.BaseFloatingWindowCommand;
import com.tencent.ysdk.floating.FloatingWindowManager;
import com.tencent.ysdk.net.HttpDispatcher;
import com.tencent.ysdk.net.ResultCallback;
import com.tencent.ysdk.app.module.ModuleBase;
import com.tencent.ysdk.icon.IconModule;
import com.tencent.ysdk.floatmenu.ConfigManager;
import com.tencent.ysdk.immersiveicon.menu.IconMenuRequest;
import com.tencent.ysdk.immersiveicon.menu.IconMenuResponse;
import com.tencent.ysdk.stat.report.ReportEventType;
import com.tencent.ysdk.core.common.log.Logger;
import com.tencent.ysdk.framework.model.PlatformType;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.module.user.ShellLoginListener;
import com.tencent.ysdk.shell.module.user.UserLoginManager;

/**
 * 图标模块
 *
 */
public class IconModuleImpl extends ModuleBase implements IconModule {
    /**
     * Handler on SDK looper 0 that runs show (2) and remove (3); it is created only in init, so it
     * stays null while the icon switch is off.
     */
    private Handler messageHandler = null;
    /**
     * Handler on SDK looper 1 that runs fetchIcon for message 1.
     */
    private Handler iconLoadHandler = null;
    /**
     * Set after the first successful load shows the icon and cleared by removeGameAssistantNow;
     * the login listener reads it to decide whether to remove the icon.
     */
    private boolean iconShown = false;
    private String iconVersion = "";

    public IconModuleImpl() {
        moduleName = "icon";
    }

    private void fetchIcon() {
        IconLoadCallback callback = new IconLoadCallback();
        UserLoginRet loginRet = UserLoginManager.getInstance().getLoginRet();
        // Platform code 7 sends the pay token; every other platform sends the access token.
        String token = (7 == loginRet.platform) ? loginRet.getPayToken() : loginRet.getAccessToken();
        // The request carries the current ConfigManager key, which a successful response then
        // replaces through setConfigKey.
        IconMenuRequest request = new IconMenuRequest(PlatformType.fromCode(loginRet.platform),
                loginRet.openId, token, ConfigManager.getInstance().getConfigKey(), callback);
        HttpDispatcher.getInstance().send(request);
    }

    private void removeGameAssistantNow() {
        FloatWindowManager.getInstance().closeAllViews();
        // Clearing the flag lets the next successful icon load show the icon again.
        iconShown = false;
        IconStatistics.reportIconEventWithAction("YSDK_Icon_REMOVE_ICON", 0, "removeGameAssistantAsync", null, ReportEventType.Click, "icon");
    }

    private void showGameAssistant(String menuIconUrl) {
        Logger.debug("YSDK ICON", "showGameAssistant");
        Message msg = new Message();
        msg.what = 2;
        msg.obj = menuIconUrl;
        messageHandler.sendMessage(msg);
    }

    private void showGameAssistantAsync(Object obj) {
        Logger.debug("YSDK ICON", "showGameAssistantAsync "+ (obj == null));
        try {
            // A non-String payload, including null, becomes an empty URL rather than failing.
            final String url = (obj instanceof String) ? (String)obj : "";
            BaseFloatingWindowCommand command = new  BaseFloatingWindowCommand(1) {
                @Override
                protected void perform() {
                    FloatWindowManager.getInstance().showIconWindow(url);
                }
            };
            // Display is deferred: the command is queued on FloatingWindowManager, and perform
            // shows the icon window when the command runs.
            FloatingWindowManager.getInstance().addCommand(command);
        } catch (Exception e) {
            Logger.printException("YSDK ICON", e);
        }
    }

    public void removeGameAssistant() {
        // With the switch off no message is posted; the switch counts as on when it is unset.
        if (SwitchConfig.getSwitch("YSDK_ICON_SWITCH", true)) {
            Logger.debug("YSDK ICON", "removeGameAssistant");
            messageHandler.sendEmptyMessage(3);
        } else {
            Logger.debug("createGameAssistant icon module is closed");
            return;
        }
    }

    public void setIconState(int state) {
    }

    @Override
    public void notifyStateChanged(String iconID, boolean needShowRedPoint) {
        // needShowRedPoint and iconID are only logged; the window manager is asked to refresh
        // either way.
        Log.d(RedPointManager.TAG, "Icon notifyStateChange need Show RedPoint:" + needShowRedPoint);
        FloatWindowManager.getInstance().notifyStateChange();
    }

    @Override
    public String getIconVersion() {
        // Returns the version read in init, which defaults to YSDK_1, or an empty string when the
        // switch is off.
        if (SwitchConfig.getSwitch("YSDK_ICON_SWITCH", true)) {
            Logger.debug("YSDK ICON", "getIconVersion");
            return iconVersion;
        } else {
            Logger.debug("createGameAssistant icon module is closed");
            return "";
        }
    }

    @Override
    public void init() {
        super.init();

        if (SwitchConfig.getSwitch("YSDK_ICON_SWITCH", true)) {
            iconVersion = SwitchConfig.getStringConfig("YSDK_ICON_VERSION", "YSDK_1");

            // Both handlers are created before the login listener is registered, so a login
            // notification finds iconLoadHandler already set.
            Looper messageLooper = SdkContext.getInstance().getLooper(0);
            messageHandler = new IconMessageHandler(messageLooper);

            Looper looper = SdkContext.getInstance().getLooper(1);
            iconLoadHandler = new IconLoadHandler(looper);

            UserLoginManager.addLoginListener(new LoginNotifyListener());
        } else {
            Logger.warn("YSDK ICON", "icon is closed_init");
            return;
        }
    }

    private class IconLoadCallback implements ResultCallback<IconMenuResponse> {
        public IconLoadCallback() {
        }

        /**
         * Only ret 0 updates ConfigManager and may show the icon. iconShown makes the show
         * happen once, until removeGameAssistantNow resets it.
         */
        @Override
        public void onResult(IconMenuResponse result) {
            Logger.debug("YSDK ICON", result.toString());
            if (result.ret == 0) {
                ConfigManager.getInstance().setLoaded(result.hasMenu);
                ConfigManager.getInstance().setEnabled(result.iconVisible);
                ConfigManager.getInstance().setConfigKey(result.configData);
                ConfigManager.getInstance().setMenuMsgUrl(result.menuMsgUrl);
                ConfigManager.getInstance().setMenuItems(result.menuItems);
                // An empty menu list disables the icon even when the response marked it visible.
                if (result.menuItems.size() == 0) {
                    ConfigManager.getInstance().setEnabled(false);
                }

                if (!iconShown) {
                    showGameAssistant(result.yybPicUrl);
                    IconModuleImpl.this.setIconState(1);
                    iconShown = true;
                }
            } else {
                Logger.debug("YSDK ICON", "load icon get bad response, don't show icon");
            }
        }
    }

    private class IconLoadHandler extends Handler {

        public IconLoadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Other message codes are ignored.
            if(msg.what == 1) {
                fetchIcon();
            }
        }
    };

    private class IconMessageHandler extends Handler {

        public IconMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Because show and remove run on the same looper, they are carried out in the order
            // they were posted.
            switch (msg.what) {
                case 2: //showIconWindow
                    showGameAssistantAsync(msg.obj);
                    break;
                case 3: //removeIconWindow
                    removeGameAssistantNow();
                break;
            }
        }
    }

    private class LoginNotifyListener implements ShellLoginListener {
        @Override
        public void OnLoginNotify(UserLoginRet userLoginRet) {
            if (userLoginRet != null) {
                // Example: ret 0, flag 0 and login type 1 fetch the icon; ret 0 and flag 0 with
                // another login type do nothing; a nonzero ret or flag removes the icon only if it
                // is showing.
                if (userLoginRet.ret == 0 && userLoginRet.flag == 0) {
                    if (userLoginRet.getLoginType() == 0 || 1 == userLoginRet.getLoginType()) {
                        iconLoadHandler.sendEmptyMessage(1);
                    }
                } else {
                    if (iconShown) {
                        removeGameAssistant();
                    }
                }
            }
        }
    }
}
