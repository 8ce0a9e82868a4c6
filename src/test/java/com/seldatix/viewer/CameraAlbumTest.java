/*
 * Drives MainActivity's camera album against a CameraStub process serving target/album-card, and
 * checks the copies the app leaves under the phone folder. It also exercises
 * ImgAdapter.checkExist, DataDownload.writeFile, ReadTHMThread and FolderData directly, without a
 * connection. All three tests share the phone folder held in a field. @Before marks external
 * storage as mounted. @After puts back the static MainActivity fields that a connection changes.
 * The album test runs one activity through listing, download, delete, share and opening a folder,
 * in that order, and each step relies on the grid that the step before left.
 */
package com.seldatix.viewer;

import static com.seldatix.viewer.ConnectTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The camera album from MainActivity against the camera stand-in; the name rules of checkExist and writeFile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class CameraAlbumTest {
	/**
	 * The phone-side folder for SSID US_0001. The camera process is started with that SSID, and
	 * writeFile's "US_0001.OSC" resolves here too, as the later existence checks show.
	 */
	final File phone = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/US_0001");

	@Before
	public void mounted() {
		// Every test reads and writes under external storage, so its state is set to mounted
		// first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void reset() {
		// Static fields outlive a test in this JVM. Zeroing initAppFinish makes the next
		// ConnectTest.start wait for a fresh initialisation. servePort goes back to 8555 because
		// connecting changes it (ConnectTest sees 8557).
		MainActivity.initAppFinish = 0;
		MainActivity.servePort = 8555;
	}

	static byte[] bytes(File f) throws Exception {
		return Files.readAllBytes(f.toPath());
	}

	@Test
	public void listsDownloadsDeletesAndShares() throws Exception {
		// Earlier runs' files are cleared, except entries starting with H (the H_0005 folder).
		// File.delete would not remove that folder while it holds files, and its two pictures are
		// written again below.
		File card = new File("target/album-card");
		card.mkdirs();
		for (File f : card.listFiles((d, n) -> !n.startsWith("H")))
			f.delete();
		// Three photos with red levels 80, 160 and 240, so a thumbnail's colour tells which file
		// it came from. P_0002 has red 160, which is checked against 120 further on.
		for (int i = 1; i <= 3; i++)
			PhoneAlbumTest.jpeg(new File(card, "P_000" + i + ".jpg"), Color.rgb(80 * i, 40, 200), 0);
		PhoneAlbumTest.jpeg(new File(card, "H_0005/H_0005_01.jpg"), Color.RED, 0);
		PhoneAlbumTest.jpeg(new File(card, "H_0005/H_0005_02.jpg"), Color.BLUE, 0);
		Files.write(new File(card, "V_0004.mp4").toPath(), new byte[300000]);
		// The phone starts with a full P_0001 and only the first 100 bytes of P_0002, so the
		// listing sees one complete copy and one partial copy.
		phone.mkdirs();
		Files.copy(new File(card, "P_0001.jpg").toPath(), new File(phone, "P_0001.jpg").toPath());
		Files.write(new File(phone, "P_0002.jpg").toPath(), Arrays.copyOf(bytes(new File(card, "P_0002.jpg")), 100));
		try (CameraStandIn camera = new CameraStandIn(card, "US_0001")) {
			MainActivity a = ConnectTest.start(ConnectTest.BY_IP).get();
			LiveViewTest.click(a.getWindow().getDecorView(), "Camera album");
			// The listing runs in the background; the test takes albumWait at 0 with an adapter
			// present as the end of the listing.
			waitFor(() -> a.albumWait == 0 && a.albumAdapter != null);
			GridView grid = a.findViewById(R.id.album_grid);
			ImgAdapter ad = a.albumAdapter;
			// Entries are ordered by number from highest down: the folder 0005, the video 0004,
			// then the photos 0003 to 0001.
			assertEquals(Arrays.asList("H_0005", "V_0004", "P_0003", "P_0002", "P_0001"), ad.mImgName);
			// One cached thumbnail per entry is kept in .Temp.
			assertEquals(5, new File(phone, ".Temp").list().length);
			for (int i = 0; i < 5; i++)
				assertNotNull(ad.mImage.get(i));
			assertTrue(Color.red(ad.mImage.get(3).getPixel(10, 10)) > 120);
			// These are checkExist's codes: 2 for P_0001's full copy, 4 for P_0002's 100-byte
			// copy, and 0 where the phone has nothing.
			assertEquals(Arrays.asList(0, 0, 0, 4, 2), ad.mImgChosen);

			// Indexes 2 and 3 are P_0003 and P_0002. The download fetches P_0003 and replaces the
			// partial P_0002 with the card's bytes.
			PhoneAlbumTest.tap(grid, 2);
			PhoneAlbumTest.tap(grid, 3);
			MainActivity.btn_download.performClick();
			waitFor(() -> a.albumWait == 0);
			for (String n : new String[] {"P_0002.jpg", "P_0003.jpg"})
				assertArrayEquals(bytes(new File(card, n)), bytes(new File(phone, n)));
			assertEquals(Arrays.asList(0, 0, 2, 2, 2), a.albumAdapter.mImgChosen);

			// a thumbnail gone from .Temp is asked for again by name (sendNeedPhoto) on the next listing
			new File(phone, ".Temp").listFiles((d, n) -> n.startsWith("P_0001-"))[0].delete();
			// Index 1 is V_0004. Deleting it removes it from the card and shrinks the grid to four
			// entries.
			PhoneAlbumTest.tap(grid, 1);
			MainActivity.btn_delete.performClick();
			waitFor(() -> a.albumWait == 0 && a.albumAdapter.getCount() == 4);
			assertFalse(new File(card, "V_0004.mp4").exists());
			assertEquals(Arrays.asList("P_0001"), MainActivity.mNeedTHMFileName);
			assertEquals(1, new File(phone, ".Temp").list((d, n) -> n.startsWith("P_0001-")).length);
			assertEquals(Arrays.asList("H_0005", "P_0003", "P_0002", "P_0001"), a.albumAdapter.mImgName);

			// After the delete, indexes 1 and 2 are P_0003 and P_0002. The started activity
			// carries the send intent in EXTRA_INTENT, as a chooser does, and the Uris follow the
			// order the entries were tapped.
			PhoneAlbumTest.tap(grid, 1);
			PhoneAlbumTest.tap(grid, 2);
			MainActivity.btn_share.performClick();
			Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
			assertEquals(Arrays.asList(Uri.fromFile(new File(phone, "P_0003.jpg")), Uri.fromFile(new File(phone, "P_0002.jpg"))),
					send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

			// Tapping the folder entry at index 0 opens it, and the grid then lists the folder's
			// two files.
			PhoneAlbumTest.tap(grid, 0);
			waitFor(() -> a.albumWait == 0);
			assertEquals(Arrays.asList("H_0005_01", "H_0005_02"), a.albumAdapter.mImgName);
			PhoneAlbumTest.tap(grid, 1);
			MainActivity.btn_download.performClick();
			waitFor(() -> a.albumWait == 0);
			// A file downloaded from inside the folder lands under phone/H_0005, the same layout
			// as on the card.
			assertArrayEquals(bytes(new File(card, "H_0005/H_0005_02.jpg")), bytes(new File(phone, "H_0005/H_0005_02.jpg")));
			a.finish();
		}
	}

	/** writeFile puts each kind where checkExist looks: P .jpg, V .mp4, H and R in name less 3, T in name less 5; chunks append. */
	@Test
	public void writeFileAndCheckExistAgreeOnNames() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An adapter with empty lists is enough to call checkExist. Its folder "US_0001.OSC" and
		// writeFile's first argument both resolve to the US_0001 phone folder.
		ImgAdapter ad = new ImgAdapter(a, "US_0001.OSC", new Vector<>(), new Vector<>(), new Vector<>(), 0, 1, 1, new HashMap<>(), new HashMap<>());
		DataDownload dd = new DataDownload();
		byte[] b = new byte[1000];
		for (String n : new String[] {"P_0001", "V_0002", "H_0003_01", "R_0004_01", "T_0005_0001"}) {
			// Worked through for P_0001: before any write the result is 0. After 600 of the
			// camera's 1000 bytes it is 4. After the second, appended chunk of 400 bytes the file
			// reaches 1000 and the result is 2.
			assertEquals(0, ad.checkExist(n, 1000));
			assertEquals(0, dd.writeFile("US_0001.OSC", n, b, 600));
			// a photo or video shorter than the camera's is partial; a file of a folder counts once there
			assertEquals(n, "PV".indexOf(n.charAt(0)) >= 0 ? 4 : 2, ad.checkExist(n, 1000));
			assertEquals(0, dd.writeFile("US_0001.OSC", n, b, 400));
			assertEquals(n, 2, ad.checkExist(n, 1000));
		}
		assertTrue(new File(phone, "T_0005/T_0005_0001.jpg").exists());
		assertTrue(new File(phone, "V_0002.mp4").exists());
		// With the camera's size given as 999, the 1000-byte phone copy is larger and checkExist
		// returns 8.
		assertEquals(8, ad.checkExist("P_0001", 999));
		assertEquals(0, ad.checkExist("P_0009", 1000));
		// writeFile returns 1 for the kind letter X and for the folder name "../..", where the
		// five kinds above return 0.
		assertEquals(1, dd.writeFile("US_0001", "X_0001", b, 10));
		assertEquals(1, dd.writeFile("../..", "P_0001", b, 10));

		// a folder on the phone is complete when it holds every file of the camera's folder list
		MainActivity.mFolderFileData.add(new FolderData("H_0003", 2000, "H_0003_01,H_0003_02", "1000,1000"));
		assertEquals(0, ad.checkExist("H_0003", 2000));
		assertEquals(0, dd.writeFile("US_0001", "H_0003_02", b, 1000));
		assertEquals(2, ad.checkExist("H_0003", 2000));
		// mFolderFileData is static, so it is emptied to keep this entry out of other tests.
		MainActivity.mFolderFileData.clear();
	}

	/** A .Temp entry with no '-' (.nomedia) is passed over; an empty folder of the camera has no entries. */
	@Test
	public void oddThumbnailNamesAndEmptyFolders() throws Exception {
		PhoneAlbumTest.jpeg(new File(phone, ".Temp/P_0000-1234.thm"), Color.RED, 0);
		new File(phone, ".Temp/.nomedia").createNewFile();
		ReadTHMThread t = new ReadTHMThread("US_0001");
		// run() is called on the test thread, so the scan has finished and isEnd is set when it
		// returns.
		t.run();
		assertTrue(t.isEnd);
		// The entry name is the part of the thumbnail file name before '-'.
		assertEquals(Arrays.asList("P_0000"), t.mImgName);
		// Empty name and size strings give zero-length arrays rather than one empty element.
		FolderData f = new FolderData("H_0003", 0, "", "");
		assertEquals(0, f.names.length + f.sizes.length);
	}
}
