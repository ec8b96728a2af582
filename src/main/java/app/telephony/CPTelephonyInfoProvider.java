/*
 * Reads the subscriber id through a manager obtained by reflection from a static getDefault
 * method, and caches that manager after the first success. The device id instead comes from the
 * standard "phone" TelephonyManager and does not depend on the slot.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.reflect.ReflectUtil;

public class CPTelephonyInfoProvider implements SimInfoProvider
{
    private Object cpManager;
    
    public CPTelephonyInfoProvider() {
        this.cpManager = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        return ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
    }
    
    /**
     * A failure leaves the field null, so the lookup is retried on every call until it succeeds;
     * catching Throwable also turns missing classes or linkage errors into null.
     */
    public Object getCpManager(final int n, final Context context) {
        if (this.cpManager == null) {
            try {
                this.cpManager = ReflectUtil.invokeStatic("com.yulong.android.telephony.CPTelephonyManager", "getDefault");
            }
            catch (Throwable t) {}
        }
        return this.cpManager;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final Object cpManager = this.getCpManager(n, context);
        String subscriberId = null;
        // Example: slot 0 calls getDualSubscriberId(1), with the boxed Integer matched to an int
        // parameter; a null manager throws NullPointerException inside invokeMethodArgs and the
        // result is null.
        try {
            // Slots are numbered from 1 here
            subscriberId = (String)ReflectUtil.invokeMethodArgs(cpManager, "getDualSubscriberId", new Object[] { n + 1 });
        }
        catch (Throwable t) {
            subscriberId = null;
        }
        return subscriberId;
    }
}
