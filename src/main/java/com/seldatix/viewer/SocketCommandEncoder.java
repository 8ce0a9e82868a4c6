/*
 * Turns pending send flags on a WifiClientThread into command bytes written to the given stream.
 * Each flag set to 1 is cleared before its command is written, so a write that throws is not sent
 * again on the next call. When MainActivity.servePort is 8557, most commands carry a
 * SocketCmdStatusHeader2 with sId/tId counters from the shared MainActivity.socketCmdSt. Otherwise
 * they go out as a raw keyword followed by bytes of mCommandVal. The method returns 0 after a
 * clean pass and 1 if anything threw.
 */
package com.seldatix.viewer;

import android.util.Log;

import java.io.DataOutputStream;

public class SocketCommandEncoder {
	WifiClientThread wifiCliThe;
	SocketCmdStatus socketCmdSt;
	
	SocketCommandEncoder(WifiClientThread wifiCliThe){
		this.wifiCliThe = wifiCliThe;
		// The status object is read once here, so later counter changes go through this same
		// shared instance.
		this.socketCmdSt = MainActivity.socketCmdSt;
									
	}
	
	public int checkSendCmd(DataOutputStream dos){
		try {
			
			if (wifiCliThe.sendRecordEn == 1)
			{
				wifiCliThe.sendRecordEn = 0;
				if(MainActivity.servePort == 8557)
				{	
					if(wifiCliThe.mRecordEn == 1)
					{
						// A new record session id is taken only when recStatus is 0 and isSendRecM
						// is set. With sId_Record 5 it becomes 6, and later sends reuse 6 until
						// both conditions hold again.
						if((socketCmdSt.recStatus == 0) && socketCmdSt.isSendRecM ){
				        	socketCmdSt.sId_Record = socketCmdSt.sId_Record + 1;
				        	socketCmdSt.recStatus = 1;
				        	socketCmdSt.f_recStatus = 1;
				        	socketCmdSt.recLock = 0;
				        	socketCmdSt.isSendRecM = false;
				        	Log.d("SocketCommandEncoder", "[Cmd Status2] sId_Record = " 	+ socketCmdSt.sId_Record 
				        												+ ", tId_Record = " + socketCmdSt.tId_Record);
				        }
						// The declared data length of 8 covers the time-lapse keyword and the int
						// written right after the header.
						SocketCmdStatusHeader2 header = new SocketCmdStatusHeader2(WifiClientThread.KW_RECORD.getBytes(), 8, socketCmdSt.sId_Record, socketCmdSt.tId_Record);
	                    dos.write(header.getBytes());
	                    dos.write(WifiClientThread.KW_TIME_LAPSE.getBytes());
	                    // The mode is scaled by 1000, so mode 3 is sent as 3000.
	                    dos.writeInt(wifiCliThe.mTimeLapseMode * 1000);
	                    Log.d("WifiClient", "[Cmd Status2] mRecordEn = 1");
					
					}else
					{
						if((socketCmdSt.recStatus == 0) && socketCmdSt.isSendRecM ){
				        	socketCmdSt.sId_Record = socketCmdSt.sId_Record + 1;
				        	socketCmdSt.recStatus = 1;
				        	socketCmdSt.f_recStatus = 0;
				        	socketCmdSt.recLock = 0;
				        	socketCmdSt.isSendRecM = false;
				        	Log.d("SocketCommandEncoder", "sId_Record = " 	+ socketCmdSt.sId_Record 
			        												+ ", tId_Record = " 	+ socketCmdSt.tId_Record);
				        }
						SocketCmdStatusHeader2 cmd = new SocketCmdStatusHeader2(WifiClientThread.KW_RECORD.getBytes(), 0, socketCmdSt.sId_Record, socketCmdSt.tId_Record);
						dos.write(cmd.getBytes());
          
						Log.d("WifiClient", "[Cmd Status2] mRecordEn = 0");
					}
				}
				else
				{
					if (wifiCliThe.mRecordEn == 1){
							// Each non-8557 command here is a fixed 20 bytes. With recording on,
							// that is 4 keyword bytes, 4 time-lapse keyword bytes, 4 value bytes
							// and 8 of mCommandVal. With recording off, it is 4 keyword bytes and
							// 16 of mCommandVal.
							dos.write(WifiClientThread.KW_RECORD.getBytes(), 0, 4);
							dos.write(WifiClientThread.KW_TIME_LAPSE.getBytes(), 0, 4);	
							byte[] timeValue = ByteUtil.int2Byte(wifiCliThe.mTimeLapseMode * 1000);
							dos.write(timeValue, 0, 4);
							dos.write(wifiCliThe.mCommandVal, 0, 8);
							
							Log.d("WifiClient", "mRecordEn = 1");
							// The record status fields are set only after every write above has
							// returned.
							socketCmdSt.p_recStatus = 1;
							socketCmdSt.recLock = 0;
					}else{
						dos.write(WifiClientThread.KW_RECORD.getBytes(), 0, 4);
						
						dos.write(wifiCliThe.mCommandVal, 0, 16);
						
						Log.d("WifiClient", "mRecordEn = 0");
						socketCmdSt.p_recStatus = 0;
						socketCmdSt.recLock = 0;
					
					}
				}
			}
			if (wifiCliThe.sendPhotoEn == 1)
			{
				wifiCliThe.sendPhotoEn = 0;
				
				if(MainActivity.servePort == 8557)
				{	
						// As with recording, the thumbnail session id advances only on a fresh
						// request, and the header is sent with length 0 either way.
						if((socketCmdSt.thmStatus == 0) && socketCmdSt.isSendThmM ){
					        	socketCmdSt.sId_Thumbnail = socketCmdSt.sId_Thumbnail + 1;
					        	socketCmdSt.thmStatus = 1;
					        	socketCmdSt.isSendThmM = false;
					        	Log.d("SocketCommandEncoder", "sId_Thumbnail = " 	+ socketCmdSt.sId_Thumbnail 
					        												+ ", tId_Thumbnail = " 	+ socketCmdSt.tId_Thumbnail);
					         }
							
							SocketCmdStatusHeader2 cmd = new SocketCmdStatusHeader2(WifiClientThread.KW_THM_LIST.getBytes(), 0, socketCmdSt.sId_Thumbnail, socketCmdSt.tId_Thumbnail);
							dos.write(cmd.getBytes());	
							Log.d("WifiClient", "[Cmd Status2]sendTHM start !!!");
							

				} else
				{				
					dos.write(WifiClientThread.KW_THM_LIST.getBytes(), 0, 4);
					dos.write(wifiCliThe.mCommandVal, 0, 16);
					Log.d("WifiClient", "sendTHM start !!!");
				}
			}
			if (wifiCliThe.sendNeedPhotoEn == 1)
			{
				wifiCliThe.sendNeedPhotoEn = 0;
				
				if(MainActivity.servePort == 8557)
				{	
					// The file names are sent only when a new image session id is taken. The
					// KW_IMAGE header below is written either way.
					if((socketCmdSt.imgStatus == 0) && socketCmdSt.isSendImgM ){
				        	socketCmdSt.sId_Image = socketCmdSt.sId_Image + 1;
				        	socketCmdSt.imgStatus = 1;
				        	socketCmdSt.isSendImgM = false;
				        	Log.d("SocketCommandEncoder", "sId_Image = " 	+ socketCmdSt.sId_Image 
				        												+ ", tId_Image = " 	+ socketCmdSt.tId_Image);
					      
							int imgSize = MainActivity.mNeedTHMFileName.size();
							for (int i = 0; i < imgSize; i++) {
								// The names are walked from last to first, so [a, b, c] goes out
								// as c, b, a.
								byte[] tmpBuf = MainActivity.mNeedTHMFileName.elementAt(imgSize - 1 - i).getBytes();
								int len = tmpBuf.length;
								
								// Each name frame declares len + 4 bytes: a 4-byte big-endian
								// length from writeInt, then the name bytes in the platform
								// default charset.
								SocketCommandHeader cmd = new SocketCommandHeader(WifiClientThread.KW_THM_NAME.getBytes(), len + 4);
								dos.write(cmd.getBytes());	
								
								// length of name of thumbnail file for sending
								dos.writeInt(len);
								dos.write(tmpBuf);
							}
				      }
					
					SocketCmdStatusHeader2 cmd = new SocketCmdStatusHeader2(WifiClientThread.KW_IMAGE.getBytes(), 0, socketCmdSt.sId_Image, socketCmdSt.tId_Image);
				    dos.write(cmd.getBytes());	  

					Log.d("WifiClient", "[Cmd Status2]sendPhoto start !!!");        	
					   
				}	else
				{	
					// On other ports every name is resent on each request, with no session
					// counter.
					int imgSize = MainActivity.mNeedTHMFileName.size();
					for (int i = 0; i < imgSize; i++) {
						byte[] tmpBuf = MainActivity.mNeedTHMFileName.elementAt(imgSize - 1 - i).getBytes();
						int len = tmpBuf.length;
						
						SocketCommandHeader cmd = new SocketCommandHeader(WifiClientThread.KW_THM_NAME.getBytes(), len + 4);
						dos.write(cmd.getBytes());	
						
						// length of name of thumbnail file for sending
						dos.writeInt(len);
						dos.write(tmpBuf);
					}
					
					SocketCommandHeader cmd = new SocketCommandHeader(WifiClientThread.KW_IMAGE.getBytes(), 0);
				    dos.write(cmd.getBytes());	  
					Log.d("WifiClient", "sendPhoto start !!!");
				}
			}
			
			if (wifiCliThe.sendRTMPSwitchEn == 1)
			{
				wifiCliThe.sendRTMPSwitchEn = 0;
				
				// RTMP ignores servePort and always uses the status header with a 4-byte payload
				// holding the switch value.
				if(socketCmdSt.rtmpStatus == 0){
					socketCmdSt.sId_Rtmp = socketCmdSt.sId_Rtmp+1;
					socketCmdSt.rtmpStatus = 1;
					Log.d("SocketCommandEncoder", "" + socketCmdSt.sId_Rtmp + ""+ socketCmdSt.tId_Rtmp);
				}
				SocketCmdStatusHeader2 cmd = new SocketCmdStatusHeader2(WifiClientThread.KW_RTMP.getBytes(), 4, socketCmdSt.sId_Rtmp, socketCmdSt.tId_Rtmp);
				dos.write(cmd.getBytes());
				
				dos.writeInt(wifiCliThe.mRTMPSwitchValue);
				Log.d("WifiClient", "[Cmd Status2]sendRTMPSwitchEn !!!");	
			}
			
			if (wifiCliThe.sendDataSwapEn == 1)
			{
				wifiCliThe.sendDataSwapEn = 0;
				// This test is wider than the == 8557 checks above, so a port such as 9000 takes
				// the header form here but the raw form for the other commands. sId_Data advances
				// on every request, with no status check.
				if(MainActivity.servePort > 8556)
				{
					socketCmdSt.sId_Data = socketCmdSt.sId_Data+1;
					Log.d("SocketCommandEncoder", "" + socketCmdSt.sId_Data + ""+ socketCmdSt.tId_Data);
					SocketCmdStatusHeader2 cmd = new SocketCmdStatusHeader2(WifiClientThread.KW_DATA_SWAP.getBytes(), 0, socketCmdSt.sId_Data, socketCmdSt.tId_Data);
					dos.write(cmd.getBytes());
						Log.d("WifiClient", "[Cmd Status2]sendDataSwapEn !!!");
				}
				else
				{	
					dos.write(WifiClientThread.KW_DATA_SWAP.getBytes(), 0, 4);
					dos.write(wifiCliThe.mCommandVal, 0, 16); // 16
					Log.d("WifiClient", "sendDataSwapEn !!!");
				}
			}
		} catch(Exception e){
			// Flags later in the method than the failing write are left set, so they are still
			// tried on the next call.
			Log.e("WifiClient", "SocketCommandEncoder Exception(SocketCommandEncoder:144)", e);
			return 1;
		}
		return 0;
	}
}
