/*
 * Keeps one TCP connection to the camera, routed over Wi-Fi when possible, and carries its command
 * protocol both ways. Other threads call the send methods, which only store arguments and raise
 * flags. run's loop, on this thread, writes a keyword frame for each raised flag through sendFlags
 * and the SocketCommandEncoder, then reads what the camera returned. readFrames rebuilds whole
 * frames from those bytes, and onFrame hands each one, by keyword, to this object's fields, the
 * DataBin, MainActivity's static fields, files written by DataDownload, or the live-view buffers a
 * decoder reads. run reads the remote address and port once, when it connects, so setRemoteIP must
 * come before start; stopThread ends the loop by closing the socket.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.net.Network;
import android.net.wifi.WifiManager;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs as its own thread. Almost all state lives in package or public fields, so code in the
 * package can set the send flags and read back the results directly.
 *
 * Each send method only stores its arguments, then raises a matching "En" flag, mostly to 1. Nothing
 * is transmitted in these methods. Some setters also mirror the value into databin.
 */
public class WifiClientThread extends Thread
{
	/**
	 * Public, static and not final, so any code can change this limit of 8 at run time, and the
	 * change applies to every instance.
	 * h264_dptr and h264_size are sized from this value when an instance is created. Changing it
	 * later does not resize arrays that already exist.
	 */
	public static int DECODER_BUFFER_MAX = 8;
	private static final String TAG = "WifiClient";
	// The camera protocol's keywords, one per command (README.md "Camera protocol" lists them)
	static final String KW_FIRST = "FRST";
	/**
	 * Every keyword here is four characters. send puts kw.getBytes() into the frame header,
	 * onFrame matches new String(keyword) against these constants, and onDataSwap reads 4-byte
	 * setting tags that reuse several of them, so a tag must match its constant exactly.
	 */
	static final String KW_DATA_SWAP = "DSWP";
	static final String KW_WIFI_SSID = "SSID";
	static final String KW_ZONE = "ZONE";
	static final String KW_GPS_INIT = "GPSI";
	static final String KW_GPS = "GPSL";
	static final String KW_AUDIO_INFO = "AUDI";
	static final String KW_GSENSOR = "GSEN";
	static final String KW_TOUCH = "TUCH";
	static final String KW_SNAPSHOT = "SNAP";
	static final String KW_RECORD = "RECD";
	static final String KW_REC_STATE = "RSTA";
	static final String KW_LIVE_MJPEG = "MJPG";
	static final String KW_LIVE_H264 = "H264";
	static final String KW_LIVE_STOP = "LSTP";
	static final String KW_LIVE_JPEG = "LJPG";
	static final String KW_LIVE_FRAME = "L264";
	static final String KW_EV = "EVAD";
	static final String KW_MF = "MFAD";
	static final String KW_MODE = "MODE";
	static final String KW_ISO = "ISOS";
	static final String KW_F_VALUE = "FSEL";
	static final String KW_B_MODE = "BMOD";
	static final String KW_APP_MODE = "APPM";
	static final String KW_WB = "WBMD";
	static final String KW_WB_COLOR = "WBCL";
	static final String KW_WB_TEMP = "WBTP";
	static final String KW_NEED_WB_COLOR = "NWBC";
	static final String KW_DEMO_SPEED = "DEMO";
	static final String KW_CAM_SEL = "CAMS";
	static final String KW_SAVE_TO = "SAVE";
	static final String KW_FORMAT = "FRMT";
	static final String KW_THM_LIST = "THML";
	static final String KW_THM_STOP = "THMS";
	static final String KW_THM_NAME = "THMN";
	static final String KW_IMAGE = "IMGS";
	static final String KW_GET_THM_NAME = "GTHN";
	static final String KW_THM_FILE = "THMF";
	static final String KW_DOWNLOAD = "DOWN";
	static final String KW_DOWNLOAD_FILE = "DWNF";
	static final String KW_DOWNLOAD_DATA = "DWND";
	static final String KW_DELETE = "DELE";
	static final String KW_FOLDER = "GFOD";
	static final String KW_CAPTURE_MODE = "CAPM";
	static final String KW_TIME_LAPSE = "TLPS";
	static final String KW_SHARPNESS = "SHRP";
	static final String KW_GSENSOR_NEW = "GSNW";
	static final String KW_SLEEP = "WDTM";
	static final String KW_CAPTURE_CNT = "CCNT";
	static final String KW_ETHERNET = "ETHS";
	static final String KW_AUTO_UPLOAD = "AUPL";
	static final String KW_FPS = "FPSC";
	static final String KW_POWER_SAVE = "PWSV";
	static final String KW_MEDIA_PORT = "MPRT";
	static final String KW_DRIVING_RECORD = "DRVR";
	static final String KW_WIFI_CHANNEL = "WFCH";
	static final String KW_EP_FREQ = "EPFQ";
	static final String KW_FAN = "FANC";
	static final String KW_COLOR = "COLR";
	static final String KW_TRANSLUCENT = "TRNS";
	static final String KW_REGULATE = "REGU";
	static final String KW_AGPA = "AGPA";
	static final String KW_AGPA_ONCE = "AGPO";
	static final String KW_ETH_STATE = "ETST";
	static final String KW_HDMI_TEXT = "HDMI";
	static final String KW_RTMP = "RTMP";
	static final String KW_RTMP_CONF = "RTMC";
	static final String KW_UNINSTALL = "UNIN";
	static final String KW_IMG_QUALITY = "IMGQ";
	static final String KW_LIVE_QUALITY = "LVQT";
	static final String KW_SPEAKER = "SPKR";
	static final String KW_LED = "LEDB";
	static final String KW_OLED = "OLED";
	static final String KW_RESOLUTION = "RESO";
	static final String KW_CAMERA_MODE = "CMOD";
	static final String KW_PLAY_MODE = "PLMD";
	static final String KW_COUNTDOWN = "CDWN";
	static final String KW_DELAY = "DLAY";
	static final String KW_DEBUG_LOG = "DBGL";
	static final String KW_SYNC_DATABIN = "SYNC";
	static final String KW_BOTTOM_MODE = "BTMD";
	static final String KW_BOTTOM_TEXT = "BTTX";
	static final String KW_FPGA_ENCODE = "FETE";
	static final String KW_HDR_EV = "HDRM";
	static final String KW_AEB = "AEBM";
	static final String KW_GET_BOTTOM = "GBTM";
	static final String KW_BOTTOM = "BOTM";
	static final String KW_SENSOR_CTRL = "SENC";
	static final String KW_RESTORE = "INIT";
	static final String KW_CONTRAST = "SCNT";
	static final String KW_SATURATION = "SSUN";
	static final String KW_ESTIMATE = "GEST";
	static final String KW_DEFECT_PIXEL = "GDFP";
	static final String KW_GSENSOR_RESET = "GSRS";
	static final String KW_HDR_DEFAULT = "GHRD";
	static final String KW_TONE = "TONE";
	static final String KW_ANTI_ALIASING = "PAAS";
	static final String KW_REMOVE_AA = "RAAS";
	static final String KW_LASER = "LASR";
	static final String KW_REMOVE_HDR = "RHDR";
	static final String KW_BITRATE = "BITR";
	static final String KW_SYSTEM_SYNC = "SYST";
	static final String KW_SAVE_POWER_TYPE = "SPWT";
	static final String KW_WIFI_MODE = "WFMD";
	static final String KW_MAP_ITEM = "MAPI";
	static final String KW_ROOM_ITEMS = "ROOM";
	static final String KW_FW_VERSION = "FWVR";
	
	protected static final char[] hexArray="0123456789ABCDEF".toCharArray();
	
