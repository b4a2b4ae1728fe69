/*
 * Stand-in for the JavaScript engine behind JSContext, which is not rebuilt here: it hands the two
 * called natives on to Debian's Duktape. create gives a new Duktape heap as the context handle, and
 * evaluateScript evaluates a script on that heap and pops its value; a script that throws leaves the
 * heap usable.
 */
#include <stdint.h>

#include <duktape.h>

#include "com_google_android_libraries_youtube_rendering_javascript_jni_JSContext.h"

JNIEXPORT jlong JNICALL
Java_com_google_android_libraries_youtube_rendering_javascript_jni_JSContext_create(
    JNIEnv *env, jobject self) {
  return (jlong) (intptr_t) duk_create_heap_default();
}

JNIEXPORT void JNICALL
Java_com_google_android_libraries_youtube_rendering_javascript_jni_JSContext_evaluateScript(
    JNIEnv *env, jobject self, jlong handle, jstring script) {
  duk_context *context = (duk_context *) (intptr_t) handle;
  const char *text = (*env)->GetStringUTFChars(env, script, NULL);
  if (text == NULL) {
    return;
  }
  duk_peval_string(context, text);
  duk_pop(context);
  (*env)->ReleaseStringUTFChars(env, script, text);
}
