/*
 * Stand-in for the native library libcherry that com.renbevia.MainActivity loads in its static
 * block. The vendor's library is not available; this one gives MainActivity's two native methods
 * a body and nothing more: init() checks nothing, unlocks nothing and answers JNI_FALSE, and
 * releaseApp() does nothing. The build compiles it with gcc into target/native/libcherry.so.
 */
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_com_renbevia_MainActivity_init(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_renbevia_MainActivity_releaseApp(JNIEnv *env, jobject self) {
    (void) env;
    (void) self;
}
