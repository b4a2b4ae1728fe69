/*
 * Handles each broadcast by building an ApiClient with FeedbackApi and keeping the broadcast open
 * via goAsync. It registers connection callbacks that receive the client, intent and pending
 * result, and a failure listener that also gets the pending result.
 */
package com.google.android.libraries.social.silentfeedback.nobinder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.ApiClient;
import unnamed.ApiClientBuilder;
import unnamed.FeedbackApi;
import unnamed.FinishOnFailureListener;
import unnamed.SendFeedbackCallbacks;

public final class SilentFeedbackReceiver extends BroadcastReceiver {

  @Override
  public final void onReceive(Context context, Intent intent) {
    ApiClient apiClient =
        new ApiClientBuilder(context).addApi(FeedbackApi.API).build();
    // The broadcast is finished asynchronously by the client callbacks.
    BroadcastReceiver.PendingResult pendingResult = goAsync();

    apiClient.registerConnectionCallbacks(
        new SendFeedbackCallbacks(this, apiClient, intent, pendingResult));

    apiClient.registerFailureListener(new FinishOnFailureListener(pendingResult));

    // Called after both listeners are registered, so they are in place when the connection starts.
    apiClient.connect();
  }
}
