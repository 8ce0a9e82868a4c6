/*
 * Runs a loop on its own thread that takes frames from a WifiClientThread and, depending on
 * Player.liveStreaming, either decodes them as still pictures or feeds them to the Player as a
 * live stream. In picture mode it copies the shared input buffer, decodes it into drawBmp and
 * works out mRect, the window area that drawBmp2Canvas paints it into. In live mode it reads a
 * ring of frame slots, each a 1000-byte header followed by a payload, and passes payloads to
 * Player.onFrame once a key frame is flagged. Both modes read viewport values through SearchFFE1,
 * and the loop runs until stopThread sets shouldStop.
 */
package com.seldatix.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.nio.ByteBuffer;

public class DecoderThread extends Thread {
    private static final String TAG = "Decoder";
	/**
	 * Volatile, so the value set by stopThread on another thread is seen by the loop in run.
	 */
	private volatile boolean shouldStop = false;

    private WifiClientThread wifiCliThe = null;
    private Player mPlayer = null;
    int winWidth = 1280;
    int winHeight = 720;
    int cardboardWidth = 640;
    int cardboardHeight = 640;
    /**
     * Destination rectangle for drawBmp in drawBmp2Canvas; it starts as the whole window and is
     * recomputed in run when a picture's aspect ratio changes.
     */
    private Rect mRect = null;
    private Viewport US360VP = new Viewport();
    private Viewport SensorVP = new Viewport();

    int mDecodeLength = 0;
    /**
     * Private copy of a picture's bytes; input longer than this array is dropped. mDecodeLength is
     * nonzero only while a copy is being processed.
     */
    byte[] mDecodeData = new byte[1572864];
    /**
     * Static, so every DecoderThread shares it; it is true while the picture path has a finished
     * bitmap and is set false on every live-mode pass.
     */
    static private boolean canDraw = false;
    Bitmap drawBmp = null;

    /**
     * Holds the 1000-byte header of the live frame being processed, which is scanned for the frame
     * size and for the viewport block.
     */
    private byte[] jpegHeader = new byte[1000];
	private int H264FrameWidth = 640;
	private int H264FrameHeight = 640;
	private Bitmap h264Frame = Bitmap.createBitmap(H264FrameWidth, H264FrameHeight, Bitmap.Config.ARGB_8888);
    public double imgWidth = 1920;
    public double imgHeight = 1080;
    double imgRate = 1.7;
    /**
     * Aspect ratio of the last picture laid out; the layout and zoom centre are redone only when a
     * new picture's ratio differs from it.
     */
    double imgRate_lst = 1.7;
    private static final float cardboardRatio = 0.8f;
	public static float zoomLevel = 1.0f;
	static final float zoomLevelMax = 2;
    private int zoomMoveX = 0;
    private int zoomMoveY = 0;
    private int zoomX = 0;
    private int zoomY = 0;
    /**
     * runH264 is the time of the last frame fed to the player or of the last resend request; live
     * mode compares it against 3000 ms.
     */
    private long cur=0, run=0, runH264=0;
    int rate_w, rate_h, dw, dh;
    float rate;
    /**
     * 1 while frames are skipped until one flagged as a key frame arrives; set back to 1 when
     * onFrame reports -1.
     */
    int Wait_Key_I = 1;
    /**
     * Loads the native libraries when the class is first initialised, before any of the native
     * methods below can be called.
     */
    static
    {
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("useFFMPEG");
    }

    public DecoderThread(Player player, WifiClientThread wifiClientThread, int frameWidth, int frameHeight,
    					int glWidth, int glHeight) {
        mPlayer = player;
        wifiCliThe = wifiClientThread;
        winWidth = frameWidth;
        winHeight = frameHeight;
        mRect = new Rect(0, 0, winWidth, winHeight);
        cardboardWidth = glWidth;
		cardboardHeight = glHeight;
		Wait_Key_I = 1;
    }

