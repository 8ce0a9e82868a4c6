// Stand-in for the com.asha.vrlib 360 renderer library: a projection or interactive mode that can be switched on and off.
package com.asha.vrlib.strategy;

import android.app.Activity;

public interface IModeStrategy {

    void turnOnInGL(Activity activity);

    void turnOffInGL(Activity activity);

    boolean isSupport(Activity activity);
}
