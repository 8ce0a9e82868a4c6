package com.seldatix.viewer;

/**
 * The four view values (in degrees) that a live picture carries in its APP1 block.
 */
public class Viewport {
	public float pan = 0, tilt = 0, roll = 0, fov = 0;

	public Viewport() {
	}

	public Viewport(float pan, float tilt, float roll, float fov) {
		this.pan = pan;
		this.tilt = tilt;
		this.roll = roll;
		this.fov = fov;
	}
}
