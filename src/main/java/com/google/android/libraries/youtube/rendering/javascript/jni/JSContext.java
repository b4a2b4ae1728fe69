package com.google.android.libraries.youtube.rendering.javascript.jni;

/**
 * JavaScript context API.
 */
public class JSContext {
  /**
   * Handle returned by create(); it stays zero until initialize() runs, and the native calls take
   * it to find the context.
   */
  private long nativeContext;
  private boolean initialized;

  public JSContext() {}

  public final synchronized void initialize() {
    // Create a new empty JavaScript context.
    this.nativeContext = this.create();
    this.initialized = true;
  }

  public final synchronized void evaluate(String script) {
    if (script != null) {
      // A null script returns earlier without creating a context; otherwise the first evaluate()
      // creates one lazily.
      if (!this.initialized) {
        this.initialize();
      }
      this.evaluateScript(this.nativeContext, script);
    }
  }

  protected native long create();

  protected native void evaluateScript(long nativeContext, String script);

  protected native void garbageCollect(long nativeContext);
}
