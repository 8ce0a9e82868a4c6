// Stand-in for the com.asha.vrlib 360 renderer library: the layout of a multi-lens frame (the two circles stacked).
package com.asha.vrlib.common;

public enum MDDirection {
    VERTICAL
}
