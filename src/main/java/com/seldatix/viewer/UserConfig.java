/*
 * Holds the viewer's connection settings in memory and saves them as a text file on external
 * storage. Setters clamp values or fall back to defaults, and the IP, last SSID and host name live
 * in fixed-size byte buffers. saveMember2File writes one "key: value" line per fileKey entry, in
 * that order. readFile2Member reads the lines back by position and passes each value through
 * setMember, whose type numbers follow the same order. Any failed or incomplete read ends by
 * rewriting the file from the current members.
 */
package com.seldatix.viewer;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class UserConfig {
	private static final String TAG = "UserConfig";	

	private int ConnectMode = 0; 			// 連接模式 (0:自動尋找, 1:指定IP)
	/**
	 * Octets are stored as signed bytes. getConnectIP masks each one with 0xFF, so 192, stored as
	 * -64, prints as 192 again.
	 */
	private byte[] ConnectIP = new byte[4]; // 指定IP
	private int ConnectPort = 8555; 		// 指定Port
	private int LiveStreaming = 1; 			// 連接後即即時播放
	/**
	 * The SSID is the bytes before the first zero byte; a zero first byte reads back as the empty
	 * string.
	 */
	private byte[] LastConnectSSID = new byte[16];	// 上一次連接WIFI SSID
	private int LastConnectType = 0; 		// 上一次連接類型(0:UDP自動尋找(SSID), 1:指定IP或使用AP, 2:P2P自動尋找(MAC))
	private byte[] ConnectHostName = new byte[128]; // 經由 domain name
	private int CheckUS360VerAlert = 1; 	// 檢查US360韌體升級提醒 (0: 否 , 1: 是)
	
	// 目前版本
	private static final String Version = "170531";

	/**
	 * Each key's index is both its line position in the settings file and its type number in
	 * setMember, so inserting a key shifts both.
	 */
	private static final String fileKey[] = {
			"ConnectMode",			// 連接模式 (0:自動尋找, 1:指定IP)
			"ConnectIP",			// 指定IP
			"ConnectPort",			// 指定Port
			"LiveStreaming",		// 連接後即即時播放
			"LastConnectSSID",		// 上一次連接WIFI SSID
			"LastConnectType", 		// 上一次連接類型(0:UDP自動尋找(SSID), 1:指定IP或使用AP, 2:P2P自動尋找(MAC))
			"ConnectHostName",		// 經由 domain name
			"CheckUS360VerAlert",	// 檢查US360韌體升級提醒 (0: 否 , 1: 是)
	};
	
	UserConfig() {		
		ConnectMode = 0; 			// 連接模式
		ConnectIP = new byte[4];	// 指定IP
		ConnectIP[0] = (byte) 192;
		ConnectIP[1] = (byte) 168;
		ConnectIP[2] = (byte) 43;
		ConnectIP[3] = (byte) 1;
		ConnectPort = 8555; 		// 指定Port
		LiveStreaming = 1;			// 連接後即即時播放
		LastConnectSSID = new byte[16];	// 上一次連接WIFI SSID
		LastConnectType = 0; 		// 上一次連接類型(0:UDP自動尋找(SSID), 1:指定IP或使用AP, 2:P2P自動尋找(MAC))
		ConnectHostName = new byte[128];
		setConnectHostName("example.com");
		CheckUS360VerAlert = 1;		// 檢查US360韌體升級提醒 (0: 否 , 1: 是)
	}

	public void setConnectMode(int mode) { // 連接模式
		if (mode >= 0 && mode <= 1) {
			ConnectMode = mode;
		} else {
			ConnectMode = 0;
		}
	}

	public void setConnectIP(String ip) { // 指定IP
		int len = 0;
		int num = 0;
		String str[] = ip.split("\\.");
		len = str.length;

		if (len == 4) {
			for (int i = 0; i < len; i++) {
				num = 0;
				try {
					num = Integer.parseInt(str[i]);
				} catch (NumberFormatException e) {
					num = 0;
				}
				ConnectIP[i] = (byte) num;
			}
		} else {
			ConnectIP[0] = (byte) 192;
			ConnectIP[1] = (byte) 168;
			ConnectIP[2] = (byte) 43;
			ConnectIP[3] = (byte) 1;
		}
	}

	public void setConnectPort(int port) { // 指定Port
		if (port >= 1 && port <= 65535) {
			ConnectPort = port;
		} else {
			ConnectPort = 8555;
		}
	}

	public void setLiveStreaming(int value) {// 連線後即播放
		if (value >= 0 && value <= 1) {
			LiveStreaming = value;
		} else {
			// Out-of-range values fall back to 0, not to the default of 1.
			LiveStreaming = 0;
		}
	}

	public void setLastConnectSSID(String ssid) {// 上一次連接WIFI SSID
		// ".OSC" is stripped before storing. If the bytes in the platform default charset exceed
		// 16, the buffer stays cleared and getLastConnectSSID returns "".
		byte[] temp = ssid.replace(".OSC", "").getBytes();
		int len = temp.length;
		Arrays.fill(LastConnectSSID, (byte)'\0');
		Log.d("test", "setLastConnectSSID : " + ssid + ", len:" + len);
		if (len <= LastConnectSSID.length) {
			System.arraycopy(temp, 0, LastConnectSSID, 0, len);
		}
	}

	public void setLastConnectType(int value) {// 上一次連接類型
		LastConnectType = value;
		
	}
	
	public void setConnectHostName(String hostName) { // 經由 domain name
		byte[] temp = hostName.getBytes();
		int len = temp.length;
		Arrays.fill(ConnectHostName, (byte)'\0');
		// A name longer than 128 bytes leaves the buffer cleared.
		if (len <= ConnectHostName.length) {
			System.arraycopy(temp, 0, ConnectHostName, 0, len);
		}
	}
	
	public void setCheckUS360VerAlert(int value) {// 檢查US360韌體升級提醒
		CheckUS360VerAlert = value;
	}
	
	
	
	
	public int getConnectMode() { // 連接模式
		return ConnectMode;
	}

	public String getConnectIP() { // 指定IP
		String strIP = "";
		strIP += String.valueOf(ConnectIP[0]&0xFF) + ".";
		strIP += String.valueOf(ConnectIP[1]&0xFF) + ".";
		strIP += String.valueOf(ConnectIP[2]&0xFF) + ".";
		strIP += String.valueOf(ConnectIP[3]&0xFF);
		return strIP;
	}

	public int getConnectPort() { // 指定Port
		return ConnectPort;
	}

	public int getLiveStreaming() {// 連線後即播放
		return LiveStreaming;
	}

	public String getLastConnectSSID() {// 上一次連接WIFI SSID
		int i = 0, len = 0;

		// Counts bytes up to the first zero. A full 16-byte SSID has no terminator, so all 16
		// bytes are used.
		for (i = 0; i < LastConnectSSID.length; i++) {
			if (LastConnectSSID[i] == 0x00) {
				break;
			}
			len += 1;
		}

		if (len == 0) {
			return "";
		} else {
			byte[] temp = new byte[len];
			System.arraycopy(LastConnectSSID, 0, temp, 0, len);
			return new String(temp);
		}
	}

	public int getLastConnectType() {// 上一次連接類型
		return LastConnectType;
	}
	
	public String getConnectHostName() { // 經由 domain name
		// Unlike getLastConnectSSID, this decodes all 128 bytes, so the trailing zero characters
		// stay in the string, and saveMember2File writes them out as part of the value.
		return new String(ConnectHostName);
	}
	
	public int getCheckUS360VerAlert() {// 檢查US360韌體升級提醒 
		return CheckUS360VerAlert;
	}

	/**
	 * When a numeric field fails to parse, ConnectPort falls back to 8555 and the others to 0; the
	 * value still passes through the setter's own check. An unknown type does nothing.
	 */
	public void setMember(int type, String str) { // 設定UserConfig各Member資料
		int num = 0;

		switch (type) {
		case 0: // ConnectMode 連接模式
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				num = 0;
			}
			setConnectMode(num);
			break;
		case 1: // ConnectIP 指定IP
			setConnectIP(str);
			break;
		case 2: // ConnectPort 指定Port
			num = 8555;
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				num = 8555;
			}
			setConnectPort(num);
			break;
		case 3: // LiveStreaming 連線後即播放
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				num = 0;
			}
			setLiveStreaming(num);
			break;
		case 4: // LastConnectSSID 上一次連接WIFI SSID
			setLastConnectSSID(str);
			break;
		case 5: // LastConnectType 上一次連接類型
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				num = 0;
			}
			setLastConnectType(num);
			break;
		case 6:
			setConnectHostName(str);
			break;
		case 7: // CheckUS360VerAlert 檢查US360韌體升級提醒
			try {
				num = Integer.parseInt(str);
			} catch (NumberFormatException e) {
				num = 0;
			}
			setCheckUS360VerAlert(num);
			break;
		default:
			break;
		}
	}
	
	// 將UserConfig各Member資料寫入檔案
	public boolean saveMember2File() { 		
		String str[] = new String[fileKey.length];

		// sdcard不存在時
		if( Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED) ) {
			Log.e(TAG, "saveMember2File : Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)");
			return false;
		}
		
		// 看是否有檔案存在
    	File fileDcim = new File(Environment.getExternalStorageDirectory()
    		.getAbsolutePath()+"/DCIM/US360_Viewer"); 

		if (!fileDcim.exists()) {    		
			fileDcim.mkdirs();    		  		 
		}    		
		File file = new File(Environment.getExternalStorageDirectory()
    		.getAbsolutePath()+"/DCIM/US360_Viewer/.UserConifg.txt");
		

		int count = fileKey.length;
		// 寫入檔案前將各Member資料放到str[]緩衝
		for (int i = 0; i < count; i++) {
			switch (i) {
			case 0:
				str[i] = String.valueOf(ConnectMode);
				break;
			case 1:
				str[i] = getConnectIP();
				break;
			case 2:
				str[i] = String.valueOf(ConnectPort);
				break;
			case 3:
				str[i] = String.valueOf(LiveStreaming);
				break;
			case 4:
				str[i] = getLastConnectSSID();
				break;
			case 5:
				str[i] = String.valueOf(getLastConnectType());
				break;
			case 6:
				str[i] = getConnectHostName();
				break;
			case 7:
				str[i] = String.valueOf(getCheckUS360VerAlert());
				break;
			}
		}		
		// 將緩衝陣列中各值寫入檔案
			// Passing false overwrites the file instead of appending.
    	try (FileWriter fw = new FileWriter(file.getPath(), false);// 初始清除檔案內容
				BufferedWriter bw = new BufferedWriter(fw)) {
			
			for (int i=0; i < count; i++) {
				Log.d(TAG, "write file [" + i + "] = " + fileKey[i] + ": " + str[i]);
				// Writes lines such as "ConnectPort: 8555" followed by CR LF. readFile2Member
				// depends on both the ": " separator and this order.
				bw.write(fileKey[i] + ": " + str[i] + "\r\n");
			}			
		} catch (IOException e) {
			Log.e(TAG, "write file error!");
			return false;
		}
		
		return true;		
	}
	
	// 從檔案讀取資料到UserConfig各Member
	public boolean readFile2Member() { 						
		String str[] = new String[fileKey.length];
	
		// 看是否有檔案存在
		File file = new File(Environment.getExternalStorageDirectory()
    			.getAbsolutePath()+"/DCIM/US360_Viewer/.UserConifg.txt");
    	// A missing file is created from the current members (the constructor defaults on a fresh
    	// object), and false tells the caller nothing was loaded.
    	if (!file.exists()) {
    		Log.e(TAG, "readFile2Member : file not exists");
			saveMember2File();
			return false;
    	} else {
    		String tempData = "";
    		int i = 0;

    		try {
				FileReader fr = new FileReader(file.getPath());
				BufferedReader br = new BufferedReader(fr);
				int count = fileKey.length;
		
				while ((tempData = br.readLine()) != null) {
					if (i < count) {
						// Line i must hold key i, and the value starts two characters after the
						// key because of ": ". If the key is absent, indexOf gives -1 and the cut
						// starts one character earlier; a line too short for the cut gives an empty
						// value. Lines beyond fileKey.length are counted but ignored.
						int pos = tempData.indexOf(fileKey[i]);
						// key value 之間 ": " = 2 字元
						str[i] = tempData.substring(Math.min(pos + fileKey[i].length() + 2, tempData.length()),  tempData.length());
			    		Log.d(TAG, "read file [" + i + "] = " + str[i]);
						// Each value is applied as soon as its line is read. A file that turns out
						// too short or too long has therefore already changed the members before
						// the rewrite below saves them.
						setMember(i, str[i]);
			    	} 
					i++;
		    	}
		    	br.close();
		    	fr.close();		    											
				if (i != count) {					
					Log.e(TAG, "readFile2Member : read file data error!");
					saveMember2File();
					return false;
				}
			} catch (FileNotFoundException e) {
				Log.e(TAG, "readFile2Member : read file error!");
				saveMember2File();
				return false;
			} catch (IOException e) {
				Log.e(TAG, "readFile2Member : read file error!");
				saveMember2File();
				return false;			
			}
    	}
    	
    	// Only a complete read returns true.
    	return true;
	}
}