	public Context context;
    /**
     * Created and connected in run, and set to null by stopThread after closing it. Code on other
     * threads can see it null before run starts or after a stop.
     */
    public Socket socket = null;
	public Handler handler;
	public Boolean isrun=true;
	/**
	 * Read only by run's connect call, so a port given to setRemoteIP after the connection is made
	 * has no effect until a new thread runs.
	 */
	private int SERVERPORT =8555;
	public OutputStream os = null; 
	public InputStream in = null; 
	/**
	 * setRemoteIP sets this to 0 and stopThread sets it to 1; nothing in this class reads it.
	 */
	public int state=0;
	/**
	 * run's loop continues while this is true. stopThread clears it, and run calls stopThread at
	 * its end only while it is still true, so the socket gets closed after an error or end of
	 * stream as well as after an outside stop.
	 */
	public boolean running=true;
	public int mDisableMJPG=0;
	/**
	 * Writes thumbnails, download chunks and bottom images to files; each of its results shown
	 * here is treated as success only when it returns 0.
	 */
	DataDownload datadownload=new DataDownload();
    private String mRemoteIP="192.168.43.1";
	/**
	 * A send flag stays nonzero while its command waits. sendFlags lowers it just before writing
	 * the frame, so a flag raised after that point waits for the next pass of run's loop.
	 */
	public int sendSensorEn=0;
    public int sendTouchEn=0;
	public int sendSnapshotEn=0;
	public int sendRecordEn=0;
	int sendMjpegEn=0;
	int sendH264En=0;
    private int sendEV=0;
    private int sendMF=0;
    private int sendModeEn=0;
    private int sendISOEn=0;
    private int sendFEn=0;
	private int sendWBEn=0;
    private int sendDemoSpeedEn=0;
    private int sendCamSelEn=0;
    private int sendSaveToSelEn=0;
    /**
     * These six send flags, down to sendAudioInfo (all but sendFormatEn), and sendWifiSsidEn start
     * at 1, unlike the other send flags, which start at 0.
     */
    private int sendFirstEn=1;
	private int sendZoneEn=1;
	private int sendFormatEn=0;
	public int sendDataSwapEn=1;
	private int sendGPSInit=1;
	private int sendGPSEn=1;
	private int sendAudioInfo=1;
    /**
     * Set by onFirst. Together with getDataSwapOK and getWifiSsidEn, it decides when onFrame sets
     * MainActivity.initAppFinish.
     */
    int getFirstOK=0;
    public DataBin databin=new DataBin();
    int getRecStateOK=0;
    /**
     * Stays -2 until the first RECD or RSTA frame reaches onRecState, which tells a reply that has
     * not arrived yet apart from the camera's own states.
     */
    int recState=-2;
    int recTime=0;
	int getDataSwapOK=0;
	int getRtmpStatusOK=0;
    int sd_state=0;
    long sd_freesize=0;
    long sd_allsize=0;
    int get_live_value=0;
    int live_exposure1=1;
    int live_exposure2=1;
    int live_iso=100;
	public int captureWaitTime=30;
    public int captureExpTime=-1;
    public long captureExpStamp=0;
    public int captureDCnt=999;
	public int gsensorPitch=-1;
	public int gsensorRoll=-1;
	public int lidarState=0;
	public int lidarCode=0;
	public String lidarVersion="";
    /**
     * Six digits with leading zeros, built by onRecState from the camera's photo count: 42 photos
     * become "000042".
     */
    String cap_num="000000";
    /**
     * Built by onRecState from recTime in seconds: 3725 seconds become "01:02:05".
     */
    String rec_time="00:00:00";
    int power=0;
    long systemTime=0x00;
    int getSDOK=0;
    int getPhotoOK=0;
    /**
     * Holds one thumbnail's bytes for onThumbnail. A thumbnail longer than this 1.5 MiB buffer is
     * skipped, and nothing is written for it.
     */
    byte[] photoData=new byte[1536*1024];
    int photoLen=0;
    int THMTotal=0;
    int THMCount=0;
    int getTHMOK=0;
    /**
     * onTHMNames fills these three together, the vector in the camera's order and the maps keyed
     * by name. If a name comes twice, the vector keeps both entries while each map keeps the sizes
     * of the later one.
     */
    Vector<String> mTHMFileName = new Vector<String>();
    Map<String,String> mTHMPCDSize = new HashMap<String,String>();
    Map<String,String> mTHMOBJSize = new HashMap<String,String>();
    /**
     * sendPhoto sets this to 1 and sendPhotoStop to 2. sendFlags acts only on the value 2, which
     * it turns into a THMS frame before lowering the flag to 0.
     */
    public int sendPhotoEn=0;
    public int sendNeedPhotoEn=0;
    byte[] ImgData=new byte[1536*1024];
    int ImgLen=0;
    int ImgTotal=0;
    int ImgCount=0;
    Vector<Bitmap> mImage = new Vector<Bitmap>();
    Vector<String> mImgName = new Vector<String>();
    Vector<Integer> mFileSize=new Vector<Integer>();
    int getImgOK=0;
    private int sendDownloadEn=0;
    /**
     * Holds one download chunk for onDownloadData. A chunk larger than 1.5 MiB is skipped and not
     * counted.
     */
    byte[] downloadData=new byte[1536*1024];
    int DownloadTotal=0;
    int DownloadCount=0;
    int getDownloadOK=0;
    private int sendDeleteEn=0;
    int getDeleteOK=0;
    private int sendCaptureModeEn=0;
    private int sendTimeLapseEn=0;
    private int sendRecStateEn=0;
    private int sendSharpnessEn=0;
    private int FPS;
    /**
     * sendFirst resets both fields to 0 before raising sendFirstEn.
     */
    int systemTimeFlag=0;
    long systemTimeTot=0;
    int getFeedBackEn=0;
    byte[] getFeedBackAction=new byte[4];
    int getFeedBackValue=0;
    int getWifiPwdEn=0;
    String getWifiPwdValue;
    int sendWifiConfig=0;
    int sendAudioEn=0;
    long audioST=0;
    int readBufSize=0;
    int audioBufSize=0;
    byte[] audioBuf=null;
    int sendWifiQuestEn=0;
    int sendWifiModeEn=0;
    int sendWifiModeCmd=0;
    int sendWifiModeType=0;
    String sendWifiModeSsid;
    String sendWifiModePwd;  
    String sendWifiModeIP;
    String sendWifiModePrefix;
    String sendWifiModeGateway;
    String sendWifiModeDns1;
    String sendWifiModeDns2;
    int sendWifiModeReboot;
    /**
     * Raise this only after mBotmData and mBotmLen hold the packet. sendFlags reads mBotmLen as
     * soon as it sees the flag, then lowers the flag once the packet is written, and that lets the
     * next packet be handed over.
     */
    public int mBotmEn=0;
    public byte[] mBotmData=new byte[1536*1024];
    public int mBotmLen=0;
    public int mBotmTotal=-1;
    /**
     * Final with its initializer here, so any constructor or method that assigns it again means the
     * class will not compile.
     */
    public final String bottomDefaultName = "background_bottom";
    /**
     * onBottomImage sets these from each piece: the total from the piece's header and the count as
     * that piece's end offset.
     */
    public int bottomTotal = 0;
    public int bottomCount = 0;
    /**
     * Set to 1 by onBottomImage once a bottom image file is written, the default-named one setting
     * bottomDefaultOkEn and any other setting bottomOkEn. This class never lowers either flag.
     */
    public int bottomOkEn = 0;
    public int bottomDefaultOkEn = 0;
    /**
     * Like the photo buffers above, 1572864 bytes (1.5 MiB) are allocated at construction.
     */
    byte[] bottomData = new byte[1572864];
    /**
     * readFrames counts each frame it hands to onFrame, including frames whose handler throws;
     * getWiFiCnt returns this count.
     */
    public int mWiFiCnt = 0;
    public int mRecordEn = 0;
    /**
     * The handoff for mInputData. 0 means the buffer is free and onLivePicture may fill it; any
     * other value means a picture waits, and new pictures are dropped until the reader sets this
     * back to 0.
     */
    public int mInputLength = 0;
    public int mPlayMode = 0;
    public int mResoluMode = 0;
    public int mTimeLapseMode = 0;
    /**
     * These arrays are allocated at construction: 4 floats, then 16, 16, 1572864 and 20 bytes.
     */
    float[] mFloatVal = new float[4];
    /**
     * sendGsensorValue fills bytes 0 to 11 with three floats. The GSEN frame carries all 16 bytes,
     * so bytes 12 to 15 go as whatever they last held, which is 0 unless other code wrote them.
     */
    byte[] mSensorVal = new byte[16];
    /**
     * sendTouchXY fills all 16 bytes with four floats, and the TUCH frame carries them unchanged.
     */
    byte[] mTouchVal = new byte[16];
    byte[] mInputData = new byte[1572864];
    public byte[] mCommandVal = new byte[20];
    /**
     * Receives one socket read. It is half the size of socketDataQ, so a single read always fits
     * into an empty queue.
     */
    private byte[] socketInput = new byte[1572864];
    /**
     * Bytes received but not yet handled. Valid data always starts at index 0 and runs for
     * socketOst bytes, because readFrames moves each frame's leftover bytes to the front.
     */
    private byte[] socketDataQ = new byte[3145728];
    /**
     * The count of bytes queued in socketDataQ.
     */
    private int socketOst = 0;
    /**
     * The length (header plus data) of the frame readFrames is working on, and 0 between frames.
     */
    private int socketLen = 0;
    /**
     * The H.264 buffer and its pointer and size tables are allocated at construction. The two
     * indices and the offset start at 0.
     */
    public byte[] h264_buff = new byte[3145728 ];
    /**
     * One slot of the ring always stays empty, because h264_idx1 + 1 == h264_idx2 means full. With
     * DECODER_BUFFER_MAX at 8, at most 7 frames wait at once.
     */
    public int[] h264_dptr = new int[ DECODER_BUFFER_MAX ];
    public int[] h264_size = new int[ DECODER_BUFFER_MAX ];
    /**
     * h264_idx1 is the next slot onLiveFrame fills; h264_idx2 is the next slot the reader takes,
     * and the reader advances it. The two being equal means no frame waits.
     */
    public int h264_idx1=0;
    public int h264_idx2=0;
    /**
     * The byte offset in h264_buff where onLiveFrame stores the next frame. It goes back to 0 when
     * a frame does not fit behind it.
     */
    public int h264_ofst=0;
    public boolean canReadH264Data = true;
    private int rtspState = 0;
    /**
     * Set from the first int of an RTMP frame.
     */
    public int rtmpState = 0;
    ByteUtil byteUtil = new ByteUtil();
    /**
     * Created in run once the socket is connected. onStatusReply reads its socketCmdSt, and that
     * code runs only from run after this field is set.
     */
    SocketCommandEncoder socketCmdEncoder;
    int mCaptureMode = 0;
    /**
     * Shared by EV and MF: sendAdjust stores the value here, and whichever of the two frames goes
     * first carries the latest value.
     */
    private int mAdjustValue = 0;
    public int mSavePowerStateEn = 0;
    public int mSavePowerStateVal = 0;
    /**
     * sendISOSel sets this to -1 for option 0, and -1 is also the starting value. sendFSel does
     * the same with mFValue for option 0.
     */
    int mISOValue = -1;
    int mFValue = -1;
    int sendBModeEn = 0;
    int mBModeSec = 0;
    int mBModeIso = 0;
    int sendAppModeEn = 0;
    int mAppModeVal = 0;
    int mWBMode = 0;
    int sendWBColorEn = 0;
    int mWBColorR;
    int mWBColorG;
    int mWBColorB;
    int sendWBTemperatureEn = 0;
    int sendWBTemperatureVal=0;
    int sendWBTintVal=0;
    int needWBColorEn = 0;
    int mDemoSpeed = 0;
    int sendDownloadFileEn = 0;
    int sendDownloadFileVal = 0;
    int mCapMode = 0;
    int mTimeLapse = 0;
    int mSharpness = 0;
    /**
     * Camera time minus phone time in milliseconds, set by onFirst. A camera clock 1500 ms ahead
     * of the phone gives 1500.
     */
    long systemTimeDef = 0;
    private long lst;
    private long cur;
    private double nowTime;
	private double lstTime;
	long lstTimeConnect;
    private int key_f;
    private int sendGsensorNewEn = 0;
    private int sendWifiDisableTimeEn = 0;
    private int wifiDisableTime;
    private int sendCaptureCntEn = 0;
    private int captureCnt;
    private int sendEthernetSettingsEn = 0;
    private int netMode;
    private String netIP;
    private String netMask;
    private String netGateway;
    private String netDNS;
    private int sendAutoUploadEn = 0;
    private int autoUploadMode;
    private String autoUploadIP;
    private String autoUploadUser;
    private String autoUploadPwd;
    private String autoUploadPath;
    private int sendChangeFPSEn = 0;
    private int sendPowerSaveEn = 0;
    private int sendPowerSaveVal = 0;
    private int sendMediaPortEn = 0;
    private int mPort;
    private int sendDrivingRecordEn = 0;
    private int mDrivingRecord;
    private int mWifiChannel;
    private int sendWifiChannelEn = 0;
    private int sendEPFreqEn = 0;
    private int mEPFreq;
    private int sendFanCtrlEn = 0;
    private int mFanCtrl;
    private int sendStopEn = 0;
    private int sendColorCtrlEn = 0;
    private int mColorCtrl;
    private int sendTranslucentEn = 0;
    private int mTranslucent;
    private int sendRegulateEn = 0;
    private int mRegulateVal;
    private int sendAutoGlobalPhiAdjEn = 0;
    private int mAutoGlobalPhiAdj;
    private int sendAGPAOneTimeEn = 0;
    private int mAGPAOneTime;
    /**
     * sendFlags reads this reference when it builds the GPSL frame. When it is null, the frame
     * goes with no data.
     */
    private Location mGPSLocation;
    private long mTime;
    private float mWide,mTilt,mPan,mRotate;
    private int sendEthStateEn = 0;
    public int eth_connect = -1;
    public String eth_ip = null;
	private int sendHDMITextVisEn = 0;
	private int mHDMITextVis;
    /**
     * As with sendFirstEn, this send flag starts at 1, so an SSID request is pending from
     * construction.
     */
    private int sendWifiSsidEn = 1;
    /**
     * onFrame sets this to 1 once an SSID frame arrives, after storing the text in
     * getWifiSsidValue and MainActivity.ssid.
     */
    public int getWifiSsidEn = 0;
    public String getWifiSsidValue = "";
	public int sendRTMPSwitchEn = 0;
	public int sendRTMPConfEn = 0;
	public int getUninstallEn = 0;
	public int sendUninstallEn = 0;
	public int getKelvinEn = 0;
	public int getKelvinVal = 6000;
	public int getKelvinPlus = 0;
	public int sendImgQualityEn = 0;
	public int sendLiveQualityEn = 0;
	public int sendSpeakerSwitchEn = 0;
	public int sendLEDBrightnessEn = 0;
	public int sendOLEDSwitchEn = 0;
	public int sendResolutionEn = 0;
	public int sendCameraModeEn = 0;
	public int sendPlayModeCmdEn = 0;
	public int mRecordHdr = 0;
	public int mPlayType = 0;
	public int sendCameraCountdownEn = 0;
	public int mCameraCountdown = 0;
	public int sendDelayModeEn = 0;
	public int mDelayMode = 0;
	public int sendDebugLogModeEn = 0;
	public int mDebugLogMode = 0;
	public int sendSyncDatabinEn = 0;
	public int mSyncDatabinVal = 0;
	public int sendBottomModeEn = 0;
	public int mBottomSW = 0;
	public int mBottomSize = 0;
	public int sendBottomTextModeEn = 0;
	public int mBottomTMode = 0;
	public int mBottomTColor = 0;
	public int mBottomBColor = 0;
	public int mBottomTFont = 0;
	public int mBottomTLoop = 0;
	public String mBottomText = "";
	public int sendFpgaEncodeTypeEn = 0;
	public int mFpgaEncodeTypeVal = 0;
	public int sendHdrEvModeEn = 0;
	public int mHdrEvModeVal = 0;
	public int mHdrManual = 0;
	public int mHdrNumber = 0;
	public int mHdrEv = 0;
	public int mHdrStrength = 0;
	public int mHdrTone = 0;
	public int mHdrDeghost = 0;
	public int sendAebModeEn = 0;
	public int mAebNumber = 0;
	public int mAebEv = 0;
	public int sendGetBottomImgEn = 0;
	public int sendSensorControlEn = 0;
	public int mCompassModeVal = 0;
	public int mGsensorModeVal = 0;
	public int sendInitializeDatabinEn = 0;
	public int getTHMNameEn = 0;
	/**
	 * getTHMName sets this to 1 and onTHMNames sets it back to 0. While it is 1, further
	 * getTHMName calls keep the lists instead of clearing them.
	 */
	public int getTHMNameFlag = 0;
	public int sendSetContrastEn = 0;
	public int sendSetContrastVal = 0;
	public int sendSetSaturationEn = 0;
	public int sendSetSaturationVal = 0;
	public int mCompassResultEn = 0;
	public int mCompassResultVal = 0;
	/**
	 * sendGFOD raises this, and onFolder lowers it once the folder's reply has been stored.
	 */
	public int mSendFolderEn = 0;
	public long mSendFolderSize = 0;
	public String mSendFolderVal = "";
	public String mSendFolderValSize = "";
	public int mGetFolderEn;
	public String mGetFolderVal;
	public int mSendEstimateEn;
	public long mSendEstimateStamp;
	public int mSendEstimateTime;
	public int mGetEstimateEn;
	public int mSendDefectivePixelEn;
	public int mSendDefectivePixelVal;
	public int mGetDefectivePixelEn;
	public int mGsensorResetEn;
	public int mGetHdrDefaultEn;
	public int mSendToneEn;
	public int mSendToneVal;
	public int mSendAntiAliasingEn;
	public int mSendAntiAliasingVal;
	public int mSendRemoveAntiAliasingEn;
	public int mSendRemoveAntiAliasingVal;
	private int mSendLaserSwitchEn;
	private int mSendLaserSwitchVal;
	private int mSendRemoveEn;
	private int mSendRemoveMode;
	private int mSendRemoveEv;
	private int mSendRemoveStr;
	private int mSendRecordBitrateEn;
	private int mSendRecordBitrateVal;
	private int mSendSystemSyncEn;
	/**
	 * The constructor fills these twelve with three HDR presets: count, EV, strength and tone for
	 * weak (3, 15, 70, 0), medium (5, 10, 80, 0) and strong (7, 10, 90, 0).
	 */
	public int hdrDefWeakCnt;
	public int hdrDefWeakEv;
	public int hdrDefWeakStr;
	public int hdrDefWeakTone;
	public int hdrDefMediumCnt;
	public int hdrDefMediumEv;
	public int hdrDefMediumStr;
	public int hdrDefMediumTone;
	public int hdrDefStrongCnt;
	public int hdrDefStrongEv;
	public int hdrDefStrongStr;
	public int hdrDefStrongTone;
	public int getRoomItemsOK;
	/**
	 * Raising this queues a MAPI frame, which carries mSendMapItemNumber, mSendMapItemMoveX and
	 * mSendMapItemMoveY.
	 */
	public int mSendMapItemStatus;
	public int mSendMapItemNumber;
	public int mSendMapItemMoveX;
	public int mSendMapItemMoveY;
	/**
	 * The three arrays stay null until the first ROOM frame. After that, mRoomItemLen equals their
	 * length, and getRoomItemsOK is set last.
	 */
	public int mRoomItemVal;
	public int mRoomItemLen;
	public int[] mRoomItemCenX;
	public int[] mRoomItemCenY;
	public int[] mRoomItemLike;
	long lastLiveViewTime;
	String sendWifiConfigSsid;
	String sendWifiConfigPwd;
	int DemoMode;
	int CamMode;
	int SaveToSel;
	long BotmLstTime;
	long BotmNowTime;
	public int mLEDBrightness;
	public int mLiveQuality;
	public int mImageQuality;
	public int mSpeakerSwitch;
	public int mOLEDSwitch;
	public int mResolution;
	public int mCameraMode;
	public int mCameraModeVal;
	public int mRTMPSwitchValue;

