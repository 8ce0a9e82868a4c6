package com.seldatix.viewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
	TextView txt_status;
	LinearLayout screen_bar;
	FrameLayout screen_area;
	/** runs every screen's periodic steps on the main thread; onDestroy drops what is pending */
	final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mPlayer = findViewById(R.id.surfaceView1);
		mPlayer.setSurfaceView2(findViewById(R.id.multiSurfaceView2));
		albums_action = findViewById(R.id.albums_action);
		btn_download = findViewById(R.id.btn_download);
		btn_delete = findViewById(R.id.btn_delete);
		btn_play = findViewById(R.id.btn_play);
		btn_share = findViewById(R.id.btn_share);
		btn_other_tool = findViewById(R.id.btn_other_tool);
		txt_status = findViewById(R.id.txt_status);
		screen_bar = findViewById(R.id.screen_bar);
		screen_area = findViewById(R.id.screen_area);
		if (def_img_bm == null) def_img_bm = BitmapFactory.decodeResource(getResources(), R.drawable.photo_icon);
		if (def_vdo_bm == null) def_vdo_bm = BitmapFactory.decodeResource(getResources(), R.drawable.video_icon);
		startConnect();
		// screens: one button each in the screen bar
		addScreen("Live", this::showLive);
		addScreen("Shoot", this::showShoot);
		addScreen("Settings", this::showSettings);
		addScreen("Firmware", this::showFirmware);
		addScreen("Phone album", this::showPhoneAlbum);
		addScreen("Camera album", this::showCameraAlbum);
		addScreen("Bottom", this::showBottom);
		addScreen("Map", this::showMap);
	}

	/** Adds a button with the given word to the screen bar; a click runs show. */
	void addScreen(String word, Runnable show) {
		Button b = new Button(this);
		b.setText(word);
		b.setOnClickListener(v -> show.run());
		screen_bar.addView(b);
	}

	/** Shows the layout in the screen area, in place of the screen shown before, and returns it. */
	View showScreen(int layout) {
		screen_area.removeAllViews();
		albums_action.setVisibility(View.GONE);
		return getLayoutInflater().inflate(layout, screen_area, true);
	}

	// Connect: UserConfig, then discovery (ConnectMode 0) or ConnectIP / ConnectHostName (1),
	// the port check on 8557, and the camera connection (Player.setRemoteIP)
	final UserConfig userConfig = new UserConfig();
	UDPBroadcastThread udpThe;
	SocketCheckThread socketChkThe;
	String connectTo;
	int connectPort;

	/** ConnectMode 1 with ConnectIP 0.0.0.0 takes ConnectHostName instead. */
	void startConnect() {
		userConfig.readFile2Member();
		connectPort = userConfig.getConnectPort();
		mAutoConnectCamera = 0;
		socketChk = 0;
		hasP2PPort = 0;
		if (userConfig.getConnectMode() == 0) {
			android.net.wifi.WifiManager wm = (android.net.wifi.WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
			int ip = wm.getConnectionInfo().getIpAddress();
			String self = android.text.format.Formatter.formatIpAddress(ip);
			// the Wi-Fi network's broadcast address (its last byte 255); without a Wi-Fi address, this machine
			udpThe = new UDPBroadcastThread(ip == 0 ? "127.0.0.1" : android.text.format.Formatter.formatIpAddress(ip | 0xff000000), self, userConfig.getLastConnectSSID());
			udpThe.start();
			txt_status.setText("Looking for camera " + userConfig.getLastConnectSSID());
		} else if (userConfig.getConnectIP().equals("0.0.0.0")) {
			new NetName2IpTask() {
				@Override
				protected void onPostExecute(String ip) {
					connectTo = ip;
					if (ip == null) txt_status.setText("Unknown host " + userConfig.getConnectHostName().trim());
				}
			}.execute(userConfig.getConnectHostName().trim());
		} else {
			connectTo = userConfig.getConnectIP();
		}
		handler.post(this::pollConnect);
	}

	/** Every 100 ms: takes each step once its turn comes, until the camera's first exchange is done. */
	void pollConnect() {
		if (connectTo == null && mAutoConnectCamera == 6) {
			connectTo = autoConnectIPAddress;
			connectPort = autoConnectPort;
		}
		if (connectTo != null && socketChkThe == null) {
			ConnectIP = connectTo;
			socketCmdSt.initStatus();
			socketChk = 1;
			socketChkThe = new SocketCheckThread(this);
			socketChkThe.start();
			txt_status.setText("Connecting to " + connectTo);
		} else if (socketChkThe != null && mPlayer.wifiCliThe == null && (socketChk == 0 || hasP2PPort == 1)) {
			if (hasP2PPort == 1) connectPort = getP2PPort;
			mPlayer.setContext(this);
			mPlayer.setFullDisplay(getResources().getDisplayMetrics());
			canConnect = 1;
			mPlayer.setRemoteIP(connectTo, connectPort, userConfig.getLiveStreaming());
		} else if (mPlayer.wifiCliThe != null && initAppFinish == 1) {
			txt_status.setText("Connected to " + ssid);
			sendImageThread();
			userConfig.setLastConnectSSID(ssid);
			userConfig.setLastConnectType(userConfig.getConnectMode() == 0 ? 0 : 1);
			userConfig.saveMember2File();
			return;
		} else if (mPlayer.wifiCliThe != null && !mPlayer.wifiCliThe.isAlive()) {
			txt_status.setText("Cannot connect to " + connectTo + ":" + connectPort);
			return;
		}
		handler.postDelayed(this::pollConnect, 100);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (udpThe != null) udpThe.stopThread();
		if (socketChkThe != null) socketChkThe.stopThread();
		if (mPlayer.wifiCliThe != null) mPlayer.wifiCliThe.stopThread();
		if (mPlayer.decoderThe != null) mPlayer.decoderThe.stopThread();
		super.onDestroy();
	}

	// Albums: the phone album; the camera album shares its grid, bar and helpers
	ImgAdapter albumAdapter;
	GridView album_grid;
	TextView album_page;
	int albumFilter = 0, albumView = 1;

	/** Binds screen_album; reload fills the grid, again after a change of filter or view. */
	View showAlbum(Runnable reload) {
		View v = showScreen(R.layout.screen_album);
		album_grid = v.findViewById(R.id.album_grid);
		album_page = v.findViewById(R.id.album_page);
		ImgAdapter.displayWidth = getResources().getDisplayMetrics().widthPixels;
		album_grid.setOnItemClickListener((g, item, position, id) -> albumAdapter.changeState(g, position));
		Button filter = v.findViewById(R.id.album_filter), view = v.findViewById(R.id.album_view);
		filter.setText(new String[] {"All", "Photo", "Video"}[albumFilter]);
		view.setText(albumView == 1 ? "Large" : "Small");
		filter.setOnClickListener(b -> {
			albumFilter = (albumFilter + 1) % 3;
			filter.setText(new String[] {"All", "Photo", "Video"}[albumFilter]);
			ImgAdapter.needLoadFolder = 1;
			reload.run();
		});
		view.setOnClickListener(b -> {
			albumView = albumView == 1 ? 0 : 1;
			view.setText(albumView == 1 ? "Large" : "Small");
			reload.run();
		});
		btn_share.setOnClickListener(b -> shareFiles(chosenFiles(null)));
		return v;
	}

	/** Shows a new adapter in the grid: one column in the large view, as many as fit in the small one. */
	void setAlbumAdapter(ImgAdapter adapter) {
		albumAdapter = adapter;
		album_grid.setNumColumns(albumView == 1 ? GridView.AUTO_FIT : 1);
		album_grid.setAdapter(adapter);
	}

	void showPhoneAlbum() {
		View v = showAlbum(this::loadPhoneAlbum);
		v.findViewById(R.id.album_prev).setOnClickListener(b -> turnPhonePage(-1));
		v.findViewById(R.id.album_next).setOnClickListener(b -> turnPhonePage(1));
		btn_delete.setOnClickListener(b -> {
			for (File f : chosenFiles(null))
				f.delete();
			ImgAdapter.needLoadFolder = 1;
			loadPhoneAlbum();
		});
		btn_play.setOnClickListener(b -> playFile(chosenFiles(albumAdapter.choImgName.get(albumAdapter.choImgName.size() - 1)).get(0)));
		ImgAdapter.needLoadFolder = 1;
		loadPhoneAlbum();
	}

	/** Phone mode: ImgAdapter reads DCIM/US360_Viewer when needLoadFolder is 1 and shows page playBackFolderShowPage. */
	void loadPhoneAlbum() {
		setAlbumAdapter(new ImgAdapter(this, ssid, new Vector<Bitmap>(), new Vector<String>(), new Vector<Integer>(), albumFilter, albumView, 0, new HashMap<String, String>(), new HashMap<String, String>()));
		album_page.setText(playBackFolderShowPage + " / " + playBackFolderTotalPage);
	}

	void turnPhonePage(int step) {
		int page = playBackFolderShowPage + step;
		if (page < 1 || page > playBackFolderTotalPage)
			return;
		playBackFolderShowPage = page;
		loadPhoneAlbum();
	}

	/** The chosen files that are on the phone, of the shown page (only those named name when it is not null). */
	List<File> chosenFiles(String name) {
		List<File> files = new ArrayList<File>();
		for (int i = 0; i < albumAdapter.getCount(); i++)
			if (albumAdapter.mImgChosen.elementAt(i) == 3 && (name == null || name.equals(albumAdapter.mImgName.elementAt(i))))
				files.add(albumAdapter.mOpenfolder == 1 ? cameraFile(albumAdapter.mImgName.elementAt(i)) : ImgAdapter.mFolderFilePath.elementAt((playBackFolderShowPage - 1) * 100 + i));
		return files;
	}

	/** ACTION_SEND with one file, ACTION_SEND_MULTIPLE with several. */
	void shareFiles(List<File> files) {
		if (files.isEmpty())
			return;
		ArrayList<Uri> uris = new ArrayList<Uri>();
		String type = null;
		for (File f : files) {
			uris.add(Uri.fromFile(f));
			String t = f.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
			type = type == null || type.equals(t) ? t : "*/*";
		}
		Intent send = new Intent(files.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType(type);
		if (files.size() == 1)
			send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		else
			send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(send, "Share"));
	}

	/** Opens a photo or video on the phone in the panorama viewer. */
	void playFile(File f) {
		startActivity(new Intent(this, com.velrotix.panoram.PanoramaGLActivity.class).putExtra("path", f.getPath()));
	}

	// Camera album: the camera's files in the ImgAdapter grid (camera mode), download, delete
	final Runnable albumStep = this::cameraAlbumStep;
	View cameraAlbum;
	TextView album_status;
	ReadTHMThread readTHM;
	/** what the camera album waits for: 1 the file list, 2 thumbnails, 3 a folder's files, 4 downloads, 5 deletes */
	int albumWait = 0, albumPhase = 0;
	List<String> albumQueue = new ArrayList<String>();

	void showCameraAlbum() {
		showAlbum(this::loadCameraAlbum);
		cameraAlbum = screen_area.getChildAt(0);
		album_status = cameraAlbum.findViewById(R.id.album_status);
		Button up = cameraAlbum.findViewById(R.id.album_prev);
		up.setText("Up");
		up.setOnClickListener(b -> {
			if (albumWait == 0 && !ImgAdapter.openFolderName.equals(""))
				fetchCameraList();
		});
		cameraAlbum.findViewById(R.id.album_next).setVisibility(View.GONE);
		album_grid.setOnItemClickListener((g, item, position, id) -> {
			String name = albumAdapter.mImgName.elementAt(position);
			if (!ImgAdapter.openFolderName.equals("") || "HTR".indexOf(name.charAt(0)) < 0)
				albumAdapter.changeState(g, position);
			else if (albumWait == 0) {
				ImgAdapter.openFolderName = name;
				mPlayer.wifiCliThe.sendGFOD(name);
				cameraAlbumWait(3);
			}
		});
		btn_download.setOnClickListener(b -> {
			if (albumWait == 4) {
				mPlayer.wifiCliThe.sendDownloadStop();
				albumQueue.clear();
				albumWait = 0;
				loadCameraAlbum();
			} else if (albumWait == 0)
				cameraQueue(4);
		});
		btn_delete.setOnClickListener(b -> {
			if (albumWait == 0)
				cameraQueue(5);
		});
		btn_play.setOnClickListener(b -> {
			List<File> f = chosenFiles(albumAdapter.choImgName.get(albumAdapter.choImgName.size() - 1));
			if (f.isEmpty())
				album_status.setText("Download it first");
			else
				playFile(f.get(0));
		});
		if (mPlayer.wifiCliThe == null || initAppFinish != 1) {
			album_status.setText("Not connected");
			return;
		}
		fetchCameraList();
	}

	/** Asks the camera for its file list (getTHMName); the grid follows once the thumbnails are in. */
	void fetchCameraList() {
		ImgAdapter.openFolderName = "";
		mPlayer.wifiCliThe.getTHMName();
		cameraAlbumWait(1);
	}

	void cameraAlbumWait(int what) {
		albumWait = what;
		albumPhase = 0;
		album_status.setText(new String[] {"", "Listing", "Thumbnails", "Opening", "Downloading", "Deleting"}[what]);
		handler.removeCallbacks(albumStep);
		handler.postDelayed(albumStep, 100);
	}

	/** Every 100 ms while the camera album waits for the camera; leaving the screen stops a download. */
	void cameraAlbumStep() {
		WifiClientThread w = mPlayer.wifiCliThe;
		if (albumWait == 0)
			return;
		if (cameraAlbum.getParent() != screen_area || w == null) {
			if (albumWait == 4 && w != null)
				w.sendDownloadStop();
			albumWait = 0;
			return;
		}
		if (albumWait == 1 && w.getTHMNameFlag == 0)
			cameraThumbnails(w);
		else if ((albumWait == 2 && (w.getTHMOK == 1 || w.getImgOK == 1)) || (albumWait == 3 && w.mSendFolderEn == 0)) {
			albumWait = 0;
			loadCameraAlbum();
		} else if (albumWait >= 4)
			cameraQueueStep(w);
		if (albumWait != 0) {
			handler.removeCallbacks(albumStep);
			handler.postDelayed(albumStep, 100);
		}
	}

	/** Asks for the thumbnails that .Temp lacks: all of them (sendPhoto) when it has none, else those in mNeedTHMFileName (sendNeedPhoto). */
	void cameraThumbnails(WifiClientThread w) {
		String[] have = new File(cameraDir(), ".Temp").list();
		mNeedTHMFileName.clear();
		for (String name : w.mTHMFileName) {
			boolean found = false;
			for (int i = 0; have != null && i < have.length; i++)
				found |= have[i].startsWith(name + "-");
			if (!found)
				mNeedTHMFileName.add(name);
		}
		w.getTHMOK = 0;
		w.getImgOK = 0;
		if (mNeedTHMFileName.isEmpty()) {
			albumWait = 0;
			loadCameraAlbum();
			return;
		}
		if (have == null || have.length == 0)
			w.sendPhoto(0);
		else
			w.sendNeedPhoto();
		cameraAlbumWait(2);
	}

	/** Camera mode: the camera's files with their thumbnails from .Temp (ReadTHMThread), or the open folder's files. */
	void loadCameraAlbum() {
		WifiClientThread w = mPlayer.wifiCliThe;
		if (w == null)
			return;
		readTHM = new ReadTHMThread(ssid);
		readTHM.run();
		Vector<Bitmap> img = new Vector<Bitmap>();
		Vector<String> names = new Vector<String>();
		Vector<Integer> sizes = new Vector<Integer>();
		boolean root = ImgAdapter.openFolderName.equals("");
		if (root) {
			for (int i = 0; i < readTHM.mImgName.size(); i++) {
				String name = readTHM.mImgName.elementAt(i);
				if (!w.mTHMFileName.contains(name) || names.contains(name))
					continue;
				img.add(readTHM.getThmBitmap(name + "-" + readTHM.mFileSize.elementAt(i)));
				names.add(name);
				sizes.add(readTHM.mFileSize.elementAt(i));
			}
		} else {
			readTHM.settingOpenMenu(1, 0);
			names = readTHM.mFolderImgName;
			sizes = readTHM.mFolderFileSize;
			for (int i = 0; i < names.size(); i++)
				img.add(def_img_bm);
		}
		album_page.setText(root ? "Camera" : ImgAdapter.openFolderName);
		album_status.setText("");
		btn_download.setText("Download");
		setAlbumAdapter(new ImgAdapter(this, ssid, img, names, sizes, root ? albumFilter : 0, albumView, 1, w.mTHMOBJSize, w.mTHMPCDSize));
	}

	/** Downloads (4) or deletes (5) the chosen files one by one. */
	void cameraQueue(int what) {
		albumQueue.clear();
		for (int i = 0; i < albumAdapter.getCount(); i++) {
			int s = albumAdapter.mImgChosen.elementAt(i);
			if (s == 1 || s == 5 || (what == 5 && s == 3))
				albumQueue.add(albumAdapter.mImgName.elementAt(i));
		}
		if (albumQueue.isEmpty())
			return;
		if (what == 4)
			btn_download.setText("Stop");
		cameraAlbumWait(what);
	}

	/**
	 * One file of the queue: sendDownloadFile picks it by its index in the camera's list; once sent,
	 * sendDownload (a partial copy is dropped first: writeFile appends) or sendDelete; then its OK flag.
	 */
	void cameraQueueStep(WifiClientThread w) {
		if (albumQueue.isEmpty()) {
			int done = albumWait;
			albumWait = 0;
			if (done == 5 && !ImgAdapter.openFolderName.equals("")) {
				w.sendGFOD(ImgAdapter.openFolderName);
				cameraAlbumWait(3);
			} else if (done == 5)
				fetchCameraList();
			else
				loadCameraAlbum();
			return;
		}
		String name = albumQueue.get(0);
		if (albumPhase == 0) {
			w.sendDownloadFile((ImgAdapter.openFolderName.equals("") ? w.mTHMFileName : readTHM.mFolderImgName).indexOf(name));
			albumPhase = 1;
		} else if (albumPhase == 1 && w.sendDownloadFileEn == 0) {
			if (albumWait == 4) {
				cameraFile(name).delete();
				w.DownloadCount = 0;
				w.DownloadTotal = 0;
				w.getDownloadOK = 0;
				w.sendDownload();
			} else {
				w.getDeleteOK = 0;
				w.sendDelete();
			}
			albumPhase = 2;
		} else if (albumPhase == 2 && albumWait == 4 && w.getDownloadOK == 0) {
			album_status.setText("Downloading " + name + " " + (w.DownloadTotal > 0 ? w.DownloadCount * 100L / w.DownloadTotal : 0) + "%");
		} else if (albumPhase == 2 && (albumWait == 4 || w.getDeleteOK == 1)) {
			albumQueue.remove(0);
			albumPhase = 0;
		}
	}

	/** The phone's folder of the camera connected: DCIM/US360_Viewer/<ssid>. */
	File cameraDir() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/" + ssid.replace(".OSC", ""));
	}

	/** Where DataDownload.writeFile puts a camera file: <ssid>/<name>.jpg or .mp4, H and R files in <name less 3>/, T files in <name less 5>/. */
	File cameraFile(String name) {
		File dir = cameraDir();
		char t = name.charAt(0);
		if (t == 'H' || t == 'R')
			dir = new File(dir, name.substring(0, name.length() - 3));
		else if (t == 'T')
			dir = new File(dir, name.substring(0, name.length() - 5));
		return new File(dir, name + (t == 'V' ? ".mp4" : ".jpg"));
	}

	// Firmware update and LiDAR export: both go through one SendImageThread
	SendImageThread sendImgThe;

	/** The SendImageThread of the camera connection (ports 8556 and 8558), started on first use. */
	SendImageThread sendImageThread() {
		if (sendImgThe == null) {
			sendImgThe = new SendImageThread(this);
			sendImgThe.start();
		}
		return sendImgThe;
	}

	/** The camera's version and the files of DCIM/US360_Viewer/Firmware; a click sends that file to the camera. */
	void showFirmware() {
		View v = showScreen(R.layout.screen_firmware);
		String camVer = mPlayer.wifiCliThe == null ? "" : mPlayer.wifiCliThe.databin.getFirmwareVersion();
		String newVer = camVer.isEmpty() ? "" : new VersionTable().checkVersion(camVer, camVer);
		((TextView) v.findViewById(R.id.fw_version)).setText(camVer.isEmpty() ? "Camera firmware: unknown"
				: "Camera firmware: " + camVer + (newVer.isEmpty() ? ", no update needed" : ", update to " + newVer));
		String[] names = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/Firmware").list();
		names = names == null ? new String[0] : names;
		java.util.Arrays.sort(names);
		ListView list = v.findViewById(R.id.fw_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		ProgressBar progress = v.findViewById(R.id.fw_progress);
		TextView state = v.findViewById(R.id.fw_state);
		String[] files = names;
		list.setOnItemClickListener((g, item, position, id) -> {
			if (downloadState == 1 || downloadState == 2)
				return;
			downloadName = files[position];
			downloadPercent = 0;
			downloadState = 1;
			sendImageThread().startUpdateThread();
			showFirmwareState(progress, state);
		});
		v.findViewById(R.id.fw_cancel).setOnClickListener(b -> {
			sendImageThread().stopUpdateThread();
			if (downloadState == 1)
				downloadState = 4;
		});
	}

	/** Shows downloadPercent and downloadState until the upload ends (3 done, 4 failed). */
	void showFirmwareState(ProgressBar progress, TextView state) {
		int now = downloadState; // read once: SendImageThread may end the upload meanwhile, and the state shown decides the next look
		progress.setProgress(downloadPercent);
		state.setText(downloadName + ": " + new String[] {"", "waiting", "sending " + downloadPercent + "%", "done", "failed"}[now]);
		if (now != 3 && now != 4)
			handler.postDelayed(() -> showFirmwareState(progress, state), 200);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		btn_other_tool.setOnClickListener(b -> new AlertDialog.Builder(this).setTitle("Export the scan as")
				.setItems(new String[] {"OBJ", "PCD"}, (d, type) -> exportScan(type)).show());
	}

	/** Fetches the chosen camera file's scan <name>.l63 and its picture <name>.jpg, then makes the OBJ (type 0) or PCD (1). */
	void exportScan(int type) {
		String name = albumAdapter.choImgName.get(albumAdapter.choImgName.size() - 1);
		cameraDir().mkdirs();
		sendImageThread().startGetDataThread(name, type, name);
		showScanState(name, type);
	}

	/** Shows getDataPercent while fetching (getDataState 1); on 3 makes the file, on -1 tells the failure. */
	void showScanState(String name, int type) {
		if (getDataState == 1) {
			txt_status.setText("Fetching " + getDataName + " " + getDataPercent + "%");
			handler.postDelayed(() -> showScanState(name, type), 200);
		} else if (getDataState == 3) {
			albumAdapter.readl63data(name + ".l63", type);
			txt_status.setText(getDataState == 2 ? "Saved " + name + (type == 0 ? ".obj" : ".pcd") : "Cannot read " + name + ".l63");
		} else {
			txt_status.setText("Cannot fetch " + getDataName);
		}
	}

	// Camera settings: the SettingAdapter list; a value row shows what the camera holds (DataBin),
	// a pick sends the option's index with the row's Player send method, then a data swap syncs the list
	SettingAdapter settingAdapter;
	static final int[] SETTING_VALUE_ROWS = {SettingAdapter.CAMERA_SETTING_LIVE_QUALITY, SettingAdapter.CAMERA_SETTING_SLEEP,
			SettingAdapter.CAMERA_SETTING_FAN_CONTROL, SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS, SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL,
			SettingAdapter.CAMERA_SETTING_LIVE_STREAM, SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION,
			SettingAdapter.CAMERA_SETTING_POWER_SAVING, SettingAdapter.CAMERA_SETTING_CAMERA_VERSION_UPDATE_TIP};
	/** Player.setWifiMode's mode: the camera's own network (access point), or joining another (client) */
	static final int WIFI_MODE_AP = 0, WIFI_MODE_CLIENT = 1;

	void showSettings() {
		View v = showScreen(R.layout.screen_settings);
		ListView list = v.findViewById(R.id.settings_list);
		settingAdapter = new SettingAdapter(this);
		list.setAdapter(settingAdapter);
		list.setOnItemClickListener((g, item, position, id) -> pickSetting(position));
		syncSettings();
	}

	/** Shows in each value row what the camera holds. */
	void syncSettings() {
		if (mPlayer.wifiCliThe == null)
			return;
		for (int what : SETTING_VALUE_ROWS)
			settingAdapter.changeState(what, settingAdapter.getMainText(what), settingAdapter.getSubText(what, settingValue(what)));
	}

	/** The value of row what as an index of its options (the sleep time is kept in seconds). */
	int settingValue(int what) {
		DataBin d = mPlayer.wifiCliThe.databin;
		switch (what) {
			case SettingAdapter.CAMERA_SETTING_LIVE_QUALITY: return d.getLiveQualityMode();
			case SettingAdapter.CAMERA_SETTING_SLEEP: return java.util.Arrays.asList(60, 120, 180, 300, -2).indexOf(d.getSleep());
			case SettingAdapter.CAMERA_SETTING_FAN_CONTROL: return d.getFan();
			case SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS: return d.getEpFreq();
			case SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL: return d.getWifiChannel();
			case SettingAdapter.CAMERA_SETTING_LIVE_STREAM: return Player.liveStreaming;
			case SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION: return d.getRtmpSwitch();
			case SettingAdapter.CAMERA_SETTING_POWER_SAVING: return d.getSavePowerType();
			default: return userConfig.getCheckUS360VerAlert();
		}
	}

	/** The options of row what, or null for a row without options. */
	String[] settingOptions(int what) {
		SettingAdapter a = settingAdapter;
		switch (what) {
			case SettingAdapter.CAMERA_SETTING_LIVE_QUALITY: return a.LiveQualitySelect;
			case SettingAdapter.CAMERA_SETTING_SLEEP: return a.SleepSelect;
			case SettingAdapter.CAMERA_SETTING_FAN_CONTROL: return a.FanCtrlSelect;
			case SettingAdapter.CAMERA_SETTING_CAMERA_POSITION: return a.CameraPosSelect;
			case SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS: return a.LightFreqSelect;
			case SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL: return a.WiFiChannelSelect;
			case SettingAdapter.CAMERA_SETTING_LIVE_STREAM: return a.LiveStreamingSelect;
			case SettingAdapter.CAMERA_SETTING_ETHERNET: return a.EthernetSelect;
			case SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION: return a.RTMPConfigSelect;
			case SettingAdapter.CAMERA_SETTING_POWER_SAVING: return a.BatteryModeSelect;
			case SettingAdapter.CAMERA_SETTING_CAMERA_VERSION_UPDATE_TIP: return a.US360VerUpTipSelect;
			default: return null;
		}
	}

	/**
	 * A value row offers its options (Ethernet's static IP then asks for the addresses); format, restore, calibration and
	 * defective pixel correction ask first; the other action rows ask for their values or show what the camera and app are.
	 */
	void pickSetting(int what) {
		String[] options = settingOptions(what);
		AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(settingAdapter.getMainText(what));
		if (what == SettingAdapter.CAMERA_SETTING_FORMAT_SDCARD || what == SettingAdapter.CAMERA_SETTING_RESTORE_DEFAULT
				|| what == SettingAdapter.CAMERA_SETTING_REGULATE || what == SettingAdapter.CAMERA_SETTING_DEFECTIVE_PIXEL)
			b.setMessage("Are you sure?").setPositiveButton("OK", (d, i) -> setSetting(what, 0)).setNegativeButton("Cancel", null).show();
		else if (what == SettingAdapter.CAMERA_SETTING_ETHERNET)
			b.setItems(options, (d, i) -> {
				if (i == 0)
					askSetting(what, 0, "IP", "Netmask", "Gateway", "DNS");
				else
					setSetting(what, 1, "", "", "", "");
			}).show();
		else if (options != null)
			b.setItems(options, (d, i) -> setSetting(what, i)).show();
		else if (what == SettingAdapter.CAMERA_SETTING_SENSOR_CONTROL)
			askSetting(what, 2, "Compass", "G-sensor");
		else if (what == SettingAdapter.CAMERA_SETTING_SSID_PASSWORD || what == SettingAdapter.CAMERA_SETTING_CONNECT_CAMERA_TO_WIFI)
			askSetting(what, 0, "Wi-Fi name", "Password");
		else if (what == SettingAdapter.CAMERA_SETTING_AUTO_UPLOAD)
			askSetting(what, 1, "On", "Server", "Path", "User", "Password");
		else if (what == SettingAdapter.CAMERA_SETTING_INFORMATION_SETUP || what == SettingAdapter.CAMERA_SETTING_ABOUT)
			b.setMessage(what == SettingAdapter.CAMERA_SETTING_ABOUT ? about() : cameraInfo()).show();
	}

	/** Asks for row what's values, the first boxes of them on or off (1 or 0), the others as text; OK sends them (setSetting). */
	void askSetting(int what, int boxes, String... names) {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		for (int k = 0; k < names.length; k++) {
			TextView f = k < boxes ? new android.widget.CheckBox(this) : new android.widget.EditText(this);
			f.setHint(names[k]);
			form.addView(f);
		}
		new AlertDialog.Builder(this).setTitle(settingAdapter.getMainText(what)).setView(form).setPositiveButton("OK", (d, i) -> {
			String[] v = new String[names.length];
			for (int k = 0; k < v.length; k++)
				v[k] = k < boxes ? (((android.widget.CheckBox) form.getChildAt(k)).isChecked() ? "1" : "0") : ((TextView) form.getChildAt(k)).getText().toString();
			setSetting(what, 0, v);
		}).setNegativeButton("Cancel", null).show();
	}

	/** What the camera reported at connect: its SSID, firmware version, card state with free and total size, and battery. */
	String cameraInfo() {
		WifiClientThread w = mPlayer.wifiCliThe;
		if (w == null)
			return "Not connected";
		return "SSID: " + ssid + "\nFirmware: " + w.databin.getFirmwareVersion() + "\nCard state: " + w.sd_state + ", free "
				+ android.text.format.Formatter.formatFileSize(this, w.sd_freesize) + " of " + android.text.format.Formatter.formatFileSize(this, w.sd_allsize)
				+ "\nBattery: " + w.power + "%";
	}

	/** The app's name and version. */
	String about() {
		try {
			return getString(R.string.app_name) + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return getString(R.string.app_name);
		}
	}

	/** Sends option i of row what (or the values v asked for), shows it, then asks the camera for its settings (a data swap). */
	void setSetting(int what, int i, String... v) {
		switch (what) {
			case SettingAdapter.CAMERA_SETTING_LIVE_QUALITY: mPlayer.sendLiveQuality(i); break;
			case SettingAdapter.CAMERA_SETTING_FORMAT_SDCARD: mPlayer.sendFormat(); break;
			case SettingAdapter.CAMERA_SETTING_SLEEP: mPlayer.sendWifiDisableTime(i); break;
			case SettingAdapter.CAMERA_SETTING_FAN_CONTROL: mPlayer.sendFanCtrl(i); break;
			case SettingAdapter.CAMERA_SETTING_CAMERA_POSITION: mPlayer.sendCamSel(i); break;
			case SettingAdapter.CAMERA_SETTING_POWER_SYSTEMS: mPlayer.sendEPFreq(i); break;
			case SettingAdapter.CAMERA_SETTING_SENSOR_CONTROL: mPlayer.sendSensorControl(Integer.parseInt(v[0]), Integer.parseInt(v[1])); break;
			case SettingAdapter.CAMERA_SETTING_WIFI_CHANNEL: mPlayer.sendWifiChannel(i); break;
			case SettingAdapter.CAMERA_SETTING_SSID_PASSWORD: mPlayer.setWifiMode(WIFI_MODE_AP, v[0], v[1], 0, "", "", "", "", "", 0); break;
			case SettingAdapter.CAMERA_SETTING_LIVE_STREAM: mPlayer.sendLiveCtrl(i, 1); break;
			case SettingAdapter.CAMERA_SETTING_ETHERNET: mPlayer.sendEthernetSettings(i, v[0], v[1], v[2], v[3]); break;
			case SettingAdapter.CAMERA_SETTING_CONNECT_CAMERA_TO_WIFI: mPlayer.setWifiMode(WIFI_MODE_CLIENT, v[0], v[1], 0, "", "", "", "", "", 0); break;
			case SettingAdapter.CAMERA_SETTING_RTMP_CONFIGURATION: mPlayer.sendRTMPSwitch(i); break;
			case SettingAdapter.CAMERA_SETTING_POWER_SAVING: mPlayer.sendSavePowerType(i); break;
			case SettingAdapter.CAMERA_SETTING_CAMERA_VERSION_UPDATE_TIP: userConfig.setCheckUS360VerAlert(i); userConfig.saveMember2File(); break;
			case SettingAdapter.CAMERA_SETTING_RESTORE_DEFAULT: mPlayer.sendRestoreDefault(); break;
			case SettingAdapter.CAMERA_SETTING_REGULATE: mPlayer.sendRegulateCtrl(1); break;
			case SettingAdapter.CAMERA_SETTING_DEFECTIVE_PIXEL: mPlayer.sendGDFP(); break;
			case SettingAdapter.CAMERA_SETTING_AUTO_UPLOAD: mPlayer.sendAutoUpload(Integer.parseInt(v[0]), v[1], v[3], v[4], v[2]); break;
		}
		String sub = settingAdapter.getSubText(what, i);
		if (sub != null)
			settingAdapter.changeState(what, settingAdapter.getMainText(what), sub);
		mPlayer.sendDataSwap();
		syncSettingsAfter(socketCmdSt.sId_Data, 50);
	}

	/** Syncs the list once the camera has answered a data swap sent after swap id (or after tries * 100 ms). */
	void syncSettingsAfter(int id, int tries) {
		if (socketCmdSt.tId_Data <= id && tries > 0)
			handler.postDelayed(() -> syncSettingsAfter(id, tries - 1), 100);
		else
			syncSettings();
	}

	// Live view: MJPEG, H.264 and stop (Player.sendLiveCtrl); the interactive view shows Player's YUV frames
	// through an MDVRLibrary (MD360YUVTexture) on the screen's GLSurfaceView
	boolean liveStopped = false;
	com.asha.vrlib.MDVRLibrary liveVR;

	void showLive() {
		View v = showScreen(R.layout.screen_live);
		v.findViewById(R.id.live_mjpeg).setOnClickListener(b -> startLive(0));
		v.findViewById(R.id.live_h264).setOnClickListener(b -> startLive(1));
		v.findViewById(R.id.live_stop).setOnClickListener(b -> {
			canResendH264 = false;
			liveStopped = true;
			mPlayer.sendLiveCtrl(Player.liveStreaming, 0);
		});
		android.opengl.GLSurfaceView gl = v.findViewById(R.id.live_gl);
		v.findViewById(R.id.live_interactive).setOnClickListener(b -> setInteractive(gl, interactiveTemp == 0));
		gl.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			public void onViewAttachedToWindow(View g) {
			}

			public void onViewDetachedFromWindow(View g) {
				setInteractive(gl, false);
			}
		});
		showLiveState(v.findViewById(R.id.live_state));
	}

	/** 0 MJPEG, 1 H.264 (DecoderThread asks for it again after 3 s without a frame); loading until live data comes. */
	void startLive(int type) {
		liveStopped = false;
		canResendH264 = type == 1;
		hasLiveData = false;
		hasRecLiveStreaming = false;
		canClosedLoading = true;
		mPlayer.sendLiveCtrl(type, 1);
	}

	/** Player draws into gl (with the codec rebuilt without its surface) while interactiveTemp is 1. */
	void setInteractive(android.opengl.GLSurfaceView gl, boolean on) {
		if (on == (interactiveTemp != 0))
			return;
		if (on) {
			liveVR = com.asha.vrlib.MDVRLibrary.with(this).interactiveMode(com.asha.vrlib.MDVRLibrary.INTERACTIVE_MODE_TOUCH).asYUV(callback -> {
				byte[] y = mPlayer.yBytes, uv = mPlayer.uvBytes;
				if (y != null && uv != null && mPlayer.yuvWidth > 0)
					callback.texture(y, uv, mPlayer.yuvWidth, mPlayer.yuvHeight);
			}).build(gl);
			gl.setOnTouchListener((g, e) -> liveVR.handleTouchEvent(e));
			mPlayer.setMDVRLibrary(liveVR);
			mPlayer.setGLSurfaceView(gl);
		} else {
			mPlayer.setGLSurfaceView(null);
			liveVR.onDestroy();
		}
		isReadyRender = false;
		interactiveTemp = on ? 1 : 0;
		reInitDecoder = true;
		gl.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	void showLiveState(TextView state) {
		DecoderThread d = mPlayer.decoderThe;
		if (d == null)
			state.setText("Not connected");
		else if (liveStopped)
			state.setText("Live view stopped");
		else
			state.setText((Player.liveStreaming == 0 ? "MJPEG " : "H.264 ") + (int) d.imgWidth + "x" + (int) d.imgHeight
					+ (hasRecLiveStreaming || hasLiveData ? "" : ", loading") + (interactiveTemp != 0 ? ", interactive" : ""));
		if (state.isAttachedToWindow())
			handler.postDelayed(() -> showLiveState(state), 500);
	}

	// Shoot: the ToggleView picks snap or record; the shutter takes a photo, or starts and stops recording
	// with the time-lapse chosen (Player.sendTimeLapse); the camera's record state, time and photo count
	boolean shootRecord = false;

	void showShoot() {
		View v = showScreen(R.layout.screen_shoot);
		ToggleView toggle = v.findViewById(R.id.shoot_toggle);
		Button shutter = v.findViewById(R.id.shoot_shutter);
		toggle.setToggleState(shootRecord);
		toggle.setToggleBackground(shootRecord ? 1 : 0);
		toggle.setOnToggleStateListener(on -> {
			shootRecord = on;
			toggle.setToggleBackground(on ? 1 : 0);
			shutter.setText(shutterWord());
		});
		List<String> words = new ArrayList<String>();
		words.add("No time-lapse");
		words.addAll(java.util.Arrays.asList(getResources().getStringArray(ExposureFreq == 50
				? R.array.settings_sub_title1_idAA05_pal_array : R.array.settings_sub_title1_idAA05_ntsc_array)));
		android.widget.Spinner timeLapse = v.findViewById(R.id.shoot_timelapse);
		timeLapse.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, words));
		if (mPlayer.wifiCliThe != null)
			timeLapse.setSelection(mPlayer.wifiCliThe.mTimeLapse);
		timeLapse.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
			public void onItemSelected(android.widget.AdapterView<?> g, View item, int position, long id) {
				if (mPlayer.wifiCliThe != null && position != mPlayer.wifiCliThe.mTimeLapse)
					mPlayer.sendTimeLapse(position);
			}

			public void onNothingSelected(android.widget.AdapterView<?> g) {
			}
		});
		shutter.setOnClickListener(b -> {
			WifiClientThread w = mPlayer.wifiCliThe;
			if (!shootRecord)
				mPlayer.sendSnapshot();
			else if (w != null)
				mPlayer.sendRecord(w.recState == 1 ? 0 : 1, w.mTimeLapse);
		});
		mPlayer.sendRecState();
		showShootState(v.findViewById(R.id.shoot_state), shutter);
	}

	void showShootState(TextView state, Button shutter) {
		WifiClientThread w = mPlayer.wifiCliThe;
		state.setText(w == null ? "Not connected" : (w.recState == 1 ? "Recording " + w.rec_time : "At rest") + ", photos " + w.cap_num);
		shutter.setText(shutterWord());
		if (state.isAttachedToWindow())
			handler.postDelayed(() -> showShootState(state, shutter), 500);
	}

	/** Snap, or in record mode Record and Stop as the camera's record state says. */
	String shutterWord() {
		return !shootRecord ? "Snap" : mPlayer.wifiCliThe != null && mPlayer.wifiCliThe.recState == 1 ? "Stop" : "Record";
	}

	// Bottom logo: the chosen images of bottomDir's folder go up in BOTM packets (SendImageThread's bottom
	// mode, each ready packet handed to WifiClientThread's run()); the camera's bottom image; bottom mode and text
	static final int[] BOTTOM_COLORS = {android.graphics.Color.WHITE, android.graphics.Color.BLACK, android.graphics.Color.RED,
			android.graphics.Color.GREEN, android.graphics.Color.BLUE, android.graphics.Color.YELLOW};
	static final String[] BOTTOM_COLOR_NAMES = {"White", "Black", "Red", "Green", "Blue", "Yellow"};
	int bottomSent;

	void showBottom() {
		View v = showScreen(R.layout.screen_bottom);
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer/Bottom");
		if (bottomDir.isEmpty())
			bottomDir = new File(dir, "camera_bottom.jpg").getPath();
		if (bottomDefault.isEmpty())
			bottomDefault = new File(dir, "background_bottom.jpg").getPath();
		File folder = new File(bottomDir).getParentFile();
		folder.mkdirs();
		String[] names = folder.list((d, n) -> n.endsWith(".jpg"));
		java.util.Arrays.sort(names);
		LinearLayout files = v.findViewById(R.id.bottom_files);
		for (String n : names) {
			android.widget.CheckBox c = new android.widget.CheckBox(this);
			c.setText(n.substring(0, n.length() - 4));
			files.addView(c);
		}
		TextView state = v.findViewById(R.id.bottom_status);
		android.widget.ImageView image = v.findViewById(R.id.bottom_image);
		image.setImageBitmap(BitmapFactory.decodeFile(bottomDir));
		v.findViewById(R.id.bottom_upload).setOnClickListener(b -> uploadBottom(files, folder, state));
		v.findViewById(R.id.bottom_fetch).setOnClickListener(b -> {
			WifiClientThread w = mPlayer.wifiCliThe;
			if (w == null)
				return;
			w.bottomOkEn = w.bottomDefaultOkEn = 0;
			mPlayer.sendGetBottomImg();
			showBottomFetch(w, state, image);
		});
		v.findViewById(R.id.bottom_delete).setOnClickListener(b -> {
			new DataDownload().deleteBottomFile();
			image.setImageBitmap(null);
			state.setText("Deleted");
		});
		android.widget.CheckBox on = v.findViewById(R.id.bottom_on);
		android.widget.EditText size = v.findViewById(R.id.bottom_size), text = v.findViewById(R.id.bottom_text);
		android.widget.Spinner tColor = v.findViewById(R.id.bottom_tcolor), bColor = v.findViewById(R.id.bottom_bcolor);
		tColor.setAdapter(new ColorAdapter(this, BOTTOM_COLOR_NAMES, BOTTOM_COLORS));
		bColor.setAdapter(new ColorAdapter(this, BOTTOM_COLOR_NAMES, BOTTOM_COLORS));
		bColor.setSelection(1);
		v.findViewById(R.id.bottom_mode).setOnClickListener(b -> mPlayer.sendBottomMode(on.isChecked() ? 1 : 0, number(size)));
		v.findViewById(R.id.bottom_send_text).setOnClickListener(b -> mPlayer.sendBottomTextMode(1, BOTTOM_COLORS[tColor.getSelectedItemPosition()],
				BOTTOM_COLORS[bColor.getSelectedItemPosition()], 0, 0, text.getText().toString()));
	}

	/** The number in e, 0 when there is none. */
	static int number(android.widget.EditText e) {
		try {
			return Integer.parseInt(e.getText().toString().trim());
		} catch (NumberFormatException x) {
			return 0;
		}
	}

	/** Sets the chosen images in SendImageThread's bottom mode (mBotmTotal: their bytes, -1 when no upload runs). */
	void uploadBottom(LinearLayout files, File folder, TextView state) {
		WifiClientThread w = mPlayer.wifiCliThe;
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < files.getChildCount(); i++)
			if (((android.widget.CheckBox) files.getChildAt(i)).isChecked())
				names.add(((android.widget.CheckBox) files.getChildAt(i)).getText().toString());
		if (w == null || names.isEmpty() || w.mBotmTotal >= 0)
			return;
		SendImageThread t = sendImageThread();
		t.setBottomName(folder.getPath(), names.toArray(new String[0]));
		w.mBotmTotal = t.getBottomTotal();
		bottomSent = 0;
		t.startBottomThread();
		showBottomUpload(w, t, state);
	}

	/** Hands each ready packet (mOutputLen 0 or more) to run() once it has sent the one before, until the end (-2). */
	void showBottomUpload(WifiClientThread w, SendImageThread t, TextView state) {
		if (w.mBotmEn == 0 && t.mOutputLen >= 0) {
			java.nio.ByteBuffer p = java.nio.ByteBuffer.wrap(t.mOutputData);
			bottomSent += p.getInt(12 + p.getInt(8));
			System.arraycopy(t.mOutputData, 0, w.mBotmData, 0, t.mOutputLen);
			w.mBotmLen = t.mOutputLen;
			w.mBotmEn = 1;
			t.mOutputLen = -1;
		} else if (w.mBotmEn == 0 && t.mOutputLen == -2) {
			w.mBotmTotal = -1;
			state.setText("Uploaded " + bottomSent + " bytes");
			return;
		}
		state.setText("Uploading " + bottomSent + " / " + w.mBotmTotal);
		if (w.isAlive())
			handler.postDelayed(() -> showBottomUpload(w, t, state), 20);
	}

	/** Shows the camera's bottom image once run() has written it whole (bottomOkEn: to bottomDir, bottomDefaultOkEn: to bottomDefault). */
	void showBottomFetch(WifiClientThread w, TextView state, android.widget.ImageView image) {
		if (w.bottomOkEn == 1 || w.bottomDefaultOkEn == 1) {
			String f = w.bottomOkEn == 1 ? bottomDir : bottomDefault;
			image.setImageBitmap(BitmapFactory.decodeFile(f));
			state.setText("Fetched " + new File(f).getName());
		} else if (w.isAlive()) {
			state.setText("Fetching " + w.bottomCount + " / " + w.bottomTotal);
			handler.postDelayed(() -> showBottomFetch(w, state, image), 100);
		}
	}

	// Room map: each move of the camera (number, x, y) goes to PaintMap and to the camera (MAPI); PaintMap
	// draws the room from the camera's answer (ROOM); zoom, the two kept point sets, and DCIM/US360_Viewer/sample.stl
	PaintMap paintMap;

	void showMap() {
		View v = showScreen(R.layout.screen_map);
		PaintMap map = v.findViewById(R.id.map_paint);
		if (paintMap != null) {
			map.mapList = paintMap.mapList;
			map.pointList = paintMap.pointList;
		}
		paintMap = map;
		TextView state = v.findViewById(R.id.map_status);
		android.widget.EditText n = v.findViewById(R.id.map_number), x = v.findViewById(R.id.map_x), y = v.findViewById(R.id.map_y);
		v.findViewById(R.id.map_move).setOnClickListener(b -> moveMap(number(n), number(x), number(y), state));
		v.findViewById(R.id.map_zoom_in).setOnClickListener(b -> {
			map.changeZoom(1);
			map.invalidate();
		});
		v.findViewById(R.id.map_zoom_out).setOnClickListener(b -> {
			map.changeZoom(-1);
			map.invalidate();
		});
		v.findViewById(R.id.map_set1).setOnClickListener(b -> map.keepSet1());
		v.findViewById(R.id.map_set2).setOnClickListener(b -> map.keepSet2());
		v.findViewById(R.id.map_toggle).setOnClickListener(b -> {
			map.toggleDrawMode();
			map.invalidate();
		});
		v.findViewById(R.id.map_stl).setOnClickListener(b -> {
			new File(Environment.getExternalStorageDirectory(), "DCIM/US360_Viewer").mkdirs();
			int r = map.createSTLFile();
			state.setText(r == 1 ? "Saved DCIM/US360_Viewer/sample.stl" : "Not saved: " + r + (r == -9 ? " (fewer than two moves)" : ""));
		});
	}

	/** Move number n by (x, y): PaintMap keeps it (and scales the room with it), run() sends it to the camera. */
	void moveMap(int n, int x, int y, TextView state) {
		paintMap.setMapItem(n, x, y);
		paintMap.setCameraMoveX(x);
		paintMap.setCameraMoveY(y);
		WifiClientThread w = mPlayer.wifiCliThe;
		if (w == null)
			return;
		w.getRoomItemsOK = 0;
		w.mSendMapItemNumber = n;
		w.mSendMapItemMoveX = x;
		w.mSendMapItemMoveY = y;
		w.mSendMapItemStatus = 1;
		state.setText("Move " + n + " sent");
		showRoom(w, state);
	}

	/** Hands the camera's room items, one per 6-degree block, to PaintMap once run() has read them (getRoomItemsOK). */
	void showRoom(WifiClientThread w, TextView state) {
		if (w.getRoomItemsOK == 0) {
			if (w.isAlive())
				handler.postDelayed(() -> showRoom(w, state), 100);
			return;
		}
		w.getRoomItemsOK = 0;
		paintMap.clearRoomData();
		for (int i = 0; i < w.mRoomItemLen; i++)
			paintMap.addRoomItem(i, w.mRoomItemCenX[i], w.mRoomItemCenY[i]);
		paintMap.calNewData();
		state.setText("Move " + w.mRoomItemVal + ": " + paintMap.pointList.size() + " room points");
	}
}
