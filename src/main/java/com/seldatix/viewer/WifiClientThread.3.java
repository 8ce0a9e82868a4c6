package com.seldatix.viewer;
import android.graphics.Bitmap;
import android.location.Location;
import java.util.Vector;

/**
 * Each send method only stores its arguments and raises a matching "En" flag, mostly to 1. Nothing
 * is transmitted in these methods. Some setters also mirror the value into databin.
 */
public class WifiClientThread extends Thread {
int sendMjpegEn = 0;
int sendH264En = 0;
private int sendSaveToSelEn = 0;
int SaveToSel;
/**
 * This flag, sendDataSwapEn and sendGPSEn start at 1, so those three requests are already raised
 * when the object is built.
 */
private int sendFristEn = 1;
private int sendFormatEn = 0;
public int sendDataSwapEn = 1;
private int sendGPSEn = 1;
private Location mGPSLocation;
public DataBin databin = new DataBin();
int THMCount = 0;
public int sendPhotoEn = 0;
public int sendNeedPhotoEn = 0;
/**
 * These three vectors are always cleared together, in sendPhoto(0) and in the first getTHMName
 * call.
 */
Vector<Bitmap> mImage = new Vector<Bitmap>();
Vector<String> mImgName = new Vector<String>();
Vector<Integer> mFileSize = new Vector<Integer>();
private int sendDownloadEn = 0;
private int sendDeleteEn = 0;

int sendDownloadFileEn;
int sendDownloadFileVal;
int mCapMode;
private int sendCaptureModeEn = 0;
int mTimeLapse;
private int sendTimeLapseEn = 0;
private int sendRecStateEn = 0;
int mSharpness;
private int sendSharpnessEn = 0;
private int sendGsensorNewEn;
private float mPan, mTilt, mRotate, mWide;
private long mTime;
int systemTimeFlag = 0;
private int sendWifiDisableTimeEn;
private int wifiDisableTime;
private int sendCaptureCntEn;
private int captureCnt;
private int sendEthernetSettingsEn;
private int netMode;
private String netIP, netMask, netGateway, netDNS;
private int sendAutoUploadEn;
private int autoUploadMode;
private String autoUploadIP, autoUploadPath, autoUploadUser, autoUploadPwd;
private int sendChangeFPSEn;
private int FPS;
private int sendPowerSaveEn;
private int sendPowerSaveVal;
private int sendMediaPortEn;
private int mPort;
private int sendDrivingRecordEn;
private int mDrivingRecord;
private int sendWifiChannelEn;
private int mWifiChannel;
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
private int sendEthStateEn;
private int sendHDMITextVisEn;
private int mHDMITextVis;
public int sendRTMPSwitchEn;
public int mRTMPSwitchValue;
public int sendRTMPConfEn;
public int sendUninstallEn;
public int sendImgQualityEn;
public int mImageQuality;
public int sendLiveQualityEn;
public int mLiveQuality;
public int sendSpeakerSwitchEn;
public int mSpeakerSwitch;
public int sendLEDBrightnessEn;
public int mLEDBrightness;
public int sendOLEDSwitchEn;
public int mOLEDSwitch;
public int sendResolutionEn;
public int mCameraMode;
public int mResolution;
public int sendCameraModeEn;
public int mCameraModeVal;
public int sendPlayModeCmdEn;
public int mPlayMode;
public int mResoluMode;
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
public int mSendFolderEn;
long systemTimeTot = 0;

	public void sendSaveToSel(int i) {
		sendSaveToSelEn = 1;
		SaveToSel = i;
	}

	public void sendFormat() {
		sendFormatEn = 1;
	}

	/**
	 * Only start == 0 resets THMCount and empties the three vectors. Any other value raises the
	 * flag and keeps what was already gathered.
	 */
	public void sendPhoto(int start) {
		sendPhotoEn = 1;
		if (start == 0) {
			THMCount = 0;
			mImage.clear();
			mImgName.clear();
			mFileSize.clear();
		}
	}
	
	public void sendNeedPhoto() {
		sendNeedPhotoEn = 1;
	}

	public void sendPhotoStop() {
		// This reuses sendPhotoEn with 2 rather than a separate flag. The value 2 marks a stop,
		// while 1 marks a start.
		sendPhotoEn = 2;
	}
	
