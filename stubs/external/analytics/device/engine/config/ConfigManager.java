// Stand-in for the analytics device-id SDK's config holder (external.analytics.device.engine.config
// .ConfigManager): holds the device id the SDK made (null until c.e.j.e.b.b_2.r has run).
package external.analytics.device.engine.config;

import external.analytics.device.model.Qimei36Info;

public class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    private volatile Qimei36Info qimei36Info;

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public Qimei36Info getQimei36Info() {
        return qimei36Info;
    }

    public void setQimei36Info(Qimei36Info info) {
        qimei36Info = info;
    }
}
