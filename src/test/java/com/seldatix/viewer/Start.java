package com.seldatix.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: MainActivity under Robolectric, its host here, connected to the camera stand-in
 * serving target/card, for -Dstart.seconds (10) seconds; then the screen goes to
 * target/screen.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// The card folder comes from the "card" system property, with target/card by default.
		File card = new File(System.getProperty("card", "target/card"));
		card.mkdirs();
		for (int i = 1; i <= 3; i++) {
			File photo = new File(card, "P_000" + i + ".jpg");
			// Photos already there are kept, so a card that was filled by hand is not overwritten.
			if (!photo.exists()) {
				Bitmap bm = Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888);
				// The colour changes with i; i = 1 gives rgb(40, 120, 160).
				bm.eraseColor(Color.rgb(40 * i, 120, 200 - 40 * i));
				try (FileOutputStream out = new FileOutputStream(photo)) {
					bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
				}
			}
		}
		// the phone's storage is mounted, as on a phone
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer");
		dir.mkdirs();
		try (FileWriter w = new FileWriter(new File(dir, ".UserConifg.txt"))) {
			w.write("ConnectMode: 1\r\nConnectIP: 127.0.0.1\r\nConnectPort: 8555\r\nLiveStreaming: 0\r\n");
		}
		try (CameraStandIn camera = new CameraStandIn(card, "US_0001")) {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// start.seconds is read as an integer, 10 by default; 10 gives an end 10000 ms from
			// now.
			long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
			}
			View root = activity.getWindow().getDecorView();
			// createBitmap needs a width and height of at least 1, and the root may not have been
			// laid out.
			Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(screen));
			try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
				screen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			activity.finish();
		}
	}
}