	public void sendFrist() {
		sendFristEn = 1;
		// A new first request also zeroes systemTimeFlag and systemTimeTot.
		systemTimeFlag = 0;
		systemTimeTot = 0;
	}
	
	public void sendDataSwap() {
		sendDataSwapEn = 1;
	}
	
	public void sendDownload() {
		sendDownloadEn = 1;
	}
	
	public void sendDownloadFile(int i) {
		// The value is stored before the flag is raised, so it is already set once
		// sendDownloadFileEn is 1.
		sendDownloadFileVal = i;
		sendDownloadFileEn = 1;
	}
	
	public void sendDownloadStop() {
		// This is the same flag as sendDownload. The value 2 means stop and 1 means start.
		sendDownloadEn = 2;
	}
	
	public void sendDelete() {
		sendDeleteEn = 1;
	}

	public void sendCaptureMode(int i){
		sendCaptureModeEn = 1;
		mCapMode = i;
	}
	
	public void sendTimeLapse(int i){
		sendTimeLapseEn = 1;
		mTimeLapse = i;
	}
	
	public void sendRecState(){
		sendRecStateEn = 1;
	}
	
	public void sendSharpness(int i) {
		sendSharpnessEn = 1;
		mSharpness = i;
	}
	
	public void sendGPS(Location location){
		mGPSLocation = location;
		sendGPSEn = 1;
	}
	
	public void sendGsensorNew(float pan,float tilt,float rotate,float wide,long time) {
		sendGsensorNewEn = 1;
		mPan = pan;
		mTilt = tilt;
		mRotate = rotate;
		mWide = wide;
		mTime = time;
	}
	
	public void sendWifiDisableTime(int i) {
		sendWifiDisableTimeEn = 1;
		wifiDisableTime = i;
	}
	
	public void sendCaptureCnt(int i) {
		sendCaptureCntEn = 1;
		captureCnt = i;
	}
	
	public void sendEthernetSettings(int mode, String ip, String mask, String gateway, String dns) {
		sendEthernetSettingsEn = 1;
		netMode = mode;
		netIP = ip;
		netMask = mask;
		netGateway = gateway;
		netDNS = dns;
	}

	public void sendAutoUpload(int mode, String ip, String path, String user, String ps) {
		sendAutoUploadEn = 1;
		autoUploadMode = mode;
		autoUploadIP = ip;
		autoUploadPath = path;
		autoUploadUser = user;
		autoUploadPwd = ps;
	}
	
	public void sendChangeFPS(int i) {
		sendChangeFPSEn = 1;
		FPS = i;
	}
	
	public void sendPowerSave(int powerSave) {
		sendPowerSaveEn = 1;
		// The value is read back from databin, not taken from the argument, so whatever databin
		// keeps for powerSave is what gets recorded.
		databin.setPowerSaving(powerSave);
		sendPowerSaveVal = databin.getPowerSaving();
	}
	
	public void sendMediaPort(int i){
		sendMediaPortEn = 1;
		mPort = i;
	}
	
	public void sendDrivingRecord(int i){
		sendDrivingRecordEn = 1;
		mDrivingRecord = i;
	}
	
	public void sendWifiChannel(int i){
		sendWifiChannelEn = 1;
		mWifiChannel = i;
	}
	
	public void sendEPFreq(int i){
		sendEPFreqEn = 1;
		mEPFreq = i;
	}
	
	public void sendFanCtrl(int i){
		sendFanCtrlEn = 1;
		mFanCtrl = i;
	}
	
	public void sendLiveCtrl(int type, int stop){
		// A stop value of 0 means stop, and then type is ignored. With a non-zero stop, only type
		// 0 or 1 raises a flag; any other type changes nothing.
		if(stop == 0) sendStopEn = 1;
		else if(type == 0) sendMjpegEn = 1;
		else if(type == 1) sendH264En = 1;
	}
	
	public void sendColorCtrl(int i) {
		sendColorCtrlEn = 1;
		mColorCtrl = i;
	}
	
	public void sendTranslucentCtrl(int i) {
		sendTranslucentEn = 1;
		mTranslucent = i;
	}
	
	public void sendRegulateCtrl(int i) {
		sendRegulateEn = 1;
		mRegulateVal = i;
	}
	
