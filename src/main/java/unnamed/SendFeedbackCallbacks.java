/*
 * Sends the broadcast intent's extras through FeedbackApi.silentSend once the ApiClient connects.
 * The finally block disconnects and finishes the pending result even when sending throws, so the
 * broadcast always ends.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Intent;

/**
 * Once the client is connected, sends the broadcast's extras as a silent feedback report, then
 * disconnects and finishes the broadcast.
 */
public final class SendFeedbackCallbacks implements ApiClient.ConnectionCallbacks {
  private final ApiClient apiClient;
  private final Intent intent;
  private final BroadcastReceiver.PendingResult pendingResult;

  public SendFeedbackCallbacks(BroadcastReceiver receiver, ApiClient apiClient, Intent intent,
      BroadcastReceiver.PendingResult pendingResult) {
    this.apiClient = apiClient;
    this.intent = intent;
    this.pendingResult = pendingResult;
  }

  @Override
  public void onConnected() {
    try {
      FeedbackApi.silentSend(apiClient, intent.getExtras());
    } finally {
      apiClient.disconnect();
      pendingResult.finish();
    }
  }
}
