/*
 * Robolectric tests for SilentFeedbackReceiver. The helper sends the broadcast, runs the main
 * looper until it is delivered, then finds the receiver's pending result and reports whether it
 * was finished. FeedbackApi keeps reports and connected clients in static collections, so reports
 * are cleared before each test and availability is restored after it.
 */
package com.google.android.libraries.social.silentfeedback.nobinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;

import unnamed.FeedbackApi;

@RunWith(RobolectricTestRunner.class)
public class SilentFeedbackReceiverTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * The explicit component targets the receiver; the "description" extra is what the tests expect
   * to find in the report.
   */
  private final Intent intent = new Intent()
      .setComponent(new ComponentName(context, SilentFeedbackReceiver.class))
      .putExtra("description", "The player froze");

  @Before
  public void clearReports() {
    FeedbackApi.silentReports.clear();
  }

  @After
  public void makeServiceAvailable() {
    FeedbackApi.available = true;
  }

  /** Sends the broadcast through the context and tells whether its pending result was finished. */
  private boolean broadcastAndFinished() {
    context.sendBroadcast(intent);
    // Delivery is queued on the main looper, so nothing reaches the receiver until the looper is
    // idled.
    shadowOf(Looper.getMainLooper()).idle();
    BroadcastReceiver receiver = shadowOf(RuntimeEnvironment.getApplication())
        .getRegisteredReceivers().stream()
        .map(wrapper -> wrapper.broadcastReceiver)
        .filter(SilentFeedbackReceiver.class::isInstance)
        .findFirst().get();
    BroadcastReceiver.PendingResult result = shadowOf(receiver).getOriginalPendingResult();
    // The future is done only once the receiver has finished the pending result it holds, so true
    // means the broadcast was fully handled.
    return ((ShadowBroadcastPendingResult) Shadow.extract(result)).getFuture().isDone();
  }

  @Test
  public void aBroadcastSendsItsExtrasAsOneSilentReport() {
    assertTrue(broadcastAndFinished());

    assertEquals(1, FeedbackApi.silentReports.size());
    assertEquals("The player froze", FeedbackApi.silentReports.get(0).getString("description"));
    // An empty set shows that the receiver disconnected its client after sending.
    assertTrue(FeedbackApi.connectedClients.isEmpty());
  }

  @Test
  public void anUnavailableServiceSendsNothingAndStillFinishes() {
    FeedbackApi.available = false;

    // Even when the connection fails, the pending result must still be finished.
    assertTrue(broadcastAndFinished());

    assertTrue(FeedbackApi.silentReports.isEmpty());
  }
}
