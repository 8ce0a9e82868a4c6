/*
 * Holds command ids and status values for the record, thumbnail, image, data and RTMP channels;
 * initStatus seeds every sId and tId with one shared random value.
 */
package com.seldatix.viewer;

import java.util.Random;

public class SocketCmdStatus {

	public static final int maxValue = 10000000;
	public static final int minValue = 1;
	
	// Record
	int sId_Record = 0;
	/**
	 * tId starts equal to sId: 0 from these initializers, and the random seed after initStatus.
	 */
	int tId_Record = sId_Record;
	int recStatus = 0;
	int f_recStatus = 0;
	int p_recStatus = 0;
	
	int recLock = 0;
	boolean isSendRecM = false;
	
	// Video & Thumbnail
	int sId_Thumbnail = 0;
	int tId_Thumbnail = sId_Thumbnail;
	int thmStatus = 0;
	boolean isSendThmM = false;
	
	// Image
	int sId_Image = 0;
	int tId_Image = sId_Image;
	int imgStatus = 0;
	boolean isSendImgM = false;
	
	// Data
	int sId_Data = 0;
	int tId_Data = sId_Data;
	int dataStatus = 0;
	
	// RTMP
	int sId_Rtmp = 0;
	int tId_Rtmp = sId_Rtmp;
	int rtmpStatus = 0;


	public void initStatus() {
		Random rand = new Random();
		// nextInt(maxValue) gives 0 to 9999999, so adding minValue yields 1 to 10000000 and never
		// 0.
		int initValue = rand.nextInt(maxValue) + minValue;
		sId_Record = initValue;
		tId_Record = sId_Record;
		
		sId_Thumbnail = initValue;
		tId_Thumbnail = sId_Thumbnail;
	
		sId_Image = initValue;
		tId_Image = sId_Image;
		
		sId_Data = initValue;
		tId_Data = sId_Data;
		
		sId_Rtmp = initValue;
		tId_Rtmp = sId_Rtmp;
	}

}
