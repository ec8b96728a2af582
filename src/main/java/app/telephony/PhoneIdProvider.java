/*
 * Keeps the "phone" and "phone2" system services as TelephonyManager instances in a two-element
 * array created on first use, and reads identifiers from the one chosen by slot. For slot 0 both
 * reads use the plain public calls. For higher slots, getSubscriberId goes through reflection on
 * the manager's own class.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class PhoneIdProvider implements SimInfoProvider
{
    private TelephonyManager[] managers;
    
    public PhoneIdProvider() {
        this.managers = null;
    }
    
    @Override
    public String getDeviceId(final int n, final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getManagerForIndex(n, context);
        // Unlike getSubscriberId, this has no try block, so an exception thrown by getDeviceId
        // reaches the caller.
        return telephonyManager != null ? telephonyManager.getDeviceId() : null;
    }
    
    public Object getManagerForIndex(final int n, final Context context) {
        if (this.managers == null) {
            try {
                (this.managers = new TelephonyManager[2])[0] = (TelephonyManager)context.getSystemService("phone");
                this.managers[1] = (TelephonyManager)context.getSystemService("phone2");
            }
            catch (Exception ex) {}
        }
        if (this.managers != null) {
            // Every n > 0 maps to index 1 and every other value to 0, so the index is always in
            // range.
            return this.managers[n > 0 ? 1 : 0];
        }
        return null;
    }
    
    @Override
    public String getSubscriberId(final int n, final Context context) {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getManagerForIndex(n, context);
        String subscriberId = null;
        try {
            // For slot 0, a null manager throws NullPointerException, which the empty catch turns
            // into null. For higher slots, getDeclaredMethod looks only at the runtime class, with
            // no superclass fallback, so a class that does not declare getSubscriberId itself
            // yields null.
            if (n <= 0) {
                subscriberId = telephonyManager.getSubscriberId();
            }
            else if (telephonyManager != null) {
                // The secondary manager's getSubscriberId is called through reflection
                final Method declaredMethod = telephonyManager.getClass().getDeclaredMethod("getSubscriberId", new Class[0]);
                if (declaredMethod != null) {
                    declaredMethod.setAccessible(true);
                    subscriberId = (String)declaredMethod.invoke(telephonyManager, new Object[0]);
                }
            }
        }
        catch (Exception ex) {}
        return subscriberId;
    }
}
