/*
 * Holds one int or String per camera setting, each starting at 0 or the empty string, written
 * through setters and read through getters that only some fields have. The settings screen reads
 * sleep, fan, Wi-Fi channel, epFreq, RTMP switch, power-saving type and live quality, and turns
 * each into an option index. The firmware screen and the camera information read the firmware
 * version. Setters store whatever they are given, with no range check.
 */
package com.seldatix.viewer;

/**
 * The app's mirror of the camera's settings, kept by WifiClientThread.
 */
public class DataBin {
	/**
	 * Of the HDR fields here and the AEB and removal fields on the next line, only hdrTone can be
	 * read back; the others have setters alone.
	 */
	private int capHdrMode = 0, hdrEvMode = 0, hdrManual = 0, hdrNumber = 0, hdrIncrement = 0, hdrStrength = 0, hdrAutoStrength = 0, hdrDeghosting = 0, hdrTone = 0;
	private int aebNumber = 0, aebIncrement = 0, removeHdrMode = 0, removeHdrIncrement = 0, removeHdrStrength = 0, removeHdrAutoStrength = 0;
	private int antiAliasingEn = 0, removeAntiAliasingEn = 0, contrast = 0, saturation = 0, wbTemperature = 0, wbTint = 0;
	private int bitrate = 0, powerSaving = 0, liveQualityMode = 0, fpgaEncodeType = 0;
	private int bottomMode = 0, bottomSize = 0, bottomTMode = 0, bottomTColor = 0, bottomBColor = 0, bottomTFont = 0, bottomTLoop = 0;
	/**
	 * Each string stays empty until set. The firmware screen takes an empty firmwareVersion as an
	 * unknown version and skips the version check.
	 */
	private String wbRGB = "", bottomText = "", firmwareVersion = "";
	// the settings that the camera's data swap fills (WifiClientThread.onDataSwap)
	private int sleep = 0, fan = 0, wifiChannel = 0, epFreq = 0, savePowerType = 0, rtmpSwitch = 0, imageQuality = 0, delayMode = 0, captureMode = 0, timeLapse = 0, hdmiTextVis = 0, colorCtrl = 0, translucent = 0;

	public void setCapHdrMode(int v) { capHdrMode = v; }
	public void setHdrEvMode(int v) { hdrEvMode = v; }
	public void setHdrManual(int v) { hdrManual = v; }
	public void setHdrNumber(int v) { hdrNumber = v; }
	public void setHdrIncrement(int v) { hdrIncrement = v; }
	public void setHdrStrength(int v) { hdrStrength = v; }
	public void setHdrAutoStrength(int v) { hdrAutoStrength = v; }
	public void setHdrDeghosting(int v) { hdrDeghosting = v; }
	public int getHdrTone() { return hdrTone; }
	public void setHdrTone(int v) { hdrTone = v; }
	public void setAebNumber(int v) { aebNumber = v; }
	public void setAebIncrement(int v) { aebIncrement = v; }
	public void setRemoveHdrMode(int v) { removeHdrMode = v; }
	public void setRemoveHdrIncrement(int v) { removeHdrIncrement = v; }
	public void setRemoveHdrStrength(int v) { removeHdrStrength = v; }
	public void setRemoveHdrAutoStrength(int v) { removeHdrAutoStrength = v; }
	public void setAntiAliasingEn(int v) { antiAliasingEn = v; }
	public void setRemoveAntiAliasingEn(int v) { removeAntiAliasingEn = v; }
	public void setContrast(int v) { contrast = v; }
	public void setSaturation(int v) { saturation = v; }
	public void setWbRGB(String v) { wbRGB = v; }
	public void setWbTemperature(int v) { wbTemperature = v; }
	public void setWbTint(int v) { wbTint = v; }
	public int getBitrate() { return bitrate; }
	public void setBitrate(int v) { bitrate = v; }
	public int getPowerSaving() { return powerSaving; }
	public void setPowerSaving(int v) { powerSaving = v; }
	/**
	 * The settings screen uses this value directly as the index into the live quality options, so
	 * 0 selects the first option.
	 */
	public int getLiveQualityMode() { return liveQualityMode; }
	public void setLiveQualityMode(int v) { liveQualityMode = v; }
	public void setFpgaEncodeType(int v) { fpgaEncodeType = v; }
	public int getBottomMode() { return bottomMode; }
	public void setBottomMode(int v) { bottomMode = v; }
	public int getBottomSize() { return bottomSize; }
	public void setBottomSize(int v) { bottomSize = v; }
	public void setBottomTMode(int v) { bottomTMode = v; }
	public int getBottomTColor() { return bottomTColor; }
	public void setBottomTColor(int v) { bottomTColor = v; }
	public int getBottomBColor() { return bottomBColor; }
	public void setBottomBColor(int v) { bottomBColor = v; }
	public void setBottomTFont(int v) { bottomTFont = v; }
	public void setBottomTLoop(int v) { bottomTLoop = v; }
	public String getBottomText() { return bottomText; }
	/**
	 * Stores the reference as given, so a null passed here makes getBottomText return null.
	 */
	public void setBottomText(String v) { bottomText = v; }
	public String getFirmwareVersion() { return firmwareVersion; }
	public void setFirmwareVersion(String v) { firmwareVersion = v; }
	/**
	 * Sleep is kept in seconds. The settings screen turns it into an option index by its place in
	 * 60, 120, 180, 300 and -2, so 180 shows option 2 and any other value gives -1.
	 */
	public int getSleep() { return sleep; } public void setSleep(int v) { sleep = v; }
	public int getFan() { return fan; } public void setFan(int v) { fan = v; }
	/**
	 * The settings screen uses the Wi-Fi channel unchanged as its row's option index. Fan, epFreq,
	 * RTMP switch and power-saving type on the neighbouring lines are read the same way.
	 */
	public int getWifiChannel() { return wifiChannel; } public void setWifiChannel(int v) { wifiChannel = v; }
	public int getEpFreq() { return epFreq; } public void setEpFreq(int v) { epFreq = v; }
	public int getSavePowerType() { return savePowerType; } public void setSavePowerType(int v) { savePowerType = v; }
	public int getRtmpSwitch() { return rtmpSwitch; } public void setRtmpSwitch(int v) { rtmpSwitch = v; }
	public void setImageQuality(int v) { imageQuality = v; }
	public void setDelayMode(int v) { delayMode = v; }
	public void setCaptureMode(int v) { captureMode = v; }
	public void setTimeLapse(int v) { timeLapse = v; }
	public void setHdmiTextVis(int v) { hdmiTextVis = v; }
	public void setColorCtrl(int v) { colorCtrl = v; }
	public void setTranslucent(int v) { translucent = v; }
}