    @Override
    public void run() {
    	runH264 = System.currentTimeMillis();
    	while (!shouldStop) {
    		cur = System.currentTimeMillis();
    		if (wifiCliThe != null && mDecodeData != null) {
    			if(Player.liveStreaming == 0){//picture
    				// A new picture is taken only when the producer reports bytes and the previous
    				// copy is finished, that is, when mDecodeLength is back to 0.
    				if (wifiCliThe.mInputLength > 0 && mDecodeLength == 0) {
    					mDecodeLength = wifiCliThe.mInputLength;
    					if (mDecodeLength <= 0) {
    						mDecodeLength = 0;
    						continue;
    					}
    					Log.d(TAG, "mInputLength = " + mDecodeLength);
    					// A length larger than either buffer is discarded by zeroing both lengths,
    					// so the arraycopy below stays inside both arrays.
    					if (mDecodeLength > mDecodeData.length || mDecodeLength > wifiCliThe.mInputData.length) {
    						wifiCliThe.mInputLength = 0;
    						mDecodeLength = 0;
    						continue;
    					}
    					// The shared length reads -1 while the copy runs and 0 once it is done.
    					wifiCliThe.mInputLength = -1;

    					System.arraycopy(wifiCliThe.mInputData, 0, mDecodeData, 0, mDecodeLength);
    					wifiCliThe.mInputLength = 0;

    					BitmapFactory.Options options = new BitmapFactory.Options();
    					// The first pass reads only the bounds. On a failed decode BitmapFactory
    					// leaves outWidth and outHeight at -1, which the checks below reject.
    					options.inJustDecodeBounds = true;
    					BitmapFactory.decodeByteArray(mDecodeData, 0, mDecodeLength, options);
    					imgWidth = options.outWidth;
    					imgHeight = options.outHeight;
    					if(imgWidth == -1 ){
    						mDecodeLength = 0;
    						continue;
    					}
    					if(imgHeight == -1 ){
    						mDecodeLength = 0;
    						continue;
    					}
    					// Width over height, e.g. 1920/1080 ≈ 1.78; values above 2 take the banded
    					// layout below.
    					imgRate = imgWidth/imgHeight;
    					options.inSampleSize = US360Util.calculateInSampleSize(options, 1280, 720);
    					options.inJustDecodeBounds = false;

    					Bitmap orbmp = BitmapFactory.decodeByteArray(mDecodeData, 0, mDecodeLength, options);
                        if (orbmp == null) {
                            Log.d(TAG, "decodeByteArray = null");
                            mDecodeLength = 0;
                            continue;
                        }
                        // canDraw is cleared before drawBmp is replaced and is set again at the
                        // end of this branch.
                        canDraw = false;
                        drawBmp = orbmp;

                        SearchFFE1(mDecodeData, mDecodeLength);
                        
                        if(imgRate_lst != imgRate) {
                        	imgRate_lst = imgRate;
                        	zoomLevel = 1;
							zoomX = drawBmp.getWidth() / 2;
                        	zoomY = drawBmp.getHeight() / 2;
                        	if(imgRate > 2){
                        		if (MainActivity.ResolutionMode == 6) {
                        			rate_w = 100;
                        			rate_h = 18;
                        		}
                        		else{
                        			rate_w = 100;
                        			rate_h = 29;
                        		}
                        		// Fits a rate_w:rate_h band into the window. For a 1280×720 window
                        		// and 100:29, the band height is 1280*29/100 = 371 (integer
                        		// division), which is ≤ 720, so dw = 0, dh = (720-371)/2 = 174 and
                        		// mRect = (0, 174, 1279, 544). Otherwise the band takes the full
                        		// height and is centred horizontally.
                        		if(winWidth * rate_h / rate_w <= winHeight){
                        			dw = 0;
                        			dh = (winHeight - winWidth * rate_h / rate_w) / 2;
                        			rate = (float)winWidth / winWidth;
                        			mRect = new Rect(dw, dh, dw + winWidth - 1, dh + winWidth * rate_h / rate_w - 1);
                        			
                        		}
                        		else {
                        			dw = (winWidth - winHeight * rate_w / rate_h) / 2;
                        			dh = 0;
                        			rate = (float)winHeight / winHeight;
                        			mRect = new Rect(dw, dh, dw + winHeight * rate_w / rate_h - 1, dh + winHeight - 1);
                        		}
                        	}
                        	else{
                        		mRect = new Rect(0, 0, winWidth - 1, winHeight - 1);
                        	}
                        }
                        
    				}
                    // Runs on every picture-mode pass, with or without a new picture, so canDraw
                    // is true whenever picture mode is idle.
                    mDecodeLength = 0;
                    canDraw = true;
    			}
    			else if(Player.liveStreaming == 1){
    				long cur = System.currentTimeMillis();
    				if(MainActivity.canResendH264){
    					// With resending enabled, a gap of more than 3000 ms since a frame was
    					// last fed, or since the last request, sends sendLiveCtrl(1, 1) again.
    					// When resending is disabled the timer is kept current, so enabling it
    					// does not fire at once.
    					if(cur - runH264 > 3000){
    						wifiCliThe.sendLiveCtrl(1, 1);
    						runH264 = System.currentTimeMillis();
    					}
    				}
    				else{
    					runH264 = System.currentTimeMillis();
    				}
    				canDraw = false;
    				// Unequal indices mean a slot is waiting at h264_idx2, the read index this
    				// thread advances around a ring of DECODER_BUFFER_MAX slots.
    				if (wifiCliThe.h264_idx1 != wifiCliThe.h264_idx2) {
    					int h264_idx = wifiCliThe.h264_idx2;
    					int h264_size = wifiCliThe.h264_size[h264_idx];
    					int h264_ptr = wifiCliThe.h264_dptr[h264_idx];
    					// Skips slots whose offset is negative, whose size is smaller than the
    					// 1000-byte header, or whose data would end past h264_buff; this check
    					// also keeps the 1000-byte copy below in range.
    					if (h264_ptr < 0 || h264_size < 1000 || h264_ptr > wifiCliThe.h264_buff.length - h264_size) {
    						if( wifiCliThe.h264_idx2 < WifiClientThread.DECODER_BUFFER_MAX-1 )
    						{
    							wifiCliThe.h264_idx2 ++;
    						}
    						else
    						{
    							wifiCliThe.h264_idx2 = 0;
    						}
    						continue;
    					}
    					long deh264run = System.currentTimeMillis();
						System.arraycopy(wifiCliThe.h264_buff, h264_ptr, jpegHeader, 0, 1000);
    					// Searches header offsets 192 to 255 for a four-byte pattern. The two
    					// big-endian 16-bit values after it give the height (bytes 5-6) and the
    					// width (bytes 7-8); e.g. bytes 0x07 0x80 read as 1920.
    					for(int i=192;i<256;i++){
    						if(	(jpegHeader[i+0] & 0xff) == 0xff &&
    							(jpegHeader[i+1] & 0xff) == 0xc0 &&
    							(jpegHeader[i+2] & 0xff) == 0x00 &&
    							(jpegHeader[i+3] & 0xff) == 0x11   ){
    							int imgWidthTmp = ((jpegHeader[i+7] & 0xff) << 8) | (jpegHeader[i+8] & 0xff);
    							int imgHeightTmp = ((jpegHeader[i+5] & 0xff) << 8) | (jpegHeader[i+6] & 0xff);
    							if(imgWidthTmp != (int)imgWidth || imgHeightTmp != (int)imgHeight){
    								imgWidth = imgWidthTmp;
    								imgHeight = imgHeightTmp;
    								Log.d("jpegHeader", "imgWidth="+imgWidth+" "+"imgHeight="+imgHeight);
    							}
    							break;
    						}
    					}
    					byte[] KeyI_array = new byte[4];
    					// The last four header bytes, 996 to 999, carry the key-frame flag; the
    					// payload starts at offset 1000.
    					System.arraycopy(wifiCliThe.h264_buff, h264_ptr+996, KeyI_array, 0, 4);
    					int KeyI = ByteUtil.byte2Int(KeyI_array);
			    		int ok = 1;
			    		int buffLength = h264_size-1000;
                        ByteBuffer h264buffer = ByteBuffer.allocateDirect(buffLength);
                        h264buffer.put(wifiCliThe.h264_buff, h264_ptr+1000, buffLength);
			        	// Payloads reach the player only after a frame whose flag is 1. Until then
			        	// ok stays 1, so skipped frames still advance the read index.
			        	if(Wait_Key_I == 1 && KeyI == 1){//wait for first key i
			        		Wait_Key_I = 0;
			        	}
			        	if(Wait_Key_I == 0){
			        		runH264 = System.currentTimeMillis();
			        		ok = mPlayer.onFrame(wifiCliThe.h264_buff, h264_ptr+1000, buffLength);
			        		if(ok == -1){//has frame error, wait for next key i
			        			Wait_Key_I = 1;
			        		}
			        	}
			        	
			        	// A frame counts as consumed when ok is 1 or -1. Any other onFrame result
			        	// leaves h264_idx2 unchanged, so the same slot is tried again on the next
			        	// pass.
			        	if(ok == 1 || ok == -1)
    					{
			        		SearchFFE1(jpegHeader, 1000);

			        		if( wifiCliThe.h264_idx2 < WifiClientThread.DECODER_BUFFER_MAX-1 )
    						{
    							wifiCliThe.h264_idx2 ++;
    						}
    						else
    						{
    							wifiCliThe.h264_idx2 = 0;
    						}
    					}
    					long runtemp = System.currentTimeMillis() - deh264run;
    					if(runtemp > 30){
    						Log.e(TAG, "deh264run="+runtemp+" "+"wait="+Wait_Key_I+" "+"key_i="+KeyI+" "+"size="+h264_size);
    					}
    				}
    				else {
    					try {
    						Thread.sleep(5);
    					} catch (Exception e) {
    					}
    				}
    			}
    		}

    		// Sleeps 5 ms after a pass of 1 ms or less so the loop does not spin; passes that end
    		// in continue skip this pause.
    		run = System.currentTimeMillis() - cur;
			if (run <= 1) {
				try {
					Thread.sleep(5);
				} catch (Exception e) {
				}
			}
    	}
    }