    /**
     * Besides storing the context, it gives every flag and value field without an initializer a
     * starting value, and it sets the HDR presets. bindToWifi needs the context; if it is null,
     * the lookup there throws, the exception is caught, and the socket stays unbound.
     */
    public WifiClientThread(Context context){
        mGetFolderEn = 0;
        mGetFolderVal = "";
        mSendEstimateEn = 0;
        mSendEstimateStamp = 0;
        mSendEstimateTime = 0;
        mGetEstimateEn = 0;
        mSendDefectivePixelEn = 0;
        mSendDefectivePixelVal = 0;
        mGetDefectivePixelEn = 0;
        mGsensorResetEn = 0;
        mGetHdrDefaultEn = 0;
        mSendToneEn = 0;
        mSendToneVal = 0;
        mSendAntiAliasingEn = 0;
        mSendAntiAliasingVal = 0;
        mSendRemoveAntiAliasingEn = 0;
        mSendRemoveAntiAliasingVal = 0;
        mSendLaserSwitchEn = 0;
        mSendLaserSwitchVal = 0;
        mSendRemoveEn = 0;
        mSendRemoveMode = 0;
        mSendRemoveEv = 0;
        mSendRemoveStr = 0;
        mSendRecordBitrateEn = 0;
        mSendRecordBitrateVal = 0;
        mSendSystemSyncEn = 0;
        hdrDefWeakCnt = 3;
        hdrDefWeakEv = 15;
        hdrDefWeakStr = 70;
        hdrDefWeakTone = 0;
        hdrDefMediumCnt = 5;
        hdrDefMediumEv = 10;
        hdrDefMediumStr = 80;
        hdrDefMediumTone = 0;
        hdrDefStrongCnt = 7;
        hdrDefStrongEv = 10;
        hdrDefStrongStr = 90;
        hdrDefStrongTone = 0;
        getRoomItemsOK = 0;
        mSendMapItemStatus = 0;
        mSendMapItemNumber = 0;
        mSendMapItemMoveX = 0;
        mSendMapItemMoveY = 0;
        mRoomItemVal = 0;
        mRoomItemLen = 0;
        lastLiveViewTime = 0;
        lst = 0;
        lstTimeConnect = 0;
        Log.d(TAG, "v0357, WifiClientThread: port=" + SERVERPORT);
        this.context = context;
        this.handler = handler;
    }

    public void WifiClientThread(){
        Log.d(TAG, "v0357, WifiClientThread: port=" + SERVERPORT);
        this.context = context;
        this.handler = handler;
    }

    /**
     * Connects to the camera, then sends each raised flag once (lowering it) and reads the camera's
     * frames until stopThread.
     */
    public void run() {
        // Any failure from here on, whether connect, bind or an I/O error in the loop, ends up in
        // the one catch below, so the thread logs it and stops.
        try {
            socket = new Socket();
            // This must come before connect, because Network.bindSocket applies only to a socket
            // that is not yet connected.
            bindToWifi(socket);
            // The connect waits at most 5000 ms; a timeout or refusal throws and the thread stops
            // without retrying.
            socket.connect(new InetSocketAddress(mRemoteIP, SERVERPORT), 5000);
            // Reads wait at most 10 ms. Reads then return often, so pending flags go out within
            // about one timeout even when the camera is silent.
            socket.setSoTimeout(10);
            os = socket.getOutputStream();
            in = socket.getInputStream();
            socketCmdEncoder = new SocketCommandEncoder(this);
            // Frames are buffered here and sent with one flush per pass, so the frames one pass
            // writes leave together.
            DataOutputStream dos = new DataOutputStream(new java.io.BufferedOutputStream(os));
            while (running) {
                // Flag commands go first, then the encoder's own commands, and the flush comes
                // only after both.
                sendFlags(dos);
                socketCmdEncoder.checkSendCmd(dos);
                dos.flush();
                int n;
                try {
                    // A timeout goes back to the top of the loop, which checks the flags again
                    // before the next read.
                    n = in.read(socketInput);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                // -1 means the camera closed the connection, so the loop ends.
                if (n < 0) break;
                readFrames(n);
            }
        } catch (Exception e) {
            Log.e(TAG, "run() Exception", e);
        }
        // After an outside stopThread, running is already false and the socket already closed, so
        // this runs only after an error or end of stream.
        if (running) stopThread();
    }

    /** Binds the socket to the current Wi-Fi network, as SocketCheckThread binds its own. */
    private void bindToWifi(Socket s) {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getCurrentNetwork is looked up by reflection. If the method is absent or the call
            // fails, the exception lands in the catch and the socket keeps the system's default
            // routing.
            Network n = (Network) WifiManager.class.getMethod("getCurrentNetwork").invoke(wm);
            if (n != null) n.bindSocket(s);
        } catch (Exception e) {
            Log.d(TAG, "socket not bound to Wi-Fi: " + e);
        }
    }

    /**
     * One data buffer, reused for every frame. Only run's thread writes to it, through fd, str and
     * send.
     */
    private final ByteArrayOutputStream frameData = new ByteArrayOutputStream();
    /** The data of the next frame that send writes; several strings each go with their length (str). */
    private final DataOutputStream fd = new DataOutputStream(frameData);

    /** Writes one frame: a SocketCommandHeader with the keyword, then what fd holds and the ints v. */
    private void send(DataOutputStream dos, String kw, int... v) throws IOException {
        // The ints in v go after anything already written to fd. For WFMD, the reboot value
        // therefore comes after all nine other fields.
        for (int i : v) fd.writeInt(i);
        // The header carries the data length. MFAD with sendMF 2 and mAdjustValue 5 has 8 bytes of
        // data, the two big-endian ints 2 and 5, and length 8.
        dos.write(new SocketCommandHeader(kw.getBytes(), frameData.size()).getBytes());
        frameData.writeTo(dos);
        // The reset leaves the buffer empty, so fields written for one frame never leak into the
        // next.
        frameData.reset();
    }

    /**
     * Writes an int byte count followed by the UTF-8 bytes. A null string is written as the count
     * 0 with no bytes. "abc" takes 7 bytes: the count 3 and three letters.
     */
    private void str(String s) throws IOException {
        byte[] b = s == null ? new byte[0] : s.getBytes("UTF-8");
        fd.writeInt(b.length);
        fd.write(b);
    }

