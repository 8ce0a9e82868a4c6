// Stand-in for the com.asha.vrlib 360 renderer library: something drawn in each frame.
package com.asha.vrlib.plugins;

import com.asha.vrlib.MD360Director;

public abstract class MDAbsPlugin {

    /**
     * Runs once, before the first frame.
     */
    public abstract void setup();

    /**
     * Draws the view of director in the width x height view.
     */
    public abstract void renderer(int width, int height, MD360Director director);
}
