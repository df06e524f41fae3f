/*
 * Native side of com.prirotor.feedingfrenzy.util.BitmapUtil: pixel-exact collision of two
 * bitmaps placed in the scene. Pixels are read through the Bitmap objects' own methods, so the
 * same code serves Android and the JVM host.
 */
#include <jni.h>

/* Reads the w x h block at (x, y) of bitmap b as ARGB ints; returns NULL on failure. */
static jintArray readPixels(JNIEnv *env, jobject b, jint x, jint y, jint w, jint h)
{
    jclass cls = (*env)->GetObjectClass(env, b);
    jmethodID getPixels = (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V");
    jintArray pixels = (*env)->NewIntArray(env, w * h);
    if (getPixels == NULL || pixels == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, b, getPixels, pixels, 0, w, x, y, w, h);
    return (*env)->ExceptionCheck(env) ? NULL : pixels;
}

static jint intMethod(JNIEnv *env, jobject b, const char *name)
{
    jclass cls = (*env)->GetObjectClass(env, b);
    return (*env)->CallIntMethod(env, b, (*env)->GetMethodID(env, cls, name, "()I"));
}

/*
 * True when bitmap p placed at (px, py) and bitmap s placed at (sx, sy) share a pixel where both
 * have non-zero alpha.
 */
JNIEXPORT jboolean JNICALL
Java_com_prirotor_feedingfrenzy_util_BitmapUtil_collision(JNIEnv *env, jclass clazz,
        jobject p, jint px, jint py, jobject s, jint sx, jint sy)
{
    jint left = px > sx ? px : sx;
    jint top = py > sy ? py : sy;
    jint pr = px + intMethod(env, p, "getWidth"), sr = sx + intMethod(env, s, "getWidth");
    jint pb = py + intMethod(env, p, "getHeight"), sb = sy + intMethod(env, s, "getHeight");
    jint right = pr < sr ? pr : sr;
    jint bottom = pb < sb ? pb : sb;
    jboolean hit = JNI_FALSE;
    jint w = right - left, h = bottom - top, i;

    if (w <= 0 || h <= 0)
        return JNI_FALSE;

    jintArray pa = readPixels(env, p, left - px, top - py, w, h);
    jintArray sa = pa ? readPixels(env, s, left - sx, top - sy, w, h) : NULL;
    if (sa == NULL)
        return JNI_FALSE;

    jint *pp = (*env)->GetIntArrayElements(env, pa, NULL);
    jint *sp = (*env)->GetIntArrayElements(env, sa, NULL);
    for (i = 0; i < w * h && !hit; i++) {
        if ((pp[i] >> 24) != 0 && (sp[i] >> 24) != 0)
            hit = JNI_TRUE;
    }
    (*env)->ReleaseIntArrayElements(env, sa, sp, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pa, pp, JNI_ABORT);
    return hit;
}
