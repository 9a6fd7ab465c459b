/*
 * Stand-in for the native image library native_photolib (CyriLia's natives), which can't be had:
 * shared declarations of the plain C stand-in. Pixels are read and written through the Java
 * android.graphics.Bitmap methods (getPixels/setPixels), so it works on any Bitmap the JVM runs.
 */
#ifndef PHOTOLIB_H
#define PHOTOLIB_H

#include <jni.h>

#define PHOTOLIB_VERSION 1

/* size of a bitmap; 0 if it is null or Java threw */
int pl_bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h);
/* a malloc'd ARGB copy of the bitmap's pixels, or NULL */
jint *pl_bitmap_read(JNIEnv *env, jobject bitmap, int *w, int *h);
/* writes w*h ARGB pixels into the bitmap (which must be that size and mutable); 0 on failure */
int pl_bitmap_write(JNIEnv *env, jobject bitmap, const jint *px, int w, int h);
/* BitmapFactory.decodeFile(path), or NULL */
jobject pl_bitmap_decode_file(JNIEnv *env, jstring path);

#define PL_A(c) (((unsigned int) (c) >> 24) & 0xff)
#define PL_R(c) (((c) >> 16) & 0xff)
#define PL_G(c) (((c) >> 8) & 0xff)
#define PL_B(c) ((c) & 0xff)
#define PL_ARGB(a, r, g, b) ((jint) (((unsigned int) (a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

static inline int pl_clamp(int v, int lo, int hi)
{
    return v < lo ? lo : (v > hi ? hi : v);
}

/* the last hotspots generated (HotspotsGenerator), read by HotspotsDeconverter: label, x, y, pixel count */
extern int *pl_hotspots;
extern int pl_hotspot_count;

#endif
