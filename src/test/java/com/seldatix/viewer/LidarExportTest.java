package com.seldatix.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** A scan (.l63) and its picture fetched from the camera's port 8558 become an OBJ or a PCD; readl63data's header rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LidarExportTest {
	static final int W = 4, H = 3;
	final File phone = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/US_0001");

	/** A header, then points (distance, colour) of column x, row y at index x * H + y; n of them. */
	static byte[] l63(String header, int n) {
		ByteBuffer b = ByteBuffer.allocate(8 * n).order(ByteOrder.LITTLE_ENDIAN);
		for (int k = 0; k < n; k++)
			b.putInt(1000 + 100 * k).putInt(Color.rgb(20 * k, 255 - 20 * k, 7));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(header.getBytes());
		out.writeBytes(b.array());
		return out.toByteArray();
	}

	/** Where point (x, y) lies: column = longitude over 360°, row = latitude from +90° to -90°, at its distance. */
	static double[] place(int x, int y) {
		double r = 1000 + 100 * (x * H + y), lon = 2 * Math.PI * (x + 0.5) / W, lat = Math.PI / 2 - Math.PI * (y + 0.5) / H;
		return new double[] {r * Math.cos(lat) * Math.cos(lon), r * Math.cos(lat) * Math.sin(lon), r * Math.sin(lat)};
	}

	static void export(MainActivity a, int type) throws Exception {
		MainActivity.btn_other_tool.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
		ConnectTest.waitFor(() -> MainActivity.getDataState != 1 && MainActivity.getDataState != 3);
	}

	/** the Camera album from the screen bar, until its new grid holds count entries */
	static void openCameraAlbum(MainActivity a, int count) throws Exception {
		ImgAdapter before = a.albumAdapter;
		LiveViewTest.click(a.getWindow().getDecorView(), "Camera album");
		ConnectTest.waitFor(() -> a.albumWait == 0 && a.albumAdapter != before && a.albumAdapter.getCount() == count);
	}

	@Test
	public void exportsTheChosenScanAsObjAndPcd() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File card = new File("target/lidar-card");
		card.mkdirs();
		for (File f : card.listFiles())
			f.delete();
		PhoneAlbumTest.jpeg(new File(card, "P_0001.jpg"), Color.GREEN, 0);
		PhoneAlbumTest.jpeg(new File(card, "P_0002.jpg"), Color.RED, 0);
		Files.write(new File(card, "P_0001.l63").toPath(), l63("VERSION 1\nWIDTH " + W + "\nHEIGHT " + H + "\nDATA binary\n", W * H));
		phone.mkdirs();
		try (CameraStandIn camera = new CameraStandIn(card, "US_0001")) {
			MainActivity.initAppFinish = 0;
			ActivityController<MainActivity> c = ConnectTest.start(ConnectTest.BY_IP);
			MainActivity a = c.get();
			openCameraAlbum(a, 2);
			GridView grid = a.findViewById(R.id.album_grid);
			List<String> names = a.albumAdapter.mImgName;
			PhoneAlbumTest.tap(grid, names.indexOf("P_0002"));
			assertEquals(View.GONE, MainActivity.btn_other_tool.getVisibility());
			PhoneAlbumTest.tap(grid, names.indexOf("P_0002"));
			PhoneAlbumTest.tap(grid, names.indexOf("P_0001"));
			assertEquals(View.VISIBLE, MainActivity.btn_other_tool.getVisibility());

			export(a, 0);
			assertEquals(2, MainActivity.getDataState);
			assertArrayEquals(Files.readAllBytes(new File(card, "P_0001.jpg").toPath()), Files.readAllBytes(new File(phone, "P_0001.jpg").toPath()));
			assertTrue(new String(Files.readAllBytes(new File(phone, "P_0001.mtl").toPath())).contains("map_Kd P_0001.jpg"));
			List<String> obj = Files.readAllLines(new File(phone, "P_0001.obj").toPath());
			assertEquals(W * H, obj.stream().filter(l -> l.startsWith("v ")).count());
			assertEquals(W * (H - 1), obj.stream().filter(l -> l.startsWith("f ")).count());

			export(a, 1);
			assertEquals(2, MainActivity.getDataState);
			List<String> pcd = Files.readAllLines(new File(phone, "P_0001.pcd").toPath());
			assertTrue(pcd.containsAll(Arrays.asList("WIDTH " + W, "HEIGHT " + H, "POINTS " + W * H, "DATA ascii")));
			List<String> points = pcd.subList(pcd.indexOf("DATA ascii") + 1, pcd.size());
			assertEquals(W * H, points.size());
			for (int y = 0; y < H; y++)
				for (int x = 0; x < W; x++) {
					String[] p = points.get(y * W + x).split(" ");
					double[] want = place(x, y);
					for (int i = 0; i < 3; i++)
						assertEquals(want[i], Double.parseDouble(p[i]), 0.01);
					int k = x * H + y;
					assertEquals(Color.rgb(20 * k, 255 - 20 * k, 7) & 0xFFFFFF, Long.parseLong(p[3]));
				}
			assertEquals("Saved P_0001.pcd", a.txt_status.getText().toString());

			// the Camera album opened again keeps the fetched scan, what was made of it, and its entry
			openCameraAlbum(a, 2);
			for (String made : new String[] {"P_0001.jpg", "P_0001.l63", "P_0001.obj", "P_0001.pcd"})
				assertTrue(made, new File(phone, made).exists());

			// the camera without that scan: the fetch fails, nothing is made
			PhoneAlbumTest.tap(a.findViewById(R.id.album_grid), a.albumAdapter.mImgName.indexOf("P_0001"));
			new File(card, "P_0001.l63").delete();
			new File(phone, "P_0001.pcd").delete();
			export(a, 1);
			assertEquals(-1, MainActivity.getDataState);
			assertFalse(new File(phone, "P_0001.pcd").exists());
			// the app closed its end too: none of its connections to 8558 (216E) waits in CLOSE_WAIT (08)
			assertFalse((ConnectTest.read(new File("/proc/net/tcp")) + ConnectTest.read(new File("/proc/net/tcp6"))).contains(":216E 08 "));
			c.destroy();
			MainActivity.initAppFinish = 0;
		}
	}

	/** A header that promises more points than follow it, has no DATA line, or a size that is no number: nothing is made. */
	@Test
	public void headersThatDoNotFitTheDataMakeNothing() throws Exception {
		ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
		ImgAdapter adapter = new ImgAdapter(activity.get(), "US_0001", new Vector<>(), new Vector<>(), new Vector<>(), 0, 1, 1, new HashMap<>(), new HashMap<>());
		phone.mkdirs();
		String[][] cases = {
			{"WIDTH 4\nHEIGHT 3\nDATA binary\n", "11"},
			{"WIDTH 4\nHEIGHT 3\n", "12"},
			{"WIDTH 4\nHEIGHT 3\nDATA\n", "12"},
			{"WIDTH four\nHEIGHT 3\nDATA binary\n", "12"},
			{"WIDTH 0\nHEIGHT 3\nDATA binary\n", "12"},
			{"HEIGHT 3\nDATA binary\n", "12"}, // WIDTH is 512 then
		};
		for (String[] c : cases) {
			Files.write(new File(phone, "P_0009.l63").toPath(), l63(c[0], Integer.parseInt(c[1])));
			MainActivity.getDataState = 3;
			adapter.readl63data("P_0009.l63", 1);
			assertEquals(c[0], 3, MainActivity.getDataState);
			assertEquals(c[0], Arrays.asList("P_0009.l63"), Arrays.asList(phone.list()));
		}
		activity.destroy();
	}
}
