/*
 * Shows a camera's live stream on this SurfaceView and forwards user control commands to the
 * camera through a network client thread. startWifiClientThread creates the client thread and a
 * DecoderThread and turns on MJPEG or H.264 streaming; onFrame queues compressed H.264 data into a
 * MediaCodec. surfaceCreated starts a render thread running run(), which chooses a branch from the
 * static liveStreaming each pass. In MJPEG mode it has decoderThe draw frames onto mSurfaceView2;
 * in H.264 mode it drains the codec onto this surface, or copies frames into YUV byte arrays for a
 * GL view. mCodec, decoderReady, h264state and mCodecTimer are shared between that thread and
 * onFrame's callers, and surfaceDestroyed waits for the render loop to stop before it releases the
 * codec.
 */
package com.seldatix.viewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Location;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.asha.vrlib.MDVRLibrary;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The class registers itself as its own holder callback, so surface creation starts the Runnable
 * render loop and surface destruction stops it.
 */
@SuppressLint("Instantiatable")
public class Player extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	private static final String TAG = "Player";
    private static final boolean DEBUG = true;
    /**
     * lstTime and runTime time one MJPEG draw in run, which logs any draw that takes more than 30
     * ms.
     */
    private static long lstTime = 0;
	private static long runTime = 0;
	/**
	 * run sleeps TIME_INTERVAL / 6, which is 5 ms in integer division, after a pass that drained
	 * no H.264 output.
	 */
	private static final int TIME_INTERVAL = 30;

    /**
     * run loops while this is true, and surfaceCreated sets it before the thread starts; the loop
     * exits through the shouldStop check.
     */
    boolean cameraExists = false;
    /**
     * Volatile because two threads use it as a handshake: surfaceDestroyed sets it and spins, and
     * the render loop clears it as it leaves.
     */
    private volatile boolean shouldStop = false;
    public WifiClientThread wifiCliThe = null;
	public DecoderThread decoderThe = null;	
	private String  mPath = "rtsp://192.168.0.112:8554/us360.264";
	int     winWidth = 1280;
	int     winHeight = 720;	
	int 	video_width = 1920;
	int 	video_height = 1080;
	public MediaCodec mCodec = null;
	private static final String MIME_TYPE = "video/avc"; 
	/**
	 * -1 means unset or just rebuilt by initDecoder, 0 means MJPEG mode with the codec stopped,
	 * and 1 means H.264 mode; run compares it against liveStreaming to detect a mode switch.
	 */
	private static int h264state = -1;
	public MediaFormat mediaFormat = null;
	public int mCount = 0;
	public Surface mSurface = null;
	/**
	 * Set to 1 when configure or queueing input throws IllegalStateException, and back to 0 after
	 * a successful configure or queued frame.
	 */
	public int codecNotSupported = 0;
	/**
	 * Static stream selector read by run each pass: 0 takes the MJPEG branch and any other value
	 * takes the H.264 branch. Both startWifiClientThread and sendLiveCtrl write it.
	 */
	public static int liveStreaming = 0;
	/**
	 * onFrame queues input only while this is 1; it is cleared during a rebuild or an MJPEG switch
	 * and set after mCodec.start().
	 */
	int decoderReady = 0;
	/**
	 * Presentation time of the last rendered output buffer; run releases without rendering any
	 * later buffer whose time is smaller.
	 */
	long hisOutputTimeStamp = 0;
	
	int getRecLiveStreaming = 0;

	/**
	 * Size of the last copied YUV image, reset to -1 when copying fails.
	 */
	int yuvWidth = -1;
	int yuvHeight = -1;
	
	/**
	 * Per-second input statistics kept by onFrame; run uses onFrameFPS to pace output.
	 */
	private static int onFrameCnt = 0;
	private static int onFrameLen = 0;
	private static int onFrameFPS = 0;
	private static long onFrameT1 = 0;
	private static long onFrameT2 = 0;
	private static long onFrametimeStamp = 0;
	/**
	 * Replaced with fresh arrays on every interactive H.264 frame by getYUVBytes.
	 */
	byte[] yBytes = null;
	byte[] uvBytes = null;
	private int nowInteractiveTemp = 0;
	/**
	 * Starts when the first interactive frame arrives while MainActivity.isReadyRender is false;
	 * after 500 ms, run sets that flag.
	 */
	private long blackScreenTimer = 0;
	private boolean BSTimerOn =false;
	
	/**
	 * Time the codec last accepted input or produced output; run flags a decoder reset when it is
	 * more than 5 s old.
	 */
	private long mCodecTimer = 0;
	
	/**
	 * Static, so the context is shared by every Player; startWifiClientThread builds the client
	 * thread with it, so setContext must be called first.
	 */
	public static Context context_MainActivity;
	
	SurfaceView2 mSurfaceView2 = null;
	GLSurfaceView mGLSurfaceView = null;
	GLSurfaceView mGLSurfaceView2 = null;	
	
    private MDVRLibrary mVRLibrary = null;
    private MDVRLibrary mVRLibrary2 = null;

	Thread mThread =null;	
	private Canvas canvas;
	public SurfaceView splayer;
	protected Context context;
	
	private int mVideoWidth;
	private int mVideoHeight;

	private int mScaleW;
	private int mScaleH;

	/**
	 * setFullDisplay scales dpi by 650/300; for example, an xdpi of 420 gives mScaleW = 420 * 650
	 * / 300 = 910.
	 */
	private static final int cardboardSize = 650;
	
	private float mXdpi;
	private float mYdpi;

    /**
     * Registers this view as the callback for its own holder, so the surface lifecycle drives the
     * render thread.
     */
    public Player(Context context) {
        super(context);
        this.context = context;
        Log.d(TAG, "constructed 1");
        setFocusable(true);
        splayer = this;
        splayer.getHolder().addCallback(this);
        splayer.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    public Player(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        Log.d(TAG, "constructed 2");
        setFocusable(true);
        // findViewById on a plain view matches only the view itself, so splayer is this view when
        // it was inflated with id surfaceView1.
        splayer = findViewById(R.id.surfaceView1);
        splayer.getHolder().addCallback(this);
        splayer.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
       	splayer.setSecure(false);
    }

    /**
     * Builds, or rebuilds, the H.264 decoder to match decoderThe's reported image size. decoderThe
     * must be set, or the exception is caught and logged below. For example, a codec configured
     * for 1920x1080 that sees a 3840x1920 stream is drained, stopped, released and recreated at
     * the new size. When the sizes match and no reset was requested, it only creates a codec if
     * mCodec is null.
     */
    public void initDecoder() {
		try{
			// The codec is rebuilt when the stream size differs from the configured one or a
			// reset was requested.
			if(video_width != (int)decoderThe.imgWidth || video_height != (int)decoderThe.imgHeight || MainActivity.reInitDecoder){
				// The flag is cleared at once, so a single reset request causes exactly one
				// rebuild.
				MainActivity.reInitDecoder = false;
				decoderReady = 0;
			    if(mCodec != null){
		            try {
		                // Pending output is released (rendered) with a 100 microsecond first wait,
		                // then without waiting, before stop, so no buffer is still held when the
		                // codec is released.
		                MediaCodec.BufferInfo bufferInfo= new MediaCodec.BufferInfo();
		            	int index = mCodec.dequeueOutputBuffer(bufferInfo, 100);
		            	while(index>=0){
		            	    mCodec.releaseOutputBuffer(index, true);
		            	    index = mCodec.dequeueOutputBuffer(bufferInfo, 0);
		            	}
		                mCodec.stop();
			            mCodec.release();
					}
					catch(IllegalStateException e) {
						Log.e(TAG, "IllegalStateException", e);
					}
					catch(Exception e) {
						Log.e(TAG, "Exception", e);
			        }			            
			        mCodec = null;
			    }
				video_width = (int)decoderThe.imgWidth;
				video_height = (int)decoderThe.imgHeight;
				// Setting -1 instead of 0 keeps run from reconfiguring this new codec a second
				// time; its next H.264 pass only marks the state as 1.
				h264state = -1;
			}
		    if(mCodec == null){
                if (DEBUG) Log.d(TAG, "createDecoderByType: video_width=" + video_width + " video_height=" + video_height);
                try {
                    mCodec = MediaCodec.createDecoderByType(MIME_TYPE);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }		                        
	            mediaFormat = MediaFormat.createVideoFormat(MIME_TYPE, video_width, video_height);
	            // The input buffer size is capped at one byte per pixel; for 1920x1080 that is
	            // 2,073,600 bytes per compressed frame.
	            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, video_width * video_height);
	            mediaFormat.setInteger(MediaFormat.KEY_MAX_WIDTH, video_width);
	            mediaFormat.setInteger(MediaFormat.KEY_MAX_HEIGHT, video_height);
			    try {
			    	mSurface = splayer.getHolder().getSurface();	
			    	// In normal mode the decoder renders straight to this view's surface. In
			    	// interactive mode it has no surface, so run reads each frame as an Image
			    	// instead.
			    	if(MainActivity.interactiveTemp == 0)
			    		mCodec.configure(mediaFormat, mSurface, null, 0);
			    	else
			    		mCodec.configure(mediaFormat, null, null, 0);
					codecNotSupported = 0;
			    }
			    catch(IllegalStateException e) {
			    	mCodec = null;
					Log.e(TAG, "initDecoder() IllegalStateException", e);
					codecNotSupported = 1;
					return;
			    }
			    // decoderReady lets onFrame queue input, and resetting mCodecTimer gives the new
			    // codec a full 5 s before the watchdog in run fires.
			    mCodec.start();
			    decoderReady = 1;
			    mCodecTimer = System.currentTimeMillis();
            }
		}catch(Exception e) {
			Log.e(TAG, "initDecoder() Exception", e);
        }	
    }

	/**
	 * Queues one compressed frame of length bytes from mp at offset. Returns -1 on a width
	 * mismatch or a codec error, 0 when no input buffer frees up within 100 microseconds, and 1
	 * otherwise. A result of 1 includes the case where the codec is absent or not ready, in which
	 * case the data is not queued.
	 */
	public int onFrame(byte[] mp, int offset, int length) {
		onFrameT1=System.currentTimeMillis();
		// A one-second counting window: a backwards clock or a gap of 3 s or more restarts it
		// without updating the FPS. Otherwise each elapsed second rounds the count, so 27 frames
		// give 30, 18 give 20, and 10 give (11 / 3) * 3 = 9.
		if(onFrameT1<onFrameT2){ //time changed
			onFrameT2=onFrameT1;
		}else if(onFrameT1-onFrameT2>=3000){ //time stop
			onFrameT2=onFrameT1;
		}else if(onFrameT1-onFrameT2>=1000){
			onFrameT2+=1000;
			Log.d(TAG,"onFrameCnt="+onFrameCnt+" onFrameLen="+onFrameLen);
			if(onFrameCnt>24)
				onFrameFPS=30;
			else if(onFrameCnt>15)
				onFrameFPS=20;
			else
				onFrameFPS=((onFrameCnt+1)/3)*3;
			onFrameCnt=0; 
			onFrameLen=0; 
		}
		onFrameCnt++;				

		try {		
			// Only the width is compared; a frame that arrives before initDecoder has adopted a
			// new stream width is rejected with -1.
			if(video_width != (int)decoderThe.imgWidth){
				Log.e(TAG, "video_width="+video_width+" decoderThe.imgWidth="+decoderThe.imgWidth);
				return -1;
			}
		}catch(Exception e) {
			Log.e(TAG, "onFrame() Exception", e);
        }		
	    if (mCodec != null && decoderReady == 1) {
			try {
				int inputBufferIndex = mCodec.dequeueInputBuffer(100);
		        if (inputBufferIndex >= 0) {
		        	mCodecTimer = System.currentTimeMillis();
		            ByteBuffer inputBuffer = mCodec.getInputBuffer(inputBufferIndex);
		            inputBuffer.clear();
		            inputBuffer.put(mp, offset, length);

		            // The presentation time is mCount * 30 microseconds, for example 150 for the
		            // sixth frame. It only increases, so output passes run's hisOutputTimeStamp
		            // check in queue order.
		            mCodec.queueInputBuffer(inputBufferIndex, 0, length, mCount*30, 0);
		            mCount++;
		            onFrameLen+=length;
					codecNotSupported = 0;
		        }
		        else {
		            return 0;
		        } 		        
		    }catch(IllegalStateException e) {
				Log.e(TAG, "onFrame() IllegalStateException", e);
				codecNotSupported = 1;
				return -1;
		    }
		}
		
		return 1;
	}

	/**
	 * Only sets the flag; the render loop breaks on its next pass and clears it.
	 */
	public void stopMplayer() {
		shouldStop = true;
	}
	
	/**
	 * A remote starting with "rtsp:" is stored as given; anything else is wrapped as a host in a
	 * URL with port 8554. remote must be at least 5 bytes long, or the String constructor throws.
	 */
	public void setRemoteIP(String remote, int port, int streamType) {
		
		if(new String(remote.getBytes(), 0, 5).compareTo("rtsp:") == 0)
			mPath = remote;
		else
			mPath = "rtsp://"+remote+":8554/us360.264";
		
		// Existing threads are stopped before reconnecting. The decoder thread is stopped only
		// inside this branch, that is, only when a client thread existed.
		if(wifiCliThe != null) {
			wifiCliThe.stopThread();
			wifiCliThe = null;
			if(decoderThe != null) {
				decoderThe.stopThread();
				decoderThe = null;
			}
			System.gc();
		}
		if(DEBUG) Log.d(TAG, "canConnect = " + MainActivity.canConnect);
		// Reconnecting resets initAppFinish to 0, which blocks the commands gated on it, such as
		// sendTimeLapse and sendResolution.
		if(MainActivity.canConnect == 1){
			MainActivity.initAppFinish = 0;
			startWifiClientThread(remote, port, streamType);
		}

	}

	/**
	 * channel is not forwarded. The client receives security before IP, Gateway before Netmask,
	 * and a constant 0 as its last argument.
	 */
	public void setWifiMode(int mode, String SSID, String password, int channel, String IP, String Netmask, String Gateway, String DNS1, String DNS2, int security) {
		if(wifiCliThe != null)
			wifiCliThe.setWifiMode(mode, SSID, password, security, IP, Gateway, Netmask, DNS1, DNS2, 0);
	}

	/**
	 * Sizes this view to the full display and computes the scale values that DecoderThread
	 * receives when it is created. For those values to reach it, this must run before
	 * startWifiClientThread.
	 */
	public void setFullDisplay(DisplayMetrics dm){

		mVideoWidth = dm.widthPixels;
		mVideoHeight = dm.heightPixels;

		mXdpi = dm.xdpi;
		mYdpi = dm.ydpi;
		
		mScaleW = (int)(mXdpi*cardboardSize/300.0f);
		mScaleH = (int)(mYdpi*cardboardSize/300.0f);

		 if(DEBUG) Log.d(TAG, "setFullDisplay: mVideoWidth = " + mVideoWidth+ ", mVideoHeight = " + mVideoHeight);
		 if(DEBUG) Log.d(TAG, "setFullDisplay: xdpi = " + dm.xdpi+ ", ydpi = " + dm.ydpi);
		 if(DEBUG) Log.d(TAG, "setFullDisplay: mScaleW = " + mScaleW+ ", mScaleH = " + mScaleH);

		ViewGroup.LayoutParams lp = splayer.getLayoutParams();
		lp.width = mVideoWidth;
		lp.height = mVideoHeight;
	    splayer.setLayoutParams(lp);		
	}
	
	/**
	 * Reuses an existing client or decoder thread. If either was already started, start() throws
	 * IllegalThreadStateException, the catch logs it, and the stream flags below are not set.
	 */
	public void startWifiClientThread(String remote, int port, int streamType) {
    	
		if(wifiCliThe == null)			
		   	wifiCliThe = new WifiClientThread(context_MainActivity);

		try{
			wifiCliThe.setName("WifiCliThe");
		    wifiCliThe.setRemoteIP(remote, port);
		    wifiCliThe.start();
	    
		    if(decoderThe == null && wifiCliThe != null) {
		    	decoderThe = new DecoderThread(this, wifiCliThe, mVideoWidth, mVideoHeight, mScaleW, mScaleH);
		    }
	
			decoderThe.setName("DecoderThe");
		    decoderThe.start();
	    
		    // streamType 0 enables MJPEG and 1 enables H.264. Any other value starts both threads
		    // with neither enabled. The render and decoder loops follow the stream that is enabled.
		    if(streamType == 0 || streamType == 1)
		    	liveStreaming = streamType;
		    if(streamType == 0){
		        wifiCliThe.sendMjpegEn = 1;
		    }
		    else if(streamType == 1){
		    	wifiCliThe.sendH264En = 1;
		    }
		}catch(Exception e){
			Log.e(TAG, "startWifiClientThread() Exception", e);
			
		}

	}

	/**
	 * Like most command methods below, this forwards only when a client thread exists, so calls
	 * made before startWifiClientThread are dropped silently.
	 */
	public void sendGsensorValue(float[] gXYZ) {
		if(wifiCliThe != null)
			wifiCliThe.sendGsensorValue(gXYZ);
	}

	public void sendTouchXY(float oldX, float oldY, float activeX, float activeY) {
		if(wifiCliThe != null)
			wifiCliThe.sendTouchXY(oldX, oldY, activeX, activeY);
	}

	//protocol 
	//function send 
	public void sendSnapshot() {
		if(wifiCliThe != null)
			wifiCliThe.sendSnapshot();
	}
		
	public void sendRecord(int recordEn, int timeLapseMode) {
		if(wifiCliThe != null){
			wifiCliThe.sendRecord(recordEn, timeLapseMode);
		}
	}

	public void sendAdjust(int type, int value) {
		if(wifiCliThe != null)
			wifiCliThe.sendAdjust(type, value);
	}

	public void sendModeSel(int modeSel, int subMode) {
		if(wifiCliThe != null)
			wifiCliThe.sendModeSel(modeSel, subMode);
	}

	public void sendISOSel(int isoIdx) {
		if(wifiCliThe != null)
			wifiCliThe.sendISOSel(isoIdx);
	}
    
	public void sendFSel(int fIdx) {
		if(wifiCliThe != null)
			wifiCliThe.sendFSel(fIdx);
	}

	/**
	 * Indices are mapped through MainActivity's shutter and ISO tables, so an out-of-range index
	 * throws before anything is sent.
	 */
	public void sendBSel(int secIdx, int isoIdx) {
		if(wifiCliThe != null)
			wifiCliThe.sendBSel(MainActivity.secList[secIdx], MainActivity.isoList[isoIdx]);
	}

	public void sendAppMode(int modeSel) {
		if(wifiCliThe != null)
			wifiCliThe.sendAppMode(modeSel);
	}

    public void sendWBSel(int modeSel) {
		if(wifiCliThe != null)
			wifiCliThe.sendWBSel(modeSel);
	}

    public void sendDemoSpeed(int demoMode, int demoSpeed) {
		if(wifiCliThe != null)
			wifiCliThe.sendDemoSpeed(demoMode, demoSpeed);		
	}  

    public void sendCamSel(int camSel) {
		if(wifiCliThe != null)
			wifiCliThe.sendCamSel(camSel);
	}

    public void sendSaveToSel(int setSel) {
		if(wifiCliThe != null)
			wifiCliThe.sendSaveToSel(setSel);
	}   
       
    public void sendFormat() {
		if(wifiCliThe != null)
			wifiCliThe.sendFormat();
	}  

    public void sendPhoto(int value) {
		if(wifiCliThe != null)
			wifiCliThe.sendPhoto(value);
	}

    public void sendNeedPhoto() {
		if(wifiCliThe != null)
			wifiCliThe.sendNeedPhoto();
	}  

    public void sendGFOD(String ver) {
		if(wifiCliThe != null)
			wifiCliThe.sendGFOD(ver);
	}  

    public void sendPhotoStop() {
		if(wifiCliThe != null)
			wifiCliThe.sendPhotoStop();
	}
       
    public void sendFirst() {
		if(wifiCliThe != null)
			wifiCliThe.sendFirst();
	}  

    public void sendDataSwap() {
		if(wifiCliThe != null)
			wifiCliThe.sendDataSwap();
	}  
    
    public void sendDownload() {
		if(wifiCliThe != null)
			wifiCliThe.sendDownload();
	}  

    public void sendDownloadFile(int fileIdx) {
		if(wifiCliThe != null)
			wifiCliThe.sendDownloadFile(fileIdx);
	}  

    public void sendDownloadStop() {
		if(wifiCliThe != null)
			wifiCliThe.sendDownloadStop();
	}  
     
    public void sendDelete() {
		if(wifiCliThe != null)
			wifiCliThe.sendDelete();
	}
    
    public void sendCaptureMode(int value) {
		if(wifiCliThe != null)
			wifiCliThe.sendCaptureMode(value);
	}  

    /**
     * Also requires initAppFinish == 1, which setRemoteIP resets to 0 on every reconnect.
     */
    public void sendTimeLapse(int idx) {
    	if(wifiCliThe != null && MainActivity.initAppFinish == 1)
			wifiCliThe.sendTimeLapse(idx);
	}  
    
    public void sendRecState() {
		if(wifiCliThe != null)
			wifiCliThe.sendRecState();
	}  
    
    public void sendSharpness(int idx) {
		if(wifiCliThe != null)
			wifiCliThe.sendSharpness(idx);
	}  
    
    public void sendGHRD() {
		if(wifiCliThe != null)
			wifiCliThe.sendGHRD();
	}

    public void sendTONE(int idx) {
		if(wifiCliThe != null)
			wifiCliThe.sendTONE(idx);
	}
    
    public void sendPhotoAntiAliasing(int aaValue) {
		if(wifiCliThe != null)
			wifiCliThe.sendPhotoAntiAliasing(aaValue);
	}

    public void sendRemoveAntiAliasing(int rmHdrNr) {
		if(wifiCliThe != null)
			wifiCliThe.sendRemoveAntiAliasing(rmHdrNr);
	}

    public void sendLaserSwitch(int value) {
		if(wifiCliThe != null)
			wifiCliThe.sendLaserSwitch(value);
	}  

	public void sendGsensorNew(float gX, float gY, float gZ,  float degree,  long timestamp) {
		if(wifiCliThe != null)
			wifiCliThe.sendGsensorNew(gX, gY, gZ, degree, timestamp);
	} 

	public void sendGPS(Location location) {
		if(wifiCliThe != null)
			wifiCliThe.sendGPS(location);
	} 
	
	/**
	 * Maps the option index to seconds: 0 to 60, 1 to 120, 2 to 180, 3 to 300, 4 to -2, and any
	 * other value to the default 60. For example, iType 2 sends 180.
	 */
	public void sendWifiDisableTime(int iType) {
		if(wifiCliThe != null)
		{
			int iTime = 60;
			if(iType == 0)
				iTime = 60;
			else if(iType == 1)
				iTime = 120;
			else if(iType == 2)
				iTime = 180;
			else if(iType == 3)
				iTime = 300;
			else if(iType == 4)
				iTime = -2;
			wifiCliThe.sendWifiDisableTime(iTime);
		}
	}  

	public void sendCaptureCnt(int value) {
		if(wifiCliThe != null)
			wifiCliThe.sendCaptureCnt(value);
	}

	public void sendEthernetSettings(int isDhcp, String ip, String netmask, String gateway, String dns) {
		if(wifiCliThe != null)
			wifiCliThe.sendEthernetSettings(isDhcp, ip, netmask, gateway, dns);
	}

	/**
	 * The client receives the upload path before the user and password, an order that differs from
	 * this method's parameters.
	 */
	public void sendAutoUpload(int au, String ftpUrl, String ftpuser, String ftppwd, String ftppath) {
		if(wifiCliThe != null)
			wifiCliThe.sendAutoUpload(au, ftpUrl, ftppath, ftpuser, ftppwd);
	}

	public void sendChangeFPS(int fps) {
		if(wifiCliThe != null)
			wifiCliThe.sendChangeFPS(fps);
	}
	public void sendPowerSave(int isSave){
		if(wifiCliThe != null && MainActivity.initAppFinish == 1 )
			wifiCliThe.sendPowerSave(isSave);
	}
	
	public void sendMediaPort(int mediaPort) {
		if(wifiCliThe != null)
			wifiCliThe.sendMediaPort(mediaPort);
	}
	public void sendDrivingRecord(int isEnable) {
		if(wifiCliThe != null)
			wifiCliThe.sendDrivingRecord(isEnable);
	}

	public void sendWifiChannel(int channel) {
		if(wifiCliThe != null)
			wifiCliThe.sendWifiChannel(channel);
	}
	public void sendEPFreq(int freq) {
		if(wifiCliThe != null)
			wifiCliThe.sendEPFreq(freq);
	}

	public void sendFanCtrl(int isEnable) {
		if(wifiCliThe != null)
			wifiCliThe.sendFanCtrl(isEnable);
	}

	public void sendLiveCtrl(int liveCtrl, int curPlaybackPos) {
		// liveStreaming changes even with no client, so run switches branches on its next pass
		// regardless.
		liveStreaming = liveCtrl;
		if(wifiCliThe != null)
			wifiCliThe.sendLiveCtrl(liveCtrl, curPlaybackPos);
	}

	public void getTHMName(){
		if(wifiCliThe != null)
			wifiCliThe.getTHMName();
	}

	public void sendColorCtrl(int value){
		if(wifiCliThe != null)
			wifiCliThe.sendColorCtrl(value);
	}

	public void sendTranslucentCtrl(int value){
		if(wifiCliThe != null)
			wifiCliThe.sendTranslucentCtrl(value);
	}

	public void sendRegulateCtrl(int value){
		if(wifiCliThe != null)
			wifiCliThe.sendRegulateCtrl(value);
	}

	public void sendAutoGlobalPhiAdj(int isEnable) {
		if(wifiCliThe != null)
			wifiCliThe.sendAutoGlobalPhiAdj(isEnable);
	}

	public void sendAGPAOneTime(int value) {
		if(wifiCliThe != null)
			wifiCliThe.sendAGPAOneTime(value);
	}

	public void sendEthState() {
		if(wifiCliThe != null)
			wifiCliThe.sendEthState();
	}

	public void sendGEST() {
		if(wifiCliThe != null)
			wifiCliThe.sendGEST();
	}
	public void sendGDFP() {
		if(wifiCliThe != null)
			wifiCliThe.sendGDFP();
	}
	public void sendGSRS() {
		if(wifiCliThe != null)
			wifiCliThe.sendGSRS();
	}

	public void sendHDMITextVis(int isVis) {
		if(wifiCliThe != null)
			wifiCliThe.sendHDMITextVis(isVis);
	}
	public void sendRTMPSwitch(int protocol) {
		if(wifiCliThe != null)
			wifiCliThe.sendRTMPSwitch(protocol);
	}
	public void sendRTMPConfigure() {
		if(wifiCliThe != null)
			wifiCliThe.sendRTMPConfigure();
	}

	public void sendUninstall()
	{
		if(wifiCliThe != null)
			wifiCliThe.sendUninstall();
	}

	public void sendImageQuality(int quality)
	{
		if(wifiCliThe != null)
			wifiCliThe.sendImageQuality(quality);
	}

	public void sendLiveQuality(int quality)
	{
		if(wifiCliThe != null)
			wifiCliThe.sendLiveQuality(quality);
	}

	public void sendSpeakerSwitch(int isOn) {
		if(wifiCliThe != null)
			wifiCliThe.sendSpeakerSwitch(isOn);
	}

	public void sendLEDBrightness(int bright)
	{
		if(wifiCliThe != null)
			wifiCliThe.sendLEDBrightness(bright);
	}

	public void sendOLEDSwitch(int isOn) {
		if(wifiCliThe != null)
			wifiCliThe.sendOLEDSwitch(isOn);
	}

	public void sendResolution(int mode, int subMode){
		if(wifiCliThe != null && MainActivity.initAppFinish==1)
			wifiCliThe.sendResolution(mode, subMode);
	}
	public void sendCameraMode(int mode){
		if(wifiCliThe != null)
			wifiCliThe.sendCameraMode(mode);
	}
	public void sendRemoveHdrMode(int mode,int ev, int strength){
		if(wifiCliThe != null && MainActivity.initAppFinish==1)
			wifiCliThe.sendRemoveHdrMode(mode, ev, strength);
	}

	/**
	 * Translates the UI module mode before sending. 10 becomes module 1 with rstCharType1 = 1 and
	 * rstCharType2 = 1, and 11 becomes module 2 with 1 and 2. Modes 1 and 2 keep their number with
	 * rstCharType2 set to 1 or 2. The HDR-related modes also record a capture HDR mode in the
	 * client's databin; other values pass through with both types 0.
	 */
	public void sendPlayModeCmd(int mode, int value, int moduleMode){
		if(wifiCliThe != null && MainActivity.initAppFinish==1)
		{
			int rstCharType1 = 0, rstCharType2 = 0;
			switch(moduleMode){
				case 0: //module off
					wifiCliThe.databin.setCapHdrMode(0);
					break;				
				case 1:  //module mode A
					rstCharType2 = 1;
					break;
				case 2:  //module mode B
					rstCharType2 = 2;
					break;	
				case 3:  //hw_full on
					break;	
				case 4:  //normal on
					break;
				case 5:  //normal_Hdr on
					wifiCliThe.databin.setCapHdrMode(1);
					break;	
				case 6:  //remove_hdr on
					wifiCliThe.databin.setCapHdrMode(2);
					break;			
				case 7:  //AEB on
					wifiCliThe.databin.setCapHdrMode(3);
					break;	
				case 8: //HDR Bracketing on
					wifiCliThe.databin.setCapHdrMode(4);
					break;	
				case 9: //HDR Manual on
					wifiCliThe.databin.setCapHdrMode(5);
					break;	
				case 10:  //hw module A
					moduleMode=1;
					rstCharType1 = 1;
					rstCharType2 = 1;
					break;			
				case 11:  //hw module B
					moduleMode=2;
					rstCharType1 = 1;
					rstCharType2 = 2;
					break;	
				case 12: //AE Lock
					wifiCliThe.databin.setCapHdrMode(6);
					break;
			}
			wifiCliThe.sendPlayModeCmd(mode, value, moduleMode, rstCharType1, rstCharType2);
		}
	}

	public void sendCameraCountdown(int cameraCountdown){
		if(wifiCliThe != null)
			wifiCliThe.sendCameraCountdown(cameraCountdown);
	}

	public void sendDelayMode(int delayMode){
		if(wifiCliThe != null)
			wifiCliThe.sendDelayMode(delayMode);
	}

	public void sendDebugLogMode(int debugLogMode) {
		if(wifiCliThe != null)
			wifiCliThe.sendDebugLogMode(debugLogMode);
	}
	
	public void sendSyncDatabin(int lightLevel) {
		if(wifiCliThe != null)
			wifiCliThe.sendSyncDatabin(lightLevel);
	}

	public void sendRecordBitrate(int bitrate) {
		if(wifiCliThe != null && MainActivity.initAppFinish == 1)
			wifiCliThe.sendRecordBitrate(bitrate);
	}

	public void sendBottomMode(int mode, int size) {
		if(wifiCliThe != null){
			// The client's databin is updated before sending, so the local bottom settings match
			// the command.
			wifiCliThe.databin.setBottomMode(mode);
			wifiCliThe.databin.setBottomSize(size);
			wifiCliThe.sendBottomMode(mode, size);
		}
	}
	
	public void sendSavePowerType(int powerSaveType) {
		if(wifiCliThe != null && MainActivity.initAppFinish == 1){
			wifiCliThe.sendSavePowerType(powerSaveType);
		}
	}

	public void sendBottomTextMode(int textMode, int textColor, int backColor, int textFont, int textLoop, String text) {
		if(wifiCliThe != null){
			wifiCliThe.sendBottomTextMode(textMode, textColor, backColor, textFont, textLoop, text);
		}
	}

	public void sendFETE(int mode) {
		if(wifiCliThe != null)
			wifiCliThe.sendFETE(mode);
	}
	public void sendHdrEvMode(int mode, int manual, int number, int ev, int strength, int tone, int deghost){
		if(wifiCliThe != null  && MainActivity.initAppFinish==1){
			wifiCliThe.sendHdrEvMode(mode, manual, number, ev, strength, tone, deghost);
		}
	}
	public void sendAebMode(int number, int ev){
		if(wifiCliThe != null) {
			wifiCliThe.sendAebMode(number,ev);
		}
	}

	public void sendGetBottomImg() {
		if(wifiCliThe != null)
			wifiCliThe.sendGetBottomImg();
	}
	
	public void sendSensorControl(int compassMode, int gsensorMode) {
		if(wifiCliThe != null)
			wifiCliThe.sendSensorControl(compassMode, gsensorMode);
	}
	public void sendRestoreDefault(){
		if(wifiCliThe != null)
			wifiCliThe.sendRestoreDefault();
	}

	public void sendWBColor(int color_r, int color_g, int color_b){
		// Each channel is offset by 22 before sending, without a range check; for example, 0, 10,
		// 255 are sent as 22, 32, 277.
		if(wifiCliThe != null)
			wifiCliThe.sendWBColor(color_r+22,color_g+22,color_b+22);
	}
	public void sendWBTP(int temperature, int tint){
		if(wifiCliThe != null)
			wifiCliThe.sendWBTP(temperature,tint);
	}
	public void sendSCNT(int scnt){
		if(wifiCliThe != null)
			wifiCliThe.sendSCNT(scnt);
	}

	public void sendSSUN(int value){
			if(wifiCliThe != null)
				wifiCliThe.sendSSUN(value);
	}

	public void needWBColor()
	{
		if(wifiCliThe != null)
			wifiCliThe.needWBColor();
	}
	
	public int getWiFiCnt(){
		// Returns 0 when no client thread exists.
		if(wifiCliThe != null)
			return wifiCliThe.getWiFiCnt();
		else
			return 0;
	}



    //set surfaceview2 point	
    public void setSurfaceView2(SurfaceView2 sv2) {
    	// run draws MJPEG frames onto this overlay and clears it when switching to the interactive
    	// or H.264 view.
    	mSurfaceView2 = sv2;
    }
    
    public void setContext(Context activityContext) {
    	// Static, so it is shared by all instances.
    	context_MainActivity = activityContext;    
    }
    
    //set GLSurfaceView point    
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    	// run checks this view only in H.264 interactive mode, and mGLSurfaceView2 only in MJPEG
    	// interactive mode.
    	mGLSurfaceView = glSurfaceView;
    }

    public void setGLSurfaceView2(GLSurfaceView glSurfaceView) {
    	mGLSurfaceView2 = glSurfaceView;
    }

    public void setMDVRLibrary(MDVRLibrary mdvrLibrary) {
        // notifyPlayerChanged is called on this library after each H.264 interactive frame is
        // copied, and on mVRLibrary2 for each MJPEG interactive frame.
        mVRLibrary = mdvrLibrary;
    }

    public void setMDVRLibrary2(MDVRLibrary mdvrLibrary) {
        mVRLibrary2 = mdvrLibrary;
    }

	/**
	 * Render loop on the thread started by surfaceCreated. Each pass checks liveStreaming: MJPEG
	 * passes stop the codec once and let decoderThe draw, and H.264 passes reconfigure the codec
	 * when leaving MJPEG, call initDecoder, and drain and pace output. A pass with no decoder
	 * thread or no drained output sleeps 5 ms. Exceptions are logged and the loop continues, so it
	 * ends only through the shouldStop break.
	 */
	public void run() {       
        long t1 = 0;
        long t2 = 0;
		while (cameraExists) {

			try {
				// true once an H.264 output buffer was handled in this pass
				boolean bDraw = false;
				if (decoderThe != null) {
				if (liveStreaming == 0 ) {
		        	// Entering MJPEG mode stops the codec once but keeps the object. The H.264
		        	// branch reconfigures it with the saved mediaFormat when the state comes back
		        	// from 0, onto mSurface unless in interactive mode (as initDecoder does).
		        	if(h264state != 0){
		        		h264state = 0;
		        		decoderReady = 0;
		        		if(mCodec != null)
			                mCodec.stop();
		        	}
					// In interactive mode the overlay is cleared so the GL view beneath shows
					// through. The 200 ms sleep limits these notifications to about five per
					// second.
					if(decoderThe.canDraw() == true){
						if (MainActivity.interactiveTemp != 0 && mGLSurfaceView2 != null){
							if(mSurfaceView2 != null){	
								canvas = mSurfaceView2.getHolder().lockCanvas();
								if(canvas != null){
									canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
									mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);	
								}	
							}
							mVRLibrary2.notifyPlayerChanged();
							try{
								Thread.sleep(200);
							} catch (Exception e){}
							// Only the first frame drawn after loading may close records
							// hasRecLiveStreaming and getRecLiveStreaming, and the same check
							// recurs in the H.264 path.
							if(MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming){
								MainActivity.hasRecLiveStreaming = true;
								getRecLiveStreaming = 1;
							}
						}
						else if(mSurfaceView2 != null){
							lstTime = System.currentTimeMillis();
							canvas = mSurfaceView2.getHolder().lockCanvas();
							if(canvas != null){
								try{
									decoderThe.drawBmp2Canvas(canvas, MainActivity.modeTemp, MainActivity.resTemp);
									if(MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming){
										MainActivity.hasRecLiveStreaming = true;
										getRecLiveStreaming = 1;
									}
								} catch (Exception e){}
								mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);	
							}else{
								Log.e(TAG,"canvas="+canvas);
							}
			            	runTime = System.currentTimeMillis() - lstTime ;
			            	if(runTime > 30)
			            		Log.e(TAG,"curTime=" + runTime);							
						}
					}
				}
				else{
		        	// Coming from MJPEG (state 0), the overlay is cleared and the stopped codec is
		        	// reconfigured with the saved format. From -1, only the state is updated.
		        	if(h264state != 1){
		        		if(h264state == 0){
							if(mSurfaceView2 != null){	
								canvas = mSurfaceView2.getHolder().lockCanvas();
								if(canvas != null){
									canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
									mSurfaceView2.getHolder().unlockCanvasAndPost(canvas);	
								}	
							}
		        			if(mCodec != null){
							    try {
									mCodec.configure(mediaFormat, MainActivity.interactiveTemp == 0 ? mSurface : null, null, 0 );
						            mCodec.start();
						            decoderReady = 1;
							    }catch(IllegalStateException e){
		        					// Nulling the codec on failure lets the initDecoder call just
		        					// below build a new one in the same pass.
		        					mCodec = null;
							    }
		        			}
		        		}
		        		h264state = 1;
		        	}
		        	
					// Runs on every pass; it does nothing unless the size changed, a reset was
					// flagged or mCodec is null.
					initDecoder();
					if(mCodec != null){
						try {
							int index;
			                MediaCodec.BufferInfo bufferInfo= new MediaCodec.BufferInfo();
					    	index = mCodec.dequeueOutputBuffer(bufferInfo, 100);
					    	// t2 is seeded on the first pass so the pacing arithmetic below starts
					    	// from a real time instead of 0.
					    	if(t2==0) 
					    		t2 = System.currentTimeMillis();
					    	t1 = System.currentTimeMillis();
					    	// Watchdog: if no input was queued and no output produced for over 5
					    	// s, a reset is flagged and initDecoder rebuilds the codec on the next
					    	// pass. For example, mCodecTimer = 10,000 and t1 = 15,001 triggers it.
					    	if(t1-mCodecTimer > 5000){
					    		MainActivity.reInitDecoder = true;
		    					if(DEBUG) Log.e(TAG, "mCodecTimer over 5s, reset decoder");
					    	}
						    while( index >= 0){
					    		mCodecTimer = System.currentTimeMillis();
					    		MainActivity.hasLiveData = true;
					            // An out-of-order output buffer is released without rendering and
					            // does not update hisOutputTimeStamp.
					            if (hisOutputTimeStamp > bufferInfo.presentationTimeUs) {
					            	mCodec.releaseOutputBuffer(index, false);
					    			if(DEBUG) Log.d(TAG, "output time stamp error");
					            }
								else {
									// A change between two nonzero interactive modes only updates
									// nowInteractiveTemp; a change to or from 0 also exits the
									// drain loop for this pass.
									if(nowInteractiveTemp != MainActivity.interactiveTemp){
										// switching into or out of the interactive view leaves the output loop
										boolean interactiveToggled = nowInteractiveTemp == 0 || MainActivity.interactiveTemp == 0;
										nowInteractiveTemp = MainActivity.interactiveTemp;
										if(interactiveToggled)
											break;
									}
									// Interactive mode copies the image planes into yBytes and
									// uvBytes before calling notifyPlayerChanged.
									if (MainActivity.interactiveTemp != 0  && mGLSurfaceView != null){
										Image image = mCodec.getOutputImage(index);
										Log.d("test","get h264image: "+image.getHeight()+"/"+image.getWidth());
								        getYUVBytes(image);
										mVRLibrary.notifyPlayerChanged();
					    				// The first interactive frame seen while isReadyRender is
					    				// false starts a 500 ms timer, and a later frame sets the
					    				// flag. For example, a frame at 1,000 ms starts it and a
					    				// frame at 1,501 ms or later completes it.
					    				if(!BSTimerOn && !MainActivity.isReadyRender){
						    				blackScreenTimer = System.currentTimeMillis();
		    				            	BSTimerOn = true;
					    				}
					    				if(BSTimerOn && System.currentTimeMillis() - blackScreenTimer > 500){
								    		MainActivity.isReadyRender = true;
						    				BSTimerOn = false;
					    				}
										if(MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming){
											MainActivity.hasRecLiveStreaming = true;
											getRecLiveStreaming = 1;
										}											
									}
				    				mCodec.releaseOutputBuffer(index, true);
				    				hisOutputTimeStamp = bufferInfo.presentationTimeUs;
					            }
							    if(MainActivity.canClosedLoading && !MainActivity.hasRecLiveStreaming){
									MainActivity.hasRecLiveStreaming = true;
									getRecLiveStreaming = 1;
								}		
					    		// The frame period comes from onFrame's FPS estimate: 30 gives 33
					    		// ms, 20 gives 50 ms, 9 gives 111 ms, and 3 or less falls back to
					    		// 33 ms. The loop sleeps the rest of the period, only when that is
					    		// between 2 and 499 ms; for example, at 20 FPS with 12 ms elapsed
					    		// it sleeps 38 ms.
					    		if(onFrameFPS>3)
					    			onFrametimeStamp = 1000/onFrameFPS;
					    		else
					    			onFrametimeStamp = 33;
					    		long intervalTimer = onFrametimeStamp-(System.currentTimeMillis()-t2);
					    		if(intervalTimer > 1 && intervalTimer < 500){
									try {
										Thread.sleep(intervalTimer);
									}catch(Exception e){}
					    		}
					    		t2 = System.currentTimeMillis();

						    	// Further buffers are fetched without waiting, so the loop ends as
						    	// soon as the codec has nothing ready.
						    	index = mCodec.dequeueOutputBuffer(bufferInfo, 0);
						    	bDraw = true;
						    }
					    }catch(IllegalStateException e) {
					    }
					}
				}
				}
				
				if (bDraw == false) {
					try {
						Thread.sleep(TIME_INTERVAL / 6);
					} catch (Exception e) {
					}
				}

				// Clearing the flag before breaking is the signal that releases surfaceDestroyed's
				// wait.
				if (shouldStop){
					if(DEBUG) Log.d(TAG, "shouldStop");
					shouldStop = false;
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, "run() Exception", e);
			}
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if(DEBUG) Log.d(TAG, "surfaceCreated");
					
		// A new render thread is started on each surface creation. shouldStop is cleared here
		// because surfaceDestroyed leaves it set.
		mThread = new Thread(this); 
		mThread.setName("Player"); 
		cameraExists = true;
        mThread.start();
        shouldStop = false;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		if(DEBUG) Log.d(TAG, "surfaceChanged : W = " +w+ " , H = "+h);
		winWidth = w;
		winHeight = h;

		// configure calls made after this, in initDecoder or in run, use this surface.
		mSurface = holder.getSurface();
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until the render loop clears shouldStop,
	 * and only then releases the codec the loop was using. stopMplayer then sets the flag again;
	 * the next surfaceCreated clears it.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(DEBUG) Log.d(TAG, "surfaceDestroyed");
    	Log.d("info", "surfaceDestroyed()");
		if (cameraExists) {
			shouldStop = true;
			while (shouldStop) {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
			}
		}
		stopMplayer();
		if(mCodec != null)
			mCodec.release();
		mCodec = null;
	}

	/**
	 * Copies width * height luma bytes from plane 0 and every remaining byte of plane 2 into new
	 * arrays; for 1920x1080 the luma array is 2,073,600 bytes. If plane 0 holds fewer bytes, get
	 * throws, the size fields drop to -1, and the previous arrays stay in place.
	 */
	private void getYUVBytes(Image image) {
			try {
				yuvWidth = image.getWidth();
				yuvHeight = image.getHeight();

				Image.Plane[] planes = image.getPlanes();
				byte[] y = new byte[yuvWidth * yuvHeight];
				planes[0].getBuffer().get(y);
				yBytes = y;

				byte[] v = new byte[planes[2].getBuffer().remaining()];
				planes[2].getBuffer().get(v);
				uvBytes = v;
			} catch (Exception e) {
				Log.e(TAG, "getYUVBytes() Exception", e);
				yuvWidth = -1;
				yuvHeight = -1;
			}
	}
}
