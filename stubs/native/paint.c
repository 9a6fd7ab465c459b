/*
 * Stand-in for the native image library native_photolib: CyriLia.PaintSession, one paint session
 * per process. The painted region is a per-pixel map; each scribble makes a new state of it, and
 * undo/redo step through the last MAX_STATES states. getPaintedImage fills the region with the
 * paint colour or the wallpaper (tiled), brightened by -100..100 and laid over the image at the
 * session's opacity.
 */
#include <stdlib.h>
#include <string.h>
#include "photolib.h"

#define MAX_STATES 21          /* the empty region + 20 steps */
#define AUTOFILL_TOLERANCE 40  /* largest channel difference to the seed that auto-fill takes in */

static struct {
    int ready, w, h;
    jint *src;
    jint *autofill;            /* image that auto-fill compares colours on (NULL: src) */
    unsigned char *masks;      /* predefined mask label per pixel (the red channel), or NULL */
    int use_masks;
    jint color;
    jint *wallpaper;
    int wp_w, wp_h;
    float opacity;
    int brightness;
    unsigned char *states[MAX_STATES];
    int count, pos;            /* states held; index of the current one */
} ps;

static void free_states(void)
{
    int i;

    for (i = 0; i < ps.count; i++)
        free(ps.states[i]);
    ps.count = ps.pos = 0;
}

static void clear_session(void)
{
    free_states();
    free(ps.src);
    free(ps.autofill);
    free(ps.masks);
    free(ps.wallpaper);
    memset(&ps, 0, sizeof(ps));
}

/* a copy of the current region as the new current state; later states (redo) are dropped */
static unsigned char *new_state(void)
{
    unsigned char *s = malloc(ps.w * ps.h);
    int i;

    if (s == NULL)
        return NULL;
    memcpy(s, ps.states[ps.pos], ps.w * ps.h);
    for (i = ps.pos + 1; i < ps.count; i++)
        free(ps.states[i]);
    ps.count = ps.pos + 1;
    if (ps.count == MAX_STATES) {
        free(ps.states[0]);
        memmove(ps.states, ps.states + 1, sizeof(ps.states[0]) * (MAX_STATES - 1));
        ps.count--;
    }
    ps.states[ps.count] = s;
    ps.pos = ps.count++;
    return s;
}

static int session_init(JNIEnv *env, jobject img)
{
    int w, h;
    jint *px = pl_bitmap_read(env, img, &w, &h);

    if (px == NULL)
        return 0;
    clear_session();
    ps.w = w;
    ps.h = h;
    ps.src = px;
    ps.color = PL_ARGB(255, 255, 255, 255);
    ps.opacity = 1.0f;
    ps.states[0] = calloc(w * h, 1);
    if (ps.states[0] == NULL)
        return 0;
    ps.count = 1;
    ps.ready = 1;
    return 1;
}

static int load_masks(JNIEnv *env, jobject img)
{
    int w, h, i;
    jint *px;

    if (!ps.ready)
        return 0;
    px = pl_bitmap_read(env, img, &w, &h);
    if (px == NULL)
        return 0;
    if (w != ps.w || h != ps.h) {
        free(px);
        return 0;
    }
    free(ps.masks);
    ps.masks = malloc(w * h);
    if (ps.masks != NULL)
        for (i = 0; i < w * h; i++)
            ps.masks[i] = (unsigned char) PL_R(px[i]);
    free(px);
    return ps.masks != NULL;
}

static void disc(unsigned char *s, int cx, int cy, int r, unsigned char v)
{
    int x, y;

    for (y = pl_clamp(cy - r, 0, ps.h - 1); y <= pl_clamp(cy + r, 0, ps.h - 1); y++)
        for (x = pl_clamp(cx - r, 0, ps.w - 1); x <= pl_clamp(cx + r, 0, ps.w - 1); x++)
            if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r)
                s[y * ps.w + x] = v;
}

static int near_colour(jint a, jint b)
{
    return abs(PL_R(a) - PL_R(b)) <= AUTOFILL_TOLERANCE && abs(PL_G(a) - PL_G(b)) <= AUTOFILL_TOLERANCE
            && abs(PL_B(a) - PL_B(b)) <= AUTOFILL_TOLERANCE;
}

