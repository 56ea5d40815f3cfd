/*
 * Stand-in for the game's C++ side (libcocos2dcpp, engine and game, not rebuilt): it takes
 * JNIHelper's three native calls and writes what the game received to the Android log, tag
 * cocos2dcpp, through android.util.Log.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *name, jstring arg)
{
	char text[256];
	const char *value = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : "";
	snprintf(text, sizeof text, "%s(%s)", name, value);
	if (arg)
		(*env)->ReleaseStringUTFChars(env, arg, value);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_valranex_empire_JNIHelper_onGameExit(JNIEnv *env, jclass cls)
{
	logCall(env, "onGameExit", NULL);
}

JNIEXPORT void JNICALL Java_com_valranex_empire_JNIHelper_setAlipayResult(JNIEnv *env, jclass cls, jstring size)
{
	logCall(env, "setAlipayResult", size);
}

JNIEXPORT void JNICALL Java_com_valranex_empire_JNIHelper_setCMCCPurchaseResult(JNIEnv *env, jclass cls, jstring purchaseCode)
{
	logCall(env, "setCMCCPurchaseResult", purchaseCode);
}
