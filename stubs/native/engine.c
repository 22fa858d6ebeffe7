/*
 * Stand-in for the native game engine, which does not ship with this project.
 * It binds each native method of com.syranor.EngineV4s.GaJNI so that the splash activity's
 * System.loadLibrary call succeeds and the Java side runs; every function does nothing and
 * returns its type's empty value. It renders nothing.
 */
#include <jni.h>

#define ENGINE(name) JNICALL Java_com_syranor_EngineV4s_GaJNI_##name

JNIEXPORT void ENGINE(nativeInit)(JNIEnv *env, jclass cls, jstring aid, jstring assets_path,
		jstring package_path, jstring kakaogroup_path, jstring timezone_name, jstring timezone_code,
		jint market_type, jint view_width, jint view_height) {}
JNIEXPORT jint ENGINE(nativeRender)(JNIEnv *env, jclass cls, jboolean background) { return 0; }
JNIEXPORT void ENGINE(nativeTouch)(JNIEnv *env, jclass cls, jint process, jint cnt, jfloat x, jfloat y) {}
JNIEXPORT void ENGINE(nativePause)(JNIEnv *env, jclass cls) {}
JNIEXPORT void ENGINE(nativeResume)(JNIEnv *env, jclass cls) {}
JNIEXPORT void ENGINE(nativeResize)(JNIEnv *env, jclass cls, jint width, jint height, jint type) {}
JNIEXPORT void ENGINE(nativeOnBackPressed)(JNIEnv *env, jclass cls) {}
JNIEXPORT void ENGINE(nativeDone)(JNIEnv *env, jclass cls) {}
JNIEXPORT void ENGINE(nativeUpdateAccelerometer)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void ENGINE(nativeUpdateOrientation)(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {}
JNIEXPORT void ENGINE(nativeLog)(JNIEnv *env, jclass cls, jbyteArray buffer) {}
JNIEXPORT jboolean ENGINE(isBackgroundRun)(JNIEnv *env, jclass cls) { return JNI_FALSE; }
JNIEXPORT jint ENGINE(getBackgroundRunTimeout)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jint ENGINE(getBackgroundRunFrameRate)(JNIEnv *env, jclass cls) { return 0; }
JNIEXPORT jboolean ENGINE(nativePushCB)(JNIEnv *env, jclass cls, jstring json) { return JNI_FALSE; }
JNIEXPORT void ENGINE(nativeWebviewCommandCB)(JNIEnv *env, jclass cls, jbyteArray data) {}
JNIEXPORT jstring ENGINE(nativegetAppInfo)(JNIEnv *env, jclass cls, jstring aid) { return NULL; }
JNIEXPORT jstring ENGINE(nativegetDUID)(JNIEnv *env, jclass cls, jstring aid) { return NULL; }
JNIEXPORT jstring ENGINE(nativegetWord)(JNIEnv *env, jclass cls) { return NULL; }
JNIEXPORT void ENGINE(nativeSetKakaoToken)(JNIEnv *env, jclass cls, jstring data1, jstring data2) {}
JNIEXPORT void ENGINE(nativeKakaoCB)(JNIEnv *env, jclass cls, jstring arg) {}
