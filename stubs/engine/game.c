/*
 * Stand-in for the game's native engine (libgame.so), which this project does not have.
 * It holds the JNI function of every `native` method that the Java code declares. Each one
 * prints its name and arguments on one line to stderr and does nothing else; the pointer-event
 * id getters return distinct small ids and NativeGetExitCode returns 0.
 */
#include <jni.h>
#include <stdio.h>

#define FN(cls, name) JNICALL Java_com_ea_##cls##_##name
#define SAY(...) do { fprintf(stderr, "engine: " __VA_ARGS__); fputc('\n', stderr); fflush(stderr); } while (0)
#define B(v) ((v) ? "true" : "false")

static void say_telemetry(JNIEnv *env, jint type, jint t1, jstring v1, jint t2, jstring v2)
{
    const char *c1 = v1 ? (*env)->GetStringUTFChars(env, v1, NULL) : NULL;
    const char *c2 = v2 ? (*env)->GetStringUTFChars(env, v2, NULL) : NULL;
    SAY("OriginAgentJNI.sendTelemetryEvent(%d, %d, %s, %d, %s)", type, t1, c1 ? c1 : "null", t2, c2 ? c2 : "null");
    if (c1) (*env)->ReleaseStringUTFChars(env, v1, c1);
    if (c2) (*env)->ReleaseStringUTFChars(env, v2, c2);
}

/* com.ea.blast.MainActivity */
JNIEXPORT jint FN(blast_MainActivity, NativeGetExitCode)(JNIEnv *e, jobject o) { SAY("NativeGetExitCode()"); return 0; }
JNIEXPORT void FN(blast_MainActivity, NativeOnCreate)(JNIEnv *e, jobject o) { SAY("NativeOnCreate()"); }
JNIEXPORT void FN(blast_MainActivity, NativeOnLowMemory)(JNIEnv *e, jobject o) { SAY("NativeOnLowMemory()"); }
JNIEXPORT void FN(blast_MainActivity, NativeOnOrientationChanged)(JNIEnv *e, jobject o) { SAY("NativeOnOrientationChanged()"); }
JNIEXPORT void FN(blast_MainActivity, NativeOnPause)(JNIEnv *e, jobject o) { SAY("NativeOnPause()"); }
JNIEXPORT void FN(blast_MainActivity, NativeOnResume)(JNIEnv *e, jobject o, jboolean f) { SAY("NativeOnResume(%s)", B(f)); }
JNIEXPORT void FN(blast_MainActivity, NativeOnStop)(JNIEnv *e, jobject o) { SAY("NativeOnStop()"); }
JNIEXPORT void FN(blast_MainActivity, NativeOnWindowFocusChanged)(JNIEnv *e, jobject o, jboolean f) { SAY("NativeOnWindowFocusChanged(%s)", B(f)); }
JNIEXPORT void FN(blast_MainActivity, NativeOsExit)(JNIEnv *e, jobject o) { SAY("NativeOsExit()"); }

/* com.ea.blast.TouchSurfaceAndroid */
JNIEXPORT void FN(blast_TouchSurfaceAndroid, NativeOnPointerEvent)(JNIEnv *e, jclass c, jint ev, jint module, jint id, jfloat x, jfloat y)
{ SAY("NativeOnPointerEvent(%d, %d, %d, %.1f, %.1f)", ev, module, id, x, y); }
JNIEXPORT jint FN(blast_TouchSurfaceAndroid, NativeGetIdUndefined)(JNIEnv *e, jclass c) { SAY("NativeGetIdUndefined()"); return 0; }
JNIEXPORT jint FN(blast_TouchSurfaceAndroid, NativeGetIdRawPointerCancel)(JNIEnv *e, jclass c) { SAY("NativeGetIdRawPointerCancel()"); return 1; }
JNIEXPORT jint FN(blast_TouchSurfaceAndroid, NativeGetIdRawPointerDown)(JNIEnv *e, jclass c) { SAY("NativeGetIdRawPointerDown()"); return 2; }
JNIEXPORT jint FN(blast_TouchSurfaceAndroid, NativeGetIdRawPointerMove)(JNIEnv *e, jclass c) { SAY("NativeGetIdRawPointerMove()"); return 3; }
JNIEXPORT jint FN(blast_TouchSurfaceAndroid, NativeGetIdRawPointerUp)(JNIEnv *e, jclass c) { SAY("NativeGetIdRawPointerUp()"); return 4; }

/* com.ea.blast.MainView (its renderer) */
JNIEXPORT void FN(blast_MainView, NativeOnSurfaceCreated)(JNIEnv *e, jclass c) { SAY("NativeOnSurfaceCreated()"); }
JNIEXPORT void FN(blast_MainView, NativeOnSurfaceChanged)(JNIEnv *e, jclass c, jint w, jint h) { SAY("NativeOnSurfaceChanged(%d, %d)", w, h); }
JNIEXPORT void FN(blast_MainView, NativeOnDrawFrame)(JNIEnv *e, jclass c) { SAY("NativeOnDrawFrame()"); }

/* com.ea.blast.PhysicalKeyboardAndroid */
JNIEXPORT void FN(blast_PhysicalKeyboardAndroid, NativeOnKeyDown)(JNIEnv *e, jclass c, jint key, jint ch) { SAY("NativeOnKeyDown(%d, %d)", key, ch); }
JNIEXPORT void FN(blast_PhysicalKeyboardAndroid, NativeOnKeyUp)(JNIEnv *e, jclass c, jint key, jint ch) { SAY("NativeOnKeyUp(%d, %d)", key, ch); }
JNIEXPORT void FN(blast_PhysicalKeyboardAndroid, NativeOnKeyboardChanged)(JNIEnv *e, jclass c, jboolean present) { SAY("NativeOnKeyboardChanged(%s)", B(present)); }

/* com.ea.easp.origin.OriginAgentJNI */
JNIEXPORT void FN(easp_origin_OriginAgentJNI, initializeFinished)(JNIEnv *e, jobject o, jboolean ok) { SAY("OriginAgentJNI.initializeFinished(%s)", B(ok)); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, viewChangeStart)(JNIEnv *e, jobject o, jint m) { SAY("OriginAgentJNI.viewChangeStart(%d)", m); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, viewChangeEnd)(JNIEnv *e, jobject o, jint m) { SAY("OriginAgentJNI.viewChangeEnd(%d)", m); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, loginStateChanged)(JNIEnv *e, jobject o) { SAY("OriginAgentJNI.loginStateChanged()"); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, friendListChanged)(JNIEnv *e, jobject o) { SAY("OriginAgentJNI.friendListChanged()"); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, sendTelemetryEvent)(JNIEnv *e, jobject o, jint type, jint t1, jstring v1, jint t2, jstring v2)
{ say_telemetry(e, type, t1, v1, t2, v2); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, initJNI)(JNIEnv *e, jobject o) { SAY("OriginAgentJNI.initJNI()"); }
JNIEXPORT void FN(easp_origin_OriginAgentJNI, shutdownJNI)(JNIEnv *e, jobject o) { SAY("OriginAgentJNI.shutdownJNI()"); }

/* com.ea.monopolymillionaire_row.MonopolyMillionaire */
JNIEXPORT void FN(monopolymillionaire_1row_MonopolyMillionaire, initJNI)(JNIEnv *e, jobject o) { SAY("MonopolyMillionaire.initJNI()"); }
JNIEXPORT void FN(monopolymillionaire_1row_MonopolyMillionaire, shutdownJNI)(JNIEnv *e, jobject o) { SAY("MonopolyMillionaire.shutdownJNI()"); }
