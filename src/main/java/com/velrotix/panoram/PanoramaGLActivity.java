package com.velrotix.panoram;

import android.app.Activity;
import android.os.Bundle;

/**
 * The panorama viewer: shows one photo or video from the albums. Other classes read its static
 * members: the open file, the view position and the camera models whose photos carry the
 * panorama XMP.
 */
public class PanoramaGLActivity extends Activity {
	public static String readFileName = "";
	public static String[] remoteRestrict = {"US360"};
	public static float remoteHori = 0;
	public static float remoteVert = 0;
	public static float remoteZoom = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
