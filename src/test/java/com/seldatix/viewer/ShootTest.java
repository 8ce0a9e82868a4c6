/*
 * Tests shooting against CameraStandIn, which serves a card folder. The first test takes a photo,
 * sets a time-lapse, records and stops, then connects again to see that the time-lapse comes back
 * from the camera. The second test drives WifiClientThread and SocketCommandEncoder directly, with
 * no camera, and reads the ids inside the bytes written. Both tests change MainActivity's static
 * fields, which reset puts back after each one.
 */
package com.seldatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Snapshot and recording from MainActivity against the camera stand-in; the status ids of SocketCommandEncoder. */
@RunWith(RobolectricTestRunner.class)
public class ShootTest {
	/**
	 * MainActivity keeps these in static fields, so without this reset one test's port and status
	 * would carry into the next test in the same JVM.
	 */
	@After
	public void reset() {
		MainActivity.initAppFinish = 0;
		MainActivity.servePort = 8555;
		MainActivity.socketCmdSt = new SocketCmdStatus();
	}

	static int count(File card, String ext) {
		// Counts only the card's direct children whose names end with ext.
		return card.list((d, n) -> n.endsWith(ext)).length;
	}

	@Test
	public void snapshotThenRecordStartAndStop() throws Exception {
		File card = new File("target/shoot-card");
		card.mkdirs();
		// Emptied first, so the photo and video counts start from known values.
		for (File f : card.listFiles())
			f.delete();
		ImageIO.write(new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB), "jpg", new File(card, "P_0001.jpg"));
		Files.copy(getClass().getResourceAsStream("/live.h264"), new File(card, "live.h264").toPath(), StandardCopyOption.REPLACE_EXISTING);
		try (CameraStandIn camera = new CameraStandIn(card, "US_0003")) {
			ActivityController<MainActivity> c = ConnectTest.start(ConnectTest.BY_IP);
			View root = c.get().getWindow().getDecorView();
			LiveViewTest.click(root, "Shoot");
			TextView state = root.findViewById(R.id.shoot_state);
			// The single P_0001.jpg shows as photos 000001.
			ConnectTest.waitFor(() -> state.getText().toString().equals("At rest, photos 000001"));

			// snap mode: the shutter takes a photo on the camera
			LiveViewTest.click(root, "Snap");
			// The photo counts as taken only when a second .jpg is on the card and the counter
			// shows it.
			ConnectTest.waitFor(() -> count(card, ".jpg") == 2 && state.getText().toString().endsWith("photos 000002"));

			// the switch down: record mode, with a time-lapse of the second interval
			View toggle = root.findViewById(R.id.shoot_toggle);
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
				toggle.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 1000, 0));
			((Spinner) root.findViewById(R.id.shoot_timelapse)).setSelection(2);
			// Runs the spinner's posted selection work, which sends the time-lapse to the camera.
			shadowOf(Looper.getMainLooper()).idle();
			ConnectTest.waitFor(() -> ConnectTest.read(new File(card, ".settings")).contains("TLPS=2"));
			LiveViewTest.click(root, "Record");
			// Any elapsed time from 1 to 9 seconds passes.
			ConnectTest.waitFor(() -> state.getText().toString().matches("Recording 00:00:0[1-9].*"));
			// Spinner position 2 is saved by the camera with 2000 in it.
			assertTrue(ConnectTest.read(new File(card, ".settings")).contains(",2000"));
			LiveViewTest.click(root, "Stop");
			ConnectTest.waitFor(() -> state.getText().toString().startsWith("At rest"));
			assertEquals(1, count(card, ".mp4"));
			// More than 250 bytes shows that the recording got content.
			assertTrue(new File(card, "V_0003.mp4").length() > 250);
			c.destroy();

			// connected again: the spinner shows the time-lapse that the camera holds
			MainActivity.initAppFinish = 0;
			c = ConnectTest.start(ConnectTest.BY_IP);
			LiveViewTest.click(c.get().getWindow().getDecorView(), "Shoot");
			assertEquals(2, ((Spinner) c.get().findViewById(R.id.shoot_timelapse)).getSelectedItemPosition());
			c.destroy();
		}
	}

	@Test
	public void aRecordIdAdvancesOnlyOnceItsReplyCameBack() throws Exception {
		// Its own port, apart from the 8555 that reset restores.
		MainActivity.servePort = 8557;
		SocketCmdStatus st = MainActivity.socketCmdSt = new SocketCmdStatus();
		st.initStatus();
		st.isSendRecM = true;
		st.recStatus = 0;
		WifiClientThread w = new WifiClientThread(RuntimeEnvironment.getApplication());
		// Set to 0, so checkSendCmd writes only the queued record frames.
		w.sendDataSwapEn = 0;
		SocketCommandEncoder encoder = new SocketCommandEncoder(w);
		int first = st.sId_Record;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			w.sendRecord(1, 0);
			encoder.checkSendCmd(new DataOutputStream(sent));
		}
		// both record frames carry the id once advanced: the camera acts on it once
		ByteBuffer b = ByteBuffer.wrap(sent.toByteArray());
		// Two frames, each 32 header bytes plus 8 more.
		assertEquals(2 * (32 + 8), b.limit());
		assertEquals(first + 1, b.getInt(12));
		assertEquals(first + 1, b.getInt(40 + 12));
		// Byte 16 of the second frame still holds the earlier id, first.
		assertEquals(first, b.getInt(40 + 16));
		// the camera's answer to that id frees the channel; the next record gets a new id
		SocketCmdStatusHeader2 reply = new SocketCmdStatusHeader2(WifiClientThread.KW_RECORD.getBytes(), 0, 99, first + 1);
		w.socketCmdEncoder = encoder;
		// Passing the reply with id first + 1 sets tId_Record to it.
		w.onFrame(WifiClientThread.KW_RECORD, reply, ByteBuffer.allocate(0));
		assertEquals(first + 1, st.tId_Record);
		w.sendRecord(0, 0);
		sent.reset();
		encoder.checkSendCmd(new DataOutputStream(sent));
		// The channel is free again, so the next record takes first + 2.
		assertEquals(first + 2, ByteBuffer.wrap(sent.toByteArray()).getInt(12));
	}
}
