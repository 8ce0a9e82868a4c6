/*
 * Builds the phone-side list of a camera's thumbnails and provides helpers for working with them.
 * run scans .Temp under DCIM/US360_Viewer/<ssid> on external storage and sorts the files newest
 * first. For each name of the form name-size plus a four-character extension, it checks the
 * downloaded photo or video through checkExist, fills the parallel vectors mImgName, mFileSize and
 * mFilePath, and sets isEnd at the end. settingOpenMenu then fills mAlbumSelect with indices into
 * that list, or into a folder's entries from MainActivity.mFolderFileData. The other methods
 * decode, rewrite or resize single thumbnails.
 */
package com.seldatix.viewer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

public class ReadTHMThread extends Thread {
	/**
	 * Static, so all instances share the SSID given to the last constructor; every path in this
	 * class is built from it.
	 */
	private static String mSSID;
    private boolean isRun = false;
    boolean isEnd = false;
    Vector<Bitmap> mImage = new Vector<Bitmap>();
    Vector<String> mImgName = new Vector<String>();
    Vector<Integer> mFileSize = new Vector<Integer>();
    Vector<File> mFilePath = new Vector<File>();
    Vector<Integer> mAlbumSelect = new Vector<Integer>(); // save the thumbnail index with select
    File sdPath;
    /**
     * Listing of the camera folder, fetched on the first checkExist call and then reused; run
     * resets it to null, so each scan lists the folder once.
     */
    private File[] checkExistFiles;
    Vector<Integer> mOBJSize = new Vector<Integer>();
    Vector<Integer> mPCDSize = new Vector<Integer>();
    /**
     * Set to 1 by run when a thumbnail is removed because its downloaded file was larger than the
     * listed size.
     */
    public static int getErrorThm = 0;

    public Vector<Bitmap> mFolderImage = new Vector<Bitmap>();
    public Vector<String> mFolderImgName = new Vector<String>();
    public Vector<Integer> mFolderFileSize = new Vector<Integer>();

    //Constructor
    public ReadTHMThread(String ssid) {
        mSSID = ssid;
        // e.g. "ABC.OSC" becomes "ABC".
        mSSID = mSSID.replace(".OSC", "");
    }

