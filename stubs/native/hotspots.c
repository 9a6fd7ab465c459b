/*
 * Stand-in for the native image library native_photolib: CyriLia.HotspotsGenerator and
 * HotspotsDeconverter. The capture shows every product flat in the grey of its type index
 * (the red channel; 0 is no product). A hotspot is one index: the product pixel nearest to the
 * centroid of that index's pixels, and their count. generateHotspots(max) returns them largest
 * first, at most max of them (all when max <= 0), as records of four ints: index, x, y, count.
 * The deconverter maps the last ones from the capture back into the original picture.
 */
#include <stdio.h>
#include <stdlib.h>
#include "photolib.h"

int *pl_hotspots;
int pl_hotspot_count;

static struct {
    int w, h, min_points;
    unsigned char *labels;
} hg;

static struct {
    int w, h;
} hd;

JNIEXPORT jboolean JNICALL Java_CyriLia_HotspotsGenerator_init(JNIEnv *env, jclass cls, jobject img, jint minNumPoints,
        jint nbOfRandomLines)
{
    int w, h, i;
    jint *px = pl_bitmap_read(env, img, &w, &h);

    if (px == NULL)
        return JNI_FALSE;
    free(hg.labels);
    hg.labels = malloc(w * h);
    if (hg.labels != NULL)
        for (i = 0; i < w * h; i++)
            hg.labels[i] = (unsigned char) PL_R(px[i]);
    free(px);
    hg.w = w;
    hg.h = h;
    hg.min_points = minNumPoints;
    return hg.labels != NULL ? JNI_TRUE : JNI_FALSE;
}

static int by_count(const void *a, const void *b)
{
    return ((const int *) b)[3] - ((const int *) a)[3];
}

JNIEXPORT jintArray JNICALL Java_CyriLia_HotspotsGenerator_generateHotspots(JNIEnv *env, jclass cls, jint max)
{
    long sx[256] = { 0 }, sy[256] = { 0 };
    double best[256];
    int count[256] = { 0 }, bx[256], by[256], i, n = 0;
    jintArray arr;

    free(pl_hotspots);
    pl_hotspots = NULL;
    pl_hotspot_count = 0;
    if (hg.labels == NULL)
        return (*env)->NewIntArray(env, 0);
    for (i = 0; i < hg.w * hg.h; i++) {
        count[hg.labels[i]]++;
        sx[hg.labels[i]] += i % hg.w;
        sy[hg.labels[i]] += i / hg.w;
    }
    for (i = 1; i < 256; i++)
        best[i] = -1;
    for (i = 0; i < hg.w * hg.h; i++) {
        int l = hg.labels[i];
        double dx, dy;
        if (l == 0)
            continue;
        dx = i % hg.w - (double) sx[l] / count[l];
        dy = i / hg.w - (double) sy[l] / count[l];
        if (best[l] < 0 || dx * dx + dy * dy < best[l]) {
            best[l] = dx * dx + dy * dy;
            bx[l] = i % hg.w;
            by[l] = i / hg.w;
        }
    }
    pl_hotspots = malloc(sizeof(int) * 4 * 255);
    if (pl_hotspots == NULL)
        return (*env)->NewIntArray(env, 0);
    for (i = 1; i < 256; i++)
        if (count[i] > 0 && count[i] >= hg.min_points) {
            pl_hotspots[4 * n] = i;
            pl_hotspots[4 * n + 1] = bx[i];
            pl_hotspots[4 * n + 2] = by[i];
            pl_hotspots[4 * n + 3] = count[i];
            n++;
        }
    qsort(pl_hotspots, n, sizeof(int) * 4, by_count);
    if (max > 0 && n > max)
        n = max;
    pl_hotspot_count = n;
    arr = (*env)->NewIntArray(env, 4 * n);
    if (arr != NULL)
        (*env)->SetIntArrayRegion(env, arr, 0, 4 * n, pl_hotspots);
    return arr;
}

/* the size of the capture the hotspots were found in */
JNIEXPORT jboolean JNICALL Java_CyriLia_HotspotsDeconverter_init(JNIEnv *env, jclass cls, jint w, jint h)
{
    if (w <= 0 || h <= 0)
        return JNI_FALSE;
    hd.w = w;
    hd.h = h;
    return JNI_TRUE;
}

/*
 * The capture covers the crop (x, y, width, height) of the original turned clockwise by rotation
 * degrees (0, 90, 180, 270); each last hotspot goes into the result at its place in the original.
 */
JNIEXPORT jboolean JNICALL Java_CyriLia_HotspotsDeconverter_convertHotspotResultUsingImageInfo(JNIEnv *env, jclass cls,
        jobject result, jint origW, jint origH, jint cropX, jint cropY, jint cropW, jint cropH, jint rotation)
{
    jclass hc, rc;
    jmethodID ctor, add;
    int i;

    if (result == NULL || hd.w <= 0 || hd.h <= 0 || rotation % 90 != 0)
        return JNI_FALSE;
    hc = (*env)->FindClass(env, "CyriLia/Hotspot");
    if (hc == NULL)
        return JNI_FALSE;
    ctor = (*env)->GetMethodID(env, hc, "<init>", "(Ljava/lang/String;III)V");
    rc = (*env)->GetObjectClass(env, result);
    add = (*env)->GetMethodID(env, rc, "addHotspot", "(LCyriLia/Hotspot;)V");
    for (i = 0; i < pl_hotspot_count; i++) {
        int *r = pl_hotspots + 4 * i;
        int xr = cropX + r[1] * cropW / hd.w, yr = cropY + r[2] * cropH / hd.h, x, y;
        char key[12];
        jstring ks;
        jobject hs;
        switch (((rotation % 360) + 360) % 360) {
        case 90: x = yr; y = origH - 1 - xr; break;
        case 180: x = origW - 1 - xr; y = origH - 1 - yr; break;
        case 270: x = origW - 1 - yr; y = xr; break;
        default: x = xr; y = yr; break;
        }
        snprintf(key, sizeof(key), "%d", r[0]);
        ks = (*env)->NewStringUTF(env, key);
        hs = (*env)->NewObject(env, hc, ctor, ks, x, y, r[3]);
        if (hs == NULL)
            return JNI_FALSE;
        (*env)->CallVoidMethod(env, result, add, hs);
        (*env)->DeleteLocalRef(env, ks);
        (*env)->DeleteLocalRef(env, hs);
        if ((*env)->ExceptionCheck(env))
            return JNI_FALSE;
    }
    return JNI_TRUE;
}
