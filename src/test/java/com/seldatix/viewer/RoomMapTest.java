package com.seldatix.viewer;

import static com.seldatix.viewer.ConnectTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Moves entered on the map screen go to PaintMap and the camera stand-in, its room items become points, sample.stl. */
@RunWith(RobolectricTestRunner.class)
public class RoomMapTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static void move(MainActivity a, int n, int x, int y) throws Exception {
		((EditText) a.findViewById(R.id.map_number)).setText("" + n);
		((EditText) a.findViewById(R.id.map_x)).setText("" + x);
		((EditText) a.findViewById(R.id.map_y)).setText("" + y);
		a.findViewById(R.id.map_move).performClick();
		TextView state = a.findViewById(R.id.map_status);
		waitFor(() -> state.getText().toString().startsWith("Move " + n + ":"));
	}

	@Test
	public void movesGiveTheRoomAndTheSTLFile() throws Exception {
		File card = tmp.newFolder("card");
		// every block 200 pixels right of the picture's centre (15), but block 20 (none), 21 (no line) and 22 (the centre)
		StringBuilder room = new StringBuilder("# block cenX cenY like\n");
		for (int b = 0; b < 60; b++)
			if (b != 21)
				room.append(b).append(' ').append(b == 20 ? -1 : b == 22 ? 15 : 215).append(" 0 90\n");
		Files.write(new File(card, "room.map").toPath(), room.toString().getBytes());
		try (CameraStandIn camera = new CameraStandIn(card, "US_0013")) {
			ActivityController<MainActivity> c = BottomLogoTest.open("Map");
			MainActivity a = c.get();
			PaintMap map = a.findViewById(R.id.map_paint);
			move(a, 3, 30, 10);
			move(a, 1, 0, 20);
			move(a, 2, 10, 10);
			List<String> items = new ArrayList<String>();
			for (PaintMap.MapItem one : map.mapList)
				items.add(one.getNumber() + ":" + one.getMoveX() + "," + one.getMoveY());
			assertEquals("[0:0,0, 1:0,20, 2:10,10, 3:30,10]", items.toString());
			// the last move (10, 10) points to block 37 (and 7 behind): 5 blocks around each are left out, as are blocks 20-22;
			// each other block gives two points, block 0 straight ahead at 10 / tan(200 pixels of 3840 in 360 degrees)
			assertEquals(2 * (60 - 10 - 3), map.pointList.size());
			assertEquals((int) (10 / Math.tan(Math.toRadians(200 * 360.0 / 3840))), map.pointList.get(0).getMoveY());

			// a phone whose language writes decimals with a comma
			Locale locale = Locale.getDefault();
			Locale.setDefault(Locale.GERMANY);
			a.findViewById(R.id.map_stl).performClick();
			Locale.setDefault(locale);
			TextView state = a.findViewById(R.id.map_status);
			assertEquals("Saved DCIM/US360_Viewer/sample.stl", state.getText().toString());
			String stl = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/sample.stl").toPath()));
			// two facets for each of the 4 items, two joining each of the 3 neighbours
			assertEquals(2 * 4 + 2 * 3, stl.split("facet normal").length - 1);
			assertTrue(stl.contains("vertex -0.50 -0.50 0.00\r\n"));

			move(a, 0, 0, 0);
			move(a, 1, 5, 5);
			a.findViewById(R.id.map_stl).performClick();
			assertEquals("Not saved: -9 (fewer than two moves)", state.getText().toString());
			c.destroy();
		}
	}
}
