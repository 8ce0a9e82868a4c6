package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs as its own thread. Almost all state lives in package or public fields, so code in the
 * package can set the send flags and read back the results directly.
 */
public class WifiClientThread extends Thread
{
	/**
	 * Public, static and not final, so any code can change this limit of 8 at run time, and the
	 * change applies to every instance.
	 */
	public static int DECODER_BUFFER_MAX = 8;
	
	/**
	 * Lookup table for writing bytes as hex text: the high and low four bits each index one
	 * character. For example, 0x3A gives '3' then 'A'.
	 */
	protected static final char[] hexArray="0123456789ABCDEF".toCharArray();
	
	public Context context;
    public Socket socket = null;
	public Handler handler;
	/**
	 * A boxed Boolean rather than boolean, so it can hold null. Unboxing a null here throws
	 * NullPointerException.
	 */
	public Boolean isrun=true;
	private int SERVERPORT =8555;
	public OutputStream os = null; 
	public InputStream in = null; 
	public int state=0;
	public boolean cruning=true;
	public int mDisableMJPG=0;
	DataDownload datadownload=new DataDownload();
    private String mRemoteIP="192.168.43.1";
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
     * These six send flags, down to sendAudioInfo, start at 1, unlike the other send flags, which
     * start at 0.
     */
    private int sendFristEn=1;
	private int sendZoneEn=1;
	private int sendFormatEn=0;
	public int sendDataSwapEn=1;
	private int sendGPSInit=1;
	private int sendGPSEn=1;
	private int sendAudioInfo=1;
    int getFristOK=0;
    public DataBin databin=new DataBin();
    int getRecStateOK=0;
    /**
     * Starts at -2 rather than 0.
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
    /**
     * Starts at 999, not 0.
     */
    public int captureDCnt=999;
	public int gsensorPitch=-1;
	public int gsensorRoll=-1;
	public int lidarState=0;
	public int lidarCode=0;
	public String lidarVersion="";
    /**
     * Default strings set the expected shapes: six digits here, and hours, minutes and seconds as
     * HH:MM:SS below.
     */
    String cap_num="000000";
    String rec_time="00:00:00";
    int power=0;
    long systemTime=0x00;
    int getSDOK=0;
    int getPhotoOK=0;
    /**
     * Each 1536*1024 buffer is 1,572,864 bytes (1.5 MiB). With ImgData, downloadData and mBotmData
     * this comes to 6 MiB allocated for every instance at construction, before any data arrives.
     */
    byte[] photoData=new byte[1536*1024];
    int photoLen=0;
    int THMTotle=0;
    int THMCount=0;
    int getTHMOK=0;
    /**
     * Vector synchronizes each call, but the HashMaps below do not.
     */
    Vector<String> mTHMFileName = new Vector<String>();
    Map<String,String> mTHMPCDSize = new HashMap<String,String>();
    Map<String,String> mTHMOBJSize = new HashMap<String,String>();
    public int sendPhotoEn=0;
    public int sendNeedPhotoEn=0;
    byte[] ImgData=new byte[1536*1024];
    int ImgLen=0;
    int ImgTotle=0;
    int ImgCount=0;
    Vector<Bitmap> mImage = new Vector<Bitmap>();
    Vector<String> mImgName = new Vector<String>();
    Vector<Integer> mFileSize=new Vector<Integer>();
    int getImgOK=0;
    private int sendDownloadEn=0;
    byte[] downloadData=new byte[1536*1024];
    int DownloadTotle=0;
    int DownloadCount=0;
    int getDownloadOK=0;
    private int sendDeleteEn=0;
    int getDeleteOK=0;
    private int sendCaptureModeEn=0;
    private int sendTimeLapseEn=0;
    private int sendRecStateEn=0;
    private int sendSharpnessEn=0;
    private int FPS;
    int systemTimeFlag=0;
    long systemTimeTot=0;
    int getFeedBackEn=0;
    /**
     * Fixed at exactly 4 bytes.
     */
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
    int sendWifiModeeReboot;
    public int mBotmEn=0;
    public byte[] mBotmData=new byte[1536*1024];
    public int mBotmLen=0;
    /**
     * Starts at -1, while the other totals and counts start at 0.
     */
    public int mBotmTotle=-1;
    /**
     * Final with no initializer here, so every constructor must assign it exactly once or the
     * class will not compile.
     */
    public final String bottomDefaultName;
    public int bottomTotal;
    public int bottomCount;
    public int bottomOkEn;
    public int bottomDefaultOkEn;
    /**
     * Null until assigned; unlike the photo buffers above, no space is allocated at construction.
     */
    byte[] bottomData;
    public int mWiFiCnt;
    public int mRecordEn;
    public int mInputLength;
    public int mPlayMode;
    public int mResoluMode;
    public int mTimeLapseMode;
    /**
     * These arrays are null until allocated, so each must be created before its first read or
     * write.
     */
    float[] mFloatVal;
    byte[] mSensorVal;
    byte[] mTouchVal;
    byte[] mInputData;
    public byte[] mCommandVal;
    private byte[] socketInput;
    private byte[] socketDataQ;
    private int socketOst;
    private int socketLen;	
    /**
     * The H.264 buffer and its pointer and size tables start as null. The two indices and the
     * offset start at 0.
     */
    public byte[] h264_buff;
    public int[] h264_dptr;
    public int[] h264_size;
    public int h264_idx1;
    public int h264_idx2;
    public int h264_ofst;
    public boolean canReadH264Data;
    private int rtspState;
    public int rtmpState;
    ByteUtil byteUtil;
    SocketCommandDecoder socketCmdDecoder;
    int mCaptureMode;
    private int mAdjustValue;
    public int mSsavePowerStateEn;
    public int mSsavePowerStateVal;
    int mISOValue;
    int mFValue;
    int sendBModeEn;
    int mBModeSec;
    int mBModeIso;
    int sendAppModeEn;
    int mAppModeVal;
    int mWBMode;
    int sendWBColorEn;
    int mWBColorR;
    int mWBColorG;
    int mWBColorB;
    int sendWBTemperatureEn;
    int sendWBTemperatureVal;
    int sendWBTintVal;
    int needWBColorEn;
    int mDemoSpeed;
    int sendDownloadFileEn;
    int sendDownloadFileVal;
    int mCapMode;
    int mTimeLapse;
    int mSharpness;
    long systemTimeDef;
    private long lst;
    private long cur;
    private double nowTime;
	private double lstTime;
	long lstTimeConnect;
    private int key_f;
    private int sendGsensorNewEn;
    private int sendWifiDisableTimeEn;
    private int wifiDisableTime;
    private int sendCaptureCntEn;
    private int captureCnt;
    private int sendEthernetSettingsEn;
    private int netMode;
    private String netIP;
    private String netMask;
    private String netGateway;
    private String netDNS;
    private int sendAutoUploadEn;
    private int autoUploadMode;
    private String autoUploadIP;
    private String autoUploadUser;
    private String autoUploadPwd;
    private String autoUploadPath;
    private int sendChangeFPSEn;
    private int sendPowerSaveEn;
    private int sendPowerSaveVal;
    private int sendMediaPortEn;
    private int mPort;
    private int sendDrivingRecordEn;
    private int mDrivingRecord;
    private int mWifiChannel;
    private int sendWifiChannelEn;
    private int sendEPFreqEn;
    private int mEPFreq;
    private int sendFanCtrlEn;
    private int mFanCtrl;
    private int sendStopEn;
    private int sendColorCtrlEn;
    private int mColorCtrl;
    private int sendTranslucentEn;
    private int mTranslucent;
    private int sendRegulateEn;
    private int mRegulateVal;
    private int sendAutoGlobalPhiAdjEn;
    private int mAutoGlobalPhiAdj;
    private int sendAGPAOneTimeEn;
    private int mAGPAOneTime;
    private Location mGPSLocation;
    private long mTime;
    private float mWide,mTilt,mPan,mRotate;
    private int sendEthStateEn;
    public int eth_connect;
    public String eth_ip;
	private int sendHDMITextVisEn;
	private int mHDMITextVis;
    private int sendWifiSsidEn;
    public int getWifiSsidEn;
    public String getWifiSsidValue;
	public int sendRTMPSwitchEn;
	public int sendRTMPConfEn;
	public int getUninstallEn;
	public int sendUninstallEn;
	public int getKelvinEn;
	public int getKelvinVal;
	public int getKelvinPlus;
	public int sendImgQualityEn;
	public int sendLiveQualityEn;
	public int sendSpeakerSwitchEn;
	public int sendLEDBrightnessEn;
	public int sendOLEDSwitchEn;
	public int sendResolutionEn;
	public int sendCameraModeEn;
	public int sendPlayModeCmdEn;
	public int mRecordHdr;
	public int mPlayType;
	public int sendCameraCountdownEn;
	public int mCameraCountdown;
	public int sendDelayModeEn;
	public int mDelayMode;
	public int sendDebugLogModeEn;
	public int mDebugLogMode;
	public int sendSyncDatabinEn;
	public int mSyncDatabinVal;
	public int sendBottomModeEn;
	public int mBottomSW;
	public int mBottomSize;
	public int sendBottomTextModeEn;
	public int mBottomTMode;
	public int mBottomTColor;
	public int mBottomBColor;
	public int mBottomTFont;
	public int mBottomTLoop;
	public String mBottomText;
	public int sendFpgaEncodeTypeEn;
	public int mFpgaEncodeTypeVal;
	public int sendHdrEvModeEn;
	public int mHdrEvModeVal;
	public int mHdrManual;
	public int mHdrNumber;
	public int mHdrEv;
	public int mHdrStrength;
	public int mHdrTone;
	public int mHdrDeghost;
	public int sendAebModeEn;
	public int mAebNumber;
	public int mAebEv;
	public int sendGetBottomImgEn;
	public int sendSensorControlEn;
	public int mCompassModeVal;
	public int mGsensorModeVal;
	public int sendInitialzeDatabinEn;
	public int getTHMNameEn;
	public int getTHMNameFlag;
	public int sendSetContrastEn;
	public int sendSetContrastVal;
	public int sendSetSaturationEn;
	public int sendSetSaturationVal;
	public int mCompassResultEn;
	public int mCompassResultVal;
	public int mSendFolderEn;
	public long mSendFolderSize;
	public String mSendFolderVal;
	public String mSendFolderValSize;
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
	public int getmSendMapItemVal;
	public int mSendMapItemStatus;
	public int mSendMapItemNumber;
	public int mSendMapItemMoveX;
	public int mSendMapItemMoveY;
	public int mRoomItemVal;
	public int mRoomItemLen;
	/**
	 * The room item arrays start as null.
	 */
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
}
