/*
 * Stand-in for the native image library native_photolib: CyriLia.ConcealSession, one session per
 * process. It holds the image and two patches, SOURCE (0) and TARGET (1), by their centres in
 * image pixels; points come in and go out as percentages (0..100) of the image's width and height,
 * sizes and nudges are in pixels. In 2D mode a patch is a square of the side size. In 3D mode
 * (after init3D) it is that square laid on the world plane y = 0 under the given GL view matrix,
 * field of view (degrees) and eye, projected back into the image. conceal() writes the image with
 * the target patch taken from the source patch (or from the wallpaper, when one is given) by copy,
 * mixture (feathered towards the patch edge) or seamless clone (the source's detail with the
 * target's edge colours, a membrane solved over the patch), square or circular.
 */
#include <math.h>
#include <stdlib.h>
#include <string.h>
#include "photolib.h"

enum { SOURCE, TARGET, NO_PATCH };
enum { COPY, SEAMLESS, MIXTURE };

static struct {
    int ready, w, h, layers;
    jint *img;
    int mode3d, has3d;
    float view[16], fov, eye[3], scale;
    int transfer, shape, selected, side, snap, proximity, snapped;
    float cx[2], cy[2];
} cs;

static void default_patches(void)
{
    cs.side = (cs.w < cs.h ? cs.w : cs.h) / 5;
    if (cs.side < 1)
        cs.side = 1;
    cs.cx[SOURCE] = cs.w / 3.0f;
    cs.cx[TARGET] = cs.w * 2 / 3.0f;
    cs.cy[SOURCE] = cs.cy[TARGET] = cs.h / 2.0f;
    cs.selected = NO_PATCH;
    cs.snapped = 0;
}

/* eye-space point of a world point */
static void to_eye(const float *p, float *e)
{
    int i;

    for (i = 0; i < 3; i++)
        e[i] = cs.view[i] * p[0] + cs.view[4 + i] * p[1] + cs.view[8 + i] * p[2] + cs.view[12 + i];
}

static float focal(void)
{
    return (float) (cs.h / 2.0 / tan(cs.fov * M_PI / 360.0));
}

/* the four corners (x, y pixels: top left, top right, bottom right, bottom left) of a patch */
static void corners(int which, float *c)
{
    float x = cs.cx[which], y = cs.cy[which], half = cs.side / 2.0f;
    int i;

    if (cs.mode3d) {
        /* ray through the centre pixel; world direction = transposed rotation * eye direction */
        float f = focal(), d[3], e[3] = { (x - cs.w / 2.0f) / f, (cs.h / 2.0f - y) / f, -1 }, hit[3], he[3], t;
        for (i = 0; i < 3; i++)
            d[i] = cs.view[i * 4] * e[0] + cs.view[i * 4 + 1] * e[1] + cs.view[i * 4 + 2] * e[2];
        if (d[1] != 0 && (t = -cs.eye[1] / d[1]) > 0) {
            float s;
            for (i = 0; i < 3; i++)
                hit[i] = cs.eye[i] + t * d[i];
            to_eye(hit, he);
            s = half * -he[2] / f * cs.scale;
            for (i = 0; i < 4; i++) {
                float p[3] = { hit[0] + (i == 1 || i == 2 ? s : -s), 0, hit[2] + (i >= 2 ? s : -s) }, pe[3];
                to_eye(p, pe);
                if (pe[2] >= 0)
                    break;
                c[2 * i] = cs.w / 2.0f + f * pe[0] / -pe[2];
                c[2 * i + 1] = cs.h / 2.0f - f * pe[1] / -pe[2];
            }
            if (i == 4)
                return;
        }
    }
    c[0] = c[6] = x - half;
    c[2] = c[4] = x + half;
    c[1] = c[3] = y - half;
    c[5] = c[7] = y + half;
}

