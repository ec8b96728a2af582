package app.telephony;

import android.content.Context;

public interface SimInfoProvider
{
    /**
     * slot selects a SIM slot; 0 is the first slot.
     */
    String getDeviceId(int slot, Context context);

    String getSubscriberId(int slot, Context context);
}
