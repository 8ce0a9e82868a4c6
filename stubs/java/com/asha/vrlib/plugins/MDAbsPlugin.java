// Stand-in for the com.asha.vrlib 360 renderer library: something drawn in each frame.
package com.asha.vrlib.plugins;

import android.content.Context;

import com.asha.vrlib.MD360Director;

public abstract class MDAbsPlugin {

    private boolean mIsInit;

    /**
     * Runs init once.
     */
    public final void setup(Context context) {
        if (!mIsInit) {
            init(context);
            mIsInit = true;
        }
    }

    protected abstract void init(Context context);

    /**
     * Draws the view of director in the index-th width x height part of the view.
     */
    public abstract void renderer(int index, int width, int height, MD360Director director);

    public abstract void destroy();
}
