// Stand-in for the analytics SDK's device-id getter (external.analytics.core.identity.BeaconReporter):
// the qimei the device-id SDK (c.e.j.e.b.b_2) made, "" before it has started.
package external.analytics.core.identity;

import external.analytics.device.engine.config.ConfigManager;
import external.analytics.device.model.Qimei36Info;

public class BeaconReporter {

    public static String getQimei() {
        Qimei36Info info = ConfigManager.getInstance().getQimei36Info();
        return info == null ? "" : info.getQimei();
    }
}
