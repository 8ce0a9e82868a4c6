/*
 * Extracts displayable metadata from a photo or video file and turns it into one localized text
 * summary. For a photo, setFileInfo reads the first pHeaderSize bytes and scans them by hand for
 * EXIF entries, reading every value in ByteBuffer's default big-endian order relative to the
 * byte-order mark that follows the "Exif" marker. It then adds values from ExifInterface, a
 * brace-delimited key/value block, and, for listed camera models, XMP panorama crop sizes. For a
 * video it reads up to vHeaderSize bytes from the end of the file and finds the tkhd, mvhd, mdhd
 * and stts boxes by their four-letter names. Each value is stored in a public field with a show_
 * flag, and getInfoMsg prints only flagged values, so setFileInfo must run first; most flags are
 * only ever set to true and the play-time text is appended to, so an instance is meant for one
 * file.
 */
package com.velrotix.panoram;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import com.adobe.xmp.XMPIterator;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.properties.XMPPropertyInfo;
import com.seldatix.viewer.R;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.xmp.XmpDirectory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class HeaderInfo {
    /**
     * Photo values filled in by setFileInfo; each one is printed by getInfoMsg only when its show_
     * flag below is true, so a field keeps its default whenever its tag is not found.
     */
    public String IFD_DateTimeOriginal = "";
    public int IFD_ExifImageWidth = 0;
    public int IFD_ExifImageHeight = 0;
    /**
     * Numerator and denominator of the exposure-time rational, kept apart so getInfoMsg can print
     * "1 sec" when the denominator is 1 and a fraction otherwise.
     */
    public int IFD_ExposureTimeM = 0;
    public int IFD_ExposureTimeD = 0;
    public float IFD_FNumber = 0;
    public int IFD_ISOSpeedRatings = 0;
    public float IFD_FocalLength = 0;
    /**
     * Decimal degrees, negative for south or west; the byte scan sets these first and
     * ExifInterface can replace them later.
     */
    public float IFD_GPSLatitude = 0;
    public float IFD_GPSLongitude = 0;
    public String IFD_Software = "";
    public String IFD_ExposureCompensation = "";
    public float IFD_LuxValue = 0;
    /**
     * Stays null until settingOtherData runs; getInfoMsg iterates it only when
     * show_IFD_UltrackerValue is true.
     */
    public List<JsonObj> IFD_UltrackerList = null;
    /**
     * Titles from the parsed key/value block that getInfoMsg skips when building its text.
     */
    public String[] ultrackerNotShow = {"Time"};

    /**
     * All start false and are set by the parsers; getInfoMsg prints width and height, and latitude
     * and longitude, only when both flags of the pair are true.
     */
    public boolean show_IFD_DateTimeOriginal = false;
    public boolean show_IFD_ExifImageWidth = false;
    public boolean show_IFD_ExifImageHeight = false;
    public boolean show_IFD_ExposureTime = false;
    public boolean show_IFD_FNumber = false;
    public boolean show_IFD_ISOSpeedRatings = false;
    public boolean show_IFD_FocalLength = false;
    public boolean show_IFD_GPSLatitude = false;
    public boolean show_IFD_GPSLongitude = false;
    public boolean show_IFD_Software = false;
    public boolean show_IFD_ExposureCompensation = false;
    public boolean show_IFD_LuxValue = false;
    public boolean show_IFD_UltrackerValue = false;

    /**
     * Video values: the file's last-modified time, the tkhd creation and modification times, the
     * tkhd size, the mvhd play time and the highest rate found in stts.
     */
    public String IFD_VideoCDT = "";
    public String IFD_TkhdVideoCDT = "";
    public String IFD_TkhdVideoMDT = "";
    public int IFD_TkhdVideoWidth = 0;
    public int IFD_TkhdVideoHeight = 0;
    /**
     * Play time rounded to whole seconds; the Msg string is the same time split into units for
     * display and is appended to, never cleared.
     */
    public int IFD_MvhdVideoPlayTime = 0;
    public String IFD_MvhdVideoPlayTimeMsg = "";
    public int IFD_SttsVideoMaxFps = 0;

    public boolean show_IFD_VideoCDT = false;
    public boolean show_IFD_TkhdVideoCDT = false;
    public boolean show_IFD_TkhdVideoMDT = false;
    public boolean show_IFD_TkhdVideoWidth = false;
    public boolean show_IFD_TkhdVideoHeight = false;
    public boolean show_IFD_MvhdVideoPlayTime = false;
    public boolean show_IFD_SttsVideoMaxFps = false;

    /**
     * Panorama sizes copied from XMP properties by xmpParse; they stay 0 when no property matches
     * or when the camera model is not listed.
     */
    public int FullPanoWidthPixels = 0;
    public int FullPanoHeightPixels = 0;
    public int CroppedAreaImageWidthPixels = 0;
    public int CroppedAreaImageHeightPixels = 0;
    public int CroppedAreaTopPixels = 0;
    public int CroppedAreaLeftPixels = 0;
    /**
     * True when the full panorama size differs from the cropped image size in either dimension.
     */
    public boolean hasCroppedArea = false;
    /**
     * Camera model from ExifInterface; setFileInfo matches it against
     * PanoramaGLActivity.remoteRestrict to decide whether to parse XMP.
     */
    public String model = "";

    /**
     * Bytes read from the end of a video file, and from the start of a photo file; photo tags
     * outside the first pHeaderSize bytes are never seen by the byte scan.
     */
    static final int vHeaderSize = 1300000;
    static final int pHeaderSize = 2048;
    /**
     * Lookup table that bytesToHex indexes with each 4-bit half of a byte.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    private Context mContext;
    /**
     * The context supplies the string resources used by setVideoPT and getInfoMsg.
     */
    public HeaderInfo(Context context) {
        mContext = context;
    }

    /**
     * Mode 0 parses a photo; any other mode parses a video. The photo steps run in sequence
     * because setPhotoModelAndGPS must fill model before the XMP check, and its GPS result
     * overrides the values from the byte scan.
     */
    public void setFileInfo(String path, int mode) {
        if (mode == 0)
        {   // photo
            // Null when the file can't be opened or read; the byte scan and XMP parse are then
            // skipped, while the ExifInterface steps still try the path.
            byte[] photobuf = getPhotoBytes(path);
            if(photobuf!=null) {
                setPhotoInfo(photobuf);
            }
            setPhotoInfoVersion(path);

            // A null or unexpected buffer makes the block parser throw, for example from reading
            // srcBytes.length on null; the catch logs it so the remaining steps still run.
            try {
                setOtherPhotoInfo(photobuf);
            } catch (Exception e) {
                Log.d("test", "otherData Error:"+e);
            }

            setPhotoModelAndGPS(path);  // get model

            // detail info
            if(photobuf!=null) {
                boolean bContainModel = false;
                // Sets the flag when any listed entry occurs as a substring of the model, so an
                // empty model matches only an empty entry.
                for(String model_item: PanoramaGLActivity.remoteRestrict) {
                    if (model.indexOf(model_item) != -1) {
                        bContainModel = true;
                    }
                }
                if (bContainModel == true) {
                    Log.d("test", "head info size:" + photobuf.length);
                    xmpParse(photobuf);
                }
            }
        } else {    // video
            setVideoInfo(path);
        }
    }

    /**
     * Returns a fresh pHeaderSize-byte buffer filled by one read call; a file shorter than that,
     * or a short read, leaves the remaining bytes zero, and any open or read failure returns null.
     */
    private byte[] getPhotoBytes(String path) {
        File infile = new File(path);
        byte[] buf = new byte[pHeaderSize];

        try (BufferedInputStream br = new BufferedInputStream(new FileInputStream(infile)))
        {
            br.read(buf, 0, pHeaderSize);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }

        return buf;
    }
    /**
     * Each tag is written as its two big-endian bytes, such as 0x9003 as 144, 3. Every setter
     * searches independently from the marker for the first place those two bytes occur, and any
     * byte pair with that value counts as the tag.
     */
    private void setPhotoInfo(byte[] srcArray){
        //Exif offset
        byte[] exifItem = new byte[]{'E', 'x', 'i', 'f', 0, 0};

        //type
        byte[] imgTimeItem = new byte[]{(byte)144, 3};           // 9003 (DateTimeOriginal)
        byte[] imgWidthItem = new byte[]{(byte)160, 2};          // A002 (ImageWidth)
        byte[] imgHeightItem = new byte[]{(byte)160, 3};         // A003 (ImageHeight)

        byte[] expoTimeItem = new byte[]{(byte)130, (byte)154};  // 829A
        byte[] fNumberItem = new byte[]{(byte)130, (byte)157};   // 829D

        byte[] GPSItem = new byte[]{(byte)136, 37};              // 8825
        byte[] focalLength = new byte[]{(byte)146, 10};          // 920A (FocalLength)
        byte[] isoSpeedItem = new byte[]{(byte)136, 39};         // 8827

        byte[] softwareItem = new byte[]{(byte)1, 49};          // 0131 (Software)

        byte[] EV = new byte[]{(byte)146, 4};                    // 9204 (ExposureCompensation)
        byte[] LuxVal = new byte[]{(byte)146, 17};               // 9211 (LuxValue)

        // Index of the 'E' of the marker, or -1 when none of the first pHeaderSize bytes start
        // with "Exif", in which case no byte-scanned field is set.
        int exifOffset = SearchExif(exifItem, srcArray);

        if(exifOffset >-1) {
            //find Header Offset
            int mmOffset = SearchMM(srcArray, exifOffset);

            int offset_ex = 0; //Exif Header offset

            // The setters begin their tag search four bytes past this index.
            offset_ex = exifOffset;

            if (mmOffset > -1) {
                setImageDateTime(imgTimeItem, srcArray, offset_ex, mmOffset);
                setImageWidth(imgWidthItem, srcArray, offset_ex);
                setImageHeight(imgHeightItem, srcArray, offset_ex);
                setExposureTime(expoTimeItem, srcArray, offset_ex, mmOffset);
                // setFNumber
                setFNumber(fNumberItem, srcArray, offset_ex, mmOffset);
                setISOSpeedRatings(isoSpeedItem, srcArray, offset_ex);
                setFocalLength(focalLength, srcArray, offset_ex, mmOffset);
                setEVValue(EV, srcArray, offset_ex, mmOffset);
                setLuxValue(LuxVal, srcArray, offset_ex);

                // Returns the absolute start of the GPS directory, or -1 when the pointer tag is
                // missing, out of range, or the directory does not hold exactly 6 entries.
                int gpsOffset = SearchGPS(GPSItem, srcArray, offset_ex, mmOffset);
                if (gpsOffset != -1) {
                    setGPS(srcArray, gpsOffset, mmOffset);
                }
            }
        }

    }

    /**
     * Reads the last vHeaderSize bytes: a 5,000,000-byte file skips 3,700,000 and reads 1,300,000,
     * while a smaller file is read from its start into the front of the buffer. Boxes are then
     * found by their names inside that window.
     */
    private void setVideoInfo(String path) {
        byte[] tkhdItem = new byte[]{'t', 'k', 'h', 'd'};
        byte[] mvhdItem = new byte[]{'m', 'v', 'h', 'd'};
        byte[] sttsItem = new byte[]{'s', 't', 't', 's'};
        byte[] mdhdItem = new byte[]{'m', 'd', 'h', 'd'};

        File infile = new File(path);

        int maxBufLen = vHeaderSize;
        int videoSize = (int)infile.length();
        // On a read failure the buffer stays all zero, so none of the four-letter name searches
        // find a match and only the last-modified time is set.
        byte[] videobuf = new byte[maxBufLen];

        try (BufferedInputStream br = new BufferedInputStream(new FileInputStream(infile)))
        {
            if(videoSize<maxBufLen) {
                br.read(videobuf, 0, videoSize);
            } else {
                br.skip(videoSize - maxBufLen);
                br.read(videobuf, 0, maxBufLen);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Taken from the file system rather than from the buffer, so this is set even when no box
        // is found.
        setVideoCDT(infile);

        int tkhdOffset = SearchTkhd(tkhdItem, videobuf);
        if(tkhdOffset>-1) {
            setVideoDT(videobuf, tkhdOffset);
        }
        if(tkhdOffset>-1) {
            setVideoWH(videobuf, tkhdOffset);
        }
        int mvhdOffset = SearchMvhd(mvhdItem, videobuf);
        if(mvhdOffset>-1) {
            setVideoPT(videobuf, mvhdOffset);
        }
        // the first track's mdhd and stts: its timescale, and its sample lengths in that timescale
        int mdhdOffset = SearchMvhd(mdhdItem, videobuf);
        // The first stts match is used; the box size field sits in the 4 bytes before the name,
        // which is why setVideoFps is given sttsOffset-4.
        int sttsOffset = SearchStts(sttsItem, videobuf);
        // hasBytes rejects a -1 mdhd offset and a box too close to the buffer end to hold its
        // 4-byte timescale at name+16.
        if(sttsOffset>-1 && hasBytes(videobuf, mdhdOffset, 20)) {
            setVideoFps(videobuf, sttsOffset-4, ByteBuffer.wrap(videobuf, mdhdOffset + 16, 4).getInt());
        }
    }

    /**
     * Compares only the first four bytes of the pattern, returning the first index where they all
     * match, or -1.
     */
    private int SearchExif(byte[] searchBytes, byte[] srcBytes) {
        int srcLen = srcBytes.length;
        for (int i = 0; i < srcLen-3; i++) {
            if (searchBytes[0] == srcBytes[i] && searchBytes[1] == srcBytes[i+1] &&
                    searchBytes[2] == srcBytes[i+2] && searchBytes[3] == srcBytes[i+3]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index at or after offsetInt where "MM" or "II" starts; after a six-byte
     * "Exif" marker this is normally offsetInt + 6.
     */
    private int SearchMM(byte[] srcBytes, int offsetInt) {
        byte[] mmArr = { 77, 77 }; // MM
        byte[] iiArr = { 73, 73 }; // II
        int srcLen = srcBytes.length;
        for (int i = offsetInt; i < srcLen-1; i++) {
            if ((mmArr[0] == srcBytes[i] && mmArr[1] == srcBytes[i + 1]) ||   //big endian.
                    (iiArr[0] == srcBytes[i] && iiArr[1] == srcBytes[i + 1])) {   //little endian.
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first byte of the name, which lies 4 bytes after the start of its
     * box because the size field comes first; -1 when absent.
     */
    private int SearchTkhd(byte[] searchBytes, byte[] srcBytes) {
        int srcLen = srcBytes.length;

        for (int i = 0; i < srcLen-3; i++) {
            if (searchBytes[0] == srcBytes[i] && searchBytes[1] == srcBytes[i+1] && searchBytes[2] == srcBytes[i+2] &&
                    searchBytes[3] == srcBytes[i+3]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A plain four-byte search that setVideoInfo also uses with the mdhd name, so it returns the
     * first match of whatever pattern it is given.
     */
    private int SearchMvhd(byte[] searchBytes, byte[] srcBytes) {
        int srcLen = srcBytes.length;

        for (int i = 0; i < srcLen-3; i++) {
            if (searchBytes[0] == srcBytes[i] && searchBytes[1] == srcBytes[i + 1] && searchBytes[2] == srcBytes[i + 2] &&
                    searchBytes[3] == srcBytes[i + 3]) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Same first-match search; the caller steps back 4 bytes from the result to reach the box's
     * size field.
     */
    private int SearchStts(byte[] searchBytes, byte[] srcBytes) {
        int srcLen = srcBytes.length;
        for (int i = 0; i < srcLen-3; i++) {
            if (searchBytes[0] == srcBytes[i] && searchBytes[1] == srcBytes[i + 1] && searchBytes[2] == srcBytes[i + 2] &&
                    searchBytes[3] == srcBytes[i + 3]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * An IFD entry is tag (2), type (2), count (4) and value-or-offset (4), so offset + 8 reaches
     * the field holding a 4-byte pointer to the 20-byte date text. For example, with mmOffset 12
     * and a pointer of 170 the text is read from index 182.
     */
    private void setImageDateTime(byte[] searchBytes, byte[] srcBytes, int offsetHeader, int offsetInt) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        // 0 means not found, since the search starts at offsetHeader + 4 and so never matches at
        // index 0.
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int valLen = ByteBuffer.wrap(subData).getInt();
            int absOffset = offsetInt + valLen;
            // Requires the whole 20 bytes to lie inside the buffer; a negative sum from a large
            // pointer is also rejected.
            if (absOffset > -1 && absOffset < srcLen - 20) {
                // read 20 bytes from absOffset
                byte[] arr = new byte[20];
                for (int k = 0; k < arr.length; k++) {
                    arr[k] = srcBytes[absOffset + k];
                    // Positions 4 and 7 hold the separators of the date part, so only those two
                    // bytes are replaced while the time separators stay as read.
                    if(k==4 || k==7) {
                        arr[k] = '/';     // date separators as '/'
                    }
                }
                // trim removes the trailing NUL along with any other control or space characters,
                // leaving the 19 characters that getInfoMsg requires before it prints this value.
                IFD_DateTimeOriginal = new String(arr).trim();
                show_IFD_DateTimeOriginal = true;
            }
        }
    }
    /**
     * The size sits directly in the entry's value field, so no pointer is followed;
     * srcBytes[offset + 3] is the low byte of the big-endian type field.
     */
    private void setImageWidth(byte[] searchBytes, byte[] srcBytes, int offsetHeader) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            // type 3 (SHORT) holds the size in the field's first 2 bytes, type 4 (LONG) in all 4
            IFD_ExifImageWidth = srcBytes[offset + 3] == 3 ? ByteBuffer.wrap(subData).getShort() & 0xFFFF : ByteBuffer.wrap(subData).getInt();
            show_IFD_ExifImageWidth = true;
        }
    }

    /**
     * Same entry layout as width, with the same SHORT or LONG choice made from the type byte.
     */
    private void setImageHeight(byte[] searchBytes, byte[] srcBytes, int offsetHeader) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            // type 3 (SHORT) holds the size in the field's first 2 bytes, type 4 (LONG) in all 4
            IFD_ExifImageHeight = srcBytes[offset + 3] == 3 ? ByteBuffer.wrap(subData).getShort() & 0xFFFF : ByteBuffer.wrap(subData).getInt();
            show_IFD_ExifImageHeight = true;
        }
    }

    /**
     * Follows the entry's pointer to an 8-byte RATIONAL, reads the numerator and denominator as
     * two 4-byte ints, and stores them unreduced; for example, 1 and 250 are kept and later shown
     * as 1/250.
     */
    private void setExposureTime(byte[] searchBytes, byte[] srcBytes, int offsetHeader, int offsetInt) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int offsetVal = ByteBuffer.wrap(subData).getInt();
            int absOffset = offsetInt + offsetVal;
            // Keeps both 4-byte halves inside the buffer; pointers that land outside it leave the
            // flag false.
            if (absOffset > -1 && absOffset < srcLen - 8) {
                byte[] subData_M = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int minor = ByteBuffer.wrap(subData_M).getInt();
                absOffset += 4;
                byte[] subData_D = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int denominator = ByteBuffer.wrap(subData_D).getInt();
                IFD_ExposureTimeM = minor;
                IFD_ExposureTimeD = denominator;
                show_IFD_ExposureTime = true;
            }
        }
    }

    /**
     * Same pointer-to-RATIONAL read as exposure time, but the ratio is stored as a float: 28/10
     * gives 2.8. A zero denominator gives Infinity or NaN from float division rather than an
     * exception.
     */
    private void setFNumber(byte[] searchBytes, byte[] srcBytes, int offsetHeader, int offsetInt) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int offsetVal = ByteBuffer.wrap(subData).getInt();
            int absOffset = offsetInt + offsetVal;
            if (absOffset > -1 && absOffset < srcLen - 8) {
                byte[] subData_M = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int minor = ByteBuffer.wrap(subData_M).getInt();
                absOffset += 4;
                byte[] subData_D = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int denominator = ByteBuffer.wrap(subData_D).getInt();
                IFD_FNumber = minor / (float) denominator;
                show_IFD_FNumber = true;
            }
        }
    }

    /**
     * The search bound is length minus 10 rather than 12 because only the first two bytes of the
     * value field, at k+8 and k+9, are read.
     */
    private void setISOSpeedRatings(byte[] searchBytes, byte[] srcBytes, int offsetHeader) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-10; k++) {   // tag up to the 2-byte value
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1]};
            // The two bytes are read as a signed big-endian short; for example, 00 C8 gives 200.
            IFD_ISOSpeedRatings = ByteBuffer.wrap(subData).getShort();
            show_IFD_ISOSpeedRatings = true;
        }
    }

    /**
     * Same RATIONAL read via pointer; for example, 45/10 gives a focal length of 4.5.
     */
    private void setFocalLength(byte[] searchBytes, byte[] srcBytes, int offsetHeader, int offsetInt) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int offsetVal = ByteBuffer.wrap(subData).getInt();
            int absOffset = offsetInt + offsetVal;
            if (absOffset > -1 && absOffset < srcLen - 8) {
                byte[] subData_M = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int minor = ByteBuffer.wrap(subData_M).getInt();
                absOffset += 4;
                byte[] subData_D = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int denominator = ByteBuffer.wrap(subData_D).getInt();
                IFD_FocalLength = minor / (float) denominator;
                show_IFD_FocalLength = true;
            }
        }
    }

    /**
     * Signed rational: getInt keeps the sign, so -1/3 gives "-0.33333334", while a positive
     * numerator gets an explicit "+", as in 2/3 giving "+0.6666667", and a zero numerator gives
     * "0.0".
     */
    private void setEVValue(byte[] searchBytes, byte[] srcBytes, int offsetHeader, int offsetInt) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int offsetVal = ByteBuffer.wrap(subData).getInt();
            int absOffset = offsetInt + offsetVal;
            if (absOffset > -1 && absOffset < srcLen - 8) {
                byte[] subData_M = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int minor = ByteBuffer.wrap(subData_M).getInt();
                absOffset += 4;
                byte[] subData_D = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                int denominator = ByteBuffer.wrap(subData_D).getInt();
                if(minor>0) {
                    IFD_ExposureCompensation = "+" + minor / (float) denominator;
                } else {
                    IFD_ExposureCompensation = "" + minor / (float) denominator;
                }
                show_IFD_ExposureCompensation = true;
            }
        }
    }
    /**
     * Unlike the rational tags, the 4-byte value field is used directly as the number and divided
     * by 100, so 12345 becomes 123.45.
     */
    private void setLuxValue(byte[] searchBytes, byte[] srcBytes, int offsetHeader) {
        int offset = 0;
        int srcLen = srcBytes.length;
        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }
        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int offsetVal = ByteBuffer.wrap(subData).getInt();
            IFD_LuxValue = (float)offsetVal / 100;
            show_IFD_LuxValue = true;
        }
    }

    /**
     * Follows the GPS pointer entry to its directory and reads the 2-byte entry count there, which
     * must lie inside the buffer.
     */
    private int SearchGPS(byte[] searchBytes, byte[] srcBytes, int offsetHeader, int offsetInt) {
        int offset = 0;
        int srcLen = srcBytes.length;

        int startOffset = offsetHeader + 4;
        for (int k = startOffset; k <= srcLen-12; k++) {   // whole 12-byte entry
            if (searchBytes[0] == srcBytes[k] && searchBytes[1] == srcBytes[k + 1]) {
                offset = k;
                break;
            }
        }

        if(offset!=0) {
            int valOffset = offset;
            valOffset = valOffset + 8;
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
            int offsetVal = ByteBuffer.wrap(subData).getInt();
            int absOffset = offsetInt + offsetVal;

            if (absOffset > -1 && absOffset < srcLen - 2) {
                byte[] subData_s = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1]};
                int directoryEntries_S = ByteBuffer.wrap(subData_s).getShort();
                // Only a directory with exactly 6 entries is accepted; any other count returns -1
                // and leaves the scanned GPS unset.
                if (directoryEntries_S == 6) {
                    return absOffset;
                }
            }
        }
        return -1;
    }

    /**
     * Expects the entries in fixed order, tag 1 latitude ref, 2 latitude, 3 longitude ref and 4
     * longitude, each 12 bytes, and stops at the first one out of place. Each coordinate is three
     * RATIONALs, degrees, minutes and seconds, at a pointer relative to offsetInt. It returns true
     * once the longitude entry is found, even if its value is out of range, and false otherwise.
     */
    private boolean setGPS(byte[] srcBytes, int gpsOffset, int offsetInt) {
        int valOffset = gpsOffset + 2;      // skip entry count
        int srcLen = srcBytes.length;

        // Nine bytes cover the tag and the first byte of the value field, where the single
        // reference letter is stored.
        if (hasBytes(srcBytes, valOffset, 9) && 0 == srcBytes[valOffset] && 1 == srcBytes[valOffset + 1]) {     // 0001 latitude ref
            valOffset = valOffset + 8;

            int latiType = 0;
            if (78 == srcBytes[valOffset]) {    //N
                latiType = 78;
            } else if (83 == srcBytes[valOffset]) {   //S
                latiType = 83;
            } else {
                return false;
            }

            valOffset = valOffset + 4;
            if (hasBytes(srcBytes, valOffset, 12) && 0 == srcBytes[valOffset] && 2 == srcBytes[valOffset + 1]) {     // 0002 latitude
                valOffset = valOffset + 8;
                byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
                int offsetVal = ByteBuffer.wrap(subData).getInt();
                int absOffset = offsetInt + offsetVal;
                // The three rationals fill 24 bytes, so the pointer must leave that much room
                // before the buffer end.
                if (absOffset > -1 && absOffset < srcLen - 24) {   // 24 bytes skip

                    //*** Degree (8/2 bytes)
                    byte[] subData_M = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                    int minor = ByteBuffer.wrap(subData_M).getInt();
                    absOffset += 4;
                    byte[] subData_D = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                    int denominator = ByteBuffer.wrap(subData_D).getInt();

                    float degree = minor / (float) denominator;
                    //*** minute (8/2 bytes
                    absOffset += 4;
                    byte[] subData_m1 = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                    int minor_m = ByteBuffer.wrap(subData_m1).getInt();
                    absOffset += 4;
                    byte[] subData_D_m = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                    int denominator_m = ByteBuffer.wrap(subData_D_m).getInt();

                    float degree_m = minor_m / (float) denominator_m;
                    //*** second (8/2 bytes)
                    absOffset += 4;
                    byte[] subData_m2 = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                    int minor_data_m2 = ByteBuffer.wrap(subData_m2).getInt();
                    absOffset += 4;
                    byte[] subData_D_m2 = new byte[]{srcBytes[absOffset], srcBytes[absOffset + 1], srcBytes[absOffset + 2], srcBytes[absOffset + 3]};
                    int denominator_m2 = ByteBuffer.wrap(subData_D_m2).getInt();
                    float degree_m2 = minor_data_m2 / (float) denominator_m2;

                    if (latiType == 78) {   // north
                        // For example, rationals 37/1, 30/1 and 1800/100 give 37 + (30 + 18/60)/60
                        // = 37.505; a south reference gives -37.505.
                        IFD_GPSLatitude = degree + (degree_m + degree_m2 / 60.0f) / 60.0f;
                    } else {
                        IFD_GPSLatitude = -(degree + (degree_m + degree_m2 / 60.0f) / 60.0f);
                    }

                    show_IFD_GPSLatitude = true;
                }

                // valOffset still points at the latitude entry's value field, so 4 more bytes
                // reach the next entry; this step runs even when the latitude value was out of
                // range.
                valOffset = valOffset + 4;
                if (hasBytes(srcBytes, valOffset, 9) && 0 == srcBytes[valOffset] && 3 == srcBytes[valOffset + 1]) {    // 0003 longitude ref   E/W
                    valOffset = valOffset + 8;
                    int lonType = 0;
                    if (69 == srcBytes[valOffset]) {    //E
                        lonType = 69;
                    } else if (87 == srcBytes[valOffset]) {     //W
                        lonType = 87;
                    } else {
                        return false;
                    }

                    valOffset = valOffset + 4;
                    if (hasBytes(srcBytes, valOffset, 12) && 0 == srcBytes[valOffset] && 4 == srcBytes[valOffset + 1]) {     // 0004 longitude
                        valOffset = valOffset + 8;
                        byte[] subData2 = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
                        int offsetVal2 = ByteBuffer.wrap(subData2).getInt();
                        int absOffset2 = offsetInt + offsetVal2;
                        if (absOffset2 > -1 && absOffset2 < srcLen - 24) {    // 24 bytes skip, offset end check
                            //*** Degree (8/2 bytes)
                            byte[] subData_M2 = new byte[]{srcBytes[absOffset2], srcBytes[absOffset2 + 1], srcBytes[absOffset2 + 2], srcBytes[absOffset2 + 3]};
                            int minor2 = ByteBuffer.wrap(subData_M2).getInt();
                            absOffset2 += 4;
                            byte[] subData_D2 = new byte[]{srcBytes[absOffset2], srcBytes[absOffset2 + 1], srcBytes[absOffset2 + 2], srcBytes[absOffset2 + 3]};
                            int denominator2 = ByteBuffer.wrap(subData_D2).getInt();

                            float degree2 = minor2 / (float) denominator2;
                            //*** minute (8/2 bytes
                            absOffset2 += 4;
                            byte[] subData_m1_2 = new byte[]{srcBytes[absOffset2], srcBytes[absOffset2 + 1], srcBytes[absOffset2 + 2], srcBytes[absOffset2 + 3]};
                            int minor_m2 = ByteBuffer.wrap(subData_m1_2).getInt();
                            absOffset2 += 4;
                            byte[] subData_D_m1_2 = new byte[]{srcBytes[absOffset2], srcBytes[absOffset2 + 1], srcBytes[absOffset2 + 2], srcBytes[absOffset2 + 3]};
                            int denominator_m2 = ByteBuffer.wrap(subData_D_m1_2).getInt();

                            float degree_m_2 = minor_m2 / (float) denominator_m2;
                            //*** second (8/2 bytes)
                            absOffset2 += 4;
                            byte[] subData_m2_2 = new byte[]{srcBytes[absOffset2], srcBytes[absOffset2 + 1], srcBytes[absOffset2 + 2], srcBytes[absOffset2 + 3]};
                            int minor_data_m2_2 = ByteBuffer.wrap(subData_m2_2).getInt();
                            absOffset2 += 4;
                            byte[] subData_D_m2_2 = new byte[]{srcBytes[absOffset2], srcBytes[absOffset2 + 1], srcBytes[absOffset2 + 2], srcBytes[absOffset2 + 3]};
                            int denominator_m2_2 = ByteBuffer.wrap(subData_D_m2_2).getInt();

                            float degree_m2_2 = minor_data_m2_2 / (float) denominator_m2_2;

                            if (lonType == 69) {    // east
                                IFD_GPSLongitude = degree2 + (degree_m_2 + degree_m2_2 / 60.0f) / 60.0f;
                            } else {
                                IFD_GPSLongitude = -(degree2 + (degree_m_2 + degree_m2_2 / 60.0f) / 60.0f);
                            }

                            show_IFD_GPSLongitude = true;
                        }
                        // Reached even when the longitude pointer fails the range check, in which
                        // case only latitude may be flagged and getInfoMsg prints neither.
                        return true;
                    }
                }
            }
        }
        return false;
    }
    /**
     * True when count bytes starting at offset fit in src; a -1 from a failed search is rejected.
     * With length 100, offset 90 passes for count 10 and fails for count 11.
     */
    private boolean hasBytes(byte[] src, int offset, int count) {
        return offset >= 0 && offset <= src.length - count;
    }
    private void setVideoCDT(File f) {
        Date lastModDate = new Date(f.lastModified());
        // Formatted in the device's default time zone, as with the tkhd times.
        IFD_VideoCDT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(lastModDate);
        show_IFD_VideoCDT = true;
    }
    /**
     * offsetHeader is the index of the tkhd name, so +8 skips the name and the 4-byte
     * version/flags to reach the creation time, and +12 reaches the modification time; 16 bytes
     * must exist for both reads.
     */
    private void setVideoDT(byte[] srcBytes, int offsetHeader) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        long disMillis = -2082844800000L;         // 1904/01/01 00:00:00 UTC in ms, where MP4 times start

        byte[] subData = null;
        long seconds = 0;
        int valOffset = offsetHeader;
        if (!hasBytes(srcBytes, offsetHeader, 16)) {
            return;
        }

        valOffset = valOffset + 8;
        subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
        // Masking keeps stamps of 2^31 seconds and above positive; multiplying by 1000 and adding
        // disMillis turns seconds counted from 1904 into Unix milliseconds.
        seconds = ByteBuffer.wrap(subData).getInt() & 0xFFFFFFFFL;     // unsigned seconds
        // Zero means the time was not recorded, so that field and its flag stay unset.
        if(seconds>0) {
            cal.setTimeInMillis(disMillis + seconds * 1000);
            IFD_TkhdVideoCDT = sdf.format(cal.getTime());
            show_IFD_TkhdVideoCDT = true;
        }
        valOffset = valOffset + 4;
        subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
        seconds = ByteBuffer.wrap(subData).getInt() & 0xFFFFFFFFL;
        if(seconds>0) {
            cal.setTimeInMillis(disMillis + seconds * 1000);
            IFD_TkhdVideoMDT = sdf.format(cal.getTime());
            show_IFD_TkhdVideoMDT = true;
        }
    }
    /**
     * Past the name, the tkhd fields before width add up to 76 bytes, so width starts at name+80
     * and height at name+84, each a 16.16 fixed-point value; 86 bytes cover the two integer-part
     * bytes of height.
     */
    private void setVideoWH(byte[] srcBytes, int offsetHeader) {
        int valOffset = offsetHeader;
        if (!hasBytes(srcBytes, offsetHeader, 86)) {
            return;
        }
        valOffset = valOffset + 80;   // width field in tkhd

        if(srcBytes[valOffset]!=0 || srcBytes[valOffset+1]!=0) {
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1]};
            // Only the upper two bytes, the integer part, are read; for example, 07 80 00 00 gives
            // 1920.
            IFD_TkhdVideoWidth = ByteBuffer.wrap(subData).getShort();
            show_IFD_TkhdVideoWidth = true;
        }

        valOffset = valOffset + 4;
        if(srcBytes[valOffset]!=0 || srcBytes[valOffset+1]!=0) {
            byte[] subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1]};
            IFD_TkhdVideoHeight = ByteBuffer.wrap(subData).getShort();
            show_IFD_TkhdVideoHeight = true;
        }
    }
    /**
     * In mvhd the timescale is at name+16 and the duration at name+20; playTime is duration
     * divided by timescale, rounded to whole seconds and split into units for display.
     */
    private void setVideoPT(byte[] srcBytes, int offsetHeader) {

        // Index 0 is used for the day count, 1 for hours, 2 for minutes and 3 for seconds.
        String[] time_unit_array = mContext.getResources().getStringArray(R.array.file_about_time_unit_array);

        byte[] subData = null;
        int valOffset = offsetHeader;
        if (!hasBytes(srcBytes, offsetHeader, 24)) {
            return;
        }

        valOffset = valOffset + 16;
        subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
        float timeScale = ByteBuffer.wrap(subData).getInt();

        valOffset = valOffset + 4;
        subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
        float duration = ByteBuffer.wrap(subData).getInt();

        // For example, timescale 1000 and duration 3725400 give 3725.4 s, which rounds to 3725;
        // that is under a day and at least an hour, so the text is 1 h, 125 % 3600 / 60 = 2 min
        // and 5 s.
        if(duration>0 && timeScale>0) {
            float playTime = duration / timeScale;
            // HALF_UP rounds 2.5 s to 3; the int field then drives the unit split below.
            IFD_MvhdVideoPlayTime = new BigDecimal(playTime).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();    // format:s
            if(IFD_MvhdVideoPlayTime/86400>=1) {
                IFD_MvhdVideoPlayTimeMsg += (IFD_MvhdVideoPlayTime/86400) + time_unit_array[0] + " ";
                int modTime = (IFD_MvhdVideoPlayTime % (24 * 60 * 60));
                IFD_MvhdVideoPlayTimeMsg += (modTime/3600) + time_unit_array[1] + " ";
                modTime %= 3600;
                IFD_MvhdVideoPlayTimeMsg += (modTime/60) + time_unit_array[2] + " ";
                IFD_MvhdVideoPlayTimeMsg += modTime%60 + time_unit_array[3];
            } else if(IFD_MvhdVideoPlayTime/3600>=1){
                IFD_MvhdVideoPlayTimeMsg += (IFD_MvhdVideoPlayTime/3600) + time_unit_array[1] + " ";
                int modTime = (IFD_MvhdVideoPlayTime % 3600);
                IFD_MvhdVideoPlayTimeMsg += (modTime/60) + time_unit_array[2] + " ";
                IFD_MvhdVideoPlayTimeMsg += modTime%60 + time_unit_array[3];
            } else if(IFD_MvhdVideoPlayTime/60>=1){
                IFD_MvhdVideoPlayTimeMsg += (IFD_MvhdVideoPlayTime/60) + time_unit_array[2] + " ";
                IFD_MvhdVideoPlayTimeMsg += IFD_MvhdVideoPlayTime%60 + time_unit_array[3];
            } else {
                IFD_MvhdVideoPlayTimeMsg += IFD_MvhdVideoPlayTime + time_unit_array[3];
            }
            show_IFD_MvhdVideoPlayTime = true;
        }
    }
    /**
     * offsetHeader is the box start: size (4), name (4), version/flags (4), entry count (4), then
     * entries of sample count (4) and sample delta (4). The highest rounded rate, timescale
     * divided by delta, over all entries is kept.
     */
    private void setVideoFps(byte[] srcBytes, int offsetHeader, int timeScale) {
        byte[] subData = null;
        int valOffset = offsetHeader;
        if (!hasBytes(srcBytes, offsetHeader, 16)) {
            return;
        }

        subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
        int blockSize = ByteBuffer.wrap(subData).getInt();

        valOffset = valOffset + 12;     // entry count field
        subData = new byte[]{srcBytes[valOffset], srcBytes[valOffset + 1], srcBytes[valOffset + 2], srcBytes[valOffset + 3]};
        int entryCount = ByteBuffer.wrap(subData).getInt();

        // The size must match 16 + 8 per entry exactly; for example, size 24 with one entry
        // passes, and any other combination leaves the flag as it was.
        if(blockSize>16 && entryCount>0 && ((blockSize-16)/8)==entryCount) {
            int setSize = entryCount * 8;

            int maxFPS = 0;
            int curFps = 0;
            // valOffset is still at the count field, so count + 8 per entry is the end of the last
            // entry's start range; with entries starting at count+4 in steps of 8, each one is
            // visited.
            int endOffset = valOffset + setSize;
            valOffset = valOffset + 4;      // first entry

            while(valOffset<endOffset && hasBytes(srcBytes, valOffset, 8)) {
                subData = new byte[]{srcBytes[valOffset+4], srcBytes[valOffset + 5], srcBytes[valOffset + 6], srcBytes[valOffset + 7]};
                int sampleDelta = ByteBuffer.wrap(subData).getInt();

                // For example, timescale 30000 and delta 1001 give 29.97, which rounds to 30.
                float curval = (float)timeScale/(float)sampleDelta;    // sampleDelta: each sample's length in the track's timescale
                curFps = new BigDecimal(curval).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                if(curFps>maxFPS) {
                    maxFPS = curFps;
                }

                valOffset += 8;
            }
            IFD_SttsVideoMaxFps = maxFPS;
            // Values outside 1 to 60 are stored but hidden; this is the only flag that is set back
            // to false.
            if(IFD_SttsVideoMaxFps>=1 && IFD_SttsVideoMaxFps<=60) {
                show_IFD_SttsVideoMaxFps = true;
            } else {
                show_IFD_SttsVideoMaxFps = false;
            }
        }
    }

    /**
     * Each byte becomes two uppercase hex digits and a separator, a space except after every 16th
     * byte where it is a newline; for example, {0x0A, 0xFF} gives "0A FF ".
     */
    public String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 3];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            if (j%16 == 15) {
                hexChars[j * 3 + 2] = '\n';
            } else {
                hexChars[j * 3 + 2] = ' ';
            }

        }
        return new String(hexChars);
    }

    /**
     * For photos, true when any one listed value is flagged, with width and height, and latitude
     * and longitude, counting only in pairs because && binds tighter than ||; every other media
     * type gives false.
     */
    private boolean checkInfo(int mediaType) {
        if (mediaType == 0) {
            if(show_IFD_DateTimeOriginal ||
                    show_IFD_ExifImageWidth && show_IFD_ExifImageHeight ||
                    show_IFD_ExposureTime ||
                    show_IFD_FNumber ||
                    show_IFD_ISOSpeedRatings ||
                    show_IFD_FocalLength ||
                    show_IFD_GPSLatitude && show_IFD_GPSLongitude) {
                return true;
            }
        }
        return false;
    }

    /**
     * Software is taken from ExifInterface rather than the byte scan; a failure to open the file
     * is logged and leaves the flag false.
     */
    private void setPhotoInfoVersion(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            String str = exif.getAttribute(ExifInterface.TAG_SOFTWARE); // 0x0131;
            if(str!=null) {
                IFD_Software = str;
                show_IFD_Software = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the model and the lat/long results are kept; getLatLong returns false and leaves the
     * fields alone unless both coordinates and their references are present.
     */
    private void setPhotoModelAndGPS(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);      // 0x0100;
            exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);         // 0x0101;
            exif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);        // 0x829a;
            exif.getAttribute("FNumber");
            exif.getAttribute("ISOSpeedRatings");
            exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);     // 0x920A
            exif.getAttribute("ExposureCompensation");
            String modelStr = exif.getAttribute(ExifInterface.TAG_MODEL);  // 0x0110;
            float[] latLong = new float[2];

            if(modelStr!=null) {
                model = modelStr;
            }

            if(exif.getLatLong(latLong)) {
                IFD_GPSLatitude = latLong[0];
                IFD_GPSLongitude = latLong[1];
                show_IFD_GPSLatitude = true;
                show_IFD_GPSLongitude = true;
            }   // get GPS data

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts from the file-name line, appends one localized line per flagged value in fixed order,
     * and counts the items added. If none are added, the whole text, name line included, is
     * replaced by the no-info message.
     */
    public String getInfoMsg(int mediaType) {
        String infoMsg = "";
        infoMsg = mContext.getString(R.string.file_about_message0, PanoramaGLActivity.readFileName);
        int itemsize = 0;

        if (mediaType == 0) {
            // The 19-character minimum passes only a complete date and time in the trimmed text.
            if (show_IFD_DateTimeOriginal && IFD_DateTimeOriginal.length() >= 19) {
                infoMsg += mContext.getString(R.string.file_about_message1, IFD_DateTimeOriginal);
                itemsize++;
            }
            if (show_IFD_ExifImageWidth && show_IFD_ExifImageHeight) {
                infoMsg += mContext.getString(R.string.file_about_message2, IFD_ExifImageWidth, IFD_ExifImageHeight);
                itemsize++;
            }
            if (show_IFD_ExposureTime) {
                if (IFD_ExposureTimeD == 1) // 1/1sec --> 1sec
                { infoMsg += mContext.getString(R.string.file_about_message3_2, IFD_ExposureTimeM); }
                else
                { infoMsg += mContext.getString(R.string.file_about_message3, IFD_ExposureTimeM, IFD_ExposureTimeD); }
                itemsize++;
            }

            if (show_IFD_ExposureCompensation) {
                infoMsg += mContext.getString(R.string.file_about_message15, IFD_ExposureCompensation);
                itemsize++;
            }

            if (show_IFD_FNumber) {
                infoMsg += mContext.getString(R.string.file_about_message4, IFD_FNumber);
                itemsize++;
            }
            if (show_IFD_ISOSpeedRatings) {
                infoMsg += mContext.getString(R.string.file_about_message5, IFD_ISOSpeedRatings);
                itemsize++;
            }
            if (show_IFD_FocalLength) {
                infoMsg += mContext.getString(R.string.file_about_message6, IFD_FocalLength);
                itemsize++;
            }
            if (show_IFD_GPSLatitude && show_IFD_GPSLongitude) {
                infoMsg += mContext.getString(R.string.file_about_message7, IFD_GPSLatitude);
                infoMsg += mContext.getString(R.string.file_about_message8, IFD_GPSLongitude);
                itemsize++;
            }
            if (show_IFD_LuxValue) {
                infoMsg += mContext.getString(R.string.file_about_message17, IFD_LuxValue);
                itemsize++;
            }
            if (show_IFD_Software) {
                infoMsg += mContext.getString(R.string.file_about_message16, IFD_Software);
                itemsize++;
            }

            // Every entry whose title is not in ultrackerNotShow is printed as "title: value", yet
            // the block counts as one item however many lines it adds.
            if(show_IFD_UltrackerValue) {
                for(JsonObj cur_item : IFD_UltrackerList) {
                    boolean bShow = true;
                    for (String not_show_item : ultrackerNotShow) {
                        if (not_show_item.equals(cur_item.getTitle())) {
                            bShow = false;
                            break;
                        }
                    }

                    if(bShow) {
                        infoMsg += cur_item.getTitle() + ": " + cur_item.getValue() + "\n";
                    }
                }
                itemsize++;
            }
        } else {
            if (show_IFD_VideoCDT && IFD_VideoCDT.length() >= 19) {
                infoMsg += mContext.getString(R.string.file_about_message9, IFD_VideoCDT);
                itemsize++;
            }
            if (show_IFD_TkhdVideoCDT && IFD_TkhdVideoCDT.length() >= 19) {
                infoMsg += mContext.getString(R.string.file_about_message10, IFD_TkhdVideoCDT);
                itemsize++;
            }
            if (show_IFD_TkhdVideoMDT && IFD_TkhdVideoMDT.length() >= 19) {
                infoMsg += mContext.getString(R.string.file_about_message11, IFD_TkhdVideoMDT);
                itemsize++;
            }
            if (show_IFD_TkhdVideoWidth && show_IFD_TkhdVideoHeight) {
                infoMsg += mContext.getString(R.string.file_about_message2, IFD_TkhdVideoWidth, IFD_TkhdVideoHeight);
                itemsize++;
            }
            if (show_IFD_MvhdVideoPlayTime) {
                infoMsg += mContext.getString(R.string.file_about_message12, IFD_MvhdVideoPlayTimeMsg);
                itemsize++;
            }
            if (show_IFD_SttsVideoMaxFps) {
                infoMsg += mContext.getString(R.string.file_about_message13, IFD_SttsVideoMaxFps);
                itemsize++;
            }
        }

        if (itemsize == 0) {
            infoMsg = mContext.getString(R.string.file_about_message14);
        }

        return infoMsg;
    }

    /**
     * Reads metadata from the photo buffer only, walks every property of each XMP directory and
     * copies the ones whose path contains one of the six panorama names; a non-numeric value
     * throws and ends the walk, keeping values copied so far.
     */
    private void xmpParse(byte[] srcArr) {
        // check info
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(srcArr);
            Metadata metadata = ImageMetadataReader.readMetadata(inputStream);
            Collection<XmpDirectory> xarr = metadata.getDirectoriesOfType(XmpDirectory.class);
            for(XmpDirectory xitem: xarr) {
                XMPMeta xmeta = xitem.getXMPMeta();
                XMPIterator iterator = xmeta.iterator();
                while(iterator.hasNext()) {
                    XMPPropertyInfo info = (XMPPropertyInfo) iterator.next();
                    if(info.getPath()!=null) {
                        String cur_path = info.getPath();
                        if (cur_path.contains("FullPanoWidthPixels")) {
                            FullPanoWidthPixels = Integer.parseInt(info.getValue());
                        } else if (cur_path.contains("FullPanoHeightPixels")) {
                            FullPanoHeightPixels = Integer.parseInt(info.getValue());
                        } else if (cur_path.contains("CroppedAreaImageWidthPixels")) {
                            CroppedAreaImageWidthPixels = Integer.parseInt(info.getValue());
                        } else if (cur_path.contains("CroppedAreaImageHeightPixels")) {
                            CroppedAreaImageHeightPixels = Integer.parseInt(info.getValue());
                        } else if (cur_path.contains("CroppedAreaLeftPixels")) {
                            CroppedAreaLeftPixels = Integer.parseInt(info.getValue());
                        } else if (cur_path.contains("CroppedAreaTopPixels")) {
                            CroppedAreaTopPixels = Integer.parseInt(info.getValue());
                        }
                    }
                }
            }

            // With no matching properties every size stays 0, so the sizes are equal and
            // hasCroppedArea stays false.
            if(FullPanoWidthPixels!=CroppedAreaImageWidthPixels || FullPanoHeightPixels!=CroppedAreaImageHeightPixels) {
                hasCroppedArea = true;
            }
        } catch (Exception e) {
            Log.e("HeaderInfo", "xmpSample Exception", e);
        }
    }

    //
    // parse json data
    //
    public void setOtherPhotoInfo(byte[] photoBytes) {
        byte[] itemBytes = new byte[]{};
        int exifOffset = searchOther(itemBytes, photoBytes);
        if(exifOffset!=-1){
            settingOtherData(exifOffset, photoBytes);
        }
    }
    /**
     * The header is two bytes followed by a 16-bit big-endian length, and the body is the text
     * between the last '{' and the last '}' within that length. Quoted strings alternate title and
     * value; an unquoted value runs from ':' to ',' or to the end. Each pair becomes a JsonObj,
     * type 0 when quoted and 1 when not.
     */
    public void settingOtherData(int offset, byte[] photobuf) {
        if (!hasBytes(photobuf, offset, 4)) {
            return;
        }
        int tmpVal1 = photobuf[offset+2];
        int tmpVal2 = photobuf[offset+3];
        // Masking undoes byte sign extension; for example, bytes 01 2C give 1 * 256 + 44 = 300.
        int jsonDataLen = (tmpVal1&0xff)*256 + (tmpVal2&0xff);
        byte cuByte = 0x00;
        int start_jsonIdx = -1;
        int end_jsonIdx = -1;

        Log.d("test", ""+offset+" ,Len:"+jsonDataLen);
        if(jsonDataLen>1024) {
            return;
        }

        // Cleared rather than replaced, so a list obtained earlier from the field sees the new
        // contents.
        if(IFD_UltrackerList!=null) {
            IFD_UltrackerList.clear();
        } else {
            IFD_UltrackerList = new ArrayList<>();
        }

        // positions are relative to the length field
        for(int pi=2; pi<jsonDataLen && offset+2+pi < photobuf.length; pi++) {
            if(photobuf[offset+2+pi]==123) {  // {
                start_jsonIdx = pi;
            }
            if(photobuf[offset+2+pi]==125) {  // }
                end_jsonIdx = pi;
            }
        }

        // For example, '{' at 5 and '}' at 20 give 14 body bytes starting one past the '{'; a '}'
        // at or before the '{' gives a size of 0 or less and nothing is parsed.
        int jsonSize = end_jsonIdx-start_jsonIdx-1;
        if(start_jsonIdx!=-1 && end_jsonIdx!=-1 && jsonSize>0) {
            byte[] json_data = new byte[jsonSize];
            System.arraycopy(photobuf, offset + 2 + start_jsonIdx + 1, json_data, 0, jsonSize);

            String curTitle = "";
            int curTitleCnt = 0;
            int curValCnt = 0;

            int curStart_val = -1;
            int curStart_title = -1;

            for(int i=0; i<jsonSize; i++) {
                cuByte = json_data[i];

                // A quote opens a string when none is open and closes it otherwise; while one is
                // open the comma branch does nothing, so commas inside quotes do not end a value.
                if(cuByte==34) { // "
                    if(curStart_title==-1) {
                        curStart_title = i;
                    } else {
                        int titleLen = i-curStart_title-1;
                        String tmpStr;

                        if(titleLen==0) {
                            tmpStr = "";//blank
                        } else {
                            byte[] tmpby = new byte[titleLen];
                            System.arraycopy(json_data, curStart_title + 1, tmpby, 0, tmpby.length);
                            tmpStr = new String(tmpby);
                        }

                        // Equal counts mean the last title already has its value, so this string
                        // is a new title; otherwise it is the quoted value for curTitle.
                        if(curTitleCnt==curValCnt) {    // get title name
                            curTitle = tmpStr;
                            curTitleCnt++;
                        } else {
                            curValCnt++;
                            IFD_UltrackerList.add(new JsonObj(curTitle, tmpStr, 0));
                        }
                        curStart_title = -1;
                    }
                }

                // Colons inside quoted values also move this mark, but a quoted value has already
                // raised curValCnt, so the comma branch then adds nothing.
                if(cuByte==58) { // :
                    curStart_val = i;
                }

                if(cuByte==44) { // ,
                    if(curStart_title==-1) {
                        // Only a title still waiting for a value takes the unquoted text between
                        // the last ':' and this ','; for {"B":12,"C":"x"} this adds B = "12" with
                        // type 1.
                        if(curTitleCnt>curValCnt) {
                            if(curStart_val!=-1) {
                                int valLen = i - curStart_val - 1;
                                if (valLen == 0) {
                                    // An empty unquoted value stops parsing; pairs added so far
                                    // stay in the list but the show flag remains false.
                                    Log.e("test", "json Data error1");
                                    return;
                                }
                                byte[] valbuf = new byte[valLen];
                                System.arraycopy(json_data, curStart_val + 1, valbuf, 0, valbuf.length);
                                String valStr = new String(valbuf).trim();
                                curValCnt++;
                                IFD_UltrackerList.add(new JsonObj(curTitle, valStr, 1));
                            }
                        }
                        curStart_val = -1;
                    }
                }
            }

            // Handles an unquoted value at the end of the body with no comma after it, such as the
            // 12 in "B":12.
            if(curTitleCnt>curValCnt && curStart_val!=-1) {
                // last unquoted value
                int valLen = jsonSize - curStart_val - 1;
                if (valLen == 0) {
                    Log.e("test", "json Data error2");
                    return;
                } else {
                    byte[] valbuf = new byte[valLen];
                    System.arraycopy(json_data, curStart_val + 1, valbuf, 0, valbuf.length);
                    String valStr = new String(valbuf).trim();
                    IFD_UltrackerList.add(new JsonObj(curTitle, valStr, 1));
                }
            }

            for(JsonObj cuItem: IFD_UltrackerList) {
                Log.d("test", "get json:"+cuItem.getTitle()+":"+cuItem.getValue()+"  /"+cuItem.getType());
            }

            // An empty result, for example a body of only quoted titles, leaves the block hidden
            // in getInfoMsg.
            if(IFD_UltrackerList.size()>0) {
                show_IFD_UltrackerValue = true;
            }
        }
    }

    /**
     * For every position where searchBytes match and at least 9 bytes remain, checks bytes 3 to 8
     * after it for '{'. The inner break only ends that byte check, so the last qualifying position
     * is returned, or -1 when there is none.
     */
    public int searchOther(byte[] searchBytes, byte[] srcBytes) {
        int offset = -1;
        int srcLen = srcBytes.length;
        int searchLen = searchBytes.length;
        boolean isOK = false;

        for (int i = 0; i < (srcLen-(searchLen-1)); i++) {
            isOK = true;
            for(int j=0; j<searchLen; j++) {
                if(searchBytes[j]!=srcBytes[i+j]) {
                    isOK = false;
                }
            }

            if(isOK && i + 9 <= srcLen) {  // detail json Data check
                for(int k=3; k<9; k++) {
                    if(srcBytes[i+k]==123) { // {
                        offset = i;
                        break;
                    }
                }
            }
        }

        return offset;
    }
    /**
     * One parsed pair from the block: valType is 0 when the value came from quotes and 1 when it
     * was unquoted text. As a non-static inner class, each instance is tied to its HeaderInfo.
     */
    class JsonObj {
        String title = "";
        String value = "";
        int valType = 0;

        public JsonObj(String title, String value, int valType) {
            this.title = title;
            this.value = value;
            this.valType = valType;
        }

        public String getTitle() {
            return title;
        }
        public String getValue() {
            return value;
        }
        public int getType() { return valType; }
    }
}
