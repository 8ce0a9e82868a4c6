/*
 * Maps a numeric projection mode to a projection strategy for the VR library. Mode 9611 yields a
 * vertical multi-fish-eye projection built with 0.745, and every other mode falls through the
 * switch and yields null.
 */
package com.velrotix.panoram;

import com.asha.vrlib.common.MDDirection;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.strategy.projection.MultiFishEyeProjection;

public class CustomProjectionFactory implements IMDProjectionFactory {
    public static final int CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL = 9611;

    @Override
    public AbsProjectionStrategy createStrategy(int mode) {
        AbsProjectionStrategy strategy = null;
        switch (mode){
            case CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL: {
                strategy = new MultiFishEyeProjection(0.745f, MDDirection.VERTICAL);
                break;
            }
        }
        return strategy;
    }
}
