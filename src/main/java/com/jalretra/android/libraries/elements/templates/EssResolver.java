package com.jalretra.android.libraries.elements.templates;

import unnamed.InitialData;

/**
 * Java wrapper for the native unified template resolver.
 * The native library "unified_template_resolver" is loaded through {@link System#loadLibrary}
 * the first time a resolver is constructed.
 */
public class EssResolver {
  /** Lock guarding the loading of the native library. */
  private static final Object lock = new Object();

  /** Flag to indicate that library is loaded */
  private static volatile boolean libraryLoaded = false;

  /** The handle of the native unified template resolver EssResolver. */
  private final long nativeHandle;

  /**
   * Creates a new EssResolver initialized with the given data.
   *
   * @param initialData The initial data, passed to the native resolver as serialized bytes.
   * @throws UnsatisfiedLinkError if the jni library cannot be loaded.
   */
  public static EssResolver create(InitialData initialData) {
    byte[] initialDataBytes = initialData.toByteArray();
    return new EssResolver(initialDataBytes);
  }

  /** Release the native unified template resolver EssResolver. */
  @Override
  public final void finalize() {
    // Frees the native resolver when the garbage collector reclaims this object.
    jni_releaseEssResolver(nativeHandle);
  }

  /** Loads the native library if needed and creates the native resolver. */
  private EssResolver(byte[] initialDataBytes) {
    // See if native library is loaded
    if (!libraryLoaded) {
      synchronized (lock) {
        // Checked again under the lock because another thread may have loaded the library while
        // this one waited. The unlocked first check relies on the flag being volatile, so a thread
        // that skips the lock still sees the finished load.
        if (!libraryLoaded) {
          System.loadLibrary("unified_template_resolver");
          // Set only after loadLibrary returns, so a failed load leaves the flag false and the
          // next construction tries again.
          libraryLoaded = true;
        }
      }
    }
    // Must follow the load, since calling a native method before its library is loaded throws
    // UnsatisfiedLinkError.
    nativeHandle = jni_newEssResolver(initialDataBytes);
  }

  /**
   * Resolves a template through the native resolver.
   *
   * @param inputBytes The serialized request.
   * @param productId The serialized product id.
   * @return An array of two byte arrays filled in by the native resolver.
   */
  public final byte[][] resolve(
          byte[] inputBytes, byte[] productId) {
    // Both slots stay null until the native side fills them in.
    byte[][] output = new byte[2][];
    jni_resolve(nativeHandle, inputBytes, productId, output);
    return output;
  }

  /**
   * Implemented in native code, this allocates a new unified template resolver, initializing it
   * with some data, and returns a native handle for it.
   *
   * @see #create to get more information
   * @param initialDataBytes The serialized initial data.
   */
  private native long jni_newEssResolver(byte[] initialDataBytes);

  /**
   * Implemented in native code, this releases an unified template resolver.
   *
   * @param nativeHandle The native handle to the resolver
   */
  private native void jni_releaseEssResolver(long nativeHandle);

  /**
   * Implemented in native code, this resolves a template.
   *
   * @param nativeHandle The native handle to the resolver
   * @param inputBytes The serialized request.
   * @param productId The serialized product id.
   * @param outputBytes An array of size 2 that the native method fills in.
   */
  private native void jni_resolve(
          long nativeHandle,
          byte[] inputBytes,
          byte[] productId,
          byte[][] outputBytes);
}