    /** Sends each raised flag (other than SocketCommandEncoder's five) once, with the values its send method stored. */
    private void sendFlags(DataOutputStream dos) throws IOException {
        // The order of these checks fixes the order of frames within one pass. The flags that
        // start at 1 are first in line, so FRST, SSID, ZONE, GPSI, GPSL and AUDI open the first
        // pass.
        if (sendFirstEn != 0) { sendFirstEn = 0; send(dos, KW_FIRST); }
        if (sendWifiSsidEn != 0) { sendWifiSsidEn = 0; send(dos, KW_WIFI_SSID); }
        // The zone is the phone's UTC offset in minutes at the current instant, with daylight
        // saving included: an offset of 8 hours, 28800000 ms, is sent as 480.
        if (sendZoneEn != 0) { sendZoneEn = 0; send(dos, KW_ZONE, java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000); }
        if (sendGPSInit != 0) { sendGPSInit = 0; send(dos, KW_GPS_INIT); }
        // With a location, the data is three doubles (latitude, longitude, altitude) and the fix
        // time as a long, 32 bytes in all.
        if (sendGPSEn != 0) { sendGPSEn = 0; Location l = mGPSLocation; if (l != null) { fd.writeDouble(l.getLatitude()); fd.writeDouble(l.getLongitude()); fd.writeDouble(l.getAltitude()); fd.writeLong(l.getTime()); } send(dos, KW_GPS); }
        if (sendAudioInfo != 0) { sendAudioInfo = 0; send(dos, KW_AUDIO_INFO); }
        if (sendSensorEn != 0) { sendSensorEn = 0; fd.write(mSensorVal); send(dos, KW_GSENSOR); }
        if (sendTouchEn != 0) { sendTouchEn = 0; fd.write(mTouchVal); send(dos, KW_TOUCH); }
        if (sendSnapshotEn != 0) { sendSnapshotEn = 0; send(dos, KW_SNAPSHOT); }
        if (sendMjpegEn != 0) { sendMjpegEn = 0; send(dos, KW_LIVE_MJPEG); }
        if (sendH264En != 0) { sendH264En = 0; send(dos, KW_LIVE_H264); }
        if (sendStopEn != 0) { sendStopEn = 0; send(dos, KW_LIVE_STOP); }
        if (sendEV != 0) { sendEV = 0; send(dos, KW_EV, mAdjustValue); }
        // sendMF is copied before it is lowered, because its value, 1 or 2, goes out as the first
        // int ahead of the adjust value.
        if (sendMF != 0) { int m = sendMF; sendMF = 0; send(dos, KW_MF, m, mAdjustValue); }
        if (sendModeEn != 0) { sendModeEn = 0; send(dos, KW_MODE, mPlayMode, mResoluMode); }
        if (sendISOEn != 0) { sendISOEn = 0; send(dos, KW_ISO, mISOValue); }
        if (sendFEn != 0) { sendFEn = 0; send(dos, KW_F_VALUE, mFValue); }
        if (sendBModeEn != 0) { sendBModeEn = 0; send(dos, KW_B_MODE, mBModeSec, mBModeIso); }
        if (sendAppModeEn != 0) { sendAppModeEn = 0; send(dos, KW_APP_MODE, mAppModeVal); }
        if (sendWBEn != 0) { sendWBEn = 0; send(dos, KW_WB, mWBMode); }
        if (sendWBColorEn != 0) { sendWBColorEn = 0; send(dos, KW_WB_COLOR, mWBColorR, mWBColorG, mWBColorB); }
        if (sendWBTemperatureEn != 0) { sendWBTemperatureEn = 0; send(dos, KW_WB_TEMP, sendWBTemperatureVal, sendWBTintVal); }
        if (needWBColorEn != 0) { needWBColorEn = 0; send(dos, KW_NEED_WB_COLOR); }
        if (sendDemoSpeedEn != 0) { sendDemoSpeedEn = 0; send(dos, KW_DEMO_SPEED, DemoMode, mDemoSpeed); }
        if (sendCamSelEn != 0) { sendCamSelEn = 0; send(dos, KW_CAM_SEL, CamMode); }
        if (sendSaveToSelEn != 0) { sendSaveToSelEn = 0; send(dos, KW_SAVE_TO, SaveToSel); }
        if (sendFormatEn != 0) { sendFormatEn = 0; send(dos, KW_FORMAT); }
        // Only the stop value 2 is acted on here, and it sends THMS.
        if (sendPhotoEn == 2) { sendPhotoEn = 0; send(dos, KW_THM_STOP); }
        if (getTHMNameEn != 0) { getTHMNameEn = 0; send(dos, KW_GET_THM_NAME); }
        // The value goes out as the data: 1 from sendDownload, or 2 from sendDownloadStop.
        if (sendDownloadEn != 0) { int m = sendDownloadEn; sendDownloadEn = 0; send(dos, KW_DOWNLOAD, m); }
        if (sendDownloadFileEn != 0) { sendDownloadFileEn = 0; send(dos, KW_DOWNLOAD_FILE, sendDownloadFileVal); }
        if (sendDeleteEn != 0) { sendDeleteEn = 0; send(dos, KW_DELETE); }
        // The folder name goes as a length-prefixed string, which GFOD's reply, read by onFolder,
        // echoes first.
        if (mGetFolderEn != 0) { mGetFolderEn = 0; str(mGetFolderVal); send(dos, KW_FOLDER); }
        if (sendCaptureModeEn != 0) { sendCaptureModeEn = 0; send(dos, KW_CAPTURE_MODE, mCapMode); }
        if (sendTimeLapseEn != 0) { sendTimeLapseEn = 0; send(dos, KW_TIME_LAPSE, mTimeLapse); }
        if (sendRecStateEn != 0) { sendRecStateEn = 0; send(dos, KW_REC_STATE); }
        if (sendSharpnessEn != 0) { sendSharpnessEn = 0; send(dos, KW_SHARPNESS, mSharpness); }
        // 24 bytes of data: pan, tilt, rotate and wide as floats, then the long time.
        if (sendGsensorNewEn != 0) { sendGsensorNewEn = 0; fd.writeFloat(mPan); fd.writeFloat(mTilt); fd.writeFloat(mRotate); fd.writeFloat(mWide); fd.writeLong(mTime); send(dos, KW_GSENSOR_NEW); }
        if (sendWifiDisableTimeEn != 0) { sendWifiDisableTimeEn = 0; send(dos, KW_SLEEP, wifiDisableTime); }
        if (sendCaptureCntEn != 0) { sendCaptureCntEn = 0; send(dos, KW_CAPTURE_CNT, captureCnt); }
        // The mode int comes first, then IP, mask, gateway and DNS as length-prefixed strings;
        // null strings go with length 0.
        if (sendEthernetSettingsEn != 0) { sendEthernetSettingsEn = 0; fd.writeInt(netMode); str(netIP); str(netMask); str(netGateway); str(netDNS); send(dos, KW_ETHERNET); }
        // After the mode the strings go in the order IP, path, user, password, which is the order
        // of sendAutoUpload's parameters.
        if (sendAutoUploadEn != 0) { sendAutoUploadEn = 0; fd.writeInt(autoUploadMode); str(autoUploadIP); str(autoUploadPath); str(autoUploadUser); str(autoUploadPwd); send(dos, KW_AUTO_UPLOAD); }
        if (sendChangeFPSEn != 0) { sendChangeFPSEn = 0; send(dos, KW_FPS, FPS); }
        if (sendPowerSaveEn != 0) { sendPowerSaveEn = 0; send(dos, KW_POWER_SAVE, sendPowerSaveVal); }
        if (mSavePowerStateEn != 0) { mSavePowerStateEn = 0; send(dos, KW_SAVE_POWER_TYPE, mSavePowerStateVal); }
        if (sendMediaPortEn != 0) { sendMediaPortEn = 0; send(dos, KW_MEDIA_PORT, mPort); }
        if (sendDrivingRecordEn != 0) { sendDrivingRecordEn = 0; send(dos, KW_DRIVING_RECORD, mDrivingRecord); }
        if (sendWifiChannelEn != 0) { sendWifiChannelEn = 0; send(dos, KW_WIFI_CHANNEL, mWifiChannel); }
        if (sendEPFreqEn != 0) { sendEPFreqEn = 0; send(dos, KW_EP_FREQ, mEPFreq); }
        if (sendFanCtrlEn != 0) { sendFanCtrlEn = 0; send(dos, KW_FAN, mFanCtrl); }
        if (sendColorCtrlEn != 0) { sendColorCtrlEn = 0; send(dos, KW_COLOR, mColorCtrl); }
        if (sendTranslucentEn != 0) { sendTranslucentEn = 0; send(dos, KW_TRANSLUCENT, mTranslucent); }
        if (sendRegulateEn != 0) { sendRegulateEn = 0; send(dos, KW_REGULATE, mRegulateVal); }
        if (sendAutoGlobalPhiAdjEn != 0) { sendAutoGlobalPhiAdjEn = 0; send(dos, KW_AGPA, mAutoGlobalPhiAdj); }
        if (sendAGPAOneTimeEn != 0) { sendAGPAOneTimeEn = 0; send(dos, KW_AGPA_ONCE, mAGPAOneTime); }
        if (sendEthStateEn != 0) { sendEthStateEn = 0; send(dos, KW_ETH_STATE); }
        if (sendHDMITextVisEn != 0) { sendHDMITextVisEn = 0; send(dos, KW_HDMI_TEXT, mHDMITextVis); }
        if (sendRTMPConfEn != 0) { sendRTMPConfEn = 0; send(dos, KW_RTMP_CONF); }
        if (sendUninstallEn != 0) { sendUninstallEn = 0; send(dos, KW_UNINSTALL); }
        if (sendImgQualityEn != 0) { sendImgQualityEn = 0; send(dos, KW_IMG_QUALITY, mImageQuality); }
        if (sendLiveQualityEn != 0) { sendLiveQualityEn = 0; send(dos, KW_LIVE_QUALITY, mLiveQuality); }
        if (sendSpeakerSwitchEn != 0) { sendSpeakerSwitchEn = 0; send(dos, KW_SPEAKER, mSpeakerSwitch); }
        if (sendLEDBrightnessEn != 0) { sendLEDBrightnessEn = 0; send(dos, KW_LED, mLEDBrightness); }
        if (sendOLEDSwitchEn != 0) { sendOLEDSwitchEn = 0; send(dos, KW_OLED, mOLEDSwitch); }
        if (sendResolutionEn != 0) { sendResolutionEn = 0; send(dos, KW_RESOLUTION, mCameraMode, mResolution); }
        if (sendCameraModeEn != 0) { sendCameraModeEn = 0; send(dos, KW_CAMERA_MODE, mCameraModeVal); }
        // mPlayMode, mResoluMode and mCameraModeVal are shared with sendModeSel and
        // sendCameraMode, so this frame carries whatever the latest of those calls stored.
        if (sendPlayModeCmdEn != 0) { sendPlayModeCmdEn = 0; send(dos, KW_PLAY_MODE, mPlayMode, mResoluMode, mCameraModeVal, mRecordHdr, mPlayType); }
        if (sendCameraCountdownEn != 0) { sendCameraCountdownEn = 0; send(dos, KW_COUNTDOWN, mCameraCountdown); }
        if (sendDelayModeEn != 0) { sendDelayModeEn = 0; send(dos, KW_DELAY, mDelayMode); }
        if (sendDebugLogModeEn != 0) { sendDebugLogModeEn = 0; send(dos, KW_DEBUG_LOG, mDebugLogMode); }
        if (sendSyncDatabinEn != 0) { sendSyncDatabinEn = 0; send(dos, KW_SYNC_DATABIN, mSyncDatabinVal); }
        if (sendBottomModeEn != 0) { sendBottomModeEn = 0; send(dos, KW_BOTTOM_MODE, mBottomSW, mBottomSize); }
        // The order of these five ints and the text is the order onBottomText reads when the
        // camera sends BTTX back.
        if (sendBottomTextModeEn != 0) { sendBottomTextModeEn = 0; fd.writeInt(mBottomTMode); fd.writeInt(mBottomTColor); fd.writeInt(mBottomBColor); fd.writeInt(mBottomTFont); fd.writeInt(mBottomTLoop); str(mBottomText); send(dos, KW_BOTTOM_TEXT); }
        if (sendFpgaEncodeTypeEn != 0) { sendFpgaEncodeTypeEn = 0; send(dos, KW_FPGA_ENCODE, mFpgaEncodeTypeVal); }
        // Seven ints, 28 bytes: HDR mode, manual, number, EV, strength, tone, deghost.
        if (sendHdrEvModeEn != 0) { sendHdrEvModeEn = 0; send(dos, KW_HDR_EV, mHdrEvModeVal, mHdrManual, mHdrNumber, mHdrEv, mHdrStrength, mHdrTone, mHdrDeghost); }
        if (sendAebModeEn != 0) { sendAebModeEn = 0; send(dos, KW_AEB, mAebNumber, mAebEv); }
        if (sendGetBottomImgEn != 0) { sendGetBottomImgEn = 0; send(dos, KW_GET_BOTTOM); }
        // a BOTM packet (SendImageThread's, "BOTM" included) goes whole as the frame's data; lowered once written, so the next can be handed on
        if (mBotmEn != 0) { dos.write(new SocketCommandHeader(KW_BOTTOM.getBytes(), mBotmLen).getBytes()); dos.write(mBotmData, 0, mBotmLen); mBotmEn = 0; }
        // Three ints: the item number, then the X and Y moves. The camera's answer comes back as
        // ROOM and goes to onRoomItems.
        if (mSendMapItemStatus != 0) { mSendMapItemStatus = 0; send(dos, KW_MAP_ITEM, mSendMapItemNumber, mSendMapItemMoveX, mSendMapItemMoveY); }
        if (sendSensorControlEn != 0) { sendSensorControlEn = 0; send(dos, KW_SENSOR_CTRL, mCompassModeVal, mGsensorModeVal); }
        if (sendInitializeDatabinEn != 0) { sendInitializeDatabinEn = 0; send(dos, KW_RESTORE); }
        if (sendSetContrastEn != 0) { sendSetContrastEn = 0; send(dos, KW_CONTRAST, sendSetContrastVal); }
        if (sendSetSaturationEn != 0) { sendSetSaturationEn = 0; send(dos, KW_SATURATION, sendSetSaturationVal); }
        if (mGetEstimateEn != 0) { mGetEstimateEn = 0; send(dos, KW_ESTIMATE); }
        if (mGetDefectivePixelEn != 0) { mGetDefectivePixelEn = 0; send(dos, KW_DEFECT_PIXEL); }
        if (mGsensorResetEn != 0) { mGsensorResetEn = 0; send(dos, KW_GSENSOR_RESET); }
        if (mGetHdrDefaultEn != 0) { mGetHdrDefaultEn = 0; send(dos, KW_HDR_DEFAULT); }
        if (mSendToneEn != 0) { mSendToneEn = 0; send(dos, KW_TONE, mSendToneVal); }
        if (mSendAntiAliasingEn != 0) { mSendAntiAliasingEn = 0; send(dos, KW_ANTI_ALIASING, mSendAntiAliasingVal); }
        if (mSendRemoveAntiAliasingEn != 0) { mSendRemoveAntiAliasingEn = 0; send(dos, KW_REMOVE_AA, mSendRemoveAntiAliasingVal); }
        if (mSendLaserSwitchEn != 0) { mSendLaserSwitchEn = 0; send(dos, KW_LASER, mSendLaserSwitchVal); }
        if (mSendRemoveEn != 0) { mSendRemoveEn = 0; send(dos, KW_REMOVE_HDR, mSendRemoveMode, mSendRemoveEv, mSendRemoveStr); }
        if (mSendRecordBitrateEn != 0) { mSendRecordBitrateEn = 0; send(dos, KW_BITRATE, mSendRecordBitrateVal); }
        // The time sent is the phone clock when the frame is written, not when sendSystemSync was
        // called.
        if (mSendSystemSyncEn != 0) { mSendSystemSyncEn = 0; fd.writeLong(System.currentTimeMillis()); send(dos, KW_SYSTEM_SYNC); }
        // Nine fields are written through fd, and the reboot int goes last because send appends
        // its ints after them.
        if (sendWifiModeEn != 0) { sendWifiModeEn = 0; fd.writeInt(sendWifiModeCmd); str(sendWifiModeSsid); str(sendWifiModePwd); fd.writeInt(sendWifiModeType); str(sendWifiModeIP); str(sendWifiModeGateway); str(sendWifiModePrefix); str(sendWifiModeDns1); str(sendWifiModeDns2); send(dos, KW_WIFI_MODE, sendWifiModeReboot); }
    }