/* homography (row-major 3x3) taking the unit square (0,0),(1,0),(1,1),(0,1) to the quad c */
static void square_to_quad(const float *c, double *m)
{
    double x0 = c[0], y0 = c[1], x1 = c[2], y1 = c[3], x2 = c[4], y2 = c[5], x3 = c[6], y3 = c[7];
    double sx = x0 - x1 + x2 - x3, sy = y0 - y1 + y2 - y3;
    double dx1 = x1 - x2, dx2 = x3 - x2, dy1 = y1 - y2, dy2 = y3 - y2, den = dx1 * dy2 - dx2 * dy1;
    double g = den != 0 ? (sx * dy2 - dx2 * sy) / den : 0, h = den != 0 ? (dx1 * sy - sx * dy1) / den : 0;

    m[0] = x1 - x0 + g * x1; m[1] = x3 - x0 + h * x3; m[2] = x0;
    m[3] = y1 - y0 + g * y1; m[4] = y3 - y0 + h * y3; m[5] = y0;
    m[6] = g; m[7] = h; m[8] = 1;
}

static void invert3(const double *m, double *r)
{
    double det = m[0] * (m[4] * m[8] - m[5] * m[7]) - m[1] * (m[3] * m[8] - m[5] * m[6])
            + m[2] * (m[3] * m[7] - m[4] * m[6]);

    if (det == 0)
        det = 1e-12;
    r[0] = (m[4] * m[8] - m[5] * m[7]) / det; r[1] = (m[2] * m[7] - m[1] * m[8]) / det;
    r[2] = (m[1] * m[5] - m[2] * m[4]) / det; r[3] = (m[5] * m[6] - m[3] * m[8]) / det;
    r[4] = (m[0] * m[8] - m[2] * m[6]) / det; r[5] = (m[2] * m[3] - m[0] * m[5]) / det;
    r[6] = (m[3] * m[7] - m[4] * m[6]) / det; r[7] = (m[1] * m[6] - m[0] * m[7]) / det;
    r[8] = (m[0] * m[4] - m[1] * m[3]) / det;
}

static void apply3(const double *m, double x, double y, double *ox, double *oy)
{
    double z = m[6] * x + m[7] * y + m[8];

    *ox = (m[0] * x + m[1] * y + m[2]) / z;
    *oy = (m[3] * x + m[4] * y + m[5]) / z;
}

static int inside_quad(const float *c, float x, float y)
{
    int i, pos = 0, neg = 0;

    for (i = 0; i < 4; i++) {
        float ax = c[2 * i], ay = c[2 * i + 1], bx = c[(2 * i + 2) % 8], by = c[(2 * i + 3) % 8];
        float cr = (bx - ax) * (y - ay) - (by - ay) * (x - ax);
        pos |= cr > 0;
        neg |= cr < 0;
    }
    return !(pos && neg);
}

