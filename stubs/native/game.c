/*
 * Stand-in for the native game (libgame.so). The real game is Cocos2d-x C++ code; this library
 * only holds the native methods the Java side declares. Each message Java sends to native is
 * printed through Java's System.out as "native <- <name> <json>", and getLibraryArch reports the
 * ABI this library was built for.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static void print_line(JNIEnv *env, const char *name, jstring text) {
    const char *chars = text ? (*env)->GetStringUTFChars(env, text, NULL) : "";
    size_t len = strlen(name) + strlen(chars) + 16;
    char *line = malloc(len);
    snprintf(line, len, "native <- %s %s", name, chars);
    if (text) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass streamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    jstring jline = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, jline);
    (*env)->DeleteLocalRef(env, jline);
    free(line);
}

JNIEXPORT void JNICALL Java_newsdk_easyndk_AndroidNDKHelper_CPPNativeCallHandler(
    JNIEnv *env, jclass cls, jstring name, jstring json) {
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    char copy[256];
    snprintf(copy, sizeof copy, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, name, chars);
    print_line(env, copy, json);
}

JNIEXPORT void JNICALL Java_com_platform_main_sdk_base_InterfaceAndroid_handleCrash(
    JNIEnv *env, jclass cls, jstring json) {
    print_line(env, "handleCrash", json);
}

JNIEXPORT void JNICALL Java_com_platform_main_sdk_base_InterfaceAndroid_btAudioSetAndroidObjects(
    JNIEnv *env, jobject self) {
    print_line(env, "btAudioSetAndroidObjects", NULL);
}

JNIEXPORT void JNICALL Java_newsdk_base_BaseSdk_btAudioSetAndroidObjects(
    JNIEnv *env, jobject self) {
    print_line(env, "btAudioSetAndroidObjects", NULL);
}

JNIEXPORT jstring JNICALL Java_newsdk_base_BaseSdk_getLibraryArch(JNIEnv *env, jclass cls) {
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "armeabi-v7a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#else
    return (*env)->NewStringUTF(env, "x86");
#endif
}