/* 4-connected flood from the seed over pixels of the seed's colour (or, with masks in use, its mask) */
static void flood(unsigned char *s, int seed, unsigned char v, unsigned char *seen, int *stack)
{
    const jint *img = ps.autofill != NULL ? ps.autofill : ps.src;
    int n = 0, p, x, y, k, q;
    int use_masks = ps.use_masks && ps.masks != NULL;

    if (seen[seed])
        return;
    seen[seed] = 1;
    stack[n++] = seed;
    while (n > 0) {
        p = stack[--n];
        s[p] = v;
        x = p % ps.w;
        y = p / ps.w;
        for (k = 0; k < 4; k++) {
            int nx = x + (k == 0) - (k == 1), ny = y + (k == 2) - (k == 3);
            if (nx < 0 || ny < 0 || nx >= ps.w || ny >= ps.h)
                continue;
            q = ny * ps.w + nx;
            if (seen[q])
                continue;
            if (use_masks ? ps.masks[q] == ps.masks[seed] && ps.masks[seed] != 0 : near_colour(img[q], img[seed])) {
                seen[q] = 1;
                stack[n++] = q;
            }
        }
    }
}

/* a stroke through the given pixel indices (y * width + x): discs of the brush along its segments */
static int scribble(JNIEnv *env, jintArray indices, jboolean foreground, jint brush, int autofill)
{
    int n, i, r = brush / 2, ok = 1;
    jint *idx;
    unsigned char *s, *seen = NULL;
    int *stack = NULL;
    unsigned char v = foreground ? 1 : 0;

    if (!ps.ready || indices == NULL || (n = (*env)->GetArrayLength(env, indices)) == 0)
        return 0;
    idx = (*env)->GetIntArrayElements(env, indices, NULL);
    s = new_state();
    if (autofill) {
        seen = calloc(ps.w * ps.h, 1);
        stack = malloc(sizeof(int) * ps.w * ps.h);
    }
    if (s == NULL || (autofill && (seen == NULL || stack == NULL))) {
        ok = 0;
    } else {
        for (i = 0; i < n; i++) {
            int p = idx[i], x, y, px, py, steps, t;
            if (p < 0 || p >= ps.w * ps.h)
                continue;
            x = p % ps.w;
            y = p / ps.w;
            if (autofill) {
                flood(s, p, v, seen, stack);
                disc(s, x, y, r, v);
                continue;
            }
            px = i > 0 && idx[i - 1] >= 0 && idx[i - 1] < ps.w * ps.h ? idx[i - 1] % ps.w : x;
            py = i > 0 && idx[i - 1] >= 0 && idx[i - 1] < ps.w * ps.h ? idx[i - 1] / ps.w : y;
            steps = abs(x - px) > abs(y - py) ? abs(x - px) : abs(y - py);
            for (t = 0; t <= steps; t++)
                disc(s, steps == 0 ? x : px + (x - px) * t / steps, steps == 0 ? y : py + (y - py) * t / steps, r, v);
        }
    }
    free(seen);
    free(stack);
    (*env)->ReleaseIntArrayElements(env, indices, idx, JNI_ABORT);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_init(JNIEnv *env, jclass cls, jobject img)
{
    return session_init(env, img) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_initFromFileName(JNIEnv *env, jclass cls, jstring path)
{
    jobject img = pl_bitmap_decode_file(env, path);

    return img != NULL && session_init(env, img) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_updatePaintColor(JNIEnv *env, jclass cls, jint r, jint g, jint b)
{
    if (!ps.ready)
        return JNI_FALSE;
    ps.color = PL_ARGB(255, pl_clamp(r, 0, 255), pl_clamp(g, 0, 255), pl_clamp(b, 0, 255));
    free(ps.wallpaper);
    ps.wallpaper = NULL;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_updateWallpaper(JNIEnv *env, jclass cls, jobject img)
{
    int w, h;
    jint *px;

    if (!ps.ready || (px = pl_bitmap_read(env, img, &w, &h)) == NULL)
        return JNI_FALSE;
    free(ps.wallpaper);
    ps.wallpaper = px;
    ps.wp_w = w;
    ps.wp_h = h;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_setImageForAutoFill(JNIEnv *env, jclass cls, jobject img)
{
    int w, h;
    jint *px;

    if (!ps.ready || (px = pl_bitmap_read(env, img, &w, &h)) == NULL)
        return JNI_FALSE;
    if (w != ps.w || h != ps.h) {
        free(px);
        return JNI_FALSE;
    }
    free(ps.autofill);
    ps.autofill = px;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_loadPredefinedMasks(JNIEnv *env, jclass cls, jobject img)
{
    return load_masks(env, img) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_loadPredefinedMasksFromFileName(JNIEnv *env, jclass cls, jstring path)
{
    jobject img = pl_bitmap_decode_file(env, path);

    return img != NULL && load_masks(env, img) ? JNI_TRUE : JNI_FALSE;
}

/* paints every pixel whose mask label is one of maskIndices; with the flag, auto-fill then keeps to masks */
JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_addPredefinedMaskScribble(JNIEnv *env, jclass cls,
        jintArray maskIndices, jboolean useMasks)
{
    int n, i, j;
    jint *idx;
    unsigned char *s;

    if (!ps.ready || ps.masks == NULL || maskIndices == NULL)
        return JNI_FALSE;
    ps.use_masks = useMasks;
    n = (*env)->GetArrayLength(env, maskIndices);
    if (n == 0 || (s = new_state()) == NULL)
        return JNI_FALSE;
    idx = (*env)->GetIntArrayElements(env, maskIndices, NULL);
    for (i = 0; i < ps.w * ps.h; i++)
        for (j = 0; j < n; j++)
            if (ps.masks[i] != 0 && ps.masks[i] == idx[j])
                s[i] = 1;
    (*env)->ReleaseIntArrayElements(env, maskIndices, idx, JNI_ABORT);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_addManualScribble(JNIEnv *env, jclass cls,
        jintArray indices, jboolean foreground, jint brush)
{
    return scribble(env, indices, foreground, brush, 0) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_addAutoFillScribble(JNIEnv *env, jclass cls,
        jintArray indices, jboolean foreground, jint brush)
{
    return scribble(env, indices, foreground, brush, 1) ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_isReady(JNIEnv *env, jclass cls)
{
    return ps.ready ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_getPaintedImage(JNIEnv *env, jclass cls, jobject out)
{
    jint *px;
    const unsigned char *s;
    int i, ok, shift;
    float op;

    if (!ps.ready || (px = malloc(sizeof(jint) * ps.w * ps.h)) == NULL)
        return JNI_FALSE;
    s = ps.states[ps.pos];
    op = ps.opacity;
    shift = ps.brightness * 255 / 100;
    for (i = 0; i < ps.w * ps.h; i++) {
        jint c = ps.src[i], f;
        if (!s[i]) {
            px[i] = c;
            continue;
        }
        f = ps.wallpaper != NULL
                ? ps.wallpaper[(i / ps.w % ps.wp_h) * ps.wp_w + i % ps.w % ps.wp_w] : ps.color;
        px[i] = PL_ARGB(PL_A(c),
                (int) (PL_R(c) * (1 - op) + pl_clamp(PL_R(f) + shift, 0, 255) * op + 0.5f),
                (int) (PL_G(c) * (1 - op) + pl_clamp(PL_G(f) + shift, 0, 255) * op + 0.5f),
                (int) (PL_B(c) * (1 - op) + pl_clamp(PL_B(f) + shift, 0, 255) * op + 0.5f));
    }
    ok = pl_bitmap_write(env, out, px, ps.w, ps.h);
    free(px);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_undo(JNIEnv *env, jclass cls)
{
    if (!ps.ready || ps.pos == 0)
        return JNI_FALSE;
    ps.pos--;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_redo(JNIEnv *env, jclass cls)
{
    if (!ps.ready || ps.pos + 1 >= ps.count)
        return JNI_FALSE;
    ps.pos++;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_gotAnythingToUndo(JNIEnv *env, jclass cls)
{
    return ps.ready && ps.pos > 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_gotAnythingToRedo(JNIEnv *env, jclass cls)
{
    return ps.ready && ps.pos + 1 < ps.count ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_CyriLia_PaintSession_reset(JNIEnv *env, jclass cls)
{
    clear_session();
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_CyriLia_PaintSession_setOpacity(JNIEnv *env, jclass cls, jfloat opacity)
{
    ps.opacity = opacity < 0 ? 0 : (opacity > 1 ? 1 : opacity);
}

JNIEXPORT void JNICALL Java_CyriLia_PaintSession_setBrightness(JNIEnv *env, jclass cls, jint brightness)
{
    ps.brightness = pl_clamp(brightness, -100, 100);
}

JNIEXPORT jint JNICALL Java_CyriLia_PaintSession_getVersion(JNIEnv *env, jclass cls)
{
    return PHOTOLIB_VERSION;
}
