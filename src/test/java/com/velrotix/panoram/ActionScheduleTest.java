package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.asha.vrlib.MD360Director;
import com.seldatix.viewer.PaintBoard;
import com.seldatix.viewer.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The action schedule under the panorama, made, saved, opened, renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h900dp-mdpi")
public class ActionScheduleTest {

	static File panorama() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/pano.jpg");
		photo.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return photo;
	}

	static PanoramaGLActivity open(File photo) {
		Intent intent = new Intent().putExtra("path", photo.getPath());
		return Robolectric.buildActivity(PanoramaGLActivity.class, intent).setup().get();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View v, long down, int action, float x) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 60, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// a drag with nothing selected scrolls the timeline by to-from (the first three moves are taken as a tap's)
	static void scroll(View v, float from, float to) {
		long down = SystemClock.uptimeMillis();
		touch(v, down, MotionEvent.ACTION_DOWN, from);
		for (int i = 0; i < 4; i++) {
			touch(v, down, MotionEvent.ACTION_MOVE, i < 3 ? from : to);
		}
		touch(v, down, MotionEvent.ACTION_CANCEL, to);
	}

	static void look(PanoramaGLActivity a, float hori, float vert, float zoom) {
		MD360Director d = a.mVRLibrary.getDirector();
		d.setDeltaX(hori);
		d.setDeltaY(vert);
		d.setNearScale(zoom);
		idle(150);
	}

	static void click(PanoramaGLActivity a, int id) {
		a.findViewById(id).performClick();
		idle(10);
	}

	// the Open button's list shows count names; the one named is picked
	static void openNamed(PanoramaGLActivity a, String name, int count) {
		click(a, R.id.btn_action_open);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter adapter = list.getListView().getAdapter();
		assertEquals(count, adapter.getCount());
		for (int i = 0; i < count; i++) {
			TextView row = (TextView) adapter.getView(i, null, list.getListView()).findViewById(R.id.tv_action);
			if (row.getText().toString().equals(name)) {
				shadowOf(list).clickOnItem(i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	static void rename(PanoramaGLActivity a, String name) {
		click(a, R.id.btn_action_rename);
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(rename).getView()).setText(name);
		rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
	}

	@Test
	public void makeSaveOpenRenameDelete() throws Exception {
		File photo = panorama();
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/Action");
		PanoramaGLActivity a = open(photo);
		PaintBoard board = (PaintBoard) a.findViewById(R.id.paint_board);
		board.draw(new Canvas(Bitmap.createBitmap(800, 10, Bitmap.Config.ARGB_8888)));

		// the item under the centre line takes the view; a long press in the gap makes an item of the view
		look(a, 60, -10, 1.5f);
		click(a, R.id.btn_action_set);
		look(a, 32.1f, 5, 2.1f);
		long down = SystemClock.uptimeMillis();
		touch(board, down, MotionEvent.ACTION_DOWN, 700);
		idle(2000);
		touch(board, down, MotionEvent.ACTION_UP, 700);
		assertEquals(3, board.actionList.size());

		click(a, R.id.btn_action_save);
		File saved = new File(dir, "schedule001.txt");
		assertEquals("150,6000,-1000,1000,0\r\n210,3210,500,1100,500\r\n100,0,0,1000,400\r\n",
				new String(Files.readAllBytes(saved.toPath())));

		// scrolling the timeline back into the first item turns the view to it
		look(a, 0, 0, 1);
		down = SystemClock.uptimeMillis();
		touch(board, down, MotionEvent.ACTION_DOWN, 100);
		for (int i = 0; i < 3; i++) {
			touch(board, down, MotionEvent.ACTION_MOVE, 100);
		}
		touch(board, down, MotionEvent.ACTION_MOVE, 500);
		idle(50);
		MD360Director d = a.mVRLibrary.getDirector();
		assertEquals("60.0 -10.0 1.5", d.getDeltaX() + " " + d.getDeltaY() + " " + d.getNearScale());
		touch(board, down, MotionEvent.ACTION_CANCEL, 500);
		a.finish();
		idle(10);

		// after a restart the list shows it and it opens with the same items
		a = open(photo);
		board = (PaintBoard) a.findViewById(R.id.paint_board);
		openNamed(a, "schedule001", 1);
		assertEquals(3, board.actionList.size());
		PaintBoard.ActionItem item = board.actionList.get(1);
		assertEquals("32.1 5.0 2.1 1100 500", item.getHori() + " " + item.getVert() + " " + item.getZoom() + " " + item.getRunTime() + " " + item.getSpaceTime());

		// a second schedule; renaming the first onto its name is refused, another name is taken
		click(a, R.id.btn_action_new);
		click(a, R.id.btn_action_save);
		assertTrue(new File(dir, "schedule002.txt").exists());
		openNamed(a, "schedule001", 2);
		rename(a, "schedule002");
		assertEquals("schedule002 exists already", ShadowToast.getTextOfLatestToast());
		assertTrue(saved.exists());
		rename(a, "tour");
		assertFalse(saved.exists());
		assertTrue(new File(dir, "tour.txt").exists());

		click(a, R.id.btn_action_delete);
		assertFalse(new File(dir, "tour.txt").exists());
		assertTrue(new File(dir, "schedule002.txt").exists());
	}

	@Test
	public void edgeDrags() {
		// items 0-1000 and 3000-4000 ms at 20 px per 100 ms, the centre line at x 400
		PaintBoard board = new PaintBoard(RuntimeEnvironment.getApplication(), null);
		board.layout(0, 0, 800, 200);
		final List<String> texts = new ArrayList<>();
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		board.draw(canvas);

		// 3500 ms under the line: the second item's head dragged 300 ms left shows the run time it gets
		scroll(board, 780, 80);
		long down = SystemClock.uptimeMillis();
		touch(board, down, MotionEvent.ACTION_DOWN, 310);
		touch(board, down, MotionEvent.ACTION_MOVE, 250);
		board.draw(canvas);
		assertTrue(texts.toString(), texts.contains("00:01.3"));
		touch(board, down, MotionEvent.ACTION_UP, 250);
		assertEquals(1300, board.actionList.get(1).getRunTime());

		// 500 ms under the line: the first item's left edge drags its tail, its start stays
		scroll(board, 100, 800);
		down = SystemClock.uptimeMillis();
		touch(board, down, MotionEvent.ACTION_DOWN, 310);
		touch(board, down, MotionEvent.ACTION_MOVE, 350);
		touch(board, down, MotionEvent.ACTION_UP, 350);
		PaintBoard.ActionItem first = board.actionList.get(0);
		assertEquals("1200 0", first.getRunTime() + " " + first.getSpaceTime());

		// past the last item's end (4200 ms) Set goes to the last item
		scroll(board, 790, 10);
		board.setActionData(2, 30, 40);
		assertEquals(30, board.actionList.get(1).getHori(), 0);
	}
}
