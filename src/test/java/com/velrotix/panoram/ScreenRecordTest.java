/*
 * Checks screen recording from the viewer through RecordService. granted fakes the capture grant
 * with a proxy projection behind a Binder, service creates the service and registers its binder so
 * the viewer's bind reaches that instance, and record presses the button and answers the capture
 * request the press raises. The tests cover the SSID number used in file names, a refused grant, a
 * recording's output path and video size, stopping, and file numbering after both activity and
 * service are rebuilt.
 */
package com.velrotix.panoram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

import com.seldatix.viewer.MainActivity;
import com.seldatix.viewer.R;
import com.seldatix.viewer.RecordService;
import com.seldatix.viewer.US360Util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** The viewer's record button records the screen through RecordService. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRecordTest {

	@After
	public void noSsid() {
		// MainActivity.ssid is static, so it is reset here to keep the SSID set by one test out of
		// later ones in the same process.
		MainActivity.ssid = "";
	}

	// what the phone hands back when the user grants the screen capture: a projection token
	static Intent granted() {
		// Any boolean method answers true, applyVirtualDisplayFlags echoes its first argument, int
		// methods answer 0 and everything else answers null.
		Object token = Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(), new Class<?>[] {IMediaProjection.class},
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE
						: method.getName().equals("applyVirtualDisplayFlags") ? args[0]
						: method.getReturnType() == int.class ? 0 : null);
		Binder binder = new Binder();
		binder.attachInterface((IMediaProjection) token, IMediaProjection.class.getName());
		Bundle extras = new Bundle();
		// The binder goes under the extra key from which the platform's projection manager takes
		// the projection.
		extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
		return new Intent().putExtras(extras);
	}

	// the system binds the viewer to this running service
	static ServiceController<RecordService> service() {
		ServiceController<RecordService> service = Robolectric.buildService(RecordService.class).create();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordService.class);
		// This mapping makes a bindService for RecordService deliver this instance's binder, so
		// service.get() is the instance the viewer records through.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(RuntimeEnvironment.getApplication(), RecordService.class), service.get().onBind(intent));
		return service;
	}

	static ShadowMediaRecorder recorder(RecordService service) throws Exception {
		// The recorder is a private field, read by reflection; it has to exist by the time
		// recording has started.
		Field f = RecordService.class.getDeclaredField("mediaRecorder");
		f.setAccessible(true);
		return shadowOf((MediaRecorder) f.get(service));
	}

	// press record and answer the capture request
	static void record(PanoramaGLActivity a, int resultCode, Intent data) {
		Button button = (Button) a.findViewById(R.id.btn_record);
		button.performClick();
		// The press asks for the capture permission with startActivityForResult; the answer is
		// delivered back to the activity as the system would deliver it.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(asked.intent, resultCode, data);
	}

	@Test
	public void theFileNameTakesTheNumberAfterAnySsidPrefix() {
		// Both prefixes, one of them holding a hyphen, leave the same digits.
		assertEquals("1234", US360Util.getSSIDNumber("US_1234"));
		assertEquals("1234", US360Util.getSSIDNumber("piiq-HD_1234"));
	}

	@Test
	public void recordStopAndNumberAcrossServiceRestart() throws Exception {
		// Recording writes to external storage, which must read as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity.ssid = "US_1234";
		// a phone of 1080x2052 whose navigation bar takes 132 px at the bottom
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		// The app height of 1920 is the real 2052 less the 132 px bar; the recorder is expected to
		// take the app size, 1080x1920, not the real one.
		display.setRealWidth(1080);
		display.setRealHeight(2052);
		display.setWidth(1080);
		display.setHeight(1920);
		String dir = Environment.getExternalStorageDirectory() + "/DCIM/US360_Viewer/US_1234/";
		ServiceController<RecordService> service = service();
		File photo = ActionScheduleTest.panorama();
		ActivityController<PanoramaGLActivity> viewer = Robolectric.buildActivity(PanoramaGLActivity.class,
				new Intent().putExtra("path", photo.getPath())).setup();
		PanoramaGLActivity a = viewer.get();
		Button button = (Button) a.findViewById(R.id.btn_record);

		// refused: no projection, nothing records
		record(a, Activity.RESULT_CANCELED, null);
		// A cancelled request leaves the service idle and the button label unchanged.
		assertFalse(service.get().isRunning());
		assertEquals("Record", button.getText().toString());

		record(a, Activity.RESULT_OK, granted());
		assertTrue(service.get().isRunning());
		assertEquals("Stop", button.getText().toString());
		ShadowMediaRecorder shadow = recorder(service.get());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
		// The name is R, the SSID's number and a four-digit counter, in a folder named after the
		// whole SSID.
		assertEquals(dir + "R1234_0001.mp4", shadow.getOutputPath());
		assertEquals("1080x1920", shadow.getVideoWidth() + "x" + shadow.getVideoHeight());

		button.performClick();
		assertFalse(service.get().isRunning());
		assertEquals("Record", button.getText().toString());
		// Stopping reports the finished file's path in a toast.
		assertEquals(dir + "R1234_0001.mp4", ShadowToast.getTextOfLatestToast());

		// the service and the viewer start again: the next file is number 2
		viewer.pause().stop().destroy();
		// A new service instance must not restart the counter: the next recording is numbered
		// 0002.
		service.destroy();
		service = service();
		record(ActionScheduleTest.open(photo), Activity.RESULT_OK, granted());
		assertEquals(dir + "R1234_0002.mp4", recorder(service.get()).getOutputPath());
	}
}
