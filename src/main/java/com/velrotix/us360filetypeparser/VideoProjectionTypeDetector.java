/*
 * Classifies a video by frame size, which native code reads through the loaded FFmpeg libraries. A
 * width divided by height of 2, or a size in the parser's spherical list, gives SPHERICAL; a size
 * in the cylinder list gives CYLINDER; the rest is PLANE.
 */
package com.velrotix.us360filetypeparser;

import android.util.Log;
import android.util.Pair;

class VideoProjectionTypeDetector extends ProjectionTypeDetector {

    static String Tag = "com.velrotix.us360filetypeparser.VideoProjectionTypeDetector";

    static {
        // Both libraries load once with the class and must succeed before GetVideoResolution can
        // run.
        System.loadLibrary("ijkffmpeg");
        System.loadLibrary("useFFMPEG");
    }

    private native int[] GetVideoResolution(String videoPath);

    @Override
    public us360FileTypeParser.ProjectionType Detect(String path) {
        return TryDetectByFrameSize(path).Type;
    }

    @Override
    public us360FileTypeParser.ProjectionTypeWithResolution DetectWithResolution(String path) {
        return TryDetectByFrameSize(path);
    }

    private us360FileTypeParser.ProjectionTypeWithResolution TryDetectByFrameSize(String path) {
        Log.i(Tag, "Start ");


        int framew = 0;
        int frameh = 0;

        // Returns width at index 0 and height at index 1, or null, which yields PLANE with a 0 by
        // 0 size.
        int [] range = GetVideoResolution(path);

        if(range == null){
            return  new us360FileTypeParser.ProjectionTypeWithResolution(us360FileTypeParser.ProjectionType.PLANE,0,0);
        }

        frameh = range[1];
        framew = range[0];
        Pair<Integer, Integer> pair = new Pair<Integer, Integer>(framew,frameh);

        Log.i(Tag, "ImageSize : " + framew + " * " + frameh);

         // Integer division: 3840x1920 and 5000x2000 both give 2 and count as spherical, while
         // 3840x2160 gives 1 and falls to the list checks, which compare the Pair's width and
         // height by equality.
         return  (frameh != 0 && framew / frameh  == 2) || us360FileTypeParser.GetResolutionList(us360FileTypeParser.ProjectionType.SPHERICAL).contains(pair) ?
                new us360FileTypeParser.ProjectionTypeWithResolution(us360FileTypeParser.ProjectionType.SPHERICAL,framew,frameh):
                us360FileTypeParser.GetResolutionList(us360FileTypeParser.ProjectionType.CYLINDER).contains(pair) ?
                        new us360FileTypeParser.ProjectionTypeWithResolution(us360FileTypeParser.ProjectionType.CYLINDER,framew,frameh):
                        new us360FileTypeParser.ProjectionTypeWithResolution(us360FileTypeParser.ProjectionType.PLANE,framew,frameh);
    }
}
