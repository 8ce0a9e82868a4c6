/*
 * Classifies files only by their lowercased extension, lists a folder's media files in sorted
 * order and wraps each in a us360File that makes its thumbnail on first request. GetProjectionType
 * hands the file type to ProjectionTypeDetector's builder and returns what its detector finds, or
 * null when the builder gives no detector.
 */
package com.velrotix.us360filetypeparser;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Tells photos from videos, lists a folder's media files and gives a file's projection.
 */
public class us360FileTypeParser {

    public enum FileType { PHOTO, VIDEO, UNKNOWN }

    public enum ProjectionType { SPHERICAL, CYLINDER, PLANE }

    /**
     * A detected projection together with the pixel size the detector reports.
     */
    public static class ProjectionTypeWithResolution {
        public ProjectionType Type;
        public int Width;
        public int Height;

        public ProjectionTypeWithResolution(ProjectionType type, int width, int height) {
            Type = type;
            Width = width;
            Height = height;
        }
    }

    public static class us360File {
        private final String filePath;
        private Bitmap fileImage;

        public us360File(String path) {
            filePath = path;
        }

        public String getfilePath() {
            return filePath;
        }

        public String getfileName() {
            return new File(filePath).getName();
        }

        /**
         * Made once and cached: videos through ThumbnailUtils, others by decodeThumbnail at size
         * 256.
         */
        public Bitmap getfileImage() {
            if (fileImage == null) {
                fileImage = GetFileType(filePath) == FileType.VIDEO
                        ? ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND)
                        : decodeThumbnail(filePath, 256);
            }
            return fileImage;
        }
    }

    private static final List<String> photoExtensions = Arrays.asList("jpg", "jpeg", "png", "bmp", "webp");
    private static final List<String> videoExtensions = Arrays.asList("mp4", "mov", "m4v", "3gp", "mkv", "avi");

    /**
     * PLANE, and any type not named in a case, gets an empty list.
     */
    public static List<Pair<Integer, Integer>> GetResolutionList(ProjectionType type) {
        switch (type) {
            case SPHERICAL:
                return Arrays.asList(new Pair<Integer, Integer>(3840, 1920), new Pair<Integer, Integer>(2880, 1440),
                        new Pair<Integer, Integer>(1920, 960), new Pair<Integer, Integer>(1024, 512));
            case CYLINDER:
                return Arrays.asList(new Pair<Integer, Integer>(3840, 1280), new Pair<Integer, Integer>(2880, 960),
                        new Pair<Integer, Integer>(1920, 640), new Pair<Integer, Integer>(3840, 1080));
        }
        return Collections.emptyList();
    }

    public static FileType GetFileType(String path) {
        // Locale.US keeps the lowercasing independent of the device's language; e.g. PANO.JPG
        // gives jpg and PHOTO, archive.tar.gz gives gz and UNKNOWN, and a name with no dot gives
        // UNKNOWN.
        String name = new File(path).getName().toLowerCase(Locale.US);
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
        if (photoExtensions.contains(extension)) {
            return FileType.PHOTO;
        }
        if (videoExtensions.contains(extension)) {
            return FileType.VIDEO;
        }
        return FileType.UNKNOWN;
    }

    public static ProjectionTypeWithResolution GetProjectionType(String path) {
        ProjectionTypeDetector detector = ProjectionTypeDetector.ProjectionTypeDetectorBuilder(GetFileType(path));
        return detector == null ? null : detector.DetectWithResolution(path);
    }

    public static Vector<us360File> GetFileList(String folderName) {
        Vector<us360File> files = new Vector<us360File>();
        // listFiles gives null when the folder is missing or unreadable, which yields an empty
        // list.
        File[] list = new File(folderName).listFiles();
        if (list == null) {
            return files;
        }
        // Files sort by their path names, so the list is in name order.
        Arrays.sort(list);
        for (File file : list) {
            // Folders, hidden files and unknown extensions are left out.
            if (file.isFile() && !file.isHidden() && GetFileType(file.getPath()) != FileType.UNKNOWN) {
                files.add(new us360File(file.getPath()));
            }
        }
        return files;
    }

    private static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Doubles the sample while the halved picture stays at least size wide and size/2 tall;
        // e.g. 4000x2000 at 256 goes 2, 4, 8, then stops because 250 is under 256, decoding at
        // 500x250.
        while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size / 2) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