    public boolean canDraw() {
        return canDraw;
    }

    /**
     * Clears the canvas to opaque black, then scales the whole drawBmp into mRect; nothing is
     * drawn before the first picture.
     */
    public void drawBmp2Canvas(Canvas canvas, int selectPosition, int photoFadeEn) {
		if(drawBmp != null){
			canvas.drawColor(0xff000000);
			canvas.drawBitmap(drawBmp, null, mRect, null);
		}
    }

    public void stopThread() {
        shouldStop = true;
    }

    /**
     * Finds the first 0xFF 0xE1 byte pair (-1, -31 as signed bytes), skips it and its two-byte
     * size, and needs 24 more bytes within both size and the array. It reads four 4-byte values,
     * each with its bytes reversed before ByteUtil.byte2Int, then an 8-byte value whose result is
     * discarded, and sets US360VP to the four values divided by 100. With the pair at offset 10, p
     * becomes 14 and the method returns 38. It returns -1 when there is no pair or too few bytes.
     */
    private int SearchFFE1(byte[] data, int size) {
        int p = 0;
        for (p = 0; p < (size - 1); p++) {
            if (((-1) == data[p]) && ((-31) == data[p + 1])) {
                break;
            }
        }
        if (p >= size - 1) {
            return -1;
        }

        // Skip FFE1 marker (2 bytes)
        p += 2;
        // Skip APP1 size (2 bytes)
        p += 2;

        if (p + 24 > size || p + 24 > data.length) {
            return -1;
        }

        int[] x = new int[4];

        for (int i = 0; i < 4; i++) {
            byte[] xc = new byte[4];
            for (int c = 0; c < 4; ++c) {
                xc[c] = data[p +(3 - c)];
            }
            x[i] = ByteUtil.byte2Int(xc);
            p += 4;
        }

        byte[] tl = new byte[8];
        for (int c = 0; c < 8; ++c) {
            tl[c] = data[p +(7 - c)];
        }
        ByteBuffer.wrap(tl).getLong();

        US360VP = new Viewport(x[0] * 1.0f / 100, x[1] * 1.0f / 100, x[2] * 1.0f / 100, x[3] * 1.0f / 100);
        p += 8;

        return p;
    }

    // Native ffmpeg decoder
    public native int consumeNalUnitsFromDirectBuffer(ByteBuffer data, int size, Bitmap bitmap);
    public native int getframeWidth();
    public native int getframeHeight();
    public native void setDstFrameSize(int w,int h);
    public native int frameisFinished();
}
