/*
 * Tests MainActivity's connection to a CameraStub process and the socket threads beneath it. start
 * writes the user config file, builds the activity and waits for initAppFinish. waitFor is the
 * polling helper that the other test classes also use. Two tests connect, one by configured IP and
 * one by discovery, and check the values and config entries written back. The rest drive
 * SocketCheckThread and WifiClientThread directly against a local ServerSocket, feeding them
 * frames built by frame. Static MainActivity fields are reset before each test, because connecting
 * and earlier tests change them.
 */
package com.seldatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** MainActivity connects to the camera stand-in; the frame rules WifiClientThread.run() rests on. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	final File card = new File("target/connect-card");
	final File config = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/.UserConifg.txt");
	/** the stand-in on this machine by its IP, MJPEG live view */
	static final String BY_IP = "ConnectMode: 1\r\nConnectIP: 127.0.0.1\r\nConnectPort: 8555\r\nLiveStreaming: 0\r\n";

	@Before
	public void reset() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity.initAppFinish = 0;
		MainActivity.ssid = "";
		MainActivity.servePort = 8555;
		MainActivity.ExposureFreq = 60;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// Each of up to 150 rounds runs the main-looper tasks due within 100 ms and also sleeps
		// 100 ms of real time for background threads, about 15 seconds in all.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		// The condition is checked once more after the loop, so a timeout fails the test instead
		// of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (java.io.IOException e) {
			// A missing file reads as empty, so waitFor can poll for text in a file that does not
			// exist yet.
			return "";
		}
	}

	/**
	 * The config is written before setup, so the activity being built sees it. The controller is
	 * returned so that callers can destroy the activity.
	 */
	static ActivityController<MainActivity> start(String userConfig) throws Exception {
		File config = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/.UserConifg.txt");
		config.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(config)) {
			w.write(userConfig);
		}
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> MainActivity.initAppFinish == 1);
		return c;
	}

	@Test
	public void connectsByConnectIP() throws Exception {
		try (CameraStandIn camera = new CameraStandIn(card, "US_4242")) {
			ActivityController<MainActivity> c = start("ConnectMode: 1\r\nConnectIP: 127.0.0.1\r\nConnectPort: 8555\r\nLiveStreaming: 1\r\n");
			Player player = c.get().mPlayer;
			// the start screen's views: the live view and the album bar
			assertTrue(c.get().findViewById(R.id.surfaceView1) == player && c.get().findViewById(R.id.multiSurfaceView2) instanceof SurfaceView2);
			for (int id : new int[] {R.id.btn_download, R.id.btn_delete, R.id.btn_play, R.id.btn_share, R.id.btn_other_tool})
				assertTrue(MainActivity.albums_action.findViewById(id) != null);
			DataBin databin = player.wifiCliThe.databin;
			// the stand-in's settings (CameraStub: WDTM=180, WFCH=6, EPFQ=1, LVQT=1)
			assertEquals(180, databin.getSleep());
			assertEquals(6, databin.getWifiChannel());
			assertEquals(1, databin.getLiveQualityMode());
			// reset set 60; reading 50 here shows the value came from the connection.
			assertEquals(50, MainActivity.ExposureFreq);
			assertEquals("US_4242", MainActivity.ssid);
			// servePort was 8555 before connecting and is 8557 after.
			assertEquals(8557, MainActivity.servePort);
			assertTrue(MainActivity.socketCmdSt.isSendRecM);
			player.sendFanCtrl(1);
			// The fan command reaches the camera process, which records it in the .settings file
			// in the card folder.
			waitFor(() -> read(new File(card, ".settings")).contains("FANC=1"));
			// The app writes the last SSID and the connection type back into the config file.
			waitFor(() -> read(config).contains("LastConnectSSID: US_4242"));
			assertTrue(read(config).contains("LastConnectType: 1"));
			c.destroy();
		}
	}

	@Test
	public void findsTheCameraByDiscovery() throws Exception {
		try (CameraStandIn camera = new CameraStandIn(card, "US_4243")) {
			ActivityController<MainActivity> c = start("ConnectMode: 0\r\nConnectIP: 0.0.0.0\r\nConnectPort: 8555\r\nLiveStreaming: 0\r\nLastConnectSSID: US_4243\r\n");
			assertEquals("127.0.0.2", MainActivity.ConnectIP);
			waitFor(() -> read(config).contains("LastConnectType: 0"));
			c.destroy();
		}
	}

	@Test
	public void aBlankConfigLineIsReadAsAnEmptyValue() throws Exception {
		config.getParentFile().mkdirs();
		// A blank line between entries does not stop reading: ConnectPort after it is still read
		// as 8556, and the absent ConnectIP gives 192.168.43.1.
		Files.write(config.toPath(), "ConnectMode: 1\r\n\r\nConnectPort: 8556\r\n".getBytes());
		UserConfig userConfig = new UserConfig();
		userConfig.readFile2Member();
		assertEquals(1, userConfig.getConnectMode());
		assertEquals("192.168.43.1", userConfig.getConnectIP());
		assertEquals(8556, userConfig.getConnectPort());
	}

	/**
	 * A 16-byte header (start word, 4-byte keyword, data length, checksum) followed by the data.
	 * The checksum is the start word plus the keyword read as a big-endian int plus the length,
	 * and sumError is added to make a wrong sum. For example, data "US_1" gives a 20-byte frame.
	 */
	static byte[] frame(String kw, String data, int sumError) {
		byte[] d = data.getBytes();
		return ByteBuffer.allocate(16 + d.length).putInt(0x20160311).put(kw.getBytes()).putInt(d.length)
				.putInt(0x20160311 + ByteBuffer.wrap(kw.getBytes()).getInt() + d.length + sumError).put(d).array();
	}

	/** The port check (SocketCheckThread) passes over another command to the P2PP frame (port 8555); once stopped it leaves socketChk 0. */
	@Test
	public void portCheckPassesOverOtherCommandsAndEndsDisconnected() throws Exception {
		// Port 0 lets the system pick a free port.
		try (ServerSocket server = new ServerSocket(0)) {
			MainActivity.ConnectIP = "127.0.0.1";
			MainActivity.hasP2PPort = 0;
			SocketCheckThread check = new SocketCheckThread(RuntimeEnvironment.getApplication());
			check.setRemoteIP("127.0.0.1", server.getLocalPort());
			check.start();
			try (Socket s = server.accept()) {
				// An SSID frame comes first, and the check thread has to read past it to reach
				// P2PP. The pause sends the two frames in separate writes.
				s.getOutputStream().write(frame(WifiClientThread.KW_WIFI_SSID, "US_1", 0));
				Thread.sleep(300);
				s.getOutputStream().write(frame("P2PP", "\0\0\u0021\u006b", 0));
				waitFor(() -> MainActivity.hasP2PPort == 1);
				// hasP2PPort was set to 0 beforehand, so reaching 1 shows that this frame set the
				// port.
				assertEquals(8555, MainActivity.getP2PPort);
				check.stopThread();
				waitFor(() -> MainActivity.socketChk == 0);
			}
		}
	}

	@Test
	public void framesAreJoinedDroppedAndFreeTheirChannel() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			MainActivity.servePort = 8557;
			SocketCmdStatus st = MainActivity.socketCmdSt;
			st.initStatus();
			WifiClientThread app = new WifiClientThread(RuntimeEnvironment.getApplication());
			app.setRemoteIP("127.0.0.1", server.getLocalPort());
			app.start();
			try (Socket s = server.accept()) {
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				byte[] split = frame(WifiClientThread.KW_WIFI_SSID, "US_split", 0);
				// The first 10 bytes go out alone, then the rest after a pause, so the reader must
				// join a header split across reads. A count of 1 means the joined frame was taken
				// once.
				out.write(split, 0, 10);
				out.flush();
				Thread.sleep(300);
				out.write(split, 10, split.length - 10);
				out.flush();
				waitFor(() -> app.getWiFiCnt() == 1);
				assertEquals("US_split", app.getWifiSsidValue);
				// sumError 1 breaks the checksum, so this frame is dropped; the count reaches 2
				// only through US_good, as the value read shows.
				out.write(frame(WifiClientThread.KW_WIFI_SSID, "US_bad", 1));
				out.flush();
				Thread.sleep(300);
				out.write(frame(WifiClientThread.KW_WIFI_SSID, "US_good", 0));
				out.flush();
				waitFor(() -> app.getWiFiCnt() == 2);
				assertEquals("US_good", app.getWifiSsidValue);
				// a record reply to an older id leaves the channel busy, one to the id sent frees it
				st.sId_Record = st.tId_Record + 1;
				st.isSendRecM = false;
				for (int target : new int[] {st.tId_Record, st.sId_Record}) {
					int count = app.getWiFiCnt() + 1;
					// The record reply is 32 bytes under its own start word: keyword, 0, length 7,
					// target id, 0, 0, then a sum of the start word, the keyword int, 7 and the
					// id.
					int sum = 0x20170329 + ByteBuffer.wrap(WifiClientThread.KW_RECORD.getBytes()).getInt() + 7 + target;
					out.write(ByteBuffer.allocate(32).putInt(0x20170329).put(WifiClientThread.KW_RECORD.getBytes()).putInt(0).putInt(7)
							.putInt(target).putInt(0).putInt(0).putInt(sum).array());
					out.flush();
					waitFor(() -> app.getWiFiCnt() == count);
					assertEquals(target == st.sId_Record, st.isSendRecM);
				}
				assertEquals(st.sId_Record, st.tId_Record);
			} finally {
				// Stopped in finally, so the thread ends even when an assertion fails.
				app.stopThread();
			}
		}
	}
}
