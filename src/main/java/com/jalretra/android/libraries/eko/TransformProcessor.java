package com.jalretra.android.libraries.eko;

import java.io.OutputStream;

import unnamed.MessageBuilder;
import unnamed.MessageBuilderBase;
import unnamed.MessageMethod;
import unnamed.ProcessingResult;
import unnamed.ProcessingResultBuilder;
import unnamed.TransformSequence;

/**
 * Java wrapper around the native TransformProcessor. It keeps a pointer to the
 * native object, which is released when this wrapper is finalized.
 */
public final class TransformProcessor {
  private final long nativeHandle;
  private static volatile boolean initialized = false;
  private static final Object mutex = new Object();

  /**
   * Creates a TransformProcessor from the byte-string of a TransformSequence.
   *
   * @param data The byte-string of a TransformSequence proto.
   */
  public static TransformProcessor fromBytes(byte[] data) {
    return new TransformProcessor(data);
  }

  /**
   * Creates a TransformProcessor from a TransformSequence.
   *
   * @param sequence The TransformSequence proto.
   */
  public static TransformProcessor fromProto(TransformSequence sequence) {
    return fromBytes(sequence.toByteArray());
  }

  @Override
  public final void finalize() {
    // Frees the native object this wrapper owns. nativeHandle must not be used after this runs.
    jni_releaseTransformProcessor(nativeHandle);
  }

  private TransformProcessor(byte[] data) {
    this.nativeHandle = jni_newTransformProcessor(data);
  }

  /**
   * Processes the input body from source and writes any transformed data to
   * dest.
   *
   * @param source The byte contents of the input body.
   * @param dest The output body to write to.
   * @return A ProcessingResult. No data is written to dest when the
   *     ProcessingResult that is returned has a non-zero status.
   */
  public ProcessingResult process(byte[] source, OutputStream dest) {
    // The native side fills index 0 with the processed body and index 1 with
    // the serialized ProcessingResult.
    byte[][] outData = new byte[2][];
    jni_process(nativeHandle, source, outData);
    MessageBuilderBase resultBuilder =
        (ProcessingResultBuilder) ProcessingResult.DEFAULT_INSTANCE.dynamicMethod(MessageMethod.NEW_BUILDER, null);
    try {
      // If the native call leaves outData[1] null, this throws NullPointerException, which is
      // rethrown like any other failure.
      ProcessingResult result =
          (ProcessingResult) ((MessageBuilder) resultBuilder.mergeFrom(outData[1], outData[1].length)).build();
      // A non-zero status leaves dest untouched. Only status 0 writes the body from outData[0].
      if (result.status == 0) {
        dest.write(outData[0]);
      }
      return result;
    } catch (Throwable e) {
      // Checked exceptions, such as an IOException from dest.write or a parse failure, propagate
      // unchanged instead of being wrapped.
      throw rethrow(e);
    }
  }

  private final native long jni_newTransformProcessor(byte[] data);

  private final native void jni_process(long handle, byte[] body, byte[][] outData);

  private final native void jni_releaseTransformProcessor(long handle);

  // Rethrows any exception unchanged without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased, so any Throwable escapes as is. The RuntimeException return type only
    // lets callers write throw rethrow(e).
    throw (T) thrown;
  }
}
