package app.telephony;

import android.content.Context;

public interface SimInfoProvider
{
    /**
     * p0 selects a SIM slot; 0 is the first slot.
     */
    String getDeviceId2(int p0, Context p1);

    String getSubscriberId(int p0, Context p1);
}
