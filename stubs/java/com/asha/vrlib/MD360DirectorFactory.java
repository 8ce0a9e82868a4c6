// Stand-in for the com.asha.vrlib 360 renderer library: makes the director of each eye.
package com.asha.vrlib;

public abstract class MD360DirectorFactory {

    /**
     * index 0 is the only or the left eye, 1 the right one.
     */
    public abstract MD360Director createDirector(int index);

    public static class DefaultImpl extends MD360DirectorFactory {
        @Override
        public MD360Director createDirector(int index) {
            return new MD360Director(new MD360Director.Builder());
        }
    }
}