static int session_init(JNIEnv *env, jobject img, int keep_patches)
{
    int w, h;
    jint *px = pl_bitmap_read(env, img, &w, &h);

    if (px == NULL)
        return 0;
    free(cs.img);
    cs.img = px;
    if (!keep_patches || w != cs.w || h != cs.h) {
        cs.w = w;
        cs.h = h;
        default_patches();
    }
    cs.ready = 1;
    return 1;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_init(JNIEnv *env, jclass cls, jobject img, jint layers)
{
    if (!session_init(env, img, 0))
        return JNI_FALSE;
    cs.layers = layers;
    cs.mode3d = cs.has3d = 0;
    cs.transfer = COPY;
    cs.shape = 0;
    cs.snap = 10;
    cs.proximity = 0;
    return JNI_TRUE;
}

static jboolean init3d(JNIEnv *env, jfloatArray view, jfloat fov, jfloatArray eye, jfloat scale)
{
    if (view == NULL || eye == NULL || (*env)->GetArrayLength(env, view) < 16
            || (*env)->GetArrayLength(env, eye) < 3 || !(fov > 0 && fov < 180) || !(scale > 0))
        return JNI_FALSE;
    (*env)->GetFloatArrayRegion(env, view, 0, 16, cs.view);
    (*env)->GetFloatArrayRegion(env, eye, 0, 3, cs.eye);
    cs.fov = fov;
    cs.scale = scale;
    cs.has3d = 1;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_init3D(JNIEnv *env, jclass cls, jfloatArray view, jfloat fov,
        jfloatArray eye)
{
    return init3d(env, view, fov, eye, 1);
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_init3DWithScale(JNIEnv *env, jclass cls, jfloatArray view,
        jfloat fov, jfloatArray eye, jfloat scale)
{
    return init3d(env, view, fov, eye, scale);
}

JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_getPatchMode(JNIEnv *env, jclass cls)
{
    return cs.mode3d;
}

/* 3D needs init3D first */
JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_setPatchMode(JNIEnv *env, jclass cls, jint mode)
{
    if (mode < 0 || mode > 1 || (mode == 1 && !cs.has3d))
        return JNI_FALSE;
    cs.mode3d = mode;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_getPatchTransferMode(JNIEnv *env, jclass cls)
{
    return cs.transfer;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_setPatchTransferMode(JNIEnv *env, jclass cls, jint mode)
{
    if (mode < COPY || mode > MIXTURE)
        return JNI_FALSE;
    cs.transfer = mode;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_getPatchShape(JNIEnv *env, jclass cls)
{
    return cs.shape;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_setPatchShape(JNIEnv *env, jclass cls, jint shape)
{
    if (shape < 0 || shape > 1)
        return JNI_FALSE;
    cs.shape = shape;
    return JNI_TRUE;
}

/* the patch under the point (the target lies on top), else one whose centre is within the proximity distance */
JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_selectPatchWithPoint(JNIEnv *env, jclass cls, jfloat px, jfloat py)
{
    float x = px * cs.w / 100, y = py * cs.h / 100, c[8];
    int which, pass;

    cs.selected = NO_PATCH;
    for (pass = 0; cs.ready && pass < 2 && cs.selected == NO_PATCH; pass++)
        for (which = TARGET; which >= SOURCE && cs.selected == NO_PATCH; which--) {
            corners(which, c);
            if (pass == 0 ? inside_quad(c, x, y)
                    : hypotf(x - cs.cx[which], y - cs.cy[which]) <= cs.proximity)
                cs.selected = which;
        }
    return cs.selected;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_selectPatch(JNIEnv *env, jclass cls, jint which)
{
    if (which < SOURCE || which > NO_PATCH)
        return JNI_FALSE;
    cs.selected = which;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_getSelectedPatch(JNIEnv *env, jclass cls)
{
    return cs.selected;
}

static void place(float x, float y)
{
    cs.cx[cs.selected] = x < 0 ? 0 : (x > cs.w - 1 ? cs.w - 1 : x);
    cs.cy[cs.selected] = y < 0 ? 0 : (y > cs.h - 1 ? cs.h - 1 : y);
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_nudgeSelectedPatch(JNIEnv *env, jclass cls, jint dx, jint dy)
{
    if (!cs.ready || cs.selected == NO_PATCH)
        return JNI_FALSE;
    place(cs.cx[cs.selected] + dx, cs.cy[cs.selected] + dy);
    cs.snapped = 0;
    return JNI_TRUE;
}

/* the centre to the point; it snaps onto the other patch's centre lines within the snap distance */
JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_moveSelectedPatchTo(JNIEnv *env, jclass cls, jfloat px, jfloat py)
{
    float x = px * cs.w / 100, y = py * cs.h / 100;
    int other = 1 - cs.selected;

    if (!cs.ready || cs.selected == NO_PATCH)
        return JNI_FALSE;
    cs.snapped = 0;
    if (fabsf(x - cs.cx[other]) <= cs.snap) {
        x = cs.cx[other];
        cs.snapped = 1;
    }
    if (fabsf(y - cs.cy[other]) <= cs.snap) {
        y = cs.cy[other];
        cs.snapped = 1;
    }
    place(x, y);
    return JNI_TRUE;
}

static jfloatArray percent_array(JNIEnv *env, float *c, int n)
{
    jfloatArray arr = (*env)->NewFloatArray(env, n);
    int i;

    for (i = 0; i < n; i++)
        c[i] = c[i] * 100 / (i % 2 == 0 ? cs.w : cs.h);
    if (arr != NULL)
        (*env)->SetFloatArrayRegion(env, arr, 0, n, c);
    return arr;
}

JNIEXPORT jfloatArray JNICALL Java_CyriLia_ConcealSession_getPatchCorners(JNIEnv *env, jclass cls, jint which)
{
    float c[8];

    if (!cs.ready || which < SOURCE || which > TARGET)
        return (*env)->NewFloatArray(env, 0);
    corners(which, c);
    return percent_array(env, c, 8);
}

/* the corners, each moved towards the patch centre by up to shrink pixels on each axis */
JNIEXPORT jfloatArray JNICALL Java_CyriLia_ConcealSession_getShrunkenPatchCorners(JNIEnv *env, jclass cls, jint which,
        jint shrink)
{
    float c[8], mx = 0, my = 0;
    int i;

    if (!cs.ready || which < SOURCE || which > TARGET)
        return (*env)->NewFloatArray(env, 0);
    corners(which, c);
    for (i = 0; i < 4; i++) {
        mx += c[2 * i] / 4;
        my += c[2 * i + 1] / 4;
    }
    for (i = 0; i < 4; i++) {
        float dx = mx - c[2 * i], dy = my - c[2 * i + 1];
        c[2 * i] += fabsf(dx) < shrink ? dx : copysignf(shrink, dx);
        c[2 * i + 1] += fabsf(dy) < shrink ? dy : copysignf(shrink, dy);
    }
    return percent_array(env, c, 8);
}

JNIEXPORT jfloatArray JNICALL Java_CyriLia_ConcealSession_getPatchCenterPoint(JNIEnv *env, jclass cls, jint which)
{
    float c[2];

    if (!cs.ready || which < SOURCE || which > TARGET)
        return (*env)->NewFloatArray(env, 0);
    c[0] = cs.cx[which];
    c[1] = cs.cy[which];
    return percent_array(env, c, 2);
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_updateSrcImg(JNIEnv *env, jclass cls, jobject img)
{
    return cs.ready && session_init(env, img, 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_setPatchSideSize(JNIEnv *env, jclass cls, jint size)
{
    if (size < 1)
        return JNI_FALSE;
    cs.side = size;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_getPatchSideSize(JNIEnv *env, jclass cls)
{
    return cs.side;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_setSnapLineDistance(JNIEnv *env, jclass cls, jint d)
{
    if (d < 0)
        return JNI_FALSE;
    cs.snap = d;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_setSelectPatchProximityDistance(JNIEnv *env, jclass cls, jint d)
{
    if (d < 0)
        return JNI_FALSE;
    cs.proximity = d;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_didSnap(JNIEnv *env, jclass cls)
{
    return cs.snapped ? JNI_TRUE : JNI_FALSE;
}

/* both patches back to where init put them */
JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_reset(JNIEnv *env, jclass cls)
{
    int side = cs.side;

    if (!cs.ready)
        return JNI_FALSE;
    default_patches();
    cs.side = side;
    return JNI_TRUE;
}

/* the membrane d over the mask: d = t - g on the mask's border, harmonic inside (SOR) */
static void seamless(float *g, const float *t, const unsigned char *m, int bw, int bh)
{
    int n = bw * bh, i, it, k, x, y;
    float *d = calloc(n, sizeof(float));
    unsigned char *border = calloc(n, 1);

    if (d == NULL || border == NULL) {
        free(d);
        free(border);
        return;
    }
    for (y = 0; y < bh; y++)
        for (x = 0; x < bw; x++) {
            i = y * bw + x;
            border[i] = m[i] && (x == 0 || y == 0 || x == bw - 1 || y == bh - 1
                    || !m[i - 1] || !m[i + 1] || !m[i - bw] || !m[i + bw]);
        }
    for (k = 0; k < 3; k++) {
        for (i = 0; i < n; i++)
            d[i] = border[i] ? t[i * 3 + k] - g[i * 3 + k] : 0;
        for (it = 0; it < 2 * (bw + bh) + 50; it++)
            for (i = 0; i < n; i++)
                if (m[i] && !border[i])
                    d[i] += 1.9f * ((d[i - 1] + d[i + 1] + d[i - bw] + d[i + bw]) / 4 - d[i]);
        for (i = 0; i < n; i++)
            g[i * 3 + k] += d[i];
    }
    free(d);
    free(border);
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_conceal(JNIEnv *env, jclass cls, jobject wallpaper, jobject result)
{
    float tc[8], sc[8], minx, miny, maxx, maxy, *g, *t;
    double ht[9], hti[9], hs[9];
    int x0, y0, x1, y1, bw, bh, x, y, i, k, ok, ww = 0, wh = 0;
    jint *out, *wp = NULL;
    unsigned char *m;
    float *wgt;

    if (!cs.ready)
        return JNI_FALSE;
    if (wallpaper != NULL && (wp = pl_bitmap_read(env, wallpaper, &ww, &wh)) == NULL)
        return JNI_FALSE;
    corners(TARGET, tc);
    corners(SOURCE, sc);
    square_to_quad(tc, ht);
    invert3(ht, hti);
    square_to_quad(sc, hs);
    minx = maxx = tc[0];
    miny = maxy = tc[1];
    for (i = 1; i < 4; i++) {
        minx = fminf(minx, tc[2 * i]);
        maxx = fmaxf(maxx, tc[2 * i]);
        miny = fminf(miny, tc[2 * i + 1]);
        maxy = fmaxf(maxy, tc[2 * i + 1]);
    }
    x0 = pl_clamp((int) floorf(minx), 0, cs.w - 1);
    y0 = pl_clamp((int) floorf(miny), 0, cs.h - 1);
    x1 = pl_clamp((int) ceilf(maxx), 0, cs.w - 1);
    y1 = pl_clamp((int) ceilf(maxy), 0, cs.h - 1);
    bw = x1 - x0 + 1;
    bh = y1 - y0 + 1;
    out = malloc(sizeof(jint) * cs.w * cs.h);
    m = calloc(bw * bh, 1);
    g = malloc(sizeof(float) * bw * bh * 3);
    t = malloc(sizeof(float) * bw * bh * 3);
    wgt = malloc(sizeof(float) * bw * bh);
    if (out == NULL || m == NULL || g == NULL || t == NULL || wgt == NULL) {
        ok = 0;
        goto done;
    }
    memcpy(out, cs.img, sizeof(jint) * cs.w * cs.h);
    /* sample the source for every target pixel whose (u, v) in the patch lies in the square (or circle) */
    for (y = y0; y <= y1; y++)
        for (x = x0; x <= x1; x++) {
            double u, v, sx, sy;
            jint s, c = cs.img[y * cs.w + x];
            i = (y - y0) * bw + x - x0;
            apply3(hti, x + 0.5, y + 0.5, &u, &v);
            if (u < 0 || v < 0 || u > 1 || v > 1
                    || (cs.shape == 1 && (u - 0.5) * (u - 0.5) + (v - 0.5) * (v - 0.5) > 0.25))
                continue;
            if (wp != NULL) {
                s = wp[pl_clamp((int) (v * wh), 0, wh - 1) * ww + pl_clamp((int) (u * ww), 0, ww - 1)];
            } else {
                apply3(hs, u, v, &sx, &sy);
                s = cs.img[pl_clamp((int) sy, 0, cs.h - 1) * cs.w + pl_clamp((int) sx, 0, cs.w - 1)];
            }
            m[i] = 1;
            g[i * 3] = PL_R(s); g[i * 3 + 1] = PL_G(s); g[i * 3 + 2] = PL_B(s);
            t[i * 3] = PL_R(c); t[i * 3 + 1] = PL_G(c); t[i * 3 + 2] = PL_B(c);
            wgt[i] = cs.transfer == MIXTURE ? fminf(1, 4 * fmin(fmin(u, 1 - u), fmin(v, 1 - v))) : 1;
        }
    if (cs.transfer == SEAMLESS)
        seamless(g, t, m, bw, bh);
    for (y = y0; y <= y1; y++)
        for (x = x0; x <= x1; x++) {
            int rgb[3];
            i = (y - y0) * bw + x - x0;
            if (!m[i])
                continue;
            for (k = 0; k < 3; k++)
                rgb[k] = pl_clamp((int) lroundf(wgt[i] * g[i * 3 + k] + (1 - wgt[i]) * t[i * 3 + k]), 0, 255);
            out[y * cs.w + x] = PL_ARGB(PL_A(cs.img[y * cs.w + x]), rgb[0], rgb[1], rgb[2]);
        }
    ok = pl_bitmap_write(env, result, out, cs.w, cs.h);
done:
    free(out);
    free(m);
    free(g);
    free(t);
    free(wgt);
    free(wp);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_ConcealSession_isReady(JNIEnv *env, jclass cls)
{
    return cs.ready ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_CyriLia_ConcealSession_getVersion(JNIEnv *env, jclass cls)
{
    return PHOTOLIB_VERSION;
}
