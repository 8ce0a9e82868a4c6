// Stand-in for the com.asha.vrlib 360 renderer library: the shared handler of the main thread.
package com.asha.vrlib.common;

import android.os.Handler;
import android.os.Looper;

public class MDMainHandler {

    private static Handler sMainHandler;

    public static synchronized Handler sharedHandler() {
        // Made again when the main looper is another one (a new Robolectric sandbox).
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }
}