	public void sendAutoGlobalPhiAdj(int i) {
		sendAutoGlobalPhiAdjEn = 1;
		mAutoGlobalPhiAdj = i;
	}
	
	public void sendAGPAOneTime(int i) {
		sendAGPAOneTimeEn = 1;
		mAGPAOneTime = i;
	}
	
	public void sendEthState() {
		sendEthStateEn = 1;
	}
	
	public void sendHDMITextVis(int i) {
		sendHDMITextVisEn = 1;
		mHDMITextVis = i;
	}
	
	public void sendRTMPSwitch(int i) {
		sendRTMPSwitchEn = 1;
		mRTMPSwitchValue = i;
	}
	
	public void sendRTMPConfigure(){
		sendRTMPConfEn = 1;
	}
	
	public void sendUninstall(){
		sendUninstallEn = 1;
	}
	
	public void sendImageQuality(int i) {
		sendImgQualityEn = 1;
		mImageQuality = i;
	}
	
	public void sendLiveQuality(int i) {
		sendLiveQualityEn = 1;
		databin.setLiveQualityMode(i);
		mLiveQuality = i;
	}
	
	public void sendSpeakerSwitch(int i) {
		sendSpeakerSwitchEn = 1;
		mSpeakerSwitch = i;
	}
	
	public void sendLEDBrightness(int i) {
		sendLEDBrightnessEn = 1;
		mLEDBrightness = i;
	}
	
	public void sendOLEDSwitch(int i) {
		sendOLEDSwitchEn = 1;
		mOLEDSwitch = i;
	}
	
	public void sendResolution(int i, int j) {
		sendResolutionEn = 1;
		// mCameraMode is a separate field from mCameraModeVal, which sendCameraMode and
		// sendPlayModeCmd write.
		mCameraMode = i;
		mResolution = j;
	}
	
	public void sendCameraMode(int i) {
		sendCameraModeEn = 1;
		mCameraModeVal = i;
	}
	
	public void sendPlayModeCmd(int playMode, int resoluMode, int camMode, int hdrMode, int playType) {
		sendPlayModeCmdEn = 1;
		mPlayMode = playMode;
		mResoluMode = resoluMode;
		// This overwrites the same mCameraModeVal that sendCameraMode sets, so whichever of the
		// two ran last wins.
		mCameraModeVal = camMode;
		mRecordHdr = hdrMode;
		mPlayType = playType;
	}
	
	public void sendCameraCountdown(int i) {
		sendCameraCountdownEn = 1;
		mCameraCountdown = i;
	}
	
	public void sendDelayMode(int i) {
		sendDelayModeEn = 1;
		mDelayMode = i;
	}
	
	public void sendDebugLogMode(int i) {
		sendDebugLogModeEn = 1;
		mDebugLogMode = i;
	}
	
	public void sendSyncDatabin(int i) {
		sendSyncDatabinEn = 1;
		mSyncDatabinVal = i;
	}
	
	public void sendBottomMode(int i, int j) {
		sendBottomModeEn = 1;
		mBottomSW = i;
		mBottomSize = j;
	}
	
	public void sendBottomTextMode(int tMode,int tColor,int bColor,int tFont,int tLoop,String text) {
		sendBottomTextModeEn = 1;
		mBottomTMode = tMode;
		mBottomTColor = tColor;
		mBottomBColor = bColor;
		mBottomTFont = tFont;
		mBottomTLoop = tLoop;
		mBottomText = text;
		// Every bottom-text setting is mirrored into databin as well as kept in the fields.
		databin.setBottomTMode(mBottomTMode);
		databin.setBottomTColor(mBottomTColor);
		databin.setBottomBColor(mBottomBColor);
		databin.setBottomTFont(mBottomTFont);
		databin.setBottomTLoop(mBottomTLoop);
		databin.setBottomText(mBottomText);
	}
	
	public void sendFETE(int i) {
		sendFpgaEncodeTypeEn = 1;
		mFpgaEncodeTypeVal = i;
		databin.setFpgaEncodeType(mFpgaEncodeTypeVal);
	}
	
