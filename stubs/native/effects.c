/*
 * Stand-in for the native image library native_photolib: CyriLia.EffectsComposer (gamma correction).
 */
#include <math.h>
#include <stdlib.h>
#include "photolib.h"

/* writes src with every colour channel c set to 255 * (c / 255) ^ (1 / gamma) into dst; alpha is kept */
JNIEXPORT jboolean JNICALL Java_CyriLia_EffectsComposer_gammaCorrection(JNIEnv *env, jclass cls,
        jobject src, jobject dst, jfloat gamma)
{
    int w, h, dw, dh, i, ok;
    int lut[256];
    jint *px;

    if (!(gamma > 0) || !pl_bitmap_size(env, dst, &dw, &dh))
        return JNI_FALSE;
    px = pl_bitmap_read(env, src, &w, &h);
    if (px == NULL)
        return JNI_FALSE;
    if (w != dw || h != dh) {
        free(px);
        return JNI_FALSE;
    }
    for (i = 0; i < 256; i++)
        lut[i] = (int) lround(255.0 * pow(i / 255.0, 1.0 / gamma));
    for (i = 0; i < w * h; i++)
        px[i] = PL_ARGB(PL_A(px[i]), lut[PL_R(px[i])], lut[PL_G(px[i])], lut[PL_B(px[i])]);
    ok = pl_bitmap_write(env, dst, px, w, h);
    free(px);
    return ok ? JNI_TRUE : JNI_FALSE;
}
