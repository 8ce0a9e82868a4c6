/*
 * Runs one endless background loop that serves three jobs, each switched on by a flag. The first
 * cuts a list of local files into framed chunks in mOutputData and publishes each through
 * mOutputLen, so another thread can take it. The second uploads a firmware file over TCP. The
 * third fetches one or two named files from the host at MainActivity.ConnectIP. Progress and
 * results go back through static fields of MainActivity. The start and stop methods only set flags
 * and lists, and run() picks them up on its next turn.
 */
package com.seldatix.viewer;

import android.content.Context;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.Vector;

public class SendImageThread extends Thread {
    String THM_path;
    boolean isRunTHM = false;
    boolean isRun = false;
    boolean isRunBottom = false;
    boolean isRunUpdate = false;
    boolean isRunGetData = false;
    public static final int JAVA_UVC_BUF_MAX = 1572864; //定義Input Buffer大小(1.5MB)
    /**
     * Handshake with the reader of mOutputData: -1 means the buffer is free for the next packet, a
     * positive value is the length of a ready packet, and -2 means every file has been sent.
     */
    volatile int mOutputLen = -1;
    int mUpdateTotal = 0;
    /**
     * Holds one packet, a 16-byte header plus the name plus one chunk. At the full chunk size of
     * 1376256 bytes, there is room for a file name of up to 1572864 - 1376256 - 16 = 196592 bytes.
     */
    byte[] mOutputData = new byte[JAVA_UVC_BUF_MAX];
    /**
     * Chunk buffer; every packet carries at most this many bytes of file data.
     */
    byte[] fileBuffer = new byte[1376256];
    /**
     * Index in mDownloadFileName of the file now being sent; only stopBottomThread resets it to 0.
     */
    private int pos = 0;
    private int posCount = 0;
    /**
     * Bytes of the current file already packed, skipped on the next open so each chunk continues
     * where the last one stopped.
     */
    private long downloadSkipCount = 0;
    /**
     * True while no packet has been built in the current pass, which lets the pass move on to the
     * next file or end the transfer.
     */
    boolean isEnd = true;
    String DIR_path;
    String[] getDataList;
    String getDataName;
    int getDataType;
    Vector<String> mExistFileName = new Vector<String>();
    Vector<File> mSendFile = new Vector<File>();
    Vector<String> mDownloadFileName = new Vector<String>();
    /**
     * Per-file starting offset, kept in step with mDownloadFileName; setBottomName fills it with
     * zeros.
     */
    Vector<Integer> mDownloadFileSkip = new Vector<Integer>();
    DataDownload datadownload = new DataDownload();
    public Context context;
    public SendImageThread(Context mcontext) {
        this.context = mcontext;
    }

