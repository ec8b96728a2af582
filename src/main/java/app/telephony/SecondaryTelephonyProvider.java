/*
 * Obtains two TelephonyManager instances from the static getDefault and getSecondary methods and
 * stores them by slot in an array built on first use. Identifiers are read through the public
 * getDeviceId and getSubscriberId. Both reads catch any Exception, including SecurityException,
 * and return null.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.reflect.ReflectUtil;

public class SecondaryTelephonyProvider implements SimInfoProvider
{
    private TelephonyManager[] managers;
    
    public SecondaryTelephonyProvider() {
        this.managers = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)this.getSecondaryManager(n, context);
            if (telephonyManager != null) {
                return telephonyManager.getDeviceId();
            }
        }
        catch (Exception ex) {
            return null;
        }
        return null;
    }
    
    public Object getSecondaryManager(final int n, final Context context) {
        if (this.managers == null) {
            try {
                (this.managers = new TelephonyManager[2])[0] = (TelephonyManager)ReflectUtil.invokeStatic("android.telephony.TelephonyManager", "getDefault");
                this.managers[1] = (TelephonyManager)ReflectUtil.invokeStatic("android.telephony.TelephonyManager", "getSecondary");
            }
            catch (Exception ex) {}
        }
        // Slots 0 and 1 pass; n = 2 or more returns null, while a negative n reads index 0.
        if (this.managers != null && this.managers.length > n) {
            return this.managers[n > 0 ? 1 : 0];
        }
        return null;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        try {
            final TelephonyManager telephonyManager = (TelephonyManager)this.getSecondaryManager(n, context);
            if (telephonyManager != null) {
                return telephonyManager.getSubscriberId();
            }
        }
        catch (Exception ex) {
            return null;
        }
        return null;
    }
}
