package com.tencent.ysdk.floatmenu;

import com.tencent.ysdk.floatwindow.RedPointManager;

import java.util.List;

/**
 * Process-wide holder of the float menu configuration, created lazily on first getInstance call.
 */
public class ConfigManager {
    private static ConfigManager instance;
    private boolean loaded = false;
    private boolean enabled = true;
    private List<MenuItem> menuItems;
    private String configKey;
    private String menuMsgUrl;
    private boolean redPointShown = true;
    private boolean dirty = false;

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * True if any configured item still has an unread red point. A null item list gives false.
     */
    public boolean hasRedPoint() {
        if (getMenuItems() != null) {
            for (MenuItem item : menuItems) {
                if (RedPointManager.needRedPoint(item.getRedPointId(), item.getLastTs())) {
                    return true;
                }
            }
        }
        return false;
    }

    public List<MenuItem> getMenuItems() {
        return menuItems;
    }

    public String getConfigKey() {
        return configKey;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setConfigKey(String key) {
        this.configKey = key;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setVersion(int version) {
    }

    public void setFlag(boolean flag) {
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMenuMsgUrl(String menuMsgUrl) {
        this.menuMsgUrl = menuMsgUrl;
    }

    /**
     * The icon's red dot shows while an item has an unread red point and the icon has not been
     * tapped since (a tap sets this to false).
     */
    public boolean isRedPointShown() {
        return redPointShown && hasRedPoint();
    }

    public void setRedPointShown(boolean redPointShown) {
        this.redPointShown = redPointShown;
    }

    /**
     * The icon and menu stay hidden while the sandbox host's login state is dirty (not yet taken
     * in); LoginInfoHandler clears it when the host hands its login over.
     */
    public boolean isSandboxShowEnabled() {
        return !dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
