/*
 * Checks the phone album screen that MainActivity opens from its screen bar. Each test writes
 * small files under the external storage album folder, giving each a chosen modified time. It then
 * opens the album through openAlbum and checks the adapter's lists, the page label, and what the
 * play, share, delete and next buttons start or change. Every click is followed by idling the main
 * looper, so that posted work has run before the asserts read the result.
 */
package com.seldatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone album, from MainActivity's screen bar. */
@RunWith(RobolectricTestRunner.class)
public class PhoneAlbumTest {
	/**
	 * Root of the album on the emulated storage; each test puts camera folders such as US_0001
	 * inside it.
	 */
	final File album = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer");

	/**
	 * Writes a 64 by 32 JPEG filled with one color and returns the file; time is in milliseconds,
	 * and setLastModified has to come after the write, because writing resets it.
	 */
	static File jpeg(File f, int color, long time) throws Exception {
		f.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
		bm.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		f.setLastModified(time);
		return f;
	}

	/**
	 * Clicks the view labelled "Phone album" and idles, so the album list is loaded before the
	 * caller reads albumAdapter.
	 */
	MainActivity openAlbum() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		LiveViewTest.click(a.getWindow().getDecorView(), "Phone album");
		idle();
		return a;
	}

	/**
	 * Advances the paused main looper by 100 ms and runs every task that falls due in that time.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static void tap(GridView grid, int position) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one; position 1 with 0 first visible gives child 1.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, 0);
		idle();
	}

	@Test
	public void listsChoosesPlaysSharesAndDeletes() throws Exception {
		File us1 = new File(album, "US_0001"), us2 = new File(album, "US_0002");
		File p1 = jpeg(new File(us1, "P_0001.jpg"), Color.RED, 1_000_000_000L);
		File p2 = jpeg(new File(us2, "P_0002.jpg"), Color.GREEN, 3_000_000_000L);
		File v3 = new File(us1, "V_0003.mp4");
		try (FileOutputStream out = new FileOutputStream(v3)) {
			out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'});
		}
		v3.setLastModified(2_000_000_000L);
		// A blue .thm picture in .Temp for P_0001; the check on item 2 below shows that P_0001's
		// entry uses it instead of the red photo.
		jpeg(new File(us1, ".Temp/P_0001-1234.thm"), Color.BLUE, 0);
		// another camera's file of the same name, not chosen
		File same = jpeg(new File(album, "US_0777/P_0002.jpg"), Color.YELLOW, 500_000_000L);

		MainActivity a = openAlbum();
		GridView grid = a.findViewById(R.id.album_grid);
		ImgAdapter ad = a.albumAdapter;
		assertSame(ad, grid.getAdapter());
		// Newest first by modified time: P_0002 at 3e9, V_0003 at 2e9, P_0001 at 1e9, then
		// US_0777's P_0002 at 5e8.
		assertEquals(Arrays.asList("P_0002", "V_0003", "P_0001", "P_0002"), ad.mImgName);
		assertEquals(Arrays.asList(false, true, false, false), ad.mIsVideo);
		// P_0002 has no .thm, and its entry holds the shared default bitmap itself.
		assertSame(MainActivity.def_img_bm, ad.mImage.get(0));
		assertTrue(Color.blue(ad.mImage.get(2).getPixel(8, 8)) > 200);
		assertEquals("1 / 1", ((TextView) a.findViewById(R.id.album_page)).getText().toString());

		tap(grid, 0);
		assertEquals(View.VISIBLE, MainActivity.albums_action.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.btn_play.getVisibility());
		MainActivity.btn_play.performClick();
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals("com.velrotix.panoram.PanoramaGLActivity", play.getComponent().getClassName());
		// The path is US_0002's P_0002, not the same-named file in US_0777.
		assertEquals(p2.getPath(), play.getStringExtra("path"));

		MainActivity.btn_share.performClick();
		// The started intent is a chooser, and the send intent sits inside it as EXTRA_INTENT.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(p2), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// A second tap adds item 1 to the selection, so share now sends both, in the order they
		// were picked.
		tap(grid, 1);
		MainActivity.btn_share.performClick();
		send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList(Uri.fromFile(p2), Uri.fromFile(v3)), uris);

		MainActivity.btn_delete.performClick();
		idle();
		assertFalse(p2.exists());
		assertFalse(v3.exists());
		assertTrue(p1.exists());
		assertTrue(same.exists());
		// After the delete the list is read again and holds only the two files that are left.
		assertEquals(Arrays.asList("P_0001", "P_0002"), a.albumAdapter.mImgName);
		assertEquals(View.GONE, MainActivity.albums_action.getVisibility());
	}

	/** ReadFile: newest first (EXIF time before file time), what it lists, and 100 files a page. */
	@Test
	public void orderNamesAndPages() throws Exception {
		File us5 = new File(album, "US_0005");
		// P_0000 to P_0100, each 1000 ms newer than the last, so P_0100 is the newest of them.
		for (int i = 0; i < 101; i++)
			jpeg(new File(us5, String.format("P_%04d.jpg", i)), Color.GRAY, 1_000_000_000L + i * 1000L);
		File old = jpeg(new File(us5, "P_0900.jpg"), Color.GRAY, 1000L);
		ExifInterface exif = new ExifInterface(old.getPath());
		exif.setAttribute(ExifInterface.TAG_DATETIME_DIGITIZED, "2030:01:01 00:00:00");
		exif.saveAttributes();
		// saveAttributes rewrites the file, so its old time is set again; the EXIF date still puts
		// P_0900 first.
		old.setLastModified(1000L);
		jpeg(new File(us5, "H_0300/H_0300_01.jpg"), Color.GRAY, 500L);
		new File(us5, "H_0300").setLastModified(500L);
		jpeg(new File(us5, "X_0400/X_0400_01.jpg"), Color.GRAY, 500L);
		jpeg(new File(us5, "P_0200.x.jpg"), Color.GRAY, 500L);
		// H_0300's picture is listed, while X_0400, P_0200.x.jpg, Other_0001 and the .pcd file are
		// not: 101 + 1 + 1 = 103.
		jpeg(new File(album, "Other_0001/P_0600.jpg"), Color.GRAY, 500L);
		new File(us5, "P_0700.pcd").createNewFile();

		MainActivity a = openAlbum();
		ImgAdapter ad = a.albumAdapter;
		// 103 files at 100 a page gives 2 pages.
		assertEquals(2, MainActivity.playBackFolderTotalPage);
		assertEquals(103, ImgAdapter.mFolderImgName.size());
		assertEquals(100, ad.getCount());
		assertEquals("P_0900", ad.mImgName.get(0));
		assertEquals("P_0100", ad.mImgName.get(1));
		// Last, since H_0300 has the oldest time, 500.
		assertEquals("H_0300_01", ImgAdapter.mFolderImgName.lastElement());

		a.findViewById(R.id.album_next).performClick();
		idle();
		// Page 2 holds the 3 files past the first 100.
		assertEquals(Arrays.asList("P_0001", "P_0000", "H_0300_01"), a.albumAdapter.mImgName);
		assertEquals("2 / 2", ((TextView) a.findViewById(R.id.album_page)).getText().toString());
		a.findViewById(R.id.album_next).performClick();
		// Next on the last page keeps the page at 2.
		assertEquals(2, MainActivity.playBackFolderShowPage);
	}
}
