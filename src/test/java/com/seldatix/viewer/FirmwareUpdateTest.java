/*
 * Uploads files from the phone's Firmware folder through MainActivity's firmware screen to a
 * CameraStub process. The test then checks the copy in the card folder, the progress values and
 * the end-state text. upload clicks a file's row and polls MainActivity.downloadState until it
 * leaves 1 and 2, then returns that state. The test expects 3 for a finished upload and 4 for an
 * empty file or for a camera that has closed.
 */
package com.seldatix.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A firmware file from DCIM/US360_Viewer/Firmware goes to the camera's port 8556. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {
	/** Clicks the file's row on the firmware screen and waits for the upload's end state. */
	static int upload(MainActivity a, String name) throws Exception {
		// Finds the row whose adapter item equals the name and clicks it by position.
		ListView list = a.findViewById(R.id.fw_list);
		int row = 0;
		while (!name.equals(list.getAdapter().getItem(row)))
			row++;
		list.performItemClick(null, row, row);
		// Up to 100 rounds, each sleeping 100 ms and running 200 ms of the main looper, while the
		// state is 1 or 2. The idle after the loop delivers the last screen updates.
		for (int i = 0; i < 100 && (MainActivity.downloadState == 1 || MainActivity.downloadState == 2); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return MainActivity.downloadState;
	}

	@Test
	public void uploadsTheChosenFileWithProgressAndEndState() throws Exception {
		File firmware = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/Firmware");
		firmware.mkdirs();
		// 300 KiB plus 17 bytes, from a fixed seed, so the size is not a multiple of 1024 and the
		// contents are the same on every run.
		byte[] image = new byte[300 * 1024 + 17];
		new Random(7).nextBytes(image);
		Files.write(new File(firmware, "fw_2.1.0.bin").toPath(), image);
		Files.write(new File(firmware, "empty.bin").toPath(), new byte[0]);
		File card = new File("target/firmware-card");
		card.mkdirs();
		// A copy left on the card by an earlier run is removed, so the byte comparison below
		// reflects this upload.
		new File(card, "fw_2.1.0.bin").delete();
		MainActivity.downloadState = 0;
		MainActivity.initAppFinish = 0;
		ActivityController<MainActivity> c;
		MainActivity a;
		try (CameraStandIn camera = new CameraStandIn(card, "US_0001")) {
			c = ConnectTest.start(ConnectTest.BY_IP);
			a = c.get();
			// the connection made, MainActivity starts its SendImageThread
			ConnectTest.waitFor(() -> a.sendImgThe != null);
			LiveViewTest.click(a.getWindow().getDecorView(), "Firmware");
			assertEquals("Camera firmware: 1.0.0, no update needed", ((TextView) a.findViewById(R.id.fw_version)).getText().toString());
			assertEquals(2, ((ListView) a.findViewById(R.id.fw_list)).getCount());

			assertEquals(3, upload(a, "fw_2.1.0.bin"));
			assertArrayEquals(image, Files.readAllBytes(new File(card, "fw_2.1.0.bin").toPath()));
			assertEquals(100, MainActivity.downloadPercent);
			assertEquals(100, ((ProgressBar) a.findViewById(R.id.fw_progress)).getProgress());
			ConnectTest.waitFor(() -> ((TextView) a.findViewById(R.id.fw_state)).getText().toString().equals("fw_2.1.0.bin: done"));

			assertEquals(4, upload(a, "empty.bin"));
			assertEquals(0, BottomLogoTest.openFiles(firmware));
		}
		// the camera gone: nothing listens on 8556
		assertEquals(4, upload(a, "fw_2.1.0.bin"));
		ConnectTest.waitFor(() -> ((TextView) a.findViewById(R.id.fw_state)).getText().toString().equals("fw_2.1.0.bin: failed"));
		c.destroy();
		// This class has no @After, so the static initAppFinish is reset here for the tests that
		// follow.
		MainActivity.initAppFinish = 0;
	}
}
