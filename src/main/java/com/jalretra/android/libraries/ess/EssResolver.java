package com.jalretra.android.libraries.ess;

import unnamed.EssResolverConfig;

/** Java wrapper around the native EssResolver. */
public class EssResolver {
  private static volatile boolean libraryLoaded = false;
  private final long nativeHandle;
  private static final Object loadLock = new Object();

  /**
   * Creates an EssResolver from its configuration proto, loading the native
   * library on first use.
   *
   * @param proto The resolver configuration proto.
   */
  public static EssResolver fromProto(EssResolverConfig proto) {
    return new EssResolver(proto.toByteArray());
  }

  @Override
  public void finalize() {
    jni_releaseEssResolver(nativeHandle);
  }

  private EssResolver(byte[] data) {
    if (!libraryLoaded) {
      synchronized (loadLock) {
        // Checked again under the lock so concurrent first constructors load the library only
        // once. Volatile makes the true flag visible to other threads.
        if (!libraryLoaded) {
          System.loadLibrary("ess");
          // Set only after a successful load, so a failed loadLibrary is retried by the next
          // constructor.
          libraryLoaded = true;
        }
      }
    }

    this.nativeHandle = jni_newEssResolver(data);
  }

  /**
   * Resolves the esi:include given the template.
   * @param esi_include The esi:include literal
   * @param template The template document
   * @return A two-element array filled in by the native resolver
   */
  public final byte[][] resolve(byte[] esi_include, byte[] template) {
    byte[][] result = new byte[2][];
    jni_resolve(nativeHandle, esi_include, template, result);
    // Entries the native resolver does not fill remain null.
    return result;
  }

  private native long jni_newEssResolver(byte[] data);

  private native void jni_releaseEssResolver(long handle);

  private native void jni_resolve(long handle, byte[] esi_include, byte[] template, byte[][] out);
}
