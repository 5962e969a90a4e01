/*
 * libnative_filter: the pixel stages of com.obrara.mhm.filter.NativeImageFilter.
 * Buffers are direct, width*height*4 bytes, filled by Bitmap.copyPixelsToBuffer: bytes R,G,B,A per
 * pixel. Every stage keeps A and clamps each colour channel to 0..255.
 * Built by the Maven build with the machine's gcc (target/native/libnative_filter.so).
 */
#include <jni.h>
#include <stdlib.h>

#define FN(name) Java_com_obrara_mhm_filter_NativeImageFilter_##name

static unsigned char clamp(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (unsigned char) (v + 0.5f);
}

static int luminance(const unsigned char *p) {
    return (299 * p[0] + 587 * p[1] + 114 * p[2] + 500) / 1000;
}

/*
 * 256-entry curve through the control points x0,y0,x1,y1,... (x ascending), by a monotone cubic
 * (Fritsch-Carlson) spline; flat before the first and after the last point.
 */
static void spline(const jshort *pts, int n, unsigned char *lut) {
    float x[128], y[128], d[128], m[128];
    int i, k;
    if (n > 128) n = 128;
    if (n <= 0) {
        for (i = 0; i < 256; i++) lut[i] = i;
        return;
    }
    for (i = 0; i < n; i++) {
        x[i] = pts[2 * i];
        y[i] = pts[2 * i + 1];
    }
    if (n == 1) {
        for (i = 0; i < 256; i++) lut[i] = clamp(y[0]);
        return;
    }
    for (k = 0; k < n - 1; k++)
        d[k] = x[k + 1] > x[k] ? (y[k + 1] - y[k]) / (x[k + 1] - x[k]) : 0;
    m[0] = d[0];
    m[n - 1] = d[n - 2];
    for (k = 1; k < n - 1; k++)
        m[k] = d[k - 1] * d[k] <= 0 ? 0 : (d[k - 1] + d[k]) / 2;
    for (k = 0; k < n - 1; k++) {
        if (d[k] == 0) {
            m[k] = m[k + 1] = 0;
        } else {
            float a = m[k] / d[k], b = m[k + 1] / d[k], s = a * a + b * b;
            if (s > 9) {
                float t = 3 / __builtin_sqrtf(s);
                m[k] = t * a * d[k];
                m[k + 1] = t * b * d[k];
            }
        }
    }
    for (i = 0, k = 0; i < 256; i++) {
        if (i <= x[0]) { lut[i] = clamp(y[0]); continue; }
        if (i >= x[n - 1]) { lut[i] = clamp(y[n - 1]); continue; }
        while (k < n - 2 && i > x[k + 1]) k++;
        {
            float h = x[k + 1] - x[k], t = (i - x[k]) / h, t2 = t * t, t3 = t2 * t;
            lut[i] = clamp((2 * t3 - 3 * t2 + 1) * y[k] + (t3 - 2 * t2 + t) * h * m[k]
                    + (-2 * t3 + 3 * t2) * y[k + 1] + (t3 - t2) * h * m[k + 1]);
        }
    }
}

static void curveLut(JNIEnv *env, jshortArray points, unsigned char *lut) {
    int i;
    if (points == NULL) {
        for (i = 0; i < 256; i++) lut[i] = i;
        return;
    }
    jsize len = (*env)->GetArrayLength(env, points);
    jshort *p = (*env)->GetShortArrayElements(env, points, NULL);
    spline(p, len / 2, lut);
    (*env)->ReleaseShortArrayElements(env, points, p, JNI_ABORT);
}

#define PIXELS(o, r) \
    unsigned char *src = (*env)->GetDirectBufferAddress(env, o); \
    unsigned char *dst = (*env)->GetDirectBufferAddress(env, r); \
    long i, count = (long) width * height; \
    if (src == NULL || dst == NULL) return;

JNIEXPORT jobject JNICALL FN(allocByteBuffer)(JNIEnv *env, jclass cls, jint size) {
    void *p = malloc(size > 0 ? size : 1);
    return p == NULL ? NULL : (*env)->NewDirectByteBuffer(env, p, size);
}

