/*
 * Finds a device on the local network over UDP and passes its address and port to MainActivity.
 * run() resolves the target address, binds one DatagramSocket to SERVERPORT and starts two inner
 * threads that share it: one broadcasts a probe every three seconds and the other reads replies.
 * Both loops watch the running flag. stopThread() clears that flag, interrupts both threads and
 * closes the shared socket, which also ends a blocked receive. The reply reader calls stopThread()
 * itself on the first usable reply, so discovery ends there.
 */
package com.seldatix.viewer;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPBroadcastThread extends Thread {
    public String serverip = "192.168.0.255";
    public String selfip = "192.168.0.1";

    public String ssid = "";

    /**
     * Cleared by stopThread() and read by both worker loops on other threads; volatile makes the
     * cleared value visible to them.
     */
    private volatile boolean running = true;
    public static final int SERVERPORT = 11005;
    /**
     * Shared by both workers and bound to the same port the probes go to, which is why the
     * receiver filters out replies from selfip.
     */
    DatagramSocket socket;
    public static final String TAG = "udpBroadcast";

    InetAddress serverAddress;

    SendBroadcastThread sendBroThe;
    ReceiveBroadcastThread receiveBroThe;

    public UDPBroadcastThread(String serverIP, String selfIP, String ssid) {
        this.serverip = serverIP;
        this.selfip = selfIP;
        this.ssid = ssid;
    }

    /**
     * Only sets up and starts the two workers, then returns, so this thread ends at once while
     * they keep running. If the address lookup or the port bind fails, the error is logged and no
     * worker starts.
     */
    public void run() {
        try {
            //取得網路位址的物件
            serverAddress = InetAddress.getByName(serverip);
            Log.d(TAG, "Client: Start connecting");

            /* 建立Client端UDP Socket */
            socket = new DatagramSocket(SERVERPORT);

            sendBroThe = new SendBroadcastThread();
            sendBroThe.setName("SendBroadcastThread");
            sendBroThe.start();

            receiveBroThe = new ReceiveBroadcastThread();
            receiveBroThe.setName("ReceiveBroadcastThread");
            receiveBroThe.start();


        } catch (UnknownHostException e1) {
            Log.e(TAG, "UDPBroadcastThread() UnknownHostException", e1);
        } catch (SocketException e1) {
            Log.e(TAG, "UDPBroadcastThread() SocketException", e1);
        } catch (Exception e1) {
            Log.e(TAG, "UDPBroadcastThread() Exception", e1);
        }
    }

    /**
     * Also called from inside the receiver. The flag is cleared before the socket closes, so a
     * receive that fails on the closed socket is logged and its loop then exits instead of
     * retrying.
     */
    public void stopThread() {
        running = false;

        if (sendBroThe != null)
            sendBroThe.interrupt();

        if (receiveBroThe != null)
            receiveBroThe.interrupt();

        if (socket != null) {
            socket.close();
            socket = null;
        }
        interrupt();

    }

    /**
     * Sends the fixed probe to serverAddress at SERVERPORT, then sleeps 3000 ms. A send error is
     * logged and the next pass retries; an interrupt during the sleep is swallowed and running is
     * checked again.
     */
    class SendBroadcastThread extends Thread {
        public void run() {
            while (running) {
                try {
                    //將字串String message轉成byte送給server，若有其他字元，可以改為傳byte陣列給server
                    byte buf[] = "Anyone here?".getBytes();
                    DatagramPacket dp = new DatagramPacket(buf, buf.length, serverAddress, SERVERPORT);
                    Log.d(TAG, "Client: Sending ‘" + new String(buf) + "’");
                    // 送出udp訊號
                    socket.send(dp);
                    Log.d(TAG, "Client: send message succeed!");
                } catch (IOException e) {
                    Log.e(TAG, "SendBroadcastThread() IOException", e);
                } catch (Exception e) {
                    Log.e(TAG, "SendBroadcastThread() Exception", e);
                }

                try {
                    Thread.sleep(3000);
                } catch (Exception e) {
                }
            }
        }
    }

    class ReceiveBroadcastThread extends Thread {
        public void run() {
            while (running) {
                try {
                    //宣告字串，準備接收從Server端送來的字串
                    byte message[] = new byte[255];
                    //宣告DaramPacket物件，包裝message用來接收從Server端送來的字串
                    DatagramPacket dp = new DatagramPacket(message, message.length);

                    // 接收 udp packet
                    socket.receive(dp);

                    // 取得發送端ip address, 檢查是否是本身的ip
                    InetAddress rAddr = dp.getAddress();
                    String rIP = rAddr.getHostAddress();
                    Log.d(TAG, "Server: IP " + rAddr + "’");
                    if (!rIP.equals(selfip) && !rIP.equals("192.168.43.1")) { // 不是自己先前發出的訊號

                        // 解析出connect的ip address, port
                        String msgStr = new String(dp.getData());
                        // The buffer is new and zero-filled on each pass, so text decoded from all
                        // 255 bytes ends in zero characters, which trim() removes. A datagram
                        // longer than 255 bytes is cut to the buffer size.
                        msgStr = msgStr.trim();
                        if (msgStr.contains("port=")) {
                            String portField;
                            String[] portPair;

                            // Field 1 must be port=N and field 2 ssid=NAME. For example
                            // "x,port=8555,ssid=US_1234" yields port 8555, and only when ssid is
                            // "US_1234". A two-field reply is accepted with no SSID check. Three
                            // or more fields are ignored while ssid is empty.
                            String[] fields = msgStr.split(",");
                            Log.d(TAG, "msgStr.length >= " + fields.length);

                            if (fields.length >= 3) {
                                String ssidPair[] = fields[2].split("=");
                                Log.d(TAG, "ssid = " + ssid + ", rec_ssid = " + ssidPair[1]);
                                if (!"".equals(ssid) && ssidPair[1].equals(ssid)) {
                                    portField = fields[1];
                                    portPair = portField.split("=");
                                    MainActivity.autoConnectIPAddress = rIP;
                                    MainActivity.autoConnectPort = Integer.parseInt(portPair[1]);
                                    MainActivity.mAutoConnectCamera = 6;
                                    // running is now false, so this loop ends after its short
                                    // sleep.
                                    stopThread();
                                }
                            } else if (fields.length >= 2) {
                                portField = fields[1];
                                portPair = portField.split("=");
                                MainActivity.autoConnectIPAddress = rIP;
                                MainActivity.autoConnectPort = Integer.parseInt(portPair[1]);
                                MainActivity.mAutoConnectCamera = 6;
                                stopThread();
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "ReceiveBroadcastThread() IOException", e);
                } catch (Exception e) {
                    Log.e(TAG, "ReceiveBroadcastThread() Exception", e);
                }

                try {
                    Thread.sleep(10);
                } catch (Exception ee) {
                }

            }
        }
    }
}
