/*
 * Stand-in for the business-certificate recognition engine's native library "bcrecog": only the
 * JNI functions of com.pelrofen.nativelib.BusinessCertificate that the code calls. The engine's
 * licence check (initByFD) always refuses, so the engine is never initialised and recognises
 * nothing.
 */
#include <jni.h>

#define ERROR_SERIAL_NUMBER (-100)

JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_initByFD(JNIEnv *env, jclass cls,
        jobject context, jobject fd, jlong offset, jlong len, jstring key)
{
    return ERROR_SERIAL_NUMBER;
}

/* The engine is never initialised, so every recognition answers ERROR_SERIAL_NUMBER. */
JNIEXPORT jint JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_recognizeCardJpg(JNIEnv *env, jclass cls,
        jstring path, jobject resultCard, jint version)
{
    return ERROR_SERIAL_NUMBER;
}

/* Nothing was initialised, so there is nothing to free. */
JNIEXPORT void JNICALL Java_com_pelrofen_nativelib_BusinessCertificate_destroy(JNIEnv *env, jclass cls)
{
}
