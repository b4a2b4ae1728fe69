/*
 * Finishes the broadcast's pending result when the ApiClient reports a failed connection, so the
 * broadcast still ends without a feedback report.
 */
package unnamed;

import android.content.BroadcastReceiver;

/** Finishes the broadcast when the client could not connect. */
public final class FinishOnFailureListener implements ApiClient.OnConnectionFailedListener {
  private final BroadcastReceiver.PendingResult pendingResult;

  public FinishOnFailureListener(BroadcastReceiver.PendingResult pendingResult) {
    this.pendingResult = pendingResult;
  }

  @Override
  public void onConnectionFailed() {
    pendingResult.finish();
  }
}
