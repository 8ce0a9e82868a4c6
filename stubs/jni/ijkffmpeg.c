/* Stand-in for ijkplayer's ffmpeg build (libijkffmpeg): the app only loads it; the decoding
 * libraries it stands for are Debian's libavformat, libavcodec and libavutil, which this library
 * links and hands on to. */
#include <jni.h>
#include <libavformat/avformat.h>
#include <libavcodec/avcodec.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	/* Fails the load when the ffmpeg libraries it hands on to are missing. */
	return avformat_version() && avcodec_version() ? JNI_VERSION_1_6 : JNI_ERR;
}