    /**
     * Queues n bytes read into socketInput and hands every whole frame in the queue to onFrame. A
     * frame split over reads waits for its rest; a header whose checksum fails clears the queue.
     */
    void readFrames(int n) {
        // When the new bytes do not fit, everything queued is thrown away along with them. With
        // 2,000,000 bytes queued, a read of 1,200,000 exceeds the 3,145,728-byte queue.
        if (socketOst + n > socketDataQ.length) {
            socketOst = 0;
            return;
        }
        System.arraycopy(socketInput, 0, socketDataQ, socketOst, n);
        socketOst += n;
        // 16 bytes is the shorter of the two header sizes, so fewer bytes cannot hold any header.
        while (socketOst >= 16) {
            ByteBuffer q = ByteBuffer.wrap(socketDataQ);
            SocketCmdStatusHeader2 st = null;
            int len, hlen;
            byte[] kw;
            // A queue whose first int matches this value starts a 32-byte status header; anything
            // else is read as a 16-byte command header.
            if (q.getInt(0) == 0x20170329) {
                // The longer header is not all here yet, so the method waits for the next read
                // instead of parsing part of it.
                if (socketOst < 32) return;
                st = new SocketCmdStatusHeader2();
                st.Bytes2Data(socketDataQ);
                // A header that fails its check gets length -1, which the test below turns into a
                // cleared queue.
                if (!st.checkHeader()) len = -1; else len = st.dataLength;
                kw = st.keyword;
                hlen = 32;
            } else {
                SocketCommandHeader h = new SocketCommandHeader();
                h.Bytes2Data(socketDataQ);
                // A 16-byte header needs both a passing check and this exact version value;
                // otherwise its length is -1 as well.
                len = h.checkHeader() && h.version == 0x20160311 ? h.dataLength : -1;
                kw = h.keyword;
                hlen = 16;
            }
            // A length that could never fit in the queue clears it at once, since waiting for more
            // bytes would never finish such a frame.
            if (len < 0 || len > socketDataQ.length - hlen) {
                Log.d(TAG, "frame dropped: bad header, socketOst=" + socketOst);
                socketOst = 0;
                socketLen = 0;
                return;
            }
            socketLen = hlen + len;
            // A frame split across reads waits here. With hlen 16, len 100 and 80 bytes queued,
            // the method returns; after 50 more bytes, 130 are queued, the 116-byte frame is
            // handled, and 14 bytes remain.
            if (socketOst < socketLen) return;
            mWiFiCnt++;
            // A handler that throws, for example on a frame shorter than the fields it reads, is
            // logged, and the frame is still taken off the queue.
            try {
                onFrame(new String(kw), st, ByteBuffer.wrap(socketDataQ, hlen, len));
            } catch (Exception e) {
                Log.e(TAG, "frame " + new String(kw) + " not read", e);
            }
            socketOst -= socketLen;
            // The bytes after the frame move to the front, so the next header again starts at
            // index 0.
            if (socketOst > 0) System.arraycopy(socketDataQ, socketLen, socketDataQ, 0, socketOst);
            socketLen = 0;
        }
    }

    /**
     * Handles one frame from the camera: d holds its data (d.array() at d.position(), d.remaining()
     * bytes), st its status header or null. One case per keyword; more than 3 lines go in a method.
     */
    void onFrame(String kw, SocketCmdStatusHeader2 st, ByteBuffer d) {
        // The status reply is handled before the keyword case, so flags in socketCmdSt change
        // before the data's own handler runs.
        if (st != null) onStatusReply(kw, st.targetId);
        switch (kw) {
            case KW_FIRST: onFirst(d); break;
            case KW_DATA_SWAP: onDataSwap(d); break;
            // The SSID is stored in MainActivity.ssid because onThumbnail and onDownloadData pass
            // that name to DataDownload for their files.
            case KW_WIFI_SSID: getWifiSsidValue = new String(d.array(), d.position(), d.remaining()); MainActivity.ssid = getWifiSsidValue; getWifiSsidEn = 1; break;
            case KW_FW_VERSION: databin.setFirmwareVersion(new String(d.array(), d.position(), d.remaining())); break;
            case KW_RTMP: if (d.remaining() >= 4) rtmpState = d.getInt(); break;
            case KW_RECORD: case KW_REC_STATE: onRecState(d); break;
            case KW_LIVE_JPEG: onLivePicture(d); break;
            case KW_LIVE_FRAME: onLiveFrame(d); break;
            case KW_DELETE: getDeleteOK = 1; break;
            case KW_GET_THM_NAME: onTHMNames(d); break;
            case KW_THM_FILE: onThumbnail(d); break;
            case KW_THM_LIST: if (d.remaining() >= 4) { THMTotal = d.getInt(); getTHMOK = 1; } break;
            case KW_IMAGE: if (d.remaining() >= 4) { ImgTotal = d.getInt(); getImgOK = 1; } break;
            case KW_FOLDER: onFolder(d); break;
            case KW_DOWNLOAD_DATA: onDownloadData(d); break;
            case KW_GET_BOTTOM: onBottomImage(d); break;
            // Two ints with no length check; a shorter frame throws, and readFrames catches and
            // logs it.
            case KW_BOTTOM_MODE: databin.setBottomMode(d.getInt()); databin.setBottomSize(d.getInt()); break;
            case KW_BOTTOM_TEXT: onBottomText(d); break;
            case KW_ROOM_ITEMS: onRoomItems(d); break;
            default: Log.d(TAG, "frame " + kw + " (" + d.remaining() + " bytes) not handled");
        }
        // This gate opens once, after FRST, DSWP and SSID have all been answered, in any order.
        if (MainActivity.initAppFinish == 0 && getFirstOK == 1 && getDataSwapOK == 1 && getWifiSsidEn == 1)
            MainActivity.initAppFinish = 1;
    }

    /** The camera's record state: int state (1 recording, 0 at rest), int seconds recorded, int photos on its card. */
    void onRecState(ByteBuffer d) {
        // The three ints need 12 bytes; a shorter frame changes nothing and leaves getRecStateOK
        // as it was.
        if (d.remaining() < 12) return;
        recState = d.getInt();
        recTime = d.getInt();
        rec_time = String.format("%02d:%02d:%02d", recTime / 3600, recTime / 60 % 60, recTime % 60);
        // The third int is the photo count, which becomes six digits for cap_num.
        cap_num = String.format("%06d", d.getInt());
        getRecStateOK = 1;
    }

    /** A live picture, offered to DecoderThread in mInputData once it took the last one (mInputLength 0); else dropped. */
    void onLivePicture(ByteBuffer d) {
        int len = d.remaining();
        // A picture that arrives while the last one is still unread, or that is too large for
        // mInputData, is dropped rather than queued.
        if (mInputLength != 0 || len > mInputData.length) return;
        d.get(mInputData, 0, len);
        mInputLength = len;
    }

