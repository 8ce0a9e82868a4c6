package com.seldatix.viewer;

import static com.seldatix.viewer.ConnectTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Bottom images go to the camera stand-in in BOTM packets, its bottom image comes back, mode and text reach it. */
@RunWith(RobolectricTestRunner.class)
public class BottomLogoTest {
	/**
	 * Holds the camera's card folder in the first test and the files to send in the second.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static byte[] jpeg(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Seeding with the width makes each size's bytes the same on every run.
		Random r = new Random(w);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, r.nextInt());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** How many of this process's open files lie in dir. */
	static int openFiles(File dir) throws Exception {
		int n = 0;
		// Each entry under /proc/self/fd links to a file this process has open, and
		// getCanonicalPath resolves that link, so this works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().startsWith(dir.getCanonicalPath()))
				n++;
		return n;
	}

	/** Starts MainActivity connected to the stand-in (ConnectMode 1, 127.0.0.1) and opens the screen named word. */
	static ActivityController<MainActivity> open(String word) throws Exception {
		// These are static, so they are reset against values left by earlier tests.
		MainActivity.initAppFinish = 0;
		MainActivity.servePort = 8555;
		ActivityController<MainActivity> c = ConnectTest.start(ConnectTest.BY_IP);
		LiveViewTest.click(c.get().getWindow().getDecorView(), word);
		return c;
	}

	@Test
	public void uploadsFetchesAndSetsTheBottom() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/Bottom");
		dir.mkdirs();
		// Two sizes let the fetched image be identified by its width of 40.
		byte[] large = jpeg(160, 120), small = jpeg(40, 30);
		Files.write(new File(dir, "logo_a.jpg").toPath(), large);
		Files.write(new File(dir, "logo_b.jpg").toPath(), small);
		File card = tmp.newFolder("card");
		try (CameraStandIn camera = new CameraStandIn(card, "US_0011")) {
			ActivityController<MainActivity> c = open("Bottom");
			MainActivity a = c.get();
			LinearLayout files = a.findViewById(R.id.bottom_files);
			assertEquals(2, files.getChildCount());
			for (int i = 0; i < 2; i++)
				((CheckBox) files.getChildAt(i)).setChecked(true);
			TextView state = a.findViewById(R.id.bottom_status);
			a.findViewById(R.id.bottom_upload).performClick();
			// The status must show the sum of both files' lengths before the card's copies are
			// compared.
			waitFor(() -> state.getText().toString().equals("Uploaded " + (large.length + small.length) + " bytes"));
			assertArrayEquals(large, Files.readAllBytes(new File(card, "Bottom/logo_a.jpg").toPath()));
			assertArrayEquals(small, Files.readAllBytes(new File(card, "Bottom/logo_b.jpg").toPath()));

			// the camera's bottom image is the last one it stored
			a.findViewById(R.id.bottom_fetch).performClick();
			waitFor(() -> state.getText().toString().startsWith("Fetched"));
			assertArrayEquals(small, Files.readAllBytes(new File(MainActivity.bottomDir).toPath()));
			assertEquals(40, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.bottom_image)).getDrawable()).getBitmap().getWidth());

			((CheckBox) a.findViewById(R.id.bottom_on)).setChecked(true);
			((EditText) a.findViewById(R.id.bottom_size)).setText("3");
			a.findViewById(R.id.bottom_mode).performClick();
			((Spinner) a.findViewById(R.id.bottom_tcolor)).setSelection(2);
			((EditText) a.findViewById(R.id.bottom_text)).setText("Hall 5");
			a.findViewById(R.id.bottom_send_text).performClick();
			// back from the stand-in with a data swap, into a DataBin that knew nothing
			WifiClientThread w = a.mPlayer.wifiCliThe;
			w.databin = new DataBin();
			a.mPlayer.sendDataSwap();
			waitFor(() -> "Hall 5".equals(w.databin.getBottomText()));
			assertEquals(Color.RED, w.databin.getBottomTColor());
			assertEquals(Color.BLACK, w.databin.getBottomBColor());
			assertEquals(1, w.databin.getBottomMode());
			assertEquals(3, w.databin.getBottomSize());

			// Deleting removes the fetched copy at MainActivity.bottomDir.
			a.findViewById(R.id.bottom_delete).performClick();
			assertEquals(false, new File(MainActivity.bottomDir).exists());
			c.destroy();
		}
	}

	@Test
	public void aFileLongerThanOneChunkResumesWhereItStopped() throws Exception {
		File dir = tmp.newFolder("bottom");
		// big is 1000 bytes over what the test's name calls one chunk, so it should take two
		// packets and small one, the 3 asserted below.
		byte[] big = new byte[1376256 + 1000], small = new byte[10];
		new Random(3).nextBytes(big);
		new Random(4).nextBytes(small);
		Files.write(new File(dir, "big.jpg").toPath(), big);
		Files.write(new File(dir, "small.jpg").toPath(), small);
		SendImageThread t = new SendImageThread(RuntimeEnvironment.getApplication());
		t.setDaemon(true);
		// The names carry no .jpg; the total equalling both lengths shows both files were found.
		t.setBottomName(dir.getPath(), new String[] {"big", "small"});
		assertEquals(big.length + small.length, t.getBottomTotal());
		t.startBottomThread();
		t.start();
		Map<String, ByteArrayOutputStream> got = new HashMap<>();
		int packets = 0;
		// mOutputLen below zero means no packet ready, -2 means the thread finished, and zero or
		// more marks a packet; setting -1 after reading hands the slot back. The loop stops after
		// 200 passes.
		for (int i = 0; i < 200 && t.mOutputLen != -2; i++) {
			if (t.mOutputLen < 0) {
				Thread.sleep(20);
				continue;
			}
			// Layout as read: the 4-byte keyword, a fixed int, the name length (also read ahead at
			// offset 8 to size the name array), the name, the chunk length and the chunk.
			ByteBuffer p = ByteBuffer.wrap(t.mOutputData, 0, t.mOutputLen);
			byte[] kw = new byte[4], name = new byte[p.getInt(8)], chunk;
			p.get(kw);
			assertEquals(0x20180411, p.getInt());
			p.getInt();
			p.get(name);
			chunk = new byte[p.getInt()];
			p.get(chunk);
			assertEquals("BOTM", new String(kw));
			// Chunks are appended per name in arrival order, so a resumed file must continue where
			// its previous packet stopped.
			got.computeIfAbsent(new String(name), n -> new ByteArrayOutputStream()).write(chunk);
			packets++;
			t.mOutputLen = -1;
		}
		assertEquals(-2, t.mOutputLen);
		assertEquals(3, packets);
		assertArrayEquals(big, got.get("big").toByteArray());
		assertArrayEquals(small, got.get("small").toByteArray());
		assertEquals(Arrays.asList(false), Arrays.asList(t.isRunBottom));
		// a file gone since it was chosen counts nothing; every file read is closed again
		t.setBottomName(dir.getPath(), new String[] {"big", "gone"});
		// Only big's length counts, since gone does not exist.
		assertEquals(big.length, t.getBottomTotal());
		// No file in dir is still open after the sends and the total above.
		assertEquals(0, openFiles(dir));
	}
}
