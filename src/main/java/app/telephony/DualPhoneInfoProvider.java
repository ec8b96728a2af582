/*
 * Looks up the "phone" and "phone2" system services once and keeps them in a two-element array
 * indexed by slot. It then calls their no-argument getDeviceId and getSubscriberId by reflection.
 * Any failed lookup or call, or a slot with no service, yields null.
 */
package app.telephony;

import android.content.Context;

import app.reflect.ReflectUtil;

public class DualPhoneInfoProvider implements SimInfoProvider
{
    private Object[] services;
    
    public DualPhoneInfoProvider() {
        this.services = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        final Object phoneService = this.getPhoneService(n, context);
        if (phoneService != null) {
            try {
                // The method is found on the service's own class or its direct superclass, so it
                // may be non-public.
                return (String)ReflectUtil.invokeMethod(phoneService, "getDeviceId");
            }
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
    
    public Object getPhoneService(final int n, final Context context) {
        // The array is stored before "phone" is looked up. If a lookup throws,
        // services stays a two-element array holding nulls and is never retried.
        if (this.services == null) {
            try {
                (this.services = new Object[2])[0] = context.getSystemService("phone");
                this.services[1] = context.getSystemService("phone2");
            }
            catch (Exception ex) {}
        }
        // Slots 0 and 1 pass the length check, and so does a negative slot, which reads index 0: n
        // = -1 returns services[0], while n = 2 returns null.
        if (this.services != null && this.services.length > n) {
            return this.services[n > 0 ? 1 : 0];
        }
        return null;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final Object phoneService = this.getPhoneService(n, context);
        if (phoneService != null) {
            try {
                return (String)ReflectUtil.invokeMethod(phoneService, "getSubscriberId");
            }
            catch (Exception ex) {
                return null;
            }
        }
        return null;
    }
}