    public void run() {
    	isEnd = false;
        mImage.clear();
        mImgName.clear();
        mFileSize.clear();
        mFilePath.clear();
    	sdPath = Environment.getExternalStorageDirectory();
    	checkExistFiles = null;
    	getErrorThm = 0;

    	File sdCardRoot = Environment.getExternalStorageDirectory();
        File file = new File( sdCardRoot.getAbsolutePath() + "/DCIM/US360_Viewer/" + (mSSID) + "/.Temp");
        if(file.exists()) {
            File[] files = file.listFiles();
            if( files != null && files.length > 0 ) {
                // Newest first: descending by the four digits after the first '_' (0 if they don't
                // parse). Ties go descending by the number in parentheses, read only when the part
                // before the last '-' exceeds 10 characters (0 if there is none).
                Arrays.sort(files, new Comparator<File>(){
                    @Override
                    public int compare(File f1, File f2) {
                        return compareFileName(f1, f2);
                    }

                    //compare with file name
                    public int compareFileName(File f1, File f2) {
                        String name1 = f1.getName();
                        String name2 = f2.getName();
                        // For "P_0012-500.thm" extractNumber gives 12, so it sorts before
                        // "P_0003-900.thm" (3) because b - a is negative.
                        int a = extractNumber(name1);
                        int b = extractNumber(name2);
                        if (a == b) {
                            return extractCopyNumber(name2) - extractCopyNumber(name1);
                        }
                        return b - a;
                    }

                    //the number in parentheses, when the part before the last '-' exceeds 10 characters (else 0)
                    private int extractCopyNumber(String s) {
                        try {
                            // A name without '-' makes substring(0, -1) throw, and a missing or
                            // non-numeric part in parentheses fails to parse; either case gives 0.
                            if (s.substring(0, s.lastIndexOf('-')).length() > 10)
                                return Integer.parseInt(s.substring(s.indexOf('(') + 1, s.lastIndexOf(')')));
                        } catch(Exception e) {
                        }
                        return 0;
                    }

                    //extract number from file name
                    private int extractNumber(String s) {
                        int i = 0;
                        try {
                            int pos = s.indexOf('_') + 1;
                            int len = 4;
                            // Without '_' the first four characters are read instead; a name that
                            // is too short or has non-digits there gives 0.
                            String number = s.substring(pos, pos + len);
                            i = Integer.parseInt(number);
                        } catch(Exception e) {
                            i = 0;
                        }
                        return i;
                    }
                });

                for (File f : files) {
                    String fileName = f.getName();
                    int len = fileName.length();
                    // Only files with names of at least 10 characters are used, and the last four
                    // characters are dropped as the extension; e.g. "P0001-2048.thm" gives the
                    // name "P0001" and the size 2048.
                    if (len >= 10 && !f.isDirectory()) {
                        String str = fileName.substring(0, len - 4);
                        String[] parts = str.split("-");
                        // split drops a trailing empty part, so names with no '-', with more than
                        // one, or with nothing after it are skipped, as are sizes that
                        // US360Util.isNumeric rejects.
                        if (parts.length == 2 && US360Util.isNumeric(parts[1])) {
                            int existState = this.checkExist(parts[0], Integer.parseInt(parts[1]));
                            // States 0, 2 and 4 keep the entry. State 3 means checkExist deleted
                            // the larger downloaded file, and the thumbnail is deleted as well.
                            if (existState != 3) {
                                mImgName.add(parts[0]);
                                mFileSize.add(Integer.parseInt(parts[1]));
                                mFilePath.add(f);
                            } else {
                                f.delete();
                                getErrorThm = 1;
                            }
                        }
                    }
                }
            }
        }

        // Reached whether or not .Temp exists or contains files.
        isEnd = true;
    }

    public void startThread() {
    	isRun = true;
    }

    public void stopThread() {
    	isRun = false;
    }

    /**
     * Looks up <filename>.thm in .Temp. Files over 60000 bytes are decoded with inSampleSize 4 (a
     * quarter of each side), and RGB_565 uses 2 bytes per pixel. Returns null when the file is
     * absent or cannot be decoded.
     */
    public Bitmap getThmBitmap(String filename) {
        File sdCardRoot = Environment.getExternalStorageDirectory();
        File file = new File( sdCardRoot.getAbsolutePath()+"/DCIM/US360_Viewer/"+mSSID + "/.Temp/" + filename + ".thm" );
        if(file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            int sampleSize = 1;
            if (file.length() > 60000) {
                sampleSize = 4;
            }
            opts.inSampleSize = sampleSize;
            return BitmapFactory.decodeFile(file.getPath(), opts);
        }
        return null;
    }

