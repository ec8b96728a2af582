/*
 * Sets device and subscriber ids on the shadowed telephony service. It then checks that each info
 * provider returns the value for its slot where the emulated platform offers the lookup that
 * provider uses, and null where that lookup is absent.
 */
package app.telephony;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SimInfoProviderTest {

    @Test
    public void providersAnswerTheDeviceOrNullWhereTheApiIsMissing() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setDeviceId("865000000000001");
        shadowOf(telephony).setSubscriberId("460001234567890");
        // The slot 1 device id is set separately, so a provider that reads it can be told apart
        // from one that returns null.
        shadowOf(telephony).setDeviceId(1, "865000000000002");

        DualPhoneInfoProvider dual = new DualPhoneInfoProvider();
        assertEquals("865000000000001", dual.getDeviceId(0, context));
        assertEquals("460001234567890", dual.getSubscriberId(0, context));
        assertNull(dual.getDeviceId(1, context)); // no "phone2" service here
        // This provider returns the slot 1 id set above, while the other providers asked for slot
        // 1 return null.
        assertEquals("865000000000002", new PhoneServiceInfoProvider().getDeviceId(1, context));
        assertNull(new GeminiInfoProvider().getSubscriberId(0, context)); // no getSubscriberIdGemini
        assertNull(new GeminiInfoProvider().getDeviceId(1, context)); // no getDeviceIdGemini
        assertNull(new PhoneIdProvider().getDeviceId(1, context)); // no "phone2" service here
    }
}