    /**
     * A live H.264 slot (1000-byte header, then the frame) into the ring that DecoderThread reads from h264_idx2: at
     * h264_ofst, or at 0 when it does not fit behind; dropped while the ring is full or unread slots hold that room.
     */
    void onLiveFrame(ByteBuffer d) {
        // next is the slot after h264_idx1, wrapping at DECODER_BUFFER_MAX; when it equals
        // h264_idx2 the ring is full and the frame is dropped.
        int len = d.remaining(), next = (h264_idx1 + 1) % DECODER_BUFFER_MAX;
        if (next == h264_idx2 || len > h264_buff.length) return;
        // A frame that would run past the end starts at offset 0 instead. With h264_ofst at
        // 3,000,000 and len 200,000, 3,200,000 exceeds 3,145,728, so it goes at 0.
        if (h264_ofst + len > h264_buff.length) h264_ofst = 0;
        // Each unread slot, from h264_idx2 up to h264_idx1, is checked for overlap with the new
        // range. For example, a slot at 0 holding 50,000 bytes blocks a new frame placed at 0, and
        // the new frame is dropped.
        for (int i = h264_idx2; i != h264_idx1; i = (i + 1) % DECODER_BUFFER_MAX)
            if (h264_dptr[i] < h264_ofst + len && h264_ofst < h264_dptr[i] + h264_size[i]) return;
        d.get(h264_buff, h264_ofst, len);
        // The slot's offset and size are stored before h264_idx1 moves, so the slot is complete
        // when it becomes visible through the index.
        h264_dptr[h264_idx1] = h264_ofst;
        h264_size[h264_idx1] = len;
        h264_ofst += len;
        h264_idx1 = next;
    }

    /** A string in a frame: int length, then its UTF-8 bytes. */
    static String text(ByteBuffer d) {
        // A negative length throws NegativeArraySizeException, and a length beyond the data throws
        // BufferUnderflowException; both reach the catch in readFrames.
        byte[] b = new byte[d.getInt()];
        d.get(b);
        return new String(b, java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The camera's file list (answering getTHMName): per file its name, int size, int OBJ size, int PCD size. */
    void onTHMNames(ByteBuffer d) {
        // The lists are cleared first, so they hold only this reply's files.
        mTHMFileName.clear();
        mTHMOBJSize.clear();
        mTHMPCDSize.clear();
        // Each entry needs a name and three ints after it. A truncated last entry throws partway,
        // leaving the lists partly filled and getTHMNameFlag still 1.
        while (d.remaining() >= 4) {
            String name = text(d);
            // The plain file size is read and discarded; only the OBJ and PCD sizes are kept.
            d.getInt();
            mTHMFileName.add(name);
            mTHMOBJSize.put(name, String.valueOf(d.getInt()));
            mTHMPCDSize.put(name, String.valueOf(d.getInt()));
        }
        getTHMNameFlag = 0;
    }

    /** One thumbnail (answering sendPhoto or sendNeedPhoto): its name, int file size, then the JPEG; kept in .Temp for ReadTHMThread. */
    void onThumbnail(ByteBuffer d) {
        // The name and the size from the frame go to writeTempFile with the JPEG bytes; photoLen
        // counts only the JPEG bytes that remain.
        String name = text(d);
        int size = d.getInt();
        photoLen = d.remaining();
        if (photoLen > photoData.length) return;
        d.get(photoData, 0, photoLen);
        datadownload.writeTempFile(MainActivity.ssid, name, size, photoData, photoLen);
    }

    /** A folder's files (answering sendGFOD): its name, long total size, names and sizes (comma-separated). */
    void onFolder(ByteBuffer d) {
        // The folder name comes first; the totals and the two comma-separated lists are also kept
        // in the mSendFolder fields.
        String name = text(d);
        mSendFolderSize = d.getLong();
        mSendFolderVal = text(d);
        mSendFolderValSize = text(d);
        FolderData f = null;
        // The search covers every entry, so if two entries share a name, the later one is updated.
        for (FolderData x : MainActivity.mFolderFileData)
            if (x.folderName.equals(name)) f = x;
        if (f == null) MainActivity.mFolderFileData.add(new FolderData(name, mSendFolderSize, mSendFolderVal, mSendFolderValSize));
        else f.settingData(mSendFolderSize, mSendFolderVal, mSendFolderValSize);
        // Lowering this tells callers of sendGFOD that the reply has been stored.
        mSendFolderEn = 0;
    }

    /** A chunk of the file being downloaded: its name, int its whole size, then the bytes, appended to DCIM/US360_Viewer/<ssid>. */
    void onDownloadData(ByteBuffer d) {
        // DownloadTotal is taken from every chunk, so the last chunk's total is the one compared
        // below.
        String name = text(d);
        DownloadTotal = d.getInt();
        int len = d.remaining();
        if (len > downloadData.length) return;
        d.get(downloadData, 0, len);
        // A failed write returns before counting, so a lost chunk keeps getDownloadOK at 0.
        if (datadownload.writeFile(MainActivity.ssid, name, downloadData, len) != 0) return;
        DownloadCount += len;
        // This method never resets DownloadCount. With a 2,500,000-byte file sent in chunks of
        // 1,000,000, 1,000,000 and 500,000, the third chunk brings the count to 2,500,000 and sets
        // the flag.
        if (DownloadCount >= DownloadTotal) getDownloadOK = 1;
    }

    /** A status frame answers the id sent last on its channel: the channel is free again. */
    void onStatusReply(String kw, int t) {
        // Each case frees a channel only when the reply's target id matches the id last sent on
        // that channel; a stale reply is ignored.
        SocketCmdStatus s = socketCmdEncoder.socketCmdSt;
        switch (kw) {
            case KW_RECORD: if (t == s.sId_Record) { s.tId_Record = t; s.recStatus = 0; s.isSendRecM = true; } break;
            case KW_THM_LIST: if (t == s.sId_Thumbnail) { s.tId_Thumbnail = t; s.thmStatus = 0; s.isSendThmM = true; } break;
            case KW_IMAGE: if (t == s.sId_Image) { s.tId_Image = t; s.imgStatus = 0; s.isSendImgM = true; } break;
            case KW_RTMP: if (t == s.sId_Rtmp) { s.tId_Rtmp = t; s.rtmpStatus = 0; } break;
            // This runs before onDataSwap sets getDataSwapOK, so on the first DSWP reply the check
            // still sees 0 and also frees the record, thumbnail and image channels.
            case KW_DATA_SWAP: if (t == s.sId_Data) { s.tId_Data = t; s.dataStatus = 0; } if (getDataSwapOK == 0) s.isSendRecM = s.isSendThmM = s.isSendImgM = true; break;
        }
    }

    /** The camera's status: int sd state, long free and total bytes of its card, int power, long its time (ms). */
    void onFirst(ByteBuffer d) {
        // The data is 32 bytes: two ints and three longs, read in this order.
        sd_state = d.getInt();
        sd_freesize = d.getLong();
        sd_allsize = d.getLong();
        power = d.getInt();
        systemTime = d.getLong();
        // The difference is taken against the phone clock at the moment the frame is read; a
        // camera time of 1,000,500 read at phone time 1,000,000 gives 500.
        systemTimeDef = systemTime - System.currentTimeMillis();
        getSDOK = 1;
        getFirstOK = 1;
    }

    /** The camera's settings: (keyword, int) pairs, each keyword that of the command that sets it. */
    void onDataSwap(ByteBuffer d) {
        byte[] k = new byte[4];
        // Entries are 8 bytes each: a 4-byte tag and an int. A trailing piece shorter than 8 bytes
        // is ignored.
        while (d.remaining() >= 8) {
            d.get(k);
            int v = d.getInt();
            // A tag not listed here is skipped without error, and the loop goes on to the next
            // entry.
            switch (new String(k)) {
                case KW_SLEEP: databin.setSleep(v); break;
                case KW_FAN: databin.setFan(v); break;
                case KW_WIFI_CHANNEL: databin.setWifiChannel(v); break;
                // An EPFQ value of 1 sets ExposureFreq to 50, and any other value sets it to 60.
                case KW_EP_FREQ: databin.setEpFreq(v); MainActivity.ExposureFreq = v == 1 ? 50 : 60; break;
                case KW_LIVE_QUALITY: databin.setLiveQualityMode(v); break;
                case KW_POWER_SAVE: databin.setPowerSaving(v); break;
                case KW_SAVE_POWER_TYPE: databin.setSavePowerType(v); break;
                case KW_RTMP: databin.setRtmpSwitch(v); break;
                case KW_IMG_QUALITY: databin.setImageQuality(v); break;
                case KW_DELAY: databin.setDelayMode(v); break;
                case KW_CAPTURE_MODE: databin.setCaptureMode(v); break;
                // The time-lapse value also goes into mTimeLapse, so a later TLPS frame starts
                // from the camera's value.
                case KW_TIME_LAPSE: databin.setTimeLapse(v); mTimeLapse = v; break;
                case KW_HDMI_TEXT: databin.setHdmiTextVis(v); break;
                case KW_COLOR: databin.setColorCtrl(v); break;
                case KW_TRANSLUCENT: databin.setTranslucent(v); break;
                case KW_BITRATE: databin.setBitrate(v); break;
                case KW_CONTRAST: databin.setContrast(v); break;
                case KW_SATURATION: databin.setSaturation(v); break;
                case KW_FPGA_ENCODE: databin.setFpgaEncodeType(v); break;
                case KW_TONE: databin.setHdrTone(v); break;
                case KW_ANTI_ALIASING: databin.setAntiAliasingEn(v); break;
                case KW_REMOVE_AA: databin.setRemoveAntiAliasingEn(v); break;
            }
        }
        // This is set after the loop, even when the frame held no entries.
        getDataSwapOK = 1;
    }

    /**
     * A piece of the camera's bottom image: int total, int offset, the name (int length, UTF-8), the bytes. Gathered in
     * bottomData; once whole, writeBottomFile writes it (bottomDefaultName to bottomDefault, else bottomDir).
     */
    void onBottomImage(ByteBuffer d) {
        // Pieces may arrive with any offset. The checks below keep each piece inside both
        // bottomTotal and bottomData.
        bottomTotal = d.getInt();
        int at = d.getInt();
        String n = text(d);
        int len = d.remaining();
        // A piece past the announced total, or a total larger than bottomData, is dropped; a
        // negative offset makes the get throw, and readFrames catches it.
        if (bottomTotal > bottomData.length || at + len > bottomTotal) return;
        d.get(bottomData, at, len);
        // Completion is judged from the end of the latest piece. With a total of 300,000, pieces
        // at 0 (200,000 bytes) and 200,000 (100,000 bytes) finish on the second.
        bottomCount = at + len;
        if (bottomCount < bottomTotal) return;
        boolean def = bottomDefaultName.equals(n);
        // writeBottomFile gets 0 for the default-named image and 1 for any other; a nonzero result
        // leaves both ok flags unset.
        if (datadownload.writeBottomFile(def ? 0 : 1, bottomData, bottomTotal) != 0) return;
        if (def) bottomDefaultOkEn = 1; else bottomOkEn = 1;
    }

    /** The camera's bottom text, as sendBottomTextMode sends it: 5 ints, then the text (int length, UTF-8). */
    void onBottomText(ByteBuffer d) {
        // Each value goes straight into the databin, in the order sendBottomTextMode writes them.
        databin.setBottomTMode(d.getInt());
        databin.setBottomTColor(d.getInt());
        databin.setBottomBColor(d.getInt());
        databin.setBottomTFont(d.getInt());
        databin.setBottomTLoop(d.getInt());
        databin.setBottomText(text(d));
    }

    /** The room items answering a map item: int its number, int count, then per 6-degree block int cenX, cenY, like. */
    void onRoomItems(ByteBuffer d) {
        // The answered item number comes first, then the count of entries.
        mRoomItemVal = d.getInt();
        int n = d.getInt();
        // The arrays are replaced on every frame. A negative count throws, leaving the previous
        // arrays in place and getRoomItemsOK unchanged.
        mRoomItemCenX = new int[n];
        mRoomItemCenY = new int[n];
        mRoomItemLike = new int[n];
        for (int i = 0; i < n; i++) {
            mRoomItemCenX[i] = d.getInt();
            mRoomItemCenY[i] = d.getInt();
            mRoomItemLike[i] = d.getInt();
        }
        // The length and the ready flag are set only after all entries are read, so a truncated
        // frame never raises the flag.
        mRoomItemLen = n;
        getRoomItemsOK = 1;
    }

    /**
     * Only values[0] to values[2] are used, each as four big-endian float bytes at offsets 0, 4
     * and 8. The array needs at least three elements.
     */
    public void sendGsensorValue(float[] values){
        for (int j = 0; j < 3; j++) {
            byte[] rtVal = ByteBuffer.allocate(4).putFloat(values[j]).array();
            for (int i = 0; i < 4; i++) { //拆解封包
                mSensorVal[(j*4) + i] = rtVal[i];
            }
        }
        sendSensorEn = 1;
    }

    public void sendTouchXY(float x1,float y1,float x2,float y2){
        // The four coordinates go in the order x1, y1, x2, y2, at byte offsets 0, 4, 8 and 12.
        float[] touchXY = {x1,y1,x2,y2};
        for (int j = 0; j < 4; j++) {
            byte[] rtVal = ByteBuffer.allocate(4).putFloat(touchXY[j]).array();
            for (int i = 0; i < 4; i++) { //拆解封包
                mTouchVal[(j*4) + i] = rtVal[i];
            }
        }
        sendTouchEn = 1;
    }

    public void sendSnapshot(){
        sendSnapshotEn = 1;
    }

    /**
     * Both values are stored for the record command before the flag is raised.
     */
    public void sendRecord(int recordEn, int TimeLapseMode){
        this.mTimeLapseMode = TimeLapseMode;
        this.mRecordEn = recordEn;
        sendRecordEn = 1;
    }

    // 0: EV, 1: MF, 2: MF with value 2
    public void sendAdjust(int mVal, int val){
        // Any mVal other than 0, 1 or 2 changes nothing and raises no flag. With mVal 2 and val 5,
        // the MF frame carries the ints 2 and 5.
        switch (mVal){
            case 0:
                mAdjustValue = val;
                sendEV = 1;
                break;

            case 1:
                mAdjustValue = val;
                sendMF = 1;
                break;
            case 2:
                mAdjustValue = val;
                sendMF = 2;
                break;
        }

    }

    /**
     * These two fields are also sent by the PLMD frame, so a later sendPlayModeCmd overwrites what
     * a pending MODE frame will carry.
     */
    public void sendModeSel(int playModeVal, int resoluMode){
        this.mPlayMode = playModeVal;
        this.mResoluMode = resoluMode;
        sendModeEn = 1;
    }

    /**
     * srcVal needs at least 16 bytes, read as four big-endian floats; a shorter array throws
     * IndexOutOfBoundsException.
     */
    public void getGsensorValue(byte[] srcVal){
        for (int j = 0; j < 4; j++) {
            mFloatVal[j] = ByteBuffer.wrap(srcVal,j*4,4).getFloat();
        }
    }

    public int getWiFiCnt(){
        return mWiFiCnt;
    }

    // 上面 WiFi Client 的 IPAddress 位置設定連接對象的 ip address
    public void setRemoteIP(String remoteIP, int port){
        // run reads both values once, when it connects, so they must be set before the thread
        // starts.
        this.mRemoteIP = remoteIP;
        this.SERVERPORT = port;
        this.state = 0;
    }

    public void sendSavePowerType(int type){
        mSavePowerStateVal = type;
        mSavePowerStateEn = 1;
    }

    /**
     * Strings may be null; sendFlags writes each as the length 0.
     */
    public void setWifiMode(int cmd, String ssid, String pwd, int secType, String ip, String gw, String prefix, String dns1, String dns2, int reboot){

        sendWifiModeCmd = cmd;
        sendWifiModeSsid = ssid;
        sendWifiModePwd = pwd;
        sendWifiModeType = secType;
        sendWifiModeIP = ip;
        sendWifiModeGateway = gw;
        sendWifiModePrefix = prefix;
        sendWifiModeDns1 = dns1;
        sendWifiModeDns2 = dns2;
        sendWifiModeReboot = reboot;
        sendWifiModeEn = 1;

    }

    /**
     * The message goes to the handler field with what set to 1 and the text under the key "data".
     */
    public void setmsg(Bundle b, Message msg, String info){
        b.putString("data", info);
        msg.setData(b);
        msg.what = 1;
        handler.sendMessage(msg);
    }

    public void stopThread(){
        // Clearing running first means the loop's next check ends it even if the close below does
        // not interrupt a read.
        state = 1;
        running = false;
        // A local copy is closed because the field is nulled right after. Closing makes a blocked
        // read in run fail, and run's catch ends the thread.
        Socket socket = this.socket;
        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException e) {

            }
            this.socket = null;
        }
        try {
            Thread.sleep(1);
        }
        catch (InterruptedException e) {

        }

        // interrupt also ends a sleep or wait the thread might be in.
        interrupt();
    }

