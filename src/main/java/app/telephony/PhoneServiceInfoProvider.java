/*
 * Calls getDeviceId(int) and getSubscriberId(int) reflectively on the "phone" system service,
 * passing the slot index as the argument. The service is fetched once and cached. A missing
 * method, a null service or a refused call returns null.
 */
package app.telephony;

import android.content.Context;

import app.reflect.ReflectUtil;

public class PhoneServiceInfoProvider implements SimInfoProvider
{
    private Object phoneService;
    
    public PhoneServiceInfoProvider() {
        this.phoneService = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        try {
            // getDeviceId(int) takes the slot index. Where it is missing or refused, null is returned.
            return (String)ReflectUtil.invokeMethodArgs(this.getPhoneServiceObject(n, context), "getDeviceId", new Object[] { n });
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public Object getPhoneServiceObject(final int n, final Context context) {
        if (this.phoneService == null) {
            try {
                // A null result or an exception leaves the field null, so later calls retry the
                // lookup.
                this.phoneService = context.getSystemService("phone");
            }
            catch (Exception ex) {}
        }
        return this.phoneService;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final Object phoneServiceObject = this.getPhoneServiceObject(n, context);
        String subscriberId = null;
        try {
            // Example: slot 1 looks up getSubscriberId with parameter type int on the service's
            // class or its direct superclass, then invokes it with 1.
            subscriberId = (String)ReflectUtil.invokeMethodArgs(phoneServiceObject, "getSubscriberId", new Object[] { n });
        }
        catch (Exception ex) {
            subscriberId = null;
        }
        return subscriberId;
    }
}
