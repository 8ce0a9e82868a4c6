/* The project's own native code: a video's size through Debian's libavformat. */
#include <jni.h>
#include <libavformat/avformat.h>

JNIEXPORT jintArray JNICALL
Java_com_velrotix_us360filetypeparser_VideoProjectionTypeDetector_GetVideoResolution(JNIEnv *env, jobject obj, jstring path)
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

/* LiDAR export for ImgAdapter.readl63data: callTestBack keeps the folder and base name, then
 * createOBJFile / createPCDFile write <folder>/<base>.obj (+ .mtl) or .pcd. The scan holds
 * width columns of height points (index column * height + row): column = longitude over 360°,
 * row = latitude from +90° (row 0) to -90°, the first value the distance, the second a 0xRRGGBB
 * colour. Both return 0, or -1 when a file cannot be written. */
#include <math.h>
#include <stdio.h>

static char lidarDir[1024], lidarName[256];

JNIEXPORT jint JNICALL
Java_com_seldatix_viewer_ImgAdapter_callTestBack(JNIEnv *env, jobject obj, jstring head, jstring name)
{
	const char *d = (*env)->GetStringUTFChars(env, head, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	snprintf(lidarDir, sizeof lidarDir, "%s", d);
	snprintf(lidarName, sizeof lidarName, "%s", n);
	(*env)->ReleaseStringUTFChars(env, head, d);
	(*env)->ReleaseStringUTFChars(env, name, n);
	return 0;
}

static FILE *lidarOpen(const char *ext)
{
	char path[1400];
	snprintf(path, sizeof path, "%s/%s%s", lidarDir, lidarName, ext);
	return fopen(path, "w");
}

/* the place of point (x, y) of a width x height scan at distance r */
static void lidarPoint(int x, int y, int width, int height, double r, double *p)
{
	double lon = 2 * M_PI * (x + 0.5) / width, lat = M_PI / 2 - M_PI * (y + 0.5) / height;
	p[0] = r * cos(lat) * cos(lon);
	p[1] = r * cos(lat) * sin(lon);
	p[2] = r * sin(lat);
}

/* 0 with the two arrays taken, or -1 when they hold fewer than n */
static int lidarArrays(JNIEnv *env, jintArray data, jintArray color, int n, jint **dist, jint **rgb)
{
	if (n <= 0 || (*env)->GetArrayLength(env, data) < n || (*env)->GetArrayLength(env, color) < n)
		return -1;
	*dist = (*env)->GetIntArrayElements(env, data, NULL);
	*rgb = (*env)->GetIntArrayElements(env, color, NULL);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_seldatix_viewer_ImgAdapter_createOBJFile(JNIEnv *env, jobject obj, jintArray data, jintArray color, jint width, jint height)
{
	jint *dist, *rgb;
	double p[3];
	int x, y;
	if (lidarArrays(env, data, color, width * height, &dist, &rgb))
		return -1;
	FILE *mtl = lidarOpen(".mtl"), *f = lidarOpen(".obj");
	if (mtl)
		fprintf(mtl, "newmtl scan\nKa 1 1 1\nKd 1 1 1\nmap_Kd %s.jpg\n", lidarName);
	if (f) {
		fprintf(f, "mtllib %s.mtl\nusemtl scan\n", lidarName);
		/* vertex k = x * height + y (OBJ numbers from 1), with its colour and its place in the picture */
		for (x = 0; x < width; x++)
			for (y = 0; y < height; y++) {
				int k = x * height + y;
				lidarPoint(x, y, width, height, dist[k], p);
				fprintf(f, "v %f %f %f %f %f %f\n", p[0], p[1], p[2], ((rgb[k] >> 16) & 255) / 255.0,
					((rgb[k] >> 8) & 255) / 255.0, (rgb[k] & 255) / 255.0);
				fprintf(f, "vt %f %f\n", (x + 0.5) / width, 1 - (y + 0.5) / height);
			}
		/* a face between neighbouring columns and rows, around the full circle */
		for (x = 0; x < width && width > 1; x++)
			for (y = 0; y + 1 < height; y++) {
				int a = x * height + y + 1, b = (x + 1) % width * height + y + 1;
				fprintf(f, "f %d/%d %d/%d %d/%d %d/%d\n", a, a, b, b, b + 1, b + 1, a + 1, a + 1);
			}
	}
	(*env)->ReleaseIntArrayElements(env, data, dist, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, color, rgb, JNI_ABORT);
	if (mtl)
		fclose(mtl);
	if (f)
		fclose(f);
	return mtl && f ? 0 : -1;
}

JNIEXPORT jint JNICALL
Java_com_seldatix_viewer_ImgAdapter_createPCDFile(JNIEnv *env, jobject obj, jintArray data, jintArray color, jint width, jint height)
{
	jint *dist, *rgb;
	double p[3];
	int x, y;
	if (lidarArrays(env, data, color, width * height, &dist, &rgb))
		return -1;
	FILE *f = lidarOpen(".pcd");
	if (f) {
		/* an organised cloud: row by row, each row from the first column */
		fprintf(f, "# .PCD v0.7 - Point Cloud Data file format\nVERSION 0.7\nFIELDS x y z rgb\nSIZE 4 4 4 4\n"
			"TYPE F F F U\nCOUNT 1 1 1 1\nWIDTH %d\nHEIGHT %d\nVIEWPOINT 0 0 0 1 0 0 0\nPOINTS %d\nDATA ascii\n",
			width, height, width * height);
		for (y = 0; y < height; y++)
			for (x = 0; x < width; x++) {
				int k = x * height + y;
				lidarPoint(x, y, width, height, dist[k], p);
				fprintf(f, "%f %f %f %u\n", p[0], p[1], p[2], (unsigned)rgb[k] & 0xFFFFFFu);
			}
		fclose(f);
	}
	(*env)->ReleaseIntArrayElements(env, data, dist, JNI_ABORT);
	(*env)->ReleaseIntArrayElements(env, color, rgb, JNI_ABORT);
	return f ? 0 : -1;
}
