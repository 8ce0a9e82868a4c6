/*
 * Decides whether a photo is spherical, cylindrical or flat. It first searches the file's first
 * 2048 bytes for a CroppedAreaTopPixels value: 0 gives SPHERICAL and any other number CYLINDER.
 * Without that tag the image size decides, and an exact 2:1 ratio counts as spherical. Errors
 * opening or reading the file give PLANE. DetectWithResolution adds the width and height, read
 * from the header in a separate decode.
 */
package com.velrotix.us360filetypeparser;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class PhotoProjectionTypeDetector extends ProjectionTypeDetector {

    static String Tag = "com.velrotix.us360filetypeparser.PhotoProjectionTypeDetector";

    @Override
    public us360FileTypeParser.ProjectionType Detect(String path) {
        return TryDetectByMetaData(path);
    }

    @Override
    public us360FileTypeParser.ProjectionTypeWithResolution DetectWithResolution(String path) {
        int imageWidth = 0;
        int imageHeight = 0;

        final BitmapFactory.Options options = new BitmapFactory.Options();

        // Only the header is decoded, so the size is read without allocating pixel memory.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        imageWidth = options.outWidth;
        imageHeight = options.outHeight;
        Log.i(Tag, "ImageSize : " + imageWidth + " * " + imageHeight);

        return new us360FileTypeParser.ProjectionTypeWithResolution(TryDetectByMetaData(path),imageWidth,imageHeight);
    }

    private us360FileTypeParser.ProjectionType TryDetectByMetaData(String path){
        File targetFile = new File(path);
        FileInputStream fileStream = null;
        try {
            fileStream = new FileInputStream(targetFile);


        // Only this first block is searched; a tag placed further into the file is not seen, and
        // the size check decides instead.
        byte[] buffer = new byte[2048];
            fileStream.read(buffer);

            String content = new String(buffer);
            int offset = content.indexOf("CroppedAreaTopPixels");
            fileStream.close();

            if (offset == -1) {
                // no panorama metadata: judge by resolution
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int imageWidth = options.outWidth;
                int imageHeight = options.outHeight;
                if ((imageWidth == 6144 && imageHeight == 3072) || (imageWidth == 3840 && imageHeight == 1920)
                        || (imageWidth == 3072 && imageHeight == 1536)) {
                    return us360FileTypeParser.ProjectionType.SPHERICAL;
                }
                // Integer division: 4000x2000 gives 2 with remainder 0, so SPHERICAL; 4100x2000
                // also gives 2 but leaves remainder 100, so PLANE.
                if (imageWidth / imageHeight == 2 && imageWidth % imageHeight == 0) {
                    return us360FileTypeParser.ProjectionType.SPHERICAL;
                }
                return us360FileTypeParser.ProjectionType.PLANE;
            }
            else {
                // Skips the 20-character tag name and the two characters after it (="). The
                // digits after them are the value.
                offset = offset + 22;
                int end = offset;
                while (end < content.length() && Character.isDigit(content.charAt(end))) end++;
                // If no digit follows, this string is empty, parseInt throws, and the value stays
                // 0, which counts as SPHERICAL.
                String topPixels = content.substring(offset,end);
                Log.d("test","CroppedAreaTopPixels:"+topPixels);
                int topPixelsInt = 0;
                try {
                    topPixelsInt = Integer.parseInt(topPixels);
                }catch ( Exception e){
                    e.printStackTrace();
                }
                // Example: a value of "0" gives SPHERICAL, while "512" gives CYLINDER.
                if(topPixelsInt == 0){
                    return us360FileTypeParser.ProjectionType.SPHERICAL;
                }
                else{
                    return us360FileTypeParser.ProjectionType.CYLINDER;
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Covers the exception paths; on the normal path the stream was already closed
                // before the checks.
                if (fileStream != null) fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only when opening or reading the file throws.
        return us360FileTypeParser.ProjectionType.PLANE;
    }
}
