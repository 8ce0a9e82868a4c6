// Stand-in for the com.asha.vrlib 360 renderer library: the app's own projection modes.
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {

    /**
     * null when mode is not one of the factory's; the library then uses its own.
     */
    AbsProjectionStrategy createStrategy(int mode);
}
