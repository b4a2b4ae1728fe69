/*
 * Stand-in for the JavaScript engine behind JSContext, which is not rebuilt here: create gives a
 * context handle, and evaluateScript accepts a script on it and runs nothing.
 */
#include <stdint.h>
#include <stdlib.h>

#include "com_google_android_libraries_youtube_rendering_javascript_jni_JSContext.h"

typedef struct {
  long scripts;
} context;

JNIEXPORT jlong JNICALL
Java_com_google_android_libraries_youtube_rendering_javascript_jni_JSContext_create(
    JNIEnv *env, jobject self) {
  return (jlong) (intptr_t) calloc(1, sizeof(context));
}

JNIEXPORT void JNICALL
Java_com_google_android_libraries_youtube_rendering_javascript_jni_JSContext_evaluateScript(
    JNIEnv *env, jobject self, jlong handle, jstring script) {
  const char *text = (*env)->GetStringUTFChars(env, script, NULL);
  if (text == NULL) {
    return;
  }
  ((context *) (intptr_t) handle)->scripts++;
  (*env)->ReleaseStringUTFChars(env, script, text);
}
