/*
 * Static helpers that check IPv4 addresses, ports and device SSIDs, write a bitmap as a JPEG,
 * compute an image subsampling factor, and map numeric camera mode codes and folder-name letters
 * to categories. Nearly all of them are stateless. The exceptions are ssidList, which supplies
 * checkSSIDFormat's accepted prefixes, and beforeHdrState, which isHDRMode returns for modes in
 * its non-HDR list.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 *
 * 一些有用到的相關靜態 function
 */
public class US360Util {
	public static final String TAG = "US360Util";

	/** SSID format **/ // US360相關ssid #define於此
	public static String ssidList[] = {"US_", "piiq-HD_", "peek-HD_"};
	
	/**
	 * Shared mutable state; isHDRMode's answer for non-HDR modes is whatever was last stored here.
	 */
	public static boolean beforeHdrState = true;			// true: HDR2, false: HDR1
	
	// 將數字不足位數前面補零
	public static String fillZero(int number, int len) {
		// Pads on the left only: fillZero(7, 3) gives "007", and fillZero(1234, 3) returns "1234"
		// unchanged.
		String str = number + "";	
		for (int i=str.length(); i < len; i++) {
			str = "0" + str;
		}
		return str;
	}
	
	public static boolean isNumeric(String str){
		// The pattern allows zero digits, so an empty string counts as numeric; a sign or a
		// decimal point makes the result false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if( !isNum.matches() ){
			return false; 
		} 
		return true; 
	}

	public static void saveBitmapToJPEG(Context context, Bitmap bitmap, String fileName) {
        if (context == null)
			return;
        if (bitmap == null)
			return;
		if (fileName.trim().equals(""))
			return;

		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the highest JPEG setting. SingleMediaScanner is given the file only
			// after the stream is flushed and closed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			new SingleMediaScanner(context,file);		
		} catch (Exception e) {
			Log.e(TAG, "saveBitmapToJPEG() Exception", e);
		}
	}
	
	public static boolean checkAddressFormat(String address) {
		boolean ok = true;		
		String str[] = address.split("\\.");	
		if (str.length == 4) {
			for (int i=0; i < str.length; i++) {
				int num = 0;
				try {
					num = Integer.parseInt(str[i]);
				} catch (NumberFormatException e) {
					Log.e(TAG, "checkAddressFormat() NumberFormatException", e);
					return false;					
				}
				
				if (num >=0  && num <= 255) {
					ok = true;
				}
				else {
					ok = false;
					break;
				}
			}
			return ok;
		}
		else
			return false;
	}
	
	/**
	 * True means the port is not allowed. That covers the four listed ports and any text that is
	 * not a number, so "abc" counts as reserved.
	 */
	public static boolean checkReservedPort(String port) {
		int numPort = 0;	// 若輸入的非數字則不給連
		try {
			numPort = Integer.parseInt(port);		
		} catch (NumberFormatException e) {
			Log.e(TAG, "checkReservedPort() NumberFormatException", e);
			return true;					
		}
		if (numPort == 8080 || numPort == 8554 || numPort == 8556 || numPort == 8557) {
			return true;
		}
		else
			return false;
	}
	public static boolean checkPortFormat(String port) {
		boolean ok = false;
		int num = 0;
		try {
			num = Integer.parseInt(port);
		} catch (NumberFormatException e) {
			Log.e(TAG, "checkPortFormat() NumberFormatException", e);
			return false;					
		}
		
		if ( (num > 1024) && (num <= 65534) ) // 可用的 port number 1025~65534
			ok = true;

		return ok;
	}
	
	// 定義期望的長和寬
	static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { 
		// Returns 1 when the image already fits both limits; otherwise it takes the larger of the
		// two rounded ratios. Example: 4000x3000 with a 1000x1000 target gives widthRatio 4 and
		// heightRatio 3, so 4. Because of rounding, 1400 against a 1000 target gives 1 and no
		// reduction.
		int inSampleSize = 1;
		final int height = options.outHeight; // 原始图片的高宽 
		final int width = options.outWidth;
		
		if (height > reqHeight || width > reqWidth) { // 计算实际高宽和目标高宽的比率 
			final int heightRatio = Math.round((float) height / (float) reqHeight); 
			final int widthRatio = Math.round((float) width / (float) reqWidth); // 选择宽和高中较大的比率作为inSampleSize的值
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio; 
		} 
		return inSampleSize; 
	}
	
	///// USE wifi connect

	static public boolean checkSSIDFormat(String SSIDName) {
		// "US_1234" (7 chars) matches prefix "US_" and ends in four digits, so it passes. For
		// "piiq-HD_0042.OSC", ".OSC" is removed before the last four characters are taken, giving
		// "0042". The name must be longer than its prefix, and the 7 to 20 length limit counts the
		// ".OSC" suffix.
		int len = SSIDName.length();	
		if ( len <= 20 && len >= 7) {	// us360 (15), piiq-HD (13)
			// 這邊先偵測是否有相關定義字頭, 再偵測前面應有底線區隔, 最後是最後四碼為數字
			int beginLen = 0;
			boolean matched = false;			
			for (int i=0; i < ssidList.length; i++) {
				beginLen = ssidList[i].length();
				if (len > beginLen) {
					if (ssidList[i].equals(SSIDName.substring(0, beginLen))) {
						matched = true;
					}
				}
			}
			if (!matched)
				return false;				
			
			String tmp = SSIDName.replace(".OSC", "");
			len = tmp.length();
			tmp = tmp.substring(len-4, len); // 後4碼為數字
			
			int cEndIndex = SSIDName.indexOf("_");
			cEndIndex = cEndIndex + 1;
			
			if( cEndIndex > 0 && cEndIndex >= 0) {
				if ( isNumeric(tmp) ) {
					return true;
				}
			}
		}
		return false;	
	}
	
	static public String getSSIDNumber(String SSIDName) {
		if (checkSSIDFormat(SSIDName) ) {
			// Drops the matched prefix, up to its underscore. "US_1234" and "piiq-HD_1234" give
			// "1234".
			return SSIDName.substring(SSIDName.indexOf("_") + 1);
		} else {
			return SSIDName;
		}		
	}
		
	// 由wifi變成p2p會需要去掉前後的""...
	static public String parseSSID(String ssid) {
		// Drops the first and last characters whatever they are, so "\"US_1234\"" gives US_1234. A
		// string of two characters or fewer gives the text "NULL", not null.
		int len = ssid.length();
	    int start = 1; // Remove uncessary " chars
	    int end = len - 1;
	    if ((start < end) && (end > start)) {	
	    	return ssid.substring(start, end);
	    }	    
	    return "NULL";
	}
	
	//////// check HDR mode Return
	static public boolean isHDRMode(int mode) { // HDR1, HDR2
		int nHDRMode[]= {5, 10, 11, 7, 9};			// HDR2
		int nNOHDRMode[] = {3, 4, 8, 9, 12, 1, 10, 2, 11, 13};
		
		// 先比對非HDR模式, 回傳先前HDR狀態
		for (int i= 0; i < nNOHDRMode.length; i++) {
			if (mode == nNOHDRMode[i]) {
				return beforeHdrState;
			}					
		}
		
		for (int i= 0; i < nHDRMode.length; i++) {
			if (mode == nHDRMode[i]) {
				return true;
			}					
		}		
		return false;		
	}
	
	static public boolean isCapture(int mode) {
		int nCaptureMode[]= {0, 5, 6, 7, 9, 8, 12};
		
		for (int i= 0; i < nCaptureMode.length; i++) {
			if (mode == nCaptureMode[i]) {
				return true;
			}					
		}
		return false;		
	}
	
	// type 0: 全部錄影模式, 1: Video, 2: timelapse
	static public boolean isRecord(int mode, int type) {
		// Type 0 accepts all four modes, type 1 only 1 and 10, and type 2 only 2 and 11; any other
		// type returns false.
		int nVideoMode[]= {1, 10, 2, 11};
		int nVideoMode_New[]= {1, 10}; // Video
		int nVideoMode_Tl[]= {2, 11}; // timelapse

		if (type == 0) {
			for (int i= 0; i < nVideoMode.length; i++) {
				if (mode == nVideoMode[i]) {
					return true;
				}					
			}
		}
		else if (type == 1) {
			for (int i= 0; i < nVideoMode_New.length; i++) {
				if (mode == nVideoMode_New[i]) {
					return true;
				}					
			}
		}
		else if (type == 2) {
			for (int i= 0; i < nVideoMode_Tl.length; i++) {
				if (mode == nVideoMode_Tl[i]) {
					return true;
				}					
			}
		}

		return false;		
	}
	
	public static final int TYPE_PHOTO		=	0;
	public static final int TYPE_VIDEO		=	1;
	public static final int TYPE_TIMELAPSE	=	2;
	public static final int TYPE_HDR		=	3;
	public static final int TYPE_RAW		=	4;
	
	static public int folderType(String mString) {
		// Only the first character decides. Unknown letters, including lowercase ones, fall back
		// to TYPE_PHOTO, and an empty string throws StringIndexOutOfBoundsException.
		String tag = mString.substring(0, 1);
		if (tag.equals("P")) {
			return TYPE_PHOTO;
		}		
		else if (tag.equals("V")) {
			return TYPE_VIDEO;
		}		
		else if (tag.equals("T")) {
			return TYPE_TIMELAPSE;
		}
		else if (tag.equals("H")) {
			return TYPE_HDR;
		}
		else if (tag.equals("R")) {
			return TYPE_RAW;
		}
		return TYPE_PHOTO;
	}
}
