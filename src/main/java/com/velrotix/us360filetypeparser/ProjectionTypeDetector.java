/*
 * Base type for detecting a file's projection from its path; the static builder returns the photo
 * detector for PHOTO, the video detector for VIDEO, and null for any other file type.
 */
package com.velrotix.us360filetypeparser;

public abstract class ProjectionTypeDetector {
    static public ProjectionTypeDetector ProjectionTypeDetectorBuilder(us360FileTypeParser.FileType type){
        switch (type){
            case PHOTO:
                return new PhotoProjectionTypeDetector();
            case VIDEO:
                return new VideoProjectionTypeDetector();
        }
        return null;
    }

    abstract public us360FileTypeParser.ProjectionType Detect(String path);
    abstract public us360FileTypeParser.ProjectionTypeWithResolution DetectWithResolution(String path);
}