    @Override
    public void run() {
        // The bottom branch has no sleep, so while isRunBottom is set the loop polls mOutputLen
        // without pause; the other branch waits 500 ms each turn.
        while (true){
            // Width in bytes of each fixed header field of a bottom packet.
            int lengthCmdId = 4;
            int lengthDataSize = 4;
            int lengthFileNameSize = 4;
            int lengthFileSize = 4;
            if (isRunBottom){
                String fileName = null;
                posCount = 0;
                // A new packet is built only after the previous one has been taken and mOutputLen
                // set back to -1, so mOutputData is never overwritten while it is still being
                // read.
                if (mOutputLen == -1){
                    isEnd = true;
                    int mSize = mDownloadFileName.size();
                    // Only the entry at index pos is handled, but pos can grow during the loop, so
                    // several empty files can be passed over in one pass.
                    for(int i = 0; i < mSize; i++){
                        if(isEnd){
                            if(i == pos){
                                FileInputStream fisBottom = datadownload.loadBottomFile(DIR_path, mDownloadFileName.elementAt(i));
                                int readBytes = 0;
                                if(fisBottom != null){
                                    // The initial per-file offset is skipped first, then
                                    // downloadSkipCount on top of it.
                                    if(mDownloadFileSkip.elementAt(i) > 0){
                                        try {
                                            fisBottom.skip(mDownloadFileSkip.elementAt(i));
                                            Log.d("SendImgThe", "fileName = " + mDownloadFileName.elementAt(i) + " , Skip = " + mDownloadFileSkip.elementAt(i));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try (fisBottom) {
                                        // Example: for a 2,000,000-byte file, the first pass reads
                                        // 1376256 bytes, the second skips those and reads 623744,
                                        // and the third skips all 2,000,000, so read returns -1
                                        // and the file is done.
                                        if(downloadSkipCount <= fisBottom.available() && downloadSkipCount > 0){
                                            fisBottom.skip(downloadSkipCount);
                                            Log.d("SendImgThe", "downloadSkipCount = " + downloadSkipCount);
                                        }
                                        // A return of -1 means this file is used up: no packet is
                                        // built, isEnd stays true, and pos advances below.
                                        readBytes = fisBottom.read(fileBuffer);
                                        if(readBytes != -1){
                                            fileName = mDownloadFileName.elementAt(i);
                                            byte[] fileNameBytes = fileName.getBytes();
                                            int fileNameSize = fileNameBytes.length;
                                            byte[] cmdID = {'B','O','T','M'};
                                            int cmdOffset = 0;
                                            // Packet layout is "BOTM", a fixed 4-byte value, the
                                            // name length, the name bytes, the chunk length, then
                                            // the chunk bytes. For a 5-byte name and a full
                                            // 1376256-byte chunk, mOutputLen ends at
                                            // 4+4+4+5+4+1376256 = 1376277.
                                            // Built with a local of the same name: the field is set once the
                                            // packet is whole, so another thread never takes half of one.
                                            int mOutputLen = 0;
                                            System.arraycopy(cmdID, cmdOffset, mOutputData, mOutputLen, lengthCmdId); //放入cmdId, cmdOffset = 0
                                            mOutputLen += lengthCmdId;
                                            byte[] mDispDataSize = ByteUtil.int2Byte(538444817); //固定值 0x20180411
                                            System.arraycopy(mDispDataSize, 0, mOutputData, mOutputLen, lengthDataSize); //放入固定值
                                            mOutputLen += lengthDataSize;
                                            byte[] mFileNameSize = ByteUtil.int2Byte(fileNameSize); //int換成byte[4]
                                            System.arraycopy(mFileNameSize, 0, mOutputData, mOutputLen, lengthFileNameSize); //放入fileNameSize
                                            mOutputLen += lengthFileNameSize;
                                            System.arraycopy(fileNameBytes, 0, mOutputData, mOutputLen, fileNameSize); //放入fileName(char[])
                                            mOutputLen += fileNameSize;
                                            byte[] mDispFileSize = ByteUtil.int2Byte(readBytes);
                                            System.arraycopy(mDispFileSize, 0, mOutputData, mOutputLen, lengthFileSize); //放入FileSize(int)
                                            mOutputLen += lengthFileSize;
                                            System.arraycopy(fileBuffer, 0, mOutputData, mOutputLen, readBytes); //放入file
                                            mOutputLen += readBytes;
                                            // Records the bytes sent so the next open of the same
                                            // file starts after them.
                                            downloadSkipCount += readBytes;
                                            // Blocks every later index in this pass, so exactly
                                            // one packet is published per pass.
                                            isEnd = false;
                                            Log.d("SendImgThe", "fileName = " + mDownloadFileName.elementAt(i) + " , mOutputLen = " + mOutputLen);
                                            this.mOutputLen = mOutputLen;
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // Because isEnd is still true, the next loop index equals the
                                    // new pos, so the following file is read in this same pass.
                                    if(isEnd){
                                        downloadSkipCount = 0;
                                        pos++;
                                    }
                                }else{
                                    // pos does not advance here and isEnd stays true, so the check
                                    // after the loop ends the transfer with -2.
                                    Log.d("SendImgThe", "Download File: " + mDownloadFileName.elementAt(i) + ", Error!");
                                }
                            }
                        }
                    }
                    // Reached when the file at pos produced no packet and no later file did
                    // either, which marks the end of the list; an empty list never sets -2.
                    if(isEnd && mDownloadFileName.size() > 0){
                        Log.d("SendImgThe", "Download end!");
                        mOutputLen = -2;
                        stopBottomThread();
                    }
                }
            }else{
                if (isRunUpdate){ //download update file && update
                    byte[] buf = new byte[1024];
                    // Firmware file taken from the Firmware folder under the external DCIM
                    // directory, named by MainActivity.downloadName.
                    File fw = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/Firmware/" + MainActivity.downloadName);
                    // The flag is cleared before continue, so the missing file is reported once
                    // and the sleep at the end of the loop is skipped.
                    if(!fw.exists()) {
                        isRunUpdate = false;
                        Log.d("test", "UpdateFile not exist");
                        continue;
                    }
                    // The socket and the file stream are closed when this block exits, including
                    // through the continue below.
                    try (Socket socket = new Socket(); FileInputStream fis = new FileInputStream(fw)) {
                        // On API 21 and later the socket is bound to the current Wi-Fi network; if
                        // the reflective lookup fails, network stays null and the socket keeps the
                        // default route.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { //判斷版本做不同處理
                            Network network = null;
                            try {
                                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                                Method getNetwork = WifiManager.class.getMethod("getCurrentNetwork");
                                getNetwork.setAccessible(true);
                                Log.d("test", "get method name:" + getNetwork.getName());
                                network =(Network)getNetwork.invoke(wifiManager);
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                            if(network != null) network.bindSocket(socket);
                        }
                        // Upload port 8556, with a connect timeout of 3000 ms.
                        SocketAddress socketAddress = new InetSocketAddress(MainActivity.ConnectIP,8556);
                        socket.connect(socketAddress,3000);
                        OutputStream os = socket.getOutputStream();
                        // Header sent before the data, e.g. "fw.bin%1048576#" for a 1048576-byte
                        // file.
                        String sendfileinfo = MainActivity.downloadName + "%" + (int) fw.length() + "#";
                        os.write(sendfileinfo.getBytes()); //傳送檔名與檔案大小
                        int downfilelen = 0;
                        // available() on the freshly opened stream serves as the file size; zero
                        // aborts with state 4 before any data is sent.
                        long downfilesize =fis.available();
                        if(downfilesize == 0){
                            Log.d("test", "UpdateFile load error");
                            isRunUpdate = false;
                            MainActivity.downloadState = 4;
                            continue;
                        }
                        Log.d("test", "UpdateFile stert");
                        MainActivity.downloadState = 2;
                        long sentsize = 0;
                        // Sends 1 KB at a time; after 512000 of 1024000 bytes downloadPercent is
                        // 512000*100/1024000 = 50.
                        while ((downfilelen = fis.read(buf))!= -1){
                            os.write(buf, 0, downfilelen);
                            sentsize += downfilelen;
                            MainActivity.downloadPercent = (int)(sentsize * 100 / downfilesize);
                            // stopUpdateThread from another thread ends the upload at the next
                            // chunk.
                            if(!isRunUpdate){
                                MainActivity.downloadState = 4;
                                break;
                            }
                        }
                        if(!isRunUpdate){
                            MainActivity.downloadState = 4;
                        }else{
                            // Half-closing the output marks the end of the data for the server
                            // while leaving the input open for its reply.
                            socket.shutdownOutput();
                            BufferedReader br = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                            // Waits for one reply line, then reports state 3.
                            Log.d("test", br.readLine());
                            MainActivity.downloadState = 3;
                        }
                    }catch ( UnknownHostException e) {
                        Log.d("test", "UpdateFile error1: " + e);
                        MainActivity.downloadState = 4;
                        e.printStackTrace();
                    }catch (IOException e) {
                        Log.d("test", "UpdateFile error2: " + e);
                        MainActivity.downloadState = 4;
                        e.printStackTrace();
                    }
                    // The flag is cleared after success, failure or cancel, so each start call
                    // runs one upload.
                    isRunUpdate = false;
                }
                // Runs at most once per start call, since the flag is cleared at the end of the
                // body.
                while (isRunGetData){
                    int getFileNum = 0;
                    Socket socket = null;
                    OutputStream output = null;
                    try {
                        // Each requested file uses its own connection, opened and bound the same
                        // way as in the upload.
                        for(int i = 0 ; i < getDataList.length ; i++){
                            socket = new Socket();
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { //判斷版本做不同處理
                                Network network = null;
                                try {
                                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                    Method getNetwork = WifiManager.class.getMethod("getCurrentNetwork");
                                    getNetwork.setAccessible(true);
                                    Log.d("test", "get method name:" + getNetwork.getName());
                                    network =(Network)getNetwork.invoke(wifiManager);
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                }
                                if(network != null) network.bindSocket(socket);
                            }
                            // Download port 8558, with a connect timeout of 3000 ms.
                            SocketAddress socketAddress = new InetSocketAddress(MainActivity.ConnectIP,8558);
                            socket.connect(socketAddress,3000);
                            getDataName = getDataList[i];
                            InputStream input = socket.getInputStream() ;
                            OutputStream os = socket.getOutputStream();
                            switch (getDataType){
                                case 0:
                                    byte[] buf = new byte[1024];
                                    // Request is "Get%" plus the name plus "#".
                                    String sendfileinfo = "Get%"+ getDataName + "#";
                                    os.write(sendfileinfo.getBytes());
                                    // Target path is under DCIM, in a folder named after
                                    // MainActivity.ssid with ".OSC" removed.
                                    String getfilepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/US360_Viewer/" + MainActivity.ssid.replace(".OSC", "") +"/" + getDataName;
                                    Log.d("test", "get file path: " + getfilepath);
                                    byte[] getend_buffer = new byte[1024];
                                    int end = 0;
                                    int num = 0;
                                    // Reads the reply header byte by byte until '#', end of stream
                                    // or 1024 bytes.
                                    while((end = input.read()) != -1 && end != '#' && num < 1024){
                                        getend_buffer[num++] = (byte)end;
                                    }
                                    // trim removes the zero bytes left in the unused part of the
                                    // 1024-byte buffer, because String.trim drops every char up to
                                    // U+0020.
                                    String[] getFileInfo = new String(getend_buffer,"utf-8").trim().split("%");
                                    // Expected header: "Success%name%length", e.g.
                                    // "Success%abc.jpg%20480" gives fields Success, abc.jpg and
                                    // 20480; any other reply writes nothing, and the file counts
                                    // as failed.
                                    if(getFileInfo.length > 2 && "Success".equals(getFileInfo[0])){ //get
                                        File file = new File(getfilepath);
                                        // Any existing file is deleted and created again, so no
                                        // old bytes remain after the new ones.
                                        if(!file.exists()){
                                            file.createNewFile();
                                        }else{
                                            file.delete();
                                            file = new File(getfilepath);
                                            file.createNewFile();
                                        }
                                        output = new FileOutputStream(file);
                                        long total = 0;
                                        long filelen = Long.valueOf(getFileInfo[2]);
                                        //下载文件
                                        int length = 0;
                                        // Reads until the server ends the stream; the announced
                                        // length is used only for progress and the final check.
                                        while ((length = input.read(buf)) != -1) {
                                            output.write(buf, 0, length) ;
                                            total += length ;
                                            MainActivity.getDataPercent = (int)((total*100)/filelen);
                                        }
                                        output.flush();
                                        output.close();
                                        if(file.exists()){
                                            Log.d("test", "get file: "+ getFileInfo[1] + ", len: "+ getFileInfo[2] + ",real size: " + file.length());
                                            // A file counts as received only when the byte total
                                            // equals the announced length, e.g. 20480 of 20480.
                                            if(total == filelen){
                                                Log.d("test", "get file data finish");
                                                getFileNum++;
                                            }else{
                                                Log.d("test", "get file data diff : " + total + "/" + filelen);
                                            }
                                        }
                                        // The acknowledgement is written after the whole body has
                                        // been read.
                                        OutputStream osG = socket.getOutputStream();
                                        osG.write("Success,File stream finish".getBytes());
                                        osG.flush();
                                        osG.close();
                                    }
                                    break;
                                default:
                                    break;
                            }
                            socket.close();
                        }
                        // State 3 only if every requested file arrived complete; one short or
                        // refused file gives -1.
                        if(getFileNum == getDataList.length){
                            MainActivity.getDataState = 3;
                        }else{
                            MainActivity.getDataState = -1;
                        }
                    }catch ( UnknownHostException e) {
                        Log.d("test", "getFile error1: " + e);
                        MainActivity.downloadState = 4;
                        MainActivity.getDataState = -1;
                        e.printStackTrace();
                    }catch (IOException e) {
                        Log.d("test", "getFile error2: " + e);
                        MainActivity.downloadState = 4;
                        MainActivity.getDataState = -1;
                        e.printStackTrace();
                    }finally {
                        try {
                            if (socket != null) socket.close();
                            if (output != null) output.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    isRunGetData = false;
                }
                // Idle wait between turns when the bottom job is not running.
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Resets the file index and pass flag but leaves mOutputLen alone, so a -2 set by run() stays
     * visible to the reader.
     */
    public void stopBottomThread() {
        isRunBottom = false;
        pos = 0;
        isEnd = true;
    }
    public void startBottomThread() {
        // Takes effect on the next loop turn; setBottomName should run first so the list and
        // mOutputLen are ready.
        isRunBottom = true;
    }
    /**
     * Sum of the bytes still to send across all files, not counting the packet headers each chunk
     * adds. A file that cannot be opened adds nothing.
     */
    public int getBottomTotal(){
        // Each file is opened and closed just to read its size; available() on a fresh stream
        // stands in for its length.
        int mLength = 0;
        for(int i = 0; i < mDownloadFileName.size(); i++){
            FileInputStream fisBottom = datadownload.loadBottomFile(DIR_path, mDownloadFileName.elementAt(i));
            if (fisBottom == null) continue;
            try (fisBottom) {
                mLength = mLength + fisBottom.available();
                mLength = mLength - mDownloadFileSkip.elementAt(i);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return mLength;
    }
    /**
     * Resets the list, the offsets and the packet state, but not pos, so stopBottomThread must
     * have run for a new list to start at its first file.
     */
    public void setBottomName(String path, String[] filename){
        mDownloadFileName.clear();
        mDownloadFileSkip.clear();
        downloadSkipCount = 0;
        DIR_path = path;
        // Setting -1 lets run() build the first packet of the new list.
        mOutputLen = -1;
        for(int i = 0; i < filename.length; i++){
            mDownloadFileName.add(filename[i]);
            mDownloadFileSkip.add(0);
            Log.d("SendImgThe", "Add Bottom File: " + filename[i] + " , Skip = 0");
        }
    }

    /**
     * Takes effect on the next loop turn, at most 500 ms later.
     */
    public void startUpdateThread(){
        isRunUpdate = true;
    }
    /**
     * Only clears the flag; a running upload sees it at its next chunk and sets state 4.
     */
    public void stopUpdateThread() {
        isRunUpdate = false;
    }
    /**
     * Requests l63name + ".l63" and, when jpgname is not null, jpgname + ".jpg" as well; only
     * getDataType 0 is ever set, and it is the only type that sends a request.
     */
    public void startGetDataThread(String l63name, int mediaType, String jpgname){
        getDataType = 0;
        if(jpgname != null){
            getDataList = new String[2];
            getDataList[0] = l63name + ".l63";
            getDataList[1] = jpgname + ".jpg";
        }else {
            getDataList = new String[1];
            getDataList[0] = l63name + ".l63";
        }
        // Publishes the first name, a zero percent and state 1 so the progress shown starts from a
        // known point.
        getDataName = getDataList[0];
        MainActivity.getDataPercent = 0;
        MainActivity.getDataName = getDataName;
        MainActivity.getDataState = 1;
        // The flag is raised last, after the list and status are in place, because run() reads
        // getDataList as soon as it sees the flag.
        isRunGetData = true;
    }
}
