/*
 * Tests JSContext against its native library, reading private fields by reflection. Scripts passed
 * to evaluate share one native context, created lazily on the first non-null script and kept
 * through a script that throws.
 */
package com.google.android.libraries.youtube.rendering.javascript.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class JSContextTest {

  @BeforeClass
  public static void loadLibrary() {
    // The library path comes from the jscontext.lib system property and has to be loaded before
    // any JSContext native call.
    System.load(System.getProperty("jscontext.lib"));
  }

  private static Object field(JSContext context, String name) throws Exception {
    Field field = JSContext.class.getDeclaredField(name);
    field.setAccessible(true);
    return field.get(context);
  }

  @Test
  public void evaluatesScriptsOnOneNativeContextAndSkipsNull() throws Exception {
    JSContext context = new JSContext();
    context.evaluate(null);
    assertFalse((Boolean) field(context, "initialized"));
    assertEquals(0L, field(context, "nativeContext"));

    context.evaluate("var a = 1;");
    Object nativeContext = field(context, "nativeContext");
    context.evaluate("a + 1;");
    // A script error must not throw into Java or replace the native context.
    context.evaluate("throw new Error('thrown');");
    context.evaluate("a = a + 1;");

    assertNotEquals(0L, nativeContext);
    assertEquals(nativeContext, field(context, "nativeContext"));
  }
}
