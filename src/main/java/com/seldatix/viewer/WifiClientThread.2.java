package com.seldatix.viewer;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class WifiClientThread extends Thread {
    private static final String TAG = "WifiClient";
    /**
     * h264_dptr and h264_size are sized from this value when an instance is created. Changing it
     * later does not resize arrays that already exist.
     */
    public static int DECODER_BUFFER_MAX = 8;
    private int SERVERPORT = 8555;

    public final String bottomDefaultName = "background_bottom";
    public int bottomTotal = 0;
    public int bottomCount = 0;
    public int bottomOkEn = 0;
    public int bottomDefaultOkEn = 0;

    byte[] bottomData = new byte[1572864];

    public int mWiFiCnt = 0;
    public int mRecordEn = 0;
    public int mInputLength = 0;
    public int mPlayMode = 0;
    public int mResoluMode = 0;
    public int mTimeLapseMode = 0;
    float[] mFloatVal = new float[4];
    byte[] mSensorVal = new byte[16];
    byte[] mTouchVal = new byte[16];
    byte[] mInputData = new byte[1572864];
    public byte[] mCommandVal = new byte[20];

    private byte[] socketInput = new byte[1572864];
    /**
     * This is twice the size of socketInput: 2 × 1572864 = 3145728.
     */
    private byte[] socketDataQ = new byte[3145728];
    private int socketOst = 0;
    private int socketLen = 0;

    public byte[] h264_buff = new byte[3145728 ];
    public int[] h264_dptr = new int[ DECODER_BUFFER_MAX ];
    public int[] h264_size = new int[ DECODER_BUFFER_MAX ];
    public int h264_idx1=0;
    public int h264_idx2=0;
    public int h264_ofst=0;
    public boolean canReadH264Data = true;

    private int rtspState = 0;
    public int rtmpState = 0;

    ByteUtil byteUtil = new ByteUtil();

    int mCaptureMode = 0;
    private int mAdjustValue = 0;
    public int mSsavePowerStateEn = 0;
    public int mSsavePowerStateVal = 0;
    int mISOValue = -1;
    int mFValue = -1;
    int sendBModeEn = 0;
    int mBModeSec = 0;
    int mBModeIso = 0;
    int sendAppModeEn = 0;
    int mAppModeVal = 0;
    int mWBMode = 0;
    int sendWBColorEn = 0;
    int mWBColorR=0,mWBColorG=0,mWBColorB=0;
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
    private int sendGsensorNewEn = 0;
    private int sendWifiDisableTimeEn = 0;
    private int sendCaptureCntEn = 0;
    private int sendEthernetSettingsEn = 0;
    private int sendAutoUploadEn = 0;
    private int sendChangeFPSEn = 0;
    private int sendPowerSaveEn = 0;
    private int sendPowerSaveVal = 0;
    private int sendMediaPortEn = 0;
    private int sendDrivingRecordEn = 0;
    private int sendWifiChannelEn = 0;
    private int sendEPFreqEn = 0;
    private int sendFanCtrlEn = 0;
    private int sendStopEn = 0;
    private int sendColorCtrlEn = 0;
    private int sendTranslucentEn = 0;
    private int sendRegulateEn = 0;
    private int sendAutoGlobalPhiAdjEn = 0;
    private int sendAGPAOneTimeEn = 0;
    private int sendEthStateEn = 0;
    public int eth_connect = -1;
    public String eth_ip = null;
    private int sendHDMITextVisEn = 0;
    /**
     * This is the only send flag that starts at 1, so an SSID request is pending from
     * construction.
     */
    private int sendWifiSsidEn = 1;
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
    public int sendInitialzeDatabinEn = 0;
    public int getTHMNameEn = 0;
    public int getTHMNameFlag = 0;
    public int sendSetContrastEn = 0;
    public int sendSetContrastVal = 0;
    public int sendSetSaturationEn = 0;
    public int sendSetSaturationVal = 0;
    public int mCompassResultEn = 0;
    public int mCompassResultVal = 0;
    public int mSendFolderEn = 0;
    public long mSendFolderSize = 0;
    public String mSendFolderVal = "";
    public String mSendFolderValSize = "";

    long systemTimeDef = 0;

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
        // These are three HDR presets. The count rises 3, 5, 7 and the strength rises 70, 80, 90
        // from weak to strong.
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
        getmSendMapItemVal = 0;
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

    /**
     * This has a void return type, so it is an ordinary method and not a constructor. Calling it
     * creates nothing; it only logs and assigns fields.
     */
    public void WifiClientThread(){
        Log.d(TAG, "v0357, WifiClientThread: port=" + SERVERPORT);
        this.context = context;
        this.handler = handler;
    }

    public void sendGsensorValue(float[] values){
        for (int j = 0; j < 3; j++) {
            // ByteBuffer writes big-endian by default. Only values[0..2] are used, filling bytes
            // 0..11 and leaving bytes 12..15 of mSensorVal as they were. An array with fewer than
            // 3 elements throws.
            byte[] rtVal = ByteBuffer.allocate(4).putFloat(values[j]).array();
            for (int i = 0; i < 4; i++) { //拆解封包
                mSensorVal[(j*4) + i] = rtVal[i];
            }
        }
        // The flag is raised only after every byte is copied.
        sendSensorEn = 1;
    }

    public void sendTouchXY(float x1,float y1,float x2,float y2){
        float[] mTouchVal2 = {x1,y1,x2,y2};
        for (int j = 0; j < 4; j++) {
            // Four floats fill all 16 bytes of mTouchVal: x1 goes to bytes 0..3 and y2 to bytes
            // 12..15.
            byte[] rtVal = ByteBuffer.allocate(4).putFloat(mTouchVal2[j]).array();
            for (int i = 0; i < 4; i++) { //拆解封包
                mTouchVal[(j*4) + i] = rtVal[i];
            }
        }
        sendTouchEn = 1;
    }

    public void sendSnapshot(){
        sendSnapshotEn = 1;
    }

    public void sendRecord(int recordEn, int TimeLapseMode){
        this.mTimeLapseMode = TimeLapseMode;
        this.mRecordEn = recordEn;
        sendRecordEn = 1;
    }

    // 0: EV, 1: MF, 2: MF with value 2
    public void sendAdjust(int mVal, int val){
        // A selector outside 0..2 raises no flag and leaves mAdjustValue unchanged. Selector 2
        // sets sendMF to 2 rather than 1, so sendMF holds three distinct states.
        switch (mVal){
            case 0:
                sendEV = 1;
                mAdjustValue = val;
                break;

            case 1:
                sendMF = 1;
                mAdjustValue = val;
                break;
            case 2:
                sendMF = 2;
                mAdjustValue = val;
                break;
        }

    }

    public void sendModeSel(int playModeVal, int resoluMode){
        this.mPlayMode = playModeVal;
        this.mResoluMode = resoluMode;
        sendModeEn = 1;
    }

    public void getGsensorValue(byte[] srcVal){
        for (int j = 0; j < 4; j++) {
            // This reads four big-endian floats at offsets 0, 4, 8 and 12, so srcVal needs at
            // least 16 bytes. A shorter array throws IndexOutOfBoundsException.
            mFloatVal[j] = ByteBuffer.wrap(srcVal,j*4,4).getFloat();
        }
    }

    public int getWiFiCnt(){
        return mWiFiCnt;
    }

    // 上面 WiFi Client 的 IPAddress 位置設定連接對象的 ip address
    public void setRemoteIP(String remoteIP, int port){
        this.mRemoteIP = remoteIP;
        this.SERVERPORT = port;
        // Pointing at a new target resets state to 0; stopThread sets it to 1.
        this.state = 0;
    }

    public void sendSavePowerType(int type){
        mSsavePowerStateEn = 1;
        mSsavePowerStateVal = type;
    }

    public void setWifiMode(int cmd, String ssid, String pwd, int secType, String ip, String gw, String prefix, String dns1, String dns2, int reboot){

        sendWifiModeEn = 1;
        sendWifiModeCmd = cmd;
        sendWifiModeSsid = ssid;
        sendWifiModePwd = pwd;
        sendWifiModeType = secType;
        sendWifiModeIP = ip;
        sendWifiModeGateway = gw;
        sendWifiModePrefix = prefix;
        sendWifiModeDns1 = dns1;
        sendWifiModeDns2 = dns2;
        sendWifiModeeReboot = reboot;

    }

    public void setmsg(Bundle b, Message msg, String info){
        b.putString("data", info);
        msg.setData(b);
        msg.what = 1;
        // The caller's Bundle and Message are modified and then posted with what = 1 under the key
        // "data". Android rejects a Message that is already queued, so each call needs a fresh
        // Message.
        handler.sendMessage(msg);
    }

    public void stopThread(){
        state = 1;
        cruning = false;
        // The local copy makes the null check and close() act on the same reference, even if the
        // field changes in between.
        Socket socket = this.socket;
        if (socket != null) {
            try {
                // Closing the socket makes a thread blocked on its streams fail with an exception
                // instead of waiting. Failures from close() are ignored, and the field is cleared
                // either way.
                socket.close();
            }
            catch (IOException e) {

            }
            this.socket = null;
        }
        try {
            // If the calling thread was already interrupted, sleep throws at once, and that
            // interrupt status is cleared and ignored.
            Thread.sleep(1);
        }
        catch (InterruptedException e) {

        }

        // interrupt() targets this thread object, not the caller.
        interrupt();
    }

    public void sendISOSel(int optionIso){
        sendISOEn = 1;

        // Option 0 sends -1. Options 1..7 send (option - 1) * 20, so 1 gives 0 and 7 gives 120. An
        // unlisted option still raises sendISOEn but keeps the previous mISOValue.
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
    }

    public void sendFSel(int optionF){
        sendFEn = 1;
        // Option 0 sends -1. Every other option steps by 20 from 320 down to -40: -3 gives 320, -1
        // gives 280, 1 gives 260, 5 gives 180 and 16 gives -40. An option outside -3..16 still
        // raises sendFEn but keeps the previous mFValue.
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
    }

    public void sendBSel(int secVal, int isoVal){
        sendBModeEn = 1;

        mBModeSec = secVal;
        mBModeIso = isoVal;
    }

    public void sendAppMode(int val){
        sendAppModeEn = 1;
        mAppModeVal = val;
    }

    public void sendWBSel(int wbVal){
        sendWBEn = 1;
        mWBMode = wbVal;
    }

    public void sendWBColor(int r,int g,int b){
        sendWBColorEn = 1;
        mWBColorR = r;
        mWBColorG = g;
        mWBColorB = b;

        // The colour is stored as dot-separated decimals; for example, 255, 128, 0 becomes
        // "255.128.0".
        databin.setWbRGB(mWBColorR+"."+mWBColorG+"."+mWBColorB);
    }

    public void sendWBTP(int Temperature,int Tint){
        sendWBTemperatureVal = Temperature;
        sendWBTintVal = Tint;

        // databin is updated before the flag is raised, so both values are stored before
        // sendWBTemperatureEn reads 1.
        databin.setWbTemperature(sendWBTemperatureVal);
        databin.setWbTint(sendWBTintVal);

        sendWBTemperatureEn = 1;
    }

    public void needWBColor(){
        needWBColorEn = 1;
    }

    public void sendDemoSpeed(int mode, int val){
        sendDemoSpeedEn = 1;
        DemoMode = mode;
        mDemoSpeed = val;
    }

    public void sendCamSel(int mode){
        sendCamSelEn = 1;
        CamMode = mode;
    }
}
