package com.seldatix.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

/** The live view from MainActivity against the camera stand-in; the slot rules of DecoderThread. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
	/** the frames that reach the phone's H.264 decoder (stands for it under Robolectric) */
	final List<byte[]> decoded = new CopyOnWriteArrayList<byte[]>();

	@Before
	public void decoder() {
		ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> {
			byte[] frame = new byte[in.remaining()];
			in.get(frame);
			decoded.add(frame);
			out.put(frame);
		}));
	}

	@After
	public void reset() {
		ShadowMediaCodec.clearCodecs();
		MainActivity.initAppFinish = 0;
		MainActivity.canResendH264 = false;
		Player.liveStreaming = 0;
	}

	static void click(View v, String word) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(word))
			v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			click(((ViewGroup) v).getChildAt(i), word);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the phone's window system (robolectric.properties gives it to every test): SurfaceView2's surface is a picture to look at */
	@Implements(SurfaceView2.class)
	public static class WindowSurface extends ShadowSurfaceView {
		static final Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(screen);
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	/** the phone's H.264 decoder (robolectric.properties too), which keeps its hardware until released */
	@Implements(MediaCodec.class)
	public static class PhoneCodec extends ShadowMediaCodec {
		static final List<MediaCodec> released = new CopyOnWriteArrayList<MediaCodec>();
		@RealObject MediaCodec codec;

		@Implementation
		protected void native_release() {
			released.add(codec);
		}
	}

	@Test
	public void mjpegPicturesThenH264FramesThenStop() throws Exception {
		File card = new File("target/live-card");
		card.mkdirs();
		for (File f : card.listFiles())
			f.delete();
		String[] sizes = {"320x160", "480x240", "640x320"};
		for (int i = 0; i < sizes.length; i++) {
			String[] wh = sizes[i].split("x");
			BufferedImage picture = new BufferedImage(Integer.parseInt(wh[0]), Integer.parseInt(wh[1]), BufferedImage.TYPE_INT_RGB);
			picture.getGraphics().fillRect(0, 0, picture.getWidth(), picture.getHeight());
			ImageIO.write(picture, "jpg", new File(card, "P_000" + (i + 1) + ".jpg"));
		}
		Files.copy(getClass().getResourceAsStream("/live.h264"), new File(card, "live.h264").toPath(), StandardCopyOption.REPLACE_EXISTING);
		try (CameraStandIn camera = new CameraStandIn(card, "US_0002")) {
			ActivityController<MainActivity> c = ConnectTest.start(ConnectTest.BY_IP);
			View root = c.get().getWindow().getDecorView();
			Player player = c.get().mPlayer;
			// the phone's window system creates the surface, and Player's render loop starts
			ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(player).getFakeSurfaceHolder();
			player.surfaceCreated(holder);

			// MJPEG (LiveStreaming 0): DecoderThread decodes the stand-in's pictures in turn
			List<String> shown = new ArrayList<String>();
			for (int i = 0; i < 500 && shown.size() < 7; i++) {
				Bitmap b = player.decoderThe.drawBmp;
				String size = b == null ? null : b.getWidth() + "x" + b.getHeight();
				if (size != null && (shown.isEmpty() || !size.equals(shown.get(shown.size() - 1))))
					shown.add(size);
				Thread.sleep(10);
			}
			assertEquals(7, shown.size());
			assertTrue(shown.containsAll(java.util.Arrays.asList(sizes)));
			// the pictures (white) are drawn on the SurfaceView2 that MainActivity shows, and "loading" goes
			click(root, "Live");
			click(root, "MJPEG");
			TextView state = root.findViewById(R.id.live_state);
			ConnectTest.waitFor(() -> state.getText().toString().matches("MJPEG \\d+x\\d+") && WindowSurface.screen.getPixel(160, 235) == Color.WHITE);

			// H.264: the stand-in's frames, key frames (SPS) among them, reach the decoder, and Player's loop takes its output
			click(root, "Live");
			click(root, "H.264");
			ConnectTest.waitFor(() -> decoded.size() >= 4 && decoded.stream().anyMatch(f -> f[4] == 0x67));
			assertEquals(64, (int) player.decoderThe.imgWidth);
			assertEquals(32, (int) player.decoderThe.imgHeight);
			ConnectTest.waitFor(() -> MainActivity.hasLiveData);
			// a stream of another height alone (as the camera's 2:1 and 3:1 modes): shown and decoded at its new size
			click(root, "Stop");
			Files.copy(getClass().getResourceAsStream("/live_64x48.h264"), new File(card, "live.h264").toPath(), StandardCopyOption.REPLACE_EXISTING);
			click(root, "H.264");
			ConnectTest.waitFor(() -> ((TextView) root.findViewById(R.id.live_state)).getText().toString().startsWith("H.264 64x48") && player.video_height == 48);
			// the app goes to the background and back: the decoder goes with the surface, and a new one takes the frames
			ConnectTest.waitFor(() -> player.mCodec != null);
			MediaCodec old = player.mCodec;
			player.surfaceDestroyed(holder);
			assertTrue(PhoneCodec.released.contains(old));
			player.surfaceCreated(holder);
			int back = decoded.size();
			ConnectTest.waitFor(() -> decoded.size() > back + 3 && player.mCodec != old);
			// the interactive view: the codec is rebuilt without Player's surface, and frames go on
			click(root, "Interactive");
			assertEquals(View.VISIBLE, root.findViewById(R.id.live_gl).getVisibility());
			int before = decoded.size();
			ConnectTest.waitFor(() -> decoded.size() > before + 3);
			click(root, "Interactive");
			assertEquals(0, MainActivity.interactiveTemp);

			// Stop: no frame comes any more
			click(root, "Stop");
			Thread.sleep(500);
			int frames = decoded.size();
			Thread.sleep(1000);
			assertEquals(frames, decoded.size());
			player.surfaceDestroyed(holder);
			c.destroy();
		}
	}

	/** a 1000-byte header with the key-frame flag, then the frame */
	static ByteBuffer slot(int key, String frame) {
		return ByteBuffer.wrap(ByteBuffer.allocate(1000 + frame.length()).putInt(996, key).put(1000, frame.getBytes()).array());
	}

	@Test
	public void slotsShorterThanTheirHeaderAreSkippedAndFramesWaitForAKeyFrame() throws Exception {
		Player player = (Player) LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_main, null).findViewById(R.id.surfaceView1);
		WifiClientThread w = new WifiClientThread(RuntimeEnvironment.getApplication());
		DecoderThread d = new DecoderThread(player, w, 1280, 720, 640, 640);
		player.decoderThe = d;
		player.initDecoder();
		Player.liveStreaming = 1;
		w.onLiveFrame(ByteBuffer.wrap(new byte[999]));
		w.onLiveFrame(slot(0, "P0"));
		w.onLiveFrame(slot(1, "K1"));
		w.onLiveFrame(slot(0, "P2"));
		d.start();
		try {
			ConnectTest.waitFor(() -> w.h264_idx2 == w.h264_idx1);
		} finally {
			d.stopThread();
		}
		assertEquals(2, decoded.size());
		assertArrayEquals("K1".getBytes(), decoded.get(0));
		assertArrayEquals("P2".getBytes(), decoded.get(1));
		assertEquals(4, w.h264_idx1);
	}
}
