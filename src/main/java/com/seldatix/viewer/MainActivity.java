package com.seldatix.viewer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Vector;

/**
 * The start screen: live view, album bar and the camera connection. Other classes read and write
 * its static members directly.
 */
public class MainActivity extends Activity {
	public static int initAppFinish = 0;
	public static String ConnectIP = "127.0.0.1";
	public static String ssid = "";
	public static SocketCmdStatus socketCmdSt = new SocketCmdStatus();
	public static int servePort = 8555;
	public static int socketChk = 0;
	public static int getP2PPort = 0;
	public static int hasP2PPort = 0;
	public static int canConnect = 0;
	public static int mAutoConnectCamera = 0;
	public static String autoConnectIPAddress = "";
	public static int autoConnectPort = 8555;
	public static boolean isLock = false;
	public static int ExposureFreq = 60;
	public static int ResolutionMode = 0;
	public static int interactiveTemp = 0;
	public static int modeTemp = 0;
	public static int resTemp = 0;
	public static boolean isReadyRender = false;
	public static boolean reInitDecoder = false;
	public static boolean canResendH264 = false;
	public static boolean hasLiveData = false;
	public static boolean canClosedLoading = false;
	public static boolean hasRecLiveStreaming = false;
	public static int[] secList = {1, 2, 4, 8, 15, 30, 60, 125, 250, 500, 1000, 2000, 4000, 8000};
	public static int[] isoList = {100, 200, 400, 800, 1600, 3200};
	public static Vector<String> mNeedTHMFileName = new Vector<String>();
	public static Vector<FolderData> mFolderFileData = new Vector<FolderData>();
	public static int playBackFolderTotalPage = 1;
	public static int playBackFolderShowPage = 1;
	public static Bitmap def_img_bm = null;
	public static Bitmap def_vdo_bm = null;
	public static String downloadName = "";
	public static int downloadState = 0;
	public static int downloadPercent = 0;
	public static String getDataName = "";
	public static int getDataState = 0;
	public static int getDataPercent = 0;
	public static String bottomDir = "";
	public static String bottomDefault = "";
	public static LinearLayout albums_action;
	public static Button btn_download, btn_delete, btn_play, btn_share, btn_other_tool;

	Player mPlayer;
	SurfaceView2 mSurfaceView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPlayer = findViewById(R.id.surfaceView1);
		mSurfaceView2 = findViewById(R.id.multiSurfaceView2);
		albums_action = findViewById(R.id.albums_action);
		btn_download = findViewById(R.id.btn_download);
		btn_delete = findViewById(R.id.btn_delete);
		btn_play = findViewById(R.id.btn_play);
		btn_share = findViewById(R.id.btn_share);
		btn_other_tool = findViewById(R.id.btn_other_tool);
	}
}
