/*
 * Records the device screen to an MP4 file from a bound, sticky Android service. Clients bind,
 * take the instance from RecordBinder, and supply a MediaProjection, display size, microphone
 * choice and either an SSID or a parent folder and name before calling startRecord. startRecord
 * builds a new MediaRecorder, prepares it with a path from getSaveFilePath, and mirrors the screen
 * onto the recorder's surface through a VirtualDisplay. stopRecord tears these down, advances the
 * serial number kept in shared preferences, and passes the finished file to a media scanner. The
 * projection is stopped whenever a recording ends or a start fails.
 */
package com.seldatix.viewer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class RecordService extends Service {
	private MediaProjection mediaProjection;
	private MediaRecorder mediaRecorder;
	private VirtualDisplay virtualDisplay;
	private HandlerThread serviceThread;
	/**
	 * Serial number used in file names, kept between 1 and 9999; onCreate replaces it with the
	 * saved value if one exists.
	 */
	private int screenRecordSN = 1;
	private boolean running;
	/**
	 * Capture size defaults, overwritten by setConfig; the recorded video size is this minus the
	 * navigation bar.
	 */
	private int width = 1920;
	private int height = 1080;
	/**
	 * Both zero by default, so initRecorder subtracts nothing until setNavigationBarWH is called.
	 */
	private int navWidth = 0;
	private int navHeight = 0;
	private int dpi;
	/**
	 * Only the value 1 adds microphone audio; any other value records video alone.
	 */
	private int micState = 0;
	/**
	 * Last path built by getSaveFilePath; stopRecord scans it and shows it in a toast.
	 */
	private String filePath = "";
	private String fileParent = "";
	private String fileName = "";
	private String ssid = "";
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	/**
	 * Hands bound clients the live service instance so they can call its methods directly.
	 */
	public class RecordBinder extends Binder {
		public RecordService getRecordService() {
			return RecordService.this;
		}
	}
	@Override
	public IBinder onBind(Intent intent) {
		return new RecordBinder();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// The intent is ignored, and the system recreates the service if it is killed.
		return START_STICKY;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		serviceThread = new HandlerThread("service_thread",android.os.Process.THREAD_PRIORITY_BACKGROUND);
		serviceThread.start();
		running = false;
		mediaRecorder = new MediaRecorder();
		sp = getSharedPreferences("Aleta", Context.MODE_PRIVATE);
		editor = sp.edit();
		screenRecordSN = sp.getInt("screenRecordSN", screenRecordSN);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		serviceThread.quit();
		mediaRecorder.release();
	}
	public void setMediaProjection(MediaProjection projection) {
		mediaProjection = projection;
	}
	public void setMicState(int state){
		micState = state;
	}
	public void setSSID(String ssid){
		// Every ".OSC" occurrence is removed; a non-empty result selects the per-SSID folder in
		// getSaveFilePath.
		this.ssid = ssid.replace(".OSC", "");
	}
	public void setFileParentAndName(String fileParent, String fileName){
		this.fileParent = fileParent;
		this.fileName = fileName;
	}
	public void setNavigationBarWH(int width, int height){
		navWidth = width;
		navHeight = height;
	}
	public boolean isRunning() {
		return running;
	}
	public void setConfig(int width, int height, int dpi) {
		this.width = width;
		this.height = height;
		this.dpi = dpi;
	}
	
	public boolean startRecord() {
		if (mediaProjection == null || running) {
			return false;
		}
		// A fresh recorder for each recording, so settings from the previous session never carry
		// over.
		mediaRecorder.release();
		mediaRecorder = new MediaRecorder();
		if (!initRecorder()) {
			try{mediaProjection.stop();}catch(Exception e2){}
			return false;
		}
		if (!createVirtualDisplay()) {
			try{mediaProjection.stop();}catch(Exception e2){}
			return false;
		}
		try{
			mediaRecorder.start();
		}catch(Exception e){
			Log.e("RecordService","startRecord() Exception",e);
			try{
				// Teardown runs in reverse order of setup; running stays false, so a later
				// startRecord can try again.
				mediaRecorder.reset();virtualDisplay.release();mediaProjection.stop();
			}catch(Exception e2){
				return false;
			}
			return false;
		}
		running = true;
		return true;
	}
	
	public boolean stopRecord() {
		if (!running) return false;
		// Cleared before stopping, so the service can start again even if stop throws.
		running = false;
		try{
			mediaRecorder.stop();
		}catch(RuntimeException e){
			// Stopped before any frame was captured: the file holds no recording.
			Log.e("RecordService","stopRecord() Exception",e);
			return false;
		}finally{
			// Runs on both the success and the failure path, so the display and projection are
			// always released.
			mediaRecorder.reset();virtualDisplay.release();mediaProjection.stop();
		}
		// serial number wraps back to 1 after 9999
		screenRecordSN = (screenRecordSN+1)>9999?1:screenRecordSN+1;
		editor.putInt("screenRecordSN", screenRecordSN);
		// apply saves in the background, so the next recording's name uses the new serial even
		// after a restart.
		editor.apply();
		
		try{
			// filePath was set by getSaveFilePath during initRecorder and names the file just
			// written.
			File file = new File(filePath);
	        if (file.exists()) new SingleMediaScanner(getApplicationContext(), file);
		}catch(Exception e){}
		Toast.makeText(getApplicationContext(),filePath, Toast.LENGTH_SHORT).show();
		return true;
	}

	private boolean createVirtualDisplay() {
		try{
			// AUTO_MIRROR copies the main screen onto the recorder's surface, which exists only
			// after prepare, so this must run after initRecorder.
			virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height,
					dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
					mediaRecorder.getSurface(), null, null);
		}catch(Exception e){
			Log.e("RecordService","createVirtualDisplay() Exception",e);
			return false;
		}
		return true;
	}
	private boolean initRecorder() {
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
		// audio source has to be set before the output format
		if(micState == 1){
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		}
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setOutputFile(getSaveFilePath());
		// A bar taller than it is wide is cut from the width: 1920x1080 with a 126x1080 bar
		// records 1794x1080; otherwise the height is cut, so a 1920x126 bar gives 1920x954.
		if(navWidth < navHeight)mediaRecorder.setVideoSize(width-navWidth, height);
		else mediaRecorder.setVideoSize(width, height-navHeight);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 15 × 1024 × 1024 = 15,728,640 bits per second.
		mediaRecorder.setVideoEncodingBitRate(15 * 1024 * 1024);
		mediaRecorder.setVideoFrameRate(30);
		if(micState == 1){
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		}
		try{
			mediaRecorder.prepare();
		}catch(IOException e){
			Log.e("RecordService","initRecorder() IOException",e);
			return false;
		}
		return true;
	}
	
	public String getSaveFilePath() {
    	// An SSID takes priority but needs mounted external storage; next comes the parent folder
    	// and name; if neither is set, null is returned.
    	if (!ssid.equals("") && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM");
            if (!folder.exists()){
            	folder.mkdirs();
            }
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/DCIM/US360_Viewer");
            if (!folder.exists()){
            	folder.mkdirs();
            }
            folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +"/DCIM/US360_Viewer/"+ssid);
            if (!folder.exists()){
            	folder.mkdirs();
            }
            // Name is R, the SSID number from US360Util, an underscore, the serial formatted by
            // fillZero to width 4, and .mp4.
            filePath = folder.getPath()+"/R"+US360Util.getSSIDNumber(ssid)+"_"+US360Util.fillZero(screenRecordSN, 4)+".mp4";
    	} else if(!fileParent.equals("")){
    		filePath = fileParent+"/R"+fileName+"_"+US360Util.fillZero(screenRecordSN, 4)+".mp4";
    	} else return null;
		return filePath;
    }
}
