/*
 * Stand-in for the app's native-lib (not the real library): it holds no key and decodes
 * nothing. bytesFromJNI returns an empty array; decryptData throws, so the Java decrypt
 * helpers return their input as the given code intends.
 */
#include <jni.h>

static jbyteArray noKey(JNIEnv *env) {
    return (*env)->NewByteArray(env, 0);
}

static jstring noDecoder(JNIEnv *env) {
    jclass ex = (*env)->FindClass(env, "java/lang/UnsupportedOperationException");
    (*env)->ThrowNew(env, ex, "native-lib stand-in: no decoder");
    return NULL;
}

JNIEXPORT jbyteArray JNICALL Java_by_evrodor_movies_PageKinogo_bytesFromJNI(JNIEnv *env, jobject self) { return noKey(env); }
JNIEXPORT jbyteArray JNICALL Java_by_evrodor_movies_MainActivity_bytesFromJNI(JNIEnv *env, jobject self) { return noKey(env); }
JNIEXPORT jstring JNICALL Java_by_evrodor_movies_PageKinogo_decryptData(JNIEnv *env, jclass cls, jbyteArray key, jstring text) { return noDecoder(env); }
JNIEXPORT jstring JNICALL Java_by_evrodor_movies_MainActivity_decryptData(JNIEnv *env, jclass cls, jbyteArray key, jstring text) { return noDecoder(env); }
