package com.seldatix.viewer;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Hands one written file to the media scanner, so the gallery lists it.
 */
public class SingleMediaScanner {
	public SingleMediaScanner(Context context, File file) {
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() }, null, null);
	}
}