    public void sendISOSel(int optionIso){

        // Options 1 to 7 map to 20 × (option − 1): option 4 gives 60. Option 0 gives -1; any other
        // option keeps the previous value but still raises the flag.
        switch (optionIso){
            case 0:
                mISOValue = -1;
                break;
            case 1:
                mISOValue = 0;
                break;
            case 2:
                mISOValue = 20;
                break;
            case 3:
                mISOValue = 40;
                break;
            case 4:
                mISOValue = 60;
                break;
            case 5:
                mISOValue = 80;
                break;
            case 6:
                mISOValue = 100;
                break;
            case 7:
                mISOValue = 120;
                break;
        }
        sendISOEn = 1;
    }

    public void sendFSel(int optionF){
        // Options 1 to 16 map to 280 − 20 × option, so 14 gives 0 and 16 gives -40. Options -1 to
        // -3 map to 260 − 20 × option, so -3 gives 320. 0 gives -1; any other option keeps the
        // previous value and still raises the flag.
        switch (optionF){
            case -3:
                mFValue = 320;
                break;
            case -2:
                mFValue = 300;
                break;
            case -1:
                mFValue = 280;
                break;
            case 0:
                mFValue = -1;
                break;
            case 1:
                mFValue = 260;
                break;
            case 2:
                mFValue = 240;
                break;
            case 3:
                mFValue = 220;
                break;
            case 4:
                mFValue = 200;
                break;
            case 5:
                mFValue = 180;
                break;
            case 6:
                mFValue = 160;
                break;
            case 7:
                mFValue = 140;
                break;
            case 8:
                mFValue = 120;
                break;
            case 9:
                mFValue = 100;
                break;
            case 10:
                mFValue = 80;
                break;
            case 11:
                mFValue = 60;
                break;
            case 12:
                mFValue = 40;
                break;
            case 13:
                mFValue = 20;
                break;
            case 14:
                mFValue = 0;
                break;
            case 15:
                mFValue = -20;
                break;
            case 16:
                mFValue = -40;
                break;
        }
        sendFEn = 1;
    }

    public void sendBSel(int secVal, int isoVal){

        mBModeSec = secVal;
        mBModeIso = isoVal;
        sendBModeEn = 1;
    }

    public void sendAppMode(int val){
        mAppModeVal = val;
        sendAppModeEn = 1;
    }

    public void sendWBSel(int wbVal){
        mWBMode = wbVal;
        sendWBEn = 1;
    }

    public void sendWBColor(int r,int g,int b){
        mWBColorR = r;
        mWBColorG = g;
        mWBColorB = b;

        // The databin gets the three channels as one dotted string: 255, 128, 0 become
        // "255.128.0".
        databin.setWbRGB(mWBColorR+"."+mWBColorG+"."+mWBColorB);
        sendWBColorEn = 1;
    }

    public void sendWBTP(int Temperature,int Tint){
        sendWBTemperatureVal = Temperature;
        sendWBTintVal = Tint;

        databin.setWbTemperature(sendWBTemperatureVal);
        databin.setWbTint(sendWBTintVal);

        sendWBTemperatureEn = 1;
    }

    public void needWBColor(){
        needWBColorEn = 1;
    }

    public void sendDemoSpeed(int mode, int val){
        DemoMode = mode;
        mDemoSpeed = val;
        sendDemoSpeedEn = 1;
    }

    public void sendCamSel(int mode){
        CamMode = mode;
        sendCamSelEn = 1;
    }

	public void sendSaveToSel(int i) {
		SaveToSel = i;
		sendSaveToSelEn = 1;
	}

	public void sendFormat() {
		sendFormatEn = 1;
	}

	public void sendPhoto(int start) {
		// Only a start of 0 clears the count and the three image lists; any other value keeps them
		// and raises the flag again.
		if (start == 0) {
			THMCount = 0;
			mImage.clear();
			mImgName.clear();
			mFileSize.clear();
		}
		sendPhotoEn = 1;
	}
	
	public void sendNeedPhoto() {
		sendNeedPhotoEn = 1;
	}

	public void sendPhotoStop() {
		// Setting 2 replaces a pending 1, so sendFlags sends THMS rather than the start.
		sendPhotoEn = 2;
	}
	
	public void sendFirst() {
		systemTimeFlag = 0;
		systemTimeTot = 0;
		sendFirstEn = 1;
	}
	
	public void sendDataSwap() {
		sendDataSwapEn = 1;
	}
	
	public void sendDownload() {
		sendDownloadEn = 1;
	}
	
	public void sendDownloadFile(int i) {
		sendDownloadFileVal = i;
		sendDownloadFileEn = 1;
	}
	
	public void sendDownloadStop() {
		// Setting 2 replaces a pending 1, and the DOWN frame carries the 2.
		sendDownloadEn = 2;
	}
	
	public void sendDelete() {
		sendDeleteEn = 1;
	}

	public void sendCaptureMode(int i){
		mCapMode = i;
		sendCaptureModeEn = 1;
	}
	
	public void sendTimeLapse(int i){
		mTimeLapse = i;
		sendTimeLapseEn = 1;
	}
	
	public void sendRecState(){
		sendRecStateEn = 1;
	}
	
	public void sendSharpness(int i) {
		mSharpness = i;
		sendSharpnessEn = 1;
	}
	
	public void sendGPS(Location location){
		// Only the reference is kept; the coordinates are read from it when the GPSL frame is
		// built.
		mGPSLocation = location;
		sendGPSEn = 1;
	}
	
	public void sendGsensorNew(float pan,float tilt,float rotate,float wide,long time) {
		mPan = pan;
		mTilt = tilt;
		mRotate = rotate;
		mWide = wide;
		mTime = time;
		sendGsensorNewEn = 1;
	}
	
	public void sendWifiDisableTime(int i) {
		wifiDisableTime = i;
		sendWifiDisableTimeEn = 1;
	}
	
