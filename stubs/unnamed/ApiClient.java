package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play services client: connect() calls the connection callbacks at once, or the
 * failure listeners while one of its APIs is unavailable.
 */
public final class ApiClient {

  public interface ConnectionCallbacks {
    void onConnected();
  }

  public interface OnConnectionFailedListener {
    void onConnectionFailed();
  }

  private final List<FeedbackApi> apis;
  private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
  private final List<OnConnectionFailedListener> failureListeners = new ArrayList<>();

  ApiClient(List<FeedbackApi> apis) {
    this.apis = apis;
  }

  /**
   * Only stored for the next connect(); unlike GoogleApiClient, which calls onConnected at once
   * when already connected, nothing is called here.
   */
  public void registerConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
    callbacks.add(connectionCallbacks);
  }

  public void registerFailureListener(OnConnectionFailedListener listener) {
    failureListeners.add(listener);
  }

  public void connect() {
    if (apis.isEmpty() || FeedbackApi.available) {
      FeedbackApi.connectedClients.add(this);
      for (ConnectionCallbacks connectionCallbacks : callbacks) {
        connectionCallbacks.onConnected();
      }
    } else {
      for (OnConnectionFailedListener listener : failureListeners) {
        listener.onConnectionFailed();
      }
    }
  }

  public void disconnect() {
    FeedbackApi.connectedClients.remove(this);
  }

  public boolean isConnected() {
    return FeedbackApi.connectedClients.contains(this);
  }
}
