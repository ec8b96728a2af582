/*
 * Queries per-slot identifiers through the object returned by the static getDefault of
 * android.telephony.MSimTelephonyManager, which is loaded by name at run time. The object is
 * cached once obtained, and both methods pass the slot index as an int argument.
 */
package app.telephony;

import android.content.Context;

import app.reflect.ReflectUtil;

public class MSimInfoProvider implements SimInfoProvider
{
    private Object msimManager;
    
    public MSimInfoProvider() {
        this.msimManager = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        try {
            // Looked up as getDeviceId(int), like getSubscriberId; null where the manager is absent.
            return (String)ReflectUtil.invokeMethodArgs(this.getMSimManager(n, context), "getDeviceId", new Object[] { n });
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public Object getMSimManager(final int n, final Context context) {
        if (this.msimManager == null) {
            try {
                // ClassNotFoundException or NoSuchMethodException leaves the field null, and the
                // lookup repeats on every call.
                this.msimManager = ReflectUtil.invokeStatic("android.telephony.MSimTelephonyManager", "getDefault");
            }
            catch (Exception ex) {}
        }
        return this.msimManager;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final Object mSimManager = this.getMSimManager(n, context);
        String subscriberId = null;
        try {
            // getSubscriberId(int) must be declared on the object's own class or its direct
            // superclass to be found.
            subscriberId = (String)ReflectUtil.invokeMethodArgs(mSimManager, "getSubscriberId", new Object[] { n });
        }
        catch (Exception ex) {
            subscriberId = null;
        }
        return subscriberId;
    }
}
