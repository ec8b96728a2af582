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
                if (RedPointManager.hasRedPoint(item.getRedPointId(), item.getLastTs())) {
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
}
