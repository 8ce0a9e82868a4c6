package com.seldatix.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** MainActivity's settings list against the camera stand-in: picks reach the camera and come back in the data swap. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	final File card = new File("target/settings-card");
	final File settings = new File(card, ".settings");
	MainActivity main;

	@Before
	public void reset() {
		new ConnectTest().reset();
	}

	/** Clicks the screen bar's Settings button and returns the list it shows. */
	ListView openSettings() {
		LiveViewTest.click(main.getWindow().getDecorView(), "Settings");
		return main.findViewById(R.id.settings_list);
	}

	static String sub(ListView list, int what) {
		return ((TextView) list.getAdapter().getView(what, null, list).findViewById(R.id.txt_sub)).getText().toString();
	}

	/** Clicks row what and returns the dialog it opens. */
	static AlertDialog click(ListView list, int what) {
		list.performItemClick(list.getAdapter().getView(what, null, list), what, 0);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks row what and, in the dialog it opens, option (or, for a confirm, OK). */
	static void pick(ListView list, int what, int option) {
		AlertDialog d = click(list, what);
		if (option < 0)
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		else
			shadowOf(d).clickOnItem(option);
	}

	/** Fills the fields of the dialog open last (a check box: "1" checks it) and clicks OK. */
	static void fill(String... values) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup form = (ViewGroup) shadowOf(d).getView();
		for (int i = 0; i < values.length; i++)
			if (form.getChildAt(i) instanceof CheckBox)
				((CheckBox) form.getChildAt(i)).setChecked(values[i].equals("1"));
			else
				((TextView) form.getChildAt(i)).setText(values[i]);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void picksReachTheCameraAndComeBackInTheDataSwap() throws Exception {
		try (CameraStandIn camera = new CameraStandIn(card, "US_4244")) {
			ActivityController<MainActivity> c = ConnectTest.start(ConnectTest.BY_IP);
			main = c.get();
			DataBin databin = main.mPlayer.wifiCliThe.databin;
			ListView list = openSettings();
			// the stand-in's start values (LVQT=1, FANC=0, WFCH=6, EPFQ=1) through DataBin
			assertEquals("Medium", sub(list, SettingAdapter.CAMERA_SETTING_LIVE_QUALITY));
			assertEquals("Off", sub(list, SettingAdapter.CAMERA_SETTING_FAN_CONTROL));
			assertEquals("6", sub(list, SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL));
			assertEquals("50Hz", sub(list, SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS));
			assertEquals("Off", sub(list, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION));

			// the camera gets the RTMP pick before the data swap, so the sync after it shows the pick
			int swap = MainActivity.socketCmdSt.sId_Data;
			pick(list, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION, 1);
			ConnectTest.waitFor(() -> MainActivity.socketCmdSt.tId_Data > swap);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals("RTMP", sub(list, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION));

			pick(list, SettingAdapter.CAMERA_SETTING_SLEEP, 3);
			pick(list, SettingAdapter.CAMERA_SETTING_FAN_CONTROL, 1);
			pick(list, SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL, 11);
			pick(list, SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS, 0);
			pick(list, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION, 2);
			pick(list, SettingAdapter.CAMERA_SETTING_POWER_SAVING, 1);
			pick(list, SettingAdapter.CAMERA_SETTING_LIVE_QUALITY, 2);
			ConnectTest.waitFor(() -> ConnectTest.read(settings).contains("LVQT=2"));
			String kept = ConnectTest.read(settings);
			for (String kv : new String[] {"WDTM=300", "FANC=1", "WFCH=11", "EPFQ=0", "RTMP=2", "SPWT=1"})
				assertTrue(kv + " in " + kept, kept.contains(kv));
			// the camera's reply fills DataBin (the sleep in seconds; 60 Hz sets NTSC)
			ConnectTest.waitFor(() -> databin.getSleep() == 300 && databin.getRtmpSwitch() == 2 && databin.getSavePowerType() == 1 && databin.getLiveQualityMode() == 2);
			assertEquals(60, MainActivity.ExposureFreq);
			// a list built anew shows what the camera holds
			list = openSettings();
			assertEquals("5 min", sub(list, SettingAdapter.CAMERA_SETTING_SLEEP));
			assertEquals("On", sub(list, SettingAdapter.CAMERA_SETTING_FAN_CONTROL));
			assertEquals("11", sub(list, SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL));
			assertEquals("60Hz", sub(list, SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS));
			assertEquals("RTSP", sub(list, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION));
			assertEquals("On", sub(list, SettingAdapter.CAMERA_SETTING_POWER_SAVING));
			assertEquals("Low", sub(list, SettingAdapter.CAMERA_SETTING_LIVE_QUALITY));

			// a value past the options (sent by other code) shows as an error after the next pick's data swap
			main.mPlayer.sendWifiChannel(20);
			pick(list, SettingAdapter.CAMERA_SETTING_FAN_CONTROL, 0);
			ListView shown = list;
			ConnectTest.waitFor(() -> sub(shown, SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL).equals("Error(11,20)"));
			assertEquals("Off", sub(list, SettingAdapter.CAMERA_SETTING_FAN_CONTROL));

			// restore defaults asks first, then the camera's start values come back
			pick(list, SettingAdapter.CAMERA_SETTING_RESTORE_DEFAULT, -1);
			ConnectTest.waitFor(() -> sub(shown, SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL).equals("6"));
			assertEquals("Off", sub(list, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION));
			assertEquals("50Hz", sub(list, SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS));
			c.destroy();
		}
	}

	@Test
	public void theOtherRowsAskAndReachTheCamera() throws Exception {
		File log = new File("target/camera-stand-in.log");
		try (CameraStandIn camera = new CameraStandIn(card, "US_4245")) {
			long logAt = log.length();
			ActivityController<MainActivity> c = ConnectTest.start(ConnectTest.BY_IP);
			main = c.get();
			ListView list = openSettings();
			// what the camera reported at connect (the stand-in: card in, battery full), and the app
			String info = shadowOf(click(list, SettingAdapter.CAMERA_SETTING_INFORMATION_SETUP)).getMessage().toString();
			assertTrue(info, info.startsWith("SSID: US_4245\nFirmware: 1.0.0\nCard state: 1, free ") && info.endsWith("\nBattery: 100%"));
			assertEquals("360 Viewer 1.0", shadowOf(click(list, SettingAdapter.CAMERA_SETTING_ABOUT)).getMessage().toString());

			pick(list, SettingAdapter.CAMERA_SETTING_CAMERA_POSITION, 1);
			pick(list, SettingAdapter.CAMERA_SETTING_ETHERNET, 1);
			click(list, SettingAdapter.CAMERA_SETTING_SENSOR_CONTROL);
			fill("1", "0");
			click(list, SettingAdapter.CAMERA_SETTING_SSID_PASSWORD);
			fill("US_4245_new", "camera-pass");
			pick(list, SettingAdapter.CAMERA_SETTING_REGULATE, -1);
			pick(list, SettingAdapter.CAMERA_SETTING_DEFECTIVE_PIXEL, -1);
			click(list, SettingAdapter.CAMERA_SETTING_AUTO_UPLOAD);
			fill("1", "ftp.example.com", "/upload", "alice", "secret");
			String[] kept = {"CAMS=1\n", "ETHS=1,0,0,0,0\n", "SENC=1,0\n", "WFMD=0,\"US_4245_new\",\"camera-pass\",0,0,0,0,0,0,0\n", "REGU=1\n",
					"AUPL=1,\"ftp.example.com\",\"/upload\",\"alice\",\"secret\"\n"};
			ConnectTest.waitFor(() -> java.util.Arrays.stream(kept).allMatch(ConnectTest.read(settings)::contains));
			ConnectTest.waitFor(() -> ConnectTest.read(log).substring((int) logAt).contains("\nGDFP "));
			assertEquals("Upside down", sub(list, SettingAdapter.CAMERA_SETTING_CAMERA_POSITION));
			assertEquals("DHCP", sub(list, SettingAdapter.CAMERA_SETTING_ETHERNET));

			// a static IP asks for the addresses; joining another network
			pick(list, SettingAdapter.CAMERA_SETTING_ETHERNET, 0);
			fill("192.0.2.9", "255.255.255.0", "192.0.2.1", "192.0.2.53");
			click(list, SettingAdapter.CAMERA_SETTING_CONNECT_CAMERA_TO_WIFI);
			fill("HomeNet", "home-pass");
			ConnectTest.waitFor(() -> ConnectTest.read(settings).contains("WFMD=1,\"HomeNet\",\"home-pass\",0,0,0,0,0,0,0\n"));
			assertTrue(ConnectTest.read(settings).contains("ETHS=0,\"192.0.2.9\",\"255.255.255.0\",\"192.0.2.1\",\"192.0.2.53\"\n"));
			assertEquals("Static IP", sub(list, SettingAdapter.CAMERA_SETTING_ETHERNET));
			// each of setWifiMode's values in its place: security, ip, gateway, prefix (the netmask), DNS
			main.mPlayer.setWifiMode(1, "HomeNet", "home-pass", 11, "192.0.2.9", "255.255.255.0", "192.0.2.1", "192.0.2.53", "192.0.2.54", 3);
			ConnectTest.waitFor(() -> ConnectTest.read(settings).contains("WFMD=1,\"HomeNet\",\"home-pass\",3,\"192.0.2.9\",\"192.0.2.1\",\"255.255.255.0\",\"192.0.2.53\",\"192.0.2.54\",0\n"));
			c.destroy();
		}
	}
}