	public void sendCaptureCnt(int i) {
		captureCnt = i;
		sendCaptureCntEn = 1;
	}
	
	public void sendEthernetSettings(int mode, String ip, String mask, String gateway, String dns) {
		netMode = mode;
		netIP = ip;
		netMask = mask;
		netGateway = gateway;
		netDNS = dns;
		sendEthernetSettingsEn = 1;
	}

	public void sendAutoUpload(int mode, String ip, String path, String user, String ps) {
		autoUploadMode = mode;
		autoUploadIP = ip;
		autoUploadPath = path;
		autoUploadUser = user;
		autoUploadPwd = ps;
		sendAutoUploadEn = 1;
	}
	
	public void sendChangeFPS(int i) {
		FPS = i;
		sendChangeFPSEn = 1;
	}
	
	public void sendPowerSave(int powerSave) {
		databin.setPowerSaving(powerSave);
		// The frame carries the value read back from the databin after storing it, not the
		// argument itself.
		sendPowerSaveVal = databin.getPowerSaving();
		sendPowerSaveEn = 1;
	}
	
	public void sendMediaPort(int i){
		mPort = i;
		sendMediaPortEn = 1;
	}
	
	public void sendDrivingRecord(int i){
		mDrivingRecord = i;
		sendDrivingRecordEn = 1;
	}
	
	public void sendWifiChannel(int i){
		mWifiChannel = i;
		sendWifiChannelEn = 1;
	}
	
	public void sendEPFreq(int i){
		mEPFreq = i;
		sendEPFreqEn = 1;
	}
	
	public void sendFanCtrl(int i){
		mFanCtrl = i;
		sendFanCtrlEn = 1;
	}
	
	public void sendLiveCtrl(int type, int stop){
		// A stop of 0 sends LSTP whatever the type. Otherwise type 0 asks for MJPG and type 1 for
		// H264, and any other type raises nothing.
		if(stop == 0) sendStopEn = 1;
		else if(type == 0) sendMjpegEn = 1;
		else if(type == 1) sendH264En = 1;
	}
	
	public void sendColorCtrl(int i) {
		mColorCtrl = i;
		sendColorCtrlEn = 1;
	}
	
	public void sendTranslucentCtrl(int i) {
		mTranslucent = i;
		sendTranslucentEn = 1;
	}
	
	public void sendRegulateCtrl(int i) {
		mRegulateVal = i;
		sendRegulateEn = 1;
	}
	
	public void sendAutoGlobalPhiAdj(int i) {
		mAutoGlobalPhiAdj = i;
		sendAutoGlobalPhiAdjEn = 1;
	}
	
	public void sendAGPAOneTime(int i) {
		mAGPAOneTime = i;
		sendAGPAOneTimeEn = 1;
	}
	
	public void sendEthState() {
		sendEthStateEn = 1;
	}
	
	public void sendHDMITextVis(int i) {
		mHDMITextVis = i;
		sendHDMITextVisEn = 1;
	}
	
	public void sendRTMPSwitch(int i) {
		mRTMPSwitchValue = i;
		sendRTMPSwitchEn = 1;
	}
	
	public void sendRTMPConfigure(){
		sendRTMPConfEn = 1;
	}
	
	public void sendUninstall(){
		sendUninstallEn = 1;
	}
	
	public void sendImageQuality(int i) {
		mImageQuality = i;
		sendImgQualityEn = 1;
	}
	
	public void sendLiveQuality(int i) {
		// The databin gets the new quality at once, before the frame is sent.
		databin.setLiveQualityMode(i);
		mLiveQuality = i;
		sendLiveQualityEn = 1;
	}
	
	public void sendSpeakerSwitch(int i) {
		mSpeakerSwitch = i;
		sendSpeakerSwitchEn = 1;
	}
	
	public void sendLEDBrightness(int i) {
		mLEDBrightness = i;
		sendLEDBrightnessEn = 1;
	}
	
	public void sendOLEDSwitch(int i) {
		mOLEDSwitch = i;
		sendOLEDSwitchEn = 1;
	}
	
	public void sendResolution(int i, int j) {
		mCameraMode = i;
		mResolution = j;
		sendResolutionEn = 1;
	}
	
	public void sendCameraMode(int i) {
		mCameraModeVal = i;
		sendCameraModeEn = 1;
	}
	
	/**
	 * The stored values are shared with sendModeSel and sendCameraMode; a later call to either of
	 * those changes what this pending frame carries.
	 */
	public void sendPlayModeCmd(int playMode, int resoluMode, int camMode, int hdrMode, int playType) {
		mPlayMode = playMode;
		mResoluMode = resoluMode;
		mCameraModeVal = camMode;
		mRecordHdr = hdrMode;
		mPlayType = playType;
		sendPlayModeCmdEn = 1;
	}
	
	public void sendCameraCountdown(int i) {
		mCameraCountdown = i;
		sendCameraCountdownEn = 1;
	}
	
	public void sendDelayMode(int i) {
		mDelayMode = i;
		sendDelayModeEn = 1;
	}
	
	public void sendDebugLogMode(int i) {
		mDebugLogMode = i;
		sendDebugLogModeEn = 1;
	}
	
	public void sendSyncDatabin(int i) {
		mSyncDatabinVal = i;
		sendSyncDatabinEn = 1;
	}
	
	public void sendBottomMode(int i, int j) {
		mBottomSW = i;
		mBottomSize = j;
		sendBottomModeEn = 1;
	}
	
	/**
	 * The databin copy is updated right away. A null text goes out with length 0 in the BTTX
	 * frame.
	 */
	public void sendBottomTextMode(int tMode,int tColor,int bColor,int tFont,int tLoop,String text) {
		mBottomTMode = tMode;
		mBottomTColor = tColor;
		mBottomBColor = bColor;
		mBottomTFont = tFont;
		mBottomTLoop = tLoop;
		mBottomText = text;
		databin.setBottomTMode(mBottomTMode);
		databin.setBottomTColor(mBottomTColor);
		databin.setBottomBColor(mBottomBColor);
		databin.setBottomTFont(mBottomTFont);
		databin.setBottomTLoop(mBottomTLoop);
		databin.setBottomText(mBottomText);
		sendBottomTextModeEn = 1;
	}
	
	public void sendFETE(int i) {
		mFpgaEncodeTypeVal = i;
		databin.setFpgaEncodeType(mFpgaEncodeTypeVal);
		sendFpgaEncodeTypeEn = 1;
	}
	
	public void sendHdrEvMode(int evMode,int manual,int number,int ev,int strength,int tone,int deghost) {
		mHdrEvModeVal = evMode;
		mHdrManual = manual;
		mHdrNumber = number;
		mHdrEv = ev;
		mHdrStrength = strength;
		// tone is taken from the databin, not from the argument
		mHdrTone = databin.getHdrTone();
		mHdrDeghost = deghost;
		databin.setHdrEvMode(mHdrEvModeVal);
		databin.setHdrManual(mHdrManual);
		databin.setHdrNumber(mHdrNumber);
		databin.setHdrIncrement(mHdrEv);

		databin.setHdrDeghosting(mHdrDeghost);
		// A manual value of 2 stores the strength as the auto strength; any other value stores it
		// as the plain strength.
		if (manual == 2) {
			databin.setHdrAutoStrength(mHdrStrength);
		} else {
			databin.setHdrStrength(mHdrStrength);
		}
		sendHdrEvModeEn = 1;
	}
	
	public void sendAebMode(int number,int ev) {
		mAebNumber = number;
		mAebEv = ev;
		databin.setAebNumber(mAebNumber);
		databin.setAebIncrement(mAebEv);
		sendAebModeEn = 1;
	}
	
	public void sendGetBottomImg() {
		sendGetBottomImgEn = 1;
	}
	
	public void sendSensorControl(int compassMode,int gsensorMode) {
		mCompassModeVal = compassMode;
		mGsensorModeVal = gsensorMode;
		sendSensorControlEn = 1;
	}

	public void sendRestoreDefault() {
		sendInitializeDatabinEn = 1;
	}
	
	public void getTHMName() {
		// The lists are cleared only when no name request is pending; a call while one is pending
		// keeps them and raises the flag again.
		if(getTHMNameFlag == 0){
			THMCount = 0;
			mImage.clear();
			mImgName.clear();
			mFileSize.clear();
		}
		getTHMNameEn = 1;
		getTHMNameFlag = 1;
	}
	
	public void sendSCNT(int i) {
		sendSetContrastVal = i;
		// The databin is updated at once, and sendFlags sends the same value in the SCNT frame.
		databin.setContrast(sendSetContrastVal);
		sendSetContrastEn = 1;
	}
	
	public void sendSSUN(int i) {
		sendSetSaturationVal = i;
		databin.setSaturation(sendSetSaturationVal);
		sendSetSaturationEn = 1;
	}
	
	public void sendGFOD(String folder) {
		mGetFolderVal = folder;
		// Both flags go up together: the first sends the GFOD request, and the second stays up
		// until onFolder stores the reply.
		mGetFolderEn = 1;
		mSendFolderEn = 1;
	}
	
	public void sendGEST() {
		mGetEstimateEn = 1;
	}
	
	public void sendGDFP() {
		mGetDefectivePixelEn = 1;
	}

	public void sendGSRS() {
		mGsensorResetEn = 1;
	}

	public void sendGHRD() {
		mGetHdrDefaultEn = 1;
	}

	public void sendTONE(int i) {
		// Unlike contrast and saturation, the tone is not stored in the databin here.
		mSendToneVal = i;
		mSendToneEn = 1;
	}

	public void sendPhotoAntiAliasing(int i) {
		mSendAntiAliasingVal = i;
		databin.setAntiAliasingEn(mSendAntiAliasingVal);
		mSendAntiAliasingEn = 1;
	}

	public void sendRemoveAntiAliasing(int i) {
		mSendRemoveAntiAliasingVal = i;
		databin.setRemoveAntiAliasingEn(mSendRemoveAntiAliasingVal);
		mSendRemoveAntiAliasingEn = 1;
	}
	
	public void sendLaserSwitch(int i) {
		mSendLaserSwitchVal = i;
		mSendLaserSwitchEn = 1;
	}
	
	public void sendRemoveHdrMode(int mode, int ev, int strength) {
		mSendRemoveMode = mode;
		mSendRemoveEv = ev;
		mSendRemoveStr = strength;
		databin.setRemoveHdrMode(mSendRemoveMode);
		databin.setRemoveHdrIncrement(mSendRemoveEv);

		// A mode of 1 stores the strength as the auto strength; any other mode stores it as the
		// plain strength.
		if (mode == 1) {
			databin.setRemoveHdrAutoStrength(mSendRemoveStr);
		} else {
			databin.setRemoveHdrStrength(mSendRemoveStr);
		}
		mSendRemoveEn = 1;
	}
	
	public void sendRecordBitrate(int i) {
		databin.setBitrate(i);
		// The frame carries the bitrate read back from the databin after storing the argument.
		mSendRecordBitrateVal = databin.getBitrate();
		mSendRecordBitrateEn = 1;
	}
	
	public void sendSystemSync() {
		mSendSystemSyncEn = 1;
	}

	public long getSystemTimeDef() {
		// Adding this to the phone's current time gives the camera's time: with 500 here and a
		// phone time of 2,000,000, the camera reads 2,000,500.
		return systemTimeDef;
	}
	
	public int getCaptureDCnt() {
		return captureDCnt;
	}
	
	public long getLastLiveViewTime() {
		return lastLiveViewTime;
	}
}
