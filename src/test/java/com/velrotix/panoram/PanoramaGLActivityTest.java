/*
 * Opens the viewer activity on files made on the spot and checks what it does with each. jpeg
 * builds a gray JPEG and can splice an XMP APP1 segment right after the start marker and write a
 * camera model into EXIF, so the projection detection sees a sphere, plane, cylinder or parcel
 * picture. open starts the activity through ActionScheduleTest.open and drains the main looper,
 * and info reads the message of the info dialog. The first test also walks the file list into a
 * video and through its pause, resume and destroy; the second checks that switching touch mode
 * ends the replay thread each drag started.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.asha.vrlib.MDVRLibrary;
import com.seldatix.viewer.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The panorama viewer, opened with a file's path as the albums' play button opens it. */
@RunWith(RobolectricTestRunner.class)
public class PanoramaGLActivityTest {
	/**
	 * Each test gets a fresh folder, so the file list built from a photo's folder sees only the
	 * files the test writes there.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/** A JPEG of w x h; xmpTop puts a panorama XMP (a band of 4000x1000 of 4000x2000) right after SOI. */
	static File jpeg(File f, int w, int h, String xmpTop, String model) throws Exception {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.GRAY);
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 80, jpg);
		byte[] b = jpg.toByteArray();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The first two bytes are the start-of-image marker; the XMP segment goes between them
			// and the rest of the encoder's output, so it becomes the file's first segment.
			out.write(b, 0, 2);
			if (xmpTop != null) {
				byte[] xmp = ("http://ns.adobe.com/xap/1.0/\0<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
						+ "<rdf:Description rdf:about=\"\" xmlns:GPano=\"http://ns.google.com/photos/1.0/panorama/\" GPano:FullPanoWidthPixels=\"4000\" GPano:FullPanoHeightPixels=\"2000\""
						+ " GPano:CroppedAreaImageWidthPixels=\"4000\" GPano:CroppedAreaImageHeightPixels=\"1000\" GPano:CroppedAreaLeftPixels=\"0\" GPano:CroppedAreaTopPixels=\""
						+ xmpTop + "\"/></rdf:RDF></x:xmpmeta>").getBytes("UTF-8");
				// APP1 marker, then a big-endian length that counts its own two bytes: a 500-byte
				// payload gives 502, written as 0x01 0xF6. Two length bytes cap the payload at
				// 65533 bytes.
				out.write(new byte[] {(byte) 0xFF, (byte) 0xE1, (byte) ((xmp.length + 2) >> 8), (byte) (xmp.length + 2)});
				out.write(xmp);
			}
			out.write(b, 2, b.length - 2);
		}
		if (model != null) {
			// ExifInterface rewrites the finished file in place to add the model tag; here only
			// the parcel photo gets one.
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_MODEL, model);
			exif.saveAttributes();
		}
		return f;
	}

	static PanoramaGLActivity open(File f) {
		PanoramaGLActivity a = ActionScheduleTest.open(f);
		// Runs whatever the activity posted to the main looper during setup before callers look at
		// its state.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static String info(PanoramaGLActivity a) {
		a.findViewById(R.id.btn_info).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void touch(View v, int action, float x) {
		// The down time is fixed at 0 and y at 100; only x varies, so a move from 100 to 200 is a
		// 100 px horizontal drag.
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void showsEachFileInItsProjectionMovesSwitchesAndRefusesOthers() throws Exception {
		File dir = tmp.getRoot();
		File sphere = jpeg(new File(dir, "a_sphere.jpg"), 200, 100, null, null);
		File plane = jpeg(new File(dir, "b_plane.jpg"), 160, 120, null, null);
		File cylinder = jpeg(new File(dir, "c_cylinder.jpg"), 400, 100, "1000", null);
		File parcel = jpeg(new File(dir, "d_parcel.jpg"), 400, 100, "0", "US360");
		// The path is relative to the working directory the tests run in. With the text file, the
		// folder ends up holding six files.
		Files.copy(Paths.get("src/test/resources/pano_3840x1920.mp4"), new File(dir, "e_video.mp4").toPath());
		File text = new File(dir, "f_notes.txt");
		Files.write(text.toPath(), "not a picture".getBytes());

		PanoramaGLActivity a = open(sphere);
		assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, a.mVRLibrary.getProjectionMode());
		// A plain generated JPEG carries no EXIF fields for the dialog to show.
		assertEquals("No file information", info(a));
		// a drag to the right turns the picture: remoteHori follows
		View gl = a.findViewById(R.id.gl_view);
		touch(gl, MotionEvent.ACTION_DOWN, 100);
		touch(gl, MotionEvent.ACTION_MOVE, 200);
		touch(gl, MotionEvent.ACTION_UP, 200);
		// remoteHori is static, so it keeps what earlier activities in the same process left; the
		// assertion only needs it positive after the drag.
		assertTrue(PanoramaGLActivity.remoteHori > 0);
		a.findViewById(R.id.btn_touch_mode).performClick();
		assertEquals(MDVRLibrary.INTERACTIVE_MODE_TOUCH_CONTINUE, a.mVRLibrary.getInteractiveMode());
		// For a sphere photo the projection button toggles between the fish-eye projection and the
		// sphere, as the two clicks show.
		a.findViewById(R.id.btn_projection).performClick();
		assertEquals(CustomProjectionFactory.CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL, a.mVRLibrary.getProjectionMode());
		a.findViewById(R.id.btn_projection).performClick();
		assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, a.mVRLibrary.getProjectionMode());

		// the list holds the folder's other photos and videos; picking the video opens it
		ListView list = a.findViewById(R.id.list_files);
		// Of the six files, the opened sphere and the text file are not listed, leaving the four
		// b_ to e_ files; index 3 is the video, as the path check below confirms.
		assertEquals(4, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 0);
		// Picking an entry finishes this activity and starts a new one with the picked path in the
		// same extra, which the test then builds by hand.
		assertTrue(a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(new File(dir, "e_video.mp4").getPath(), next.getStringExtra("path"));
		ActivityController<PanoramaGLActivity> video = Robolectric.buildActivity(PanoramaGLActivity.class, next).setup();
		PanoramaGLActivity v = video.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE, v.mVRLibrary.getProjectionMode());
		assertTrue(v.mMediaPlayer.getPlayer().isPlaying());
		String videoInfo = info(v);
		assertTrue(videoInfo, videoInfo.contains("Resolution: 3840 x 1920\nDuration: 1s\nFrame rate: 5 fps"));
		// Pausing the activity pauses playback and resuming restarts it; destroying it leaves
		// getPlayer null.
		video.pause();
		assertFalse(v.mMediaPlayer.getPlayer().isPlaying());
		video.resume();
		assertTrue(v.mMediaPlayer.getPlayer().isPlaying());
		video.pause().stop().destroy();
		assertNull(v.mMediaPlayer.getPlayer());

		// The cylinder and parcel files differ in the XMP crop top (1000 against 0) and in the
		// parcel's EXIF model, and their projections differ with them.
		assertEquals(MDVRLibrary.PROJECTION_MODE_PLANE_FIT, open(plane).mVRLibrary.getProjectionMode());
		assertEquals(MDVRLibrary.PROJECTION_MODE_CYLINDER, open(cylinder).mVRLibrary.getProjectionMode());
		assertEquals(MDVRLibrary.PROJECTION_MODE_SPHERE_PARCEL, open(parcel).mVRLibrary.getProjectionMode());

		// A file that is neither a picture nor a video makes the activity finish at once and say
		// so in a toast.
		PanoramaGLActivity refused = open(text);
		assertTrue(refused.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Neither a photo nor a video"));
	}

	@Test
	public void aTouchModeSwitchEndsTheOldModesReplayThread() throws Exception {
		// Threads alive before the activity opens are skipped below, so only replay threads
		// started by these drags are checked.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		PanoramaGLActivity a = open(jpeg(tmp.newFile("s.jpg"), 200, 100, null, null));
		View gl = a.findViewById(R.id.gl_view);
		for (int i = 0; i < 2; i++) {
			// inertia, then continue: each drag starts its mode's thread, the switch turns the mode off
			touch(gl, MotionEvent.ACTION_DOWN, 100);
			touch(gl, MotionEvent.ACTION_MOVE, 200);
			touch(gl, MotionEvent.ACTION_UP, 200);
			a.findViewById(R.id.btn_touch_mode).performClick();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only threads whose class lives in the library's interactive-strategy package count;
			// each gets up to a second to end after its mode was switched off.
			if (!before.contains(t) && t.getClass().getName().startsWith("com.asha.vrlib.strategy.interactive.")) {
				t.join(1000);
				assertFalse(t.getClass().getName(), t.isAlive());
			}
		}
	}
}
