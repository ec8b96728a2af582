/*
 * Calls getDeviceIdGemini(int) and getSubscriberIdGemini(int) reflectively on a TelephonyManager
 * obtained from its static getDefault method, passing the slot index unchanged. The manager is
 * cached once obtained, and any failure returns null.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import app.reflect.ReflectUtil;

public class GeminiInfoProvider implements SimInfoProvider
{
    private TelephonyManager telephonyManager;
    
    public GeminiInfoProvider() {
        this.telephonyManager = null;
    }
    
    public Object getGeminiManager(final int n, final Context context) {
        if (this.telephonyManager == null) {
            try {
                // If getDefault is absent, or returns something that is not a TelephonyManager,
                // the exception is swallowed and the field stays null, so the lookup repeats on
                // the next call.
                this.telephonyManager = (TelephonyManager)ReflectUtil.invokeStatic("android.telephony.TelephonyManager", "getDefault");
            }
            catch (Exception ex) {}
        }
        return this.telephonyManager;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        try {
            // Read like getSubscriberIdGemini: the slot's id, or null where the manager lacks it.
            return (String)ReflectUtil.invokeMethodArgs(this.getGeminiManager(n, context), "getDeviceIdGemini", new Object[] { n });
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final Object geminiManager = this.getGeminiManager(n, context);
        String subscriberId = null;
        try {
            // The slot is boxed to Integer and matched to an int parameter; a null manager throws
            // NullPointerException inside invokeMethodArgs, which is caught below.
            subscriberId = (String)ReflectUtil.invokeMethodArgs(geminiManager, "getSubscriberIdGemini", new Object[] { n });
        }
        catch (Exception ex) {
            subscriberId = null;
        }
        return subscriberId;
    }
}
