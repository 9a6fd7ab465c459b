/*
 * Stand-in for the native image library native_photolib: Bitmap pixel access through JNI calls of
 * the Java Bitmap methods (the real library would lock the pixels with the NDK's bitmap API).
 */
#include <stdlib.h>
#include "photolib.h"

int pl_bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h)
{
    jclass cls;

    if (bitmap == NULL)
        return 0;
    cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    (*env)->DeleteLocalRef(env, cls);
    return !(*env)->ExceptionCheck(env) && *w > 0 && *h > 0;
}

static int pixels_call(JNIEnv *env, jobject bitmap, const char *name, jintArray arr, int w, int h)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    jmethodID m = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");

    (*env)->DeleteLocalRef(env, cls);
    (*env)->CallVoidMethod(env, bitmap, m, arr, 0, w, 0, 0, w, h);
    return !(*env)->ExceptionCheck(env);
}

jint *pl_bitmap_read(JNIEnv *env, jobject bitmap, int *w, int *h)
{
    jintArray arr;
    jint *px = NULL;

    if (!pl_bitmap_size(env, bitmap, w, h))
        return NULL;
    arr = (*env)->NewIntArray(env, *w * *h);
    if (arr == NULL)
        return NULL;
    if (pixels_call(env, bitmap, "getPixels", arr, *w, *h)) {
        px = malloc(sizeof(jint) * *w * *h);
        if (px != NULL)
            (*env)->GetIntArrayRegion(env, arr, 0, *w * *h, px);
    }
    (*env)->DeleteLocalRef(env, arr);
    return px;
}

int pl_bitmap_write(JNIEnv *env, jobject bitmap, const jint *px, int w, int h)
{
    jintArray arr;
    int bw, bh, ok;

    if (!pl_bitmap_size(env, bitmap, &bw, &bh) || bw != w || bh != h)
        return 0;
    arr = (*env)->NewIntArray(env, w * h);
    if (arr == NULL)
        return 0;
    (*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
    ok = pixels_call(env, bitmap, "setPixels", arr, w, h);
    (*env)->DeleteLocalRef(env, arr);
    return ok;
}

jobject pl_bitmap_decode_file(JNIEnv *env, jstring path)
{
    jclass cls;
    jobject bitmap;

    if (path == NULL)
        return NULL;
    cls = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    if (cls == NULL)
        return NULL;
    bitmap = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), path);
    (*env)->DeleteLocalRef(env, cls);
    return (*env)->ExceptionCheck(env) ? NULL : bitmap;
}
