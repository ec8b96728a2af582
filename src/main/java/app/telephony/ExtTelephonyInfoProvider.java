/*
 * Reads identifiers by calling getDeviceIdExt(int) and getSubscriberIdExt(int) reflectively on the
 * "phone" TelephonyManager, which getPhoneManager fetches and caches. The int passed is
 * primarySlot for slot 0 and secondarySlot for any other slot, never the slot number itself. Any
 * failure returns null.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.reflect.ReflectUtil;

public class ExtTelephonyInfoProvider implements SimInfoProvider
{
    private TelephonyManager telephonyManager;
    
    public ExtTelephonyInfoProvider() {
        this.telephonyManager = null;
        // Not changed anywhere else in this class, so slot 0 always passes 1 and every other slot,
        // negative ones included, passes 5.
        this.primarySlot = 1;
        this.secondarySlot = 5;
    }
    
    private int primarySlot;
    private int secondarySlot;
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        final Object phoneManager = this.getPhoneManager(n, context);
        String deviceId = null;
        try {
            String deviceIdExt;
            // Only exactly 0 selects primarySlot, so both n = 1 and n = -1 query with
            // secondarySlot.
            if (n == 0) {
                deviceIdExt = (String)ReflectUtil.invokeMethodArgs(phoneManager, "getDeviceIdExt", new Object[] { this.primarySlot });
            }
            else {
                deviceIdExt = (String)ReflectUtil.invokeMethodArgs(phoneManager, "getDeviceIdExt", new Object[] { this.secondarySlot });
            }
            deviceId = deviceIdExt;
        }
        catch (Exception ex) {
            deviceId = null;
        }
        return deviceId;
    }
    
    public Object getPhoneManager(final int n, final Context context) {
        // A failed or null lookup leaves the field null and is retried on the next call; the
        // reflective call on a null manager then throws NullPointerException and the result is
        // null.
        if (this.telephonyManager == null) {
            try {
                this.telephonyManager = (TelephonyManager)context.getSystemService("phone");
            }
            catch (Exception ex) {}
        }
        return this.telephonyManager;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final Object phoneManager = this.getPhoneManager(n, context);
        String subscriberId = null;
        try {
            String subscriberIdExt;
            if (n == 0) {
                subscriberIdExt = (String)ReflectUtil.invokeMethodArgs(phoneManager, "getSubscriberIdExt", new Object[] { this.primarySlot });
            }
            else {
                subscriberIdExt = (String)ReflectUtil.invokeMethodArgs(phoneManager, "getSubscriberIdExt", new Object[] { this.secondarySlot });
            }
            subscriberId = subscriberIdExt;
        }
        catch (Exception ex) {
            subscriberId = null;
        }
        return subscriberId;
    }
}