    /**
     * Re-encodes the bitmap as JPEG at quality 100 and overwrites f (append is false). If f cannot
     * be opened nothing is written, and write errors are only printed.
     */
    public void refreshThm(File f, Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(f.getPath(), false);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return;
        }
        try {
            out.write(bitmapdata, 0, bitmapdata.length);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stretches the bitmap to exactly 256×256 without keeping its aspect ratio (512×256 gets
     * scales 0.5 and 1.0). It then re-encodes it as JPEG, lowering quality by 10 while the data is
     * 1000 KiB or more (size/1024 > 999), and decodes the result. A null input comes back as null,
     * and a 256×256 input is returned unchanged.
     */
    public static Bitmap changeBitmapSize(Bitmap bitMap){
        if (null == bitMap)
            return bitMap;
        int new_width = 256, new_height = 256;
        // get current size
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        Log.e("width","width:"+width);
        Log.e("height","height:"+height);

        if (width == new_width && height == new_height)
            return bitMap;

        // compute scale
        float scaleW = new_width / (float) width;
        float scaleH = new_height / (float) height;
        // set scale matrix
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        // create new
        bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);

        ByteArrayOutputStream baos = null;
        int quality = 100;
        try {
            baos = new ByteArrayOutputStream();
            bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            while (baos.toByteArray().length / 1024 > 999) {
                quality -= 10;// lower quality by 10 until the size fits
                baos.reset();
                bitMap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            }
            bitMap = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("newWidth","newWidth"+bitMap.getWidth());
        Log.e("newHeight","newHeight"+bitMap.getHeight());
        return bitMap;
    }

    /**
     * Return codes: 2 means sizes match, 3 means the local file is larger and was deleted, 4 means
     * it is smaller, 0 means no match. Only the entry's own photo or video (.jpg, .mp4) counts, not
     * the files made from it (a scan's .l63, .obj or .pcd).
     */
    public int checkExist(String FileName, int size){
        // sdPath is assigned in run, so this must be called after run has started; through
        // checkExistFiles the camera folder is listed only once per scan.
        File file;
    	file = new File(sdPath.getAbsolutePath() + "/DCIM/US360_Viewer/" + (mSSID));
        if(checkExistFiles == null){
        	checkExistFiles = file.listFiles();
        }
    	if(checkExistFiles != null && checkExistFiles.length > 0) {
            for (File f : checkExistFiles) {
                String s = f.getName();
                int len = s.length();
                // Names are compared without their last four characters, so "P0001.jpg" matches
                // FileName "P0001"; the first match decides the result.
                if (len >= 10 && !f.isDirectory() && (s.endsWith(".jpg") || s.endsWith(".mp4"))) {
                    s = s.substring(0, len - 4);
                    if (FileName.equals(s)) {
                        // The file length is cast to int so it can be compared with the listed
                        // size.
                        int fileLength = (int) f.length();
                        if (fileLength == size) {
                            return 2;
                        } else if (fileLength > size) {
                            f.delete();
                            return 3;
                        } else {
                            return 4;
                        }
                    }
                }
            }
	    }
        return 0;
    }

    //image data preprocessing for open menu
	public int settingOpenMenu(int mode, int selectMode){
		// Returns the number of selected indices. Mode 0x01 copies the entries of the first
		// FolderData whose name equals ImgAdapter.openFolderName into the mFolder vectors with
		// indices 0 to n-1, narrowing sizes to int, and returns 0 if no folder matches. Any other
		// mode indexes mImgName: selectMode 0 takes all names, 1 those starting with "P", 2 those
		// starting with "V", and any other value none.
		mAlbumSelect.clear();

		//in folder
		if (mode == 0x01) {
			mFolderImage.clear();
			mFolderImgName.clear();
			mFolderFileSize.clear();

			for (FolderData folderFile : MainActivity.mFolderFileData) {
				if (folderFile.folderName.equals(ImgAdapter.openFolderName)) {
					for (int i=0;i<folderFile.names.length;i++) {
						mFolderImgName.add(folderFile.names[i]);
						mFolderFileSize.add((int)folderFile.sizes[i]);
						mAlbumSelect.add(i);
						Log.d("test", "folderFile:"+folderFile.names[i]+" / "+i);
					}
					break;
				}
			}

		}
		//root folder
		else {
			for (int i = 0; i < mImgName.size(); i++) {
				switch (selectMode) {
					case (0):
						mAlbumSelect.add(i);
						break;
					case (1):
						//photo image, file name starts with P
						if ("P".equals(mImgName.elementAt(i).substring(0, 1)))
							mAlbumSelect.add(i);
						break;
					case (2):
						//video image, file name starts with V
						if ("V".equals(mImgName.elementAt(i).substring(0, 1)))
							mAlbumSelect.add(i);
						break;
				}
			}
		}

		return mAlbumSelect.size();
	}

}