JNIEXPORT void JNICALL FN(freeByteBuffer)(JNIEnv *env, jclass cls, jobject buffer) {
    if (buffer != NULL) free((*env)->GetDirectBufferAddress(env, buffer));
}

JNIEXPORT void JNICALL FN(grayProcessing)(JNIEnv *env, jclass cls, jobject o, jobject r,
        jint width, jint height) {
    PIXELS(o, r)
    for (i = 0; i < count; i++, src += 4, dst += 4) {
        dst[0] = dst[1] = dst[2] = luminance(src);
        dst[3] = src[3];
    }
}

JNIEXPORT void JNICALL FN(curveProcessing)(JNIEnv *env, jclass cls, jobject o, jobject r,
        jint width, jint height, jshortArray all, jshortArray red, jshortArray green,
        jshortArray blue) {
    unsigned char la[256], lr[256], lg[256], lb[256];
    curveLut(env, all, la);
    curveLut(env, red, lr);
    curveLut(env, green, lg);
    curveLut(env, blue, lb);
    PIXELS(o, r)
    for (i = 0; i < count; i++, src += 4, dst += 4) {
        dst[0] = la[lr[src[0]]];
        dst[1] = la[lg[src[1]]];
        dst[2] = la[lb[src[2]]];
        dst[3] = src[3];
    }
}

JNIEXPORT void JNICALL FN(contrastProcessing)(JNIEnv *env, jclass cls, jobject o, jobject r,
        jint width, jint height, jfloat k) {
    int c;
    PIXELS(o, r)
    for (i = 0; i < count; i++, src += 4, dst += 4) {
        for (c = 0; c < 3; c++) dst[c] = clamp((src[c] - 128) * k + 128);
        dst[3] = src[3];
    }
}

/* data is a percentage of full scale, -100..100. */
JNIEXPORT void JNICALL FN(brightnessProcessing)(JNIEnv *env, jclass cls, jobject o, jobject r,
        jint width, jint height, jint data) {
    int c;
    float add = data * 255 / 100.0f;
    PIXELS(o, r)
    for (i = 0; i < count; i++, src += 4, dst += 4) {
        for (c = 0; c < 3; c++) dst[c] = clamp(src[c] + add);
        dst[3] = src[3];
    }
}

/* s = 0 gives gray, 1 the original, 2 doubles each channel's distance from the luminance. */
JNIEXPORT void JNICALL FN(saturationProcessing)(JNIEnv *env, jclass cls, jobject o, jobject r,
        jint width, jint height, jfloat s) {
    int c;
    PIXELS(o, r)
    for (i = 0; i < count; i++, src += 4, dst += 4) {
        int l = luminance(src);
        for (c = 0; c < 3; c++) dst[c] = clamp(l + (src[c] - l) * s);
        dst[3] = src[3];
    }
}

/* Lays texture (same size) over the original with opacity data, 0..255, as applyImage does. */
JNIEXPORT void JNICALL FN(textureProcessing)(JNIEnv *env, jclass cls, jobject o, jobject r,
        jobject texture, jint width, jint height, jint data) {
    int c;
    float a = (data < 0 ? 0 : data > 255 ? 255 : data) / 255.0f;
    unsigned char *tex = (*env)->GetDirectBufferAddress(env, texture);
    PIXELS(o, r)
    if (tex == NULL) return;
    for (i = 0; i < count; i++, src += 4, dst += 4, tex += 4) {
        for (c = 0; c < 3; c++) dst[c] = clamp(src[c] * (1 - a) + tex[c] * a);
        dst[3] = src[3];
    }
}

JNIEXPORT jshortArray JNICALL FN(getSpline)(JNIEnv *env, jclass cls, jshortArray points) {
    unsigned char lut[256];
    jshort out[256];
    int i;
    jshortArray result = (*env)->NewShortArray(env, 256);
    curveLut(env, points, lut);
    for (i = 0; i < 256; i++) out[i] = lut[i];
    (*env)->SetShortArrayRegion(env, result, 0, 256, out);
    return result;
}
