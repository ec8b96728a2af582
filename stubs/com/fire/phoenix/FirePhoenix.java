// Stand-in for the process keep-alive SDK: it only logs the call.
package com.fire.phoenix;

import android.util.Log;

public class FirePhoenix {
    public static void keepAlive() {
        Log.i("FirePhoenix", "keepAlive");
    }
}
