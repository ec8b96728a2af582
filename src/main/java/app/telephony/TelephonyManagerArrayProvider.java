/*
 * Builds a two-element array of TelephonyManager instances by calling a static getDefault(int)
 * with 0 and 1, then answers each request from the instance for that slot. The array is built only
 * once, and failed lookups leave null entries. Both reads return null on any exception.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.reflect.ReflectUtil;

public class TelephonyManagerArrayProvider implements SimInfoProvider
{
    private TelephonyManager[] managers;
    
    public TelephonyManagerArrayProvider() {
        this.managers = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        try {
            final TelephonyManager managerForSlot = this.getManagerForSlot(n, context);
            if (managerForSlot != null) {
                return managerForSlot.getDeviceId();
            }
        }
        catch (Exception ex) {}
        return null;
    }
    
    public TelephonyManager getManagerForSlot(final int n, final Context context) {
        if (this.managers == null) {
            try {
                (this.managers = new TelephonyManager[2])[0] = (TelephonyManager)ReflectUtil.invokeStaticArgs("android.telephony.TelephonyManager", "getDefault", new Object[] { 0 });
                this.managers[1] = (TelephonyManager)ReflectUtil.invokeStaticArgs("android.telephony.TelephonyManager", "getDefault", new Object[] { 1 });
            }
            catch (Exception ex) {}
        }
        // With length 2, n = 0 gives index 0, n = 1 gives index 1, n = 3 gives null and n = -1
        // gives index 0.
        if (this.managers != null && this.managers.length > n) {
            return this.managers[n > 0 ? 1 : 0];
        }
        return null;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        try {
            final TelephonyManager managerForSlot = this.getManagerForSlot(n, context);
            if (managerForSlot != null) {
                return managerForSlot.getSubscriberId();
            }
        }
        catch (Exception ex) {}
        return null;
    }
}
