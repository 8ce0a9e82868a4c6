/*
 * Opens a TCP connection to MainActivity.ConnectIP on SERVERPORT and publishes the result through
 * static MainActivity fields; on API 21 and later it first binds the socket to the current Wi-Fi
 * network. After connecting it starts a second thread that polls the input stream, queues the
 * bytes and parses 16-byte command headers with SocketCommandHeader, storing the port carried by
 * P2PP frames in MainActivity.getP2PPort. The reader runs until running is cleared or 10 seconds
 * pass without data, then closes the socket through stopThread and sets socketChk to 0. Connection
 * failures take the same cleanup path.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketCheckThread extends Thread {
	public	Socket socket = null;
	public	Context context = null;
	
	/**
	 * Read by the reader thread on each pass and cleared by stopThread from any thread, hence
	 * volatile.
	 */
	public volatile boolean running = true;
	public boolean isRun = false;
	
	private	String mRemoteIP = "192.168.43.1";
	private	int	SERVERPORT = 8557;

	
	/**
	 * Number of valid bytes at the front of socketDataQ; only the reader thread touches it and the
	 * queue.
	 */
	private int socketOst = 0;

	/**
	 * Each read takes up to 2048 bytes into socketInput, which are then appended to the 4096-byte
	 * queue.
	 */
	private	byte[] socketInput = new byte[2048];
	private byte[] socketDataQ = new byte[4096];
	
	private InputStream in = null;

	public SocketCheckThread(Context context) {
		this.context = context;
	}
	
	public void run(){
		
		try {
			socket = new Socket();


			// Bind the socket to the current Wi-Fi network
			if (Build.VERSION.SDK_INT >= 21) {
				WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

				Network activeNetwork = null;

				try {
					// If the method does not exist, getMethod throws NoSuchMethodException, which
					// the inner catches do not handle. It reaches the outer catch, so the
					// connection is abandoned with socketChk 0.
					Method getCurrentNetwork = WifiManager.class.getMethod("getCurrentNetwork");
					getCurrentNetwork.setAccessible(true);
					Log.d("test","get method name:" + getCurrentNetwork.getName());

					activeNetwork =  (Network)getCurrentNetwork.invoke(wm);

				} catch (IllegalAccessException e){
					e.printStackTrace();
				} catch (InvocationTargetException ev){
					ev.printStackTrace();
				}

				// Without a network the socket stays unbound and uses the system's default
				// network.
				if (activeNetwork != null) {
					activeNetwork.bindSocket(socket);
				}
			}

			InetSocketAddress socketAddress = new InetSocketAddress(MainActivity.ConnectIP, SERVERPORT);
			// connect without a timeout blocks this thread until the connection succeeds or fails
			// with an IOException.
			socket.connect(socketAddress);

			
			if(socket.isConnected() == true) {
				MainActivity.isLock = false;
				// 2 marks a connected socket; each failure path below, and the reader's end, sets socketChk to 0.
				MainActivity.socketChk = 2;

				MainActivity.servePort = SERVERPORT;
				
				// Closes a stream left by an earlier connection before taking the new socket's
				// stream.
				if (in != null) {
					in.close();
					in = null;
				}
				in = socket.getInputStream();
				// The reader runs on its own thread, so run returns right after connecting.
				new Thread(new Runnable()
				{
					
					public void run(){
							SocketCheckThread.this.isRun = true;
							
							long timeOutCounter = 0;
							
							if ( (socket == null) ||  (in == null) ) {
								Log.d("SocketCheckThread", "socket | in is null");
								SocketCheckThread.this.isRun = false;
								return;
							}
							
							int nLen = 0;
							
							while(running)
							{
								try
								{
									if (in != null) {
										// timeOutCounter holds the time of the last data, or of
										// the first pass; a clock that moved backwards resets it
										// to now. With the last data at t and no bytes since, the
										// loop breaks on the first pass after t + 10000 ms.
										if (timeOutCounter != 0) {
											long lTime = System.currentTimeMillis();
											if (lTime < timeOutCounter) {
												timeOutCounter = lTime;
											}
											if ((lTime - timeOutCounter) > 10000L) {
												Log.d("SocketCheckThread", "TimeOut!");
												break;
											}
										} else {
											timeOutCounter = System.currentTimeMillis();
										}
									
										if(0 >= in.available()) continue;	//읽은후에 소켓버퍼에 읽을 전송 데이터가없는 경우는 루프로 돌아간다.
										
										nLen = in.read(socketInput);
									
										if (nLen > 0) {
											timeOutCounter = System.currentTimeMillis();
											// The strict less-than means a read that would fill
											// the queue to 4096 drops everything queued instead,
											// for example 4000 queued plus 96 read.
											if (socketOst + nLen < socketDataQ.length) {
												System.arraycopy(socketInput, 0, socketDataQ, socketOst, nLen);
												
												socketOst += nLen;
												
												// Parsing starts only once a full 16-byte header is
												// queued and the first four bytes match the fixed
												// marker.
												if (socketOst >= 16) {
													//새 명령 어 체크
													if (socketDataQ[0] == 32
														&& socketDataQ[1] == 22
														&& socketDataQ[2] == 3
														&& socketDataQ[3] == 17) {
														
														byte[] nCommand = new byte[16];
														System.arraycopy(socketDataQ, 0, nCommand, 0, 16);
														
														SocketCommandHeader headerInfo = new SocketCommandHeader();
														headerInfo.Bytes2Data(nCommand);
														
														// A header that fails its check discards everything
														// queued, and parsing waits for fresh bytes.
														if (headerInfo.checkHeader() == false) {
															Log.d("SocketCheckThread", "Check New Command Error!-----------------------------------------");
															Log.d("SocketCheckThread", "Check New Command Error! socketOst = " + socketOst);
															Log.d("SocketCheckThread", "Check New Command Error! version = " + headerInfo.version);
															Log.d("SocketCheckThread", "Check New Command Error! keyword = " + headerInfo.keyword);
															Log.d("SocketCheckThread", "Check New Command Error! dataLength = " + headerInfo.dataLength);
															Log.d("SocketCheckThread", "Check New Command Error! checkSum = " + headerInfo.checkSum);
															Log.d("SocketCheckThread", "Check New Command Error!-----------------------------------------");
															
															socketOst = 0;
															continue;
														}
														
														// A frame is handled only once its payload is fully queued; until then the
														// bytes wait for the next read.
														if (socketOst >= 16 + headerInfo.dataLength) {
															// A P2PP frame's first 4 payload bytes hold the port.
															if (headerInfo.keyword[0] == 80 
																	&& headerInfo.keyword[1] == 50
																	&& headerInfo.keyword[2] == 80 
																	&& headerInfo.keyword[3] == 80) {
																byte[] data = new byte[4];
																System.arraycopy(socketDataQ, 16, data, 0, 4);
																
																// hasP2PPort flags that getP2PPort now holds a
																// value.
																MainActivity.getP2PPort = ByteUtil.byte2Int(data);
																MainActivity.hasP2PPort = 1;
																Log.d("SocketCheckThread", "getConnectPort : value = " + MainActivity.getP2PPort);
															}
															
															// Consumes header plus payload, of any command, and moves the rest to
															// the front. With 30 bytes queued and dataLength 4,
															// 20 are consumed and 10 shifted to index 0.
															socketOst -= (16 + headerInfo.dataLength);
															if (socketOst > 0) {
																System.arraycopy(socketDataQ, 16 + headerInfo.dataLength, socketDataQ, 0, socketOst);
															}
														}
													}
												}
											} else {
												//data queue overflow!!
												Log.d("SocketCheckThread","WifiClient: Err! socketOst=" + socketOst + " , nLen=" + nLen);
												Log.d("SocketCheckThread","Command Error! socketOst=" + socketOst 
														+ " , CMD=" + socketDataQ[0] + " , " + socketDataQ[1] + " , " + socketDataQ[2] + " , " + socketDataQ[3]);
												
												socketOst = 0;
											}
										}
									}
								}
								catch (Exception e)
								{
									// An exception does not end the loop; only 10 seconds of
									// silence or a cleared running does.
									Log.e("SocketCheckThread", "Exception", e);
								}
							}
							
							// Reached after a timeout or a cleared running flag; stopThread closes
							// the socket and clears running before socketChk is reset.
							stopThread();
							MainActivity.socketChk = 0;
							SocketCheckThread.this.isRun = false;
					}
					
				}).start();
				
				
			} else {
				stopThread();
			}
			
		} catch (UnknownHostException e1) {
			// Each failure path closes the socket and reports the failure by setting socketChk to
			// 0.
			stopThread();
			MainActivity.socketChk = 0;
			Log.e("SocketCheckThread", "UnknownHostException", e1);
		} catch (IOException e1) {
			stopThread();
			MainActivity.socketChk = 0;
			Log.e("SocketCheckThread", "IOException", e1);
		} catch (Exception e1) {
			stopThread();
			MainActivity.socketChk = 0;
			Log.e("SocketCheckThread", "Exception", e1);
		}
	}

	/**
	 * run reads SERVERPORT when connecting, so the port must be set before start.
	 */
	public void setRemoteIP(String serverIP, int port) {
		this.mRemoteIP = serverIP;
		this.SERVERPORT = port;
	}
	
	/**
	 * Clears running so the reader leaves its loop, then closes and drops the socket; a second
	 * call finds socket null and skips the close.
	 */
	public void stopThread() {
		this.running = false;
		if (this.socket != null) {
			try {
				this.socket.close();
			} catch (IOException e) {
				Log.e("SocketCheckThread", "stopThread() Exception", e);
			}
			this.socket = null;
		}
		// Interrupts this thread, not the reader; the reader stops by checking running.
		this.interrupt();
	}
}
