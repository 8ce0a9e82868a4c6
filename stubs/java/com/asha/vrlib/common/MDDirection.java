// Stand-in for the com.asha.vrlib 360 renderer library: the side-by-side or stacked layout of a multi-lens frame.
package com.asha.vrlib.common;

public enum MDDirection {
    HORIZONTAL, VERTICAL
}
