/* The project's own native code: a video's size through Debian's libavformat. */
#include <jni.h>
#include <libavformat/avformat.h>

JNIEXPORT jintArray JNICALL
Java_com_velrotix_us360filetypeparser_VideoProjectionTypeDetector_GetVidoeResoulution(JNIEnv *env, jobject obj, jstring path)
{
	const char *file = (*env)->GetStringUTFChars(env, path, NULL);
	AVFormatContext *fmt = NULL;
	jintArray result = NULL;
	if (avformat_open_input(&fmt, file, NULL, NULL) == 0) {
		if (avformat_find_stream_info(fmt, NULL) >= 0) {
			int i = av_find_best_stream(fmt, AVMEDIA_TYPE_VIDEO, -1, -1, NULL, 0);
			if (i >= 0) {
				jint size[2] = { fmt->streams[i]->codecpar->width, fmt->streams[i]->codecpar->height };
				result = (*env)->NewIntArray(env, 2);
				(*env)->SetIntArrayRegion(env, result, 0, 2, size);
			}
		}
		avformat_close_input(&fmt);
	}
	(*env)->ReleaseStringUTFChars(env, path, file);
	return result;
}
