/*
 * Logs each network change broadcast and, when HttpDnsConfig.enabled is set, clears the DNS cache
 * and its pending expiry tasks.
 */
package httpdns.resolve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import httpdns.base.log.DnsLogger;

/**
 * 监听网络变化
 *
 */
public final class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DnsLogger.debug("Network change.");
        if (!HttpDnsConfig.enabled) {
            return;
        }
        DnsCache.clean();
    }

}