	public void sendHdrEvMode(int evMode,int manual,int number,int ev,int strength,int tone,int deghost) {
		sendHdrEvModeEn = 1;
		mHdrEvModeVal = evMode;
		mHdrManual = manual;
		mHdrNumber = number;
		mHdrEv = ev;
		mHdrStrength = strength;
		// tone is taken from the databin, not from the argument
		mHdrTone = databin.getHdrTone();
		mHdrDeghost = deghost;
		databin.sethdrEvMode(mHdrEvModeVal);
		databin.setHdrManual(mHdrManual);
		databin.setHdrNumber(mHdrNumber);
		databin.setHdrIncrement(mHdrEv);

		databin.setHdrDeghosting(mHdrDeghost);
		// A manual value of 2 stores strength as the auto strength. Every other value stores it as
		// the plain strength. Only one of the two databin slots changes per call.
		if (manual == 2) {
			databin.setHdrAutoStrength(mHdrStrength);
		} else {
			databin.setHdrStrength(mHdrStrength);
		}
	}
	
	public void sendAebMode(int number,int ev) {
		sendAebModeEn = 1;
		mAebNumber = number;
		mAebEv = ev;
		databin.setAebNumber(mAebNumber);
		databin.setAebIncrement(mAebEv);
	}
	
	public void sendGetBottomImg() {
		sendGetBottomImgEn = 1;
	}
	
	public void sendSensorControl(int compassMode,int gsensorMode) {
		sendSensorControlEn = 1;
		mCompassModeVal = compassMode;
		mGsensorModeVal = gsensorMode;
	}

	public void sendRestoreDefault() {
		sendInitialzeDatabinEn = 1;
	}
	
	public void getTHMName() {
		// The lists are cleared only while getTHMNameFlag is 0. Later calls keep adding to them
		// until that flag goes back to 0.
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
		sendSetContrastEn = 1;
		sendSetContrastVal = i;
		databin.setContrast(sendSetContrastVal);
	}
	
	public void sendSSUN(int i) {
		sendSetSaturationEn = 1;
		sendSetSaturationVal = i;
		databin.setSaturation(sendSetSaturationVal);
	}
	
	public void sendGFOD(String folder) {
		// Two flags are raised for one folder request, and both carry the same folder value.
		mGetFolderEn = 1;
		mSendFolderEn = 1;
		mGetFolderVal = folder;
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
		mSendToneEn = 1;
		mSendToneVal = i;
	}

	public void sendPhotoAntiAliasing(int i) {
		mSendAntiAliasingEn = 1;
		mSendAntiAliasingVal = i;
		// The anti-aliasing value is mirrored into databin alongside the request flag.
		databin.setAntiAliasingEn(mSendAntiAliasingVal);
	}

	public void sendRemoveAntiAliasing(int i) {
		mSendRemoveAntiAliasingEn = 1;
		mSendRemoveAntiAliasingVal = i;
		databin.setRemoveAntiAliasingEn(mSendRemoveAntiAliasingVal);
	}
	
	public void sendLaserSwitch(int i) {
		mSendLaserSwitchEn = 1;
		mSendLaserSwitchVal = i;
	}
	
	public void sendRemoveHdrMode(int mode, int ev, int strength) {
		// Unlike the other setters here, this one raises its flag last, after the fields and
		// databin are updated.
		mSendRemoveMode = mode;
		mSendRemoveEv = ev;
		mSendRemoveStr = strength;
		databin.setRemoveHdrMode(mSendRemoveMode);
		databin.setRemoveHdrIncrement(mSendRemoveEv);

		// For removal, mode 1 selects the auto-strength slot. Any other mode writes the plain
		// strength.
		if (mode == 1) {
			databin.setRemoveHdrAutoStrength(mSendRemoveStr);
		} else {
			databin.setRemoveHdrStrength(mSendRemoveStr);
		}
		mSendRemoveEn = 1;
	}
	
	public void sendRecordBitrate(int i) {
		databin.setBitrate(i);
		// As with power saving, the recorded bitrate is whatever databin returns after the set
		// call, not the raw argument.
		mSendRecordBitrateVal = databin.getBitrate();
		mSendRecordBitrateEn = 1;
	}
	
	public void sendSystemSync() {
		mSendSystemSyncEn = 1;
	}

	public long getSystemTimeDef() {
		return systemTimeDef;
	}
	
	public int getCaptureDCnt() {
		return captureDCnt;
	}
	
	public long getLastLiveViewTime() {
		return lastLiveViewTime;
	}
}
