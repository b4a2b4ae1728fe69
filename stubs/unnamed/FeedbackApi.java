package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play services feedback service, which is not served here. It sends nothing: it
 * keeps each silent report it gets in silentReports, and the clients connected to it in
 * connectedClients. While a test has set available to false, a client that asks for it fails to
 * connect.
 */
public final class FeedbackApi {
  public static final FeedbackApi API = new FeedbackApi();

  public static final List<Bundle> silentReports = new ArrayList<>();
  public static final Set<ApiClient> connectedClients = new HashSet<>();
  public static boolean available = true;

  private FeedbackApi() {}

  public static void silentSend(ApiClient client, Bundle report) {
    if (!client.isConnected()) {
      throw new IllegalStateException("Feedback client is not connected");
    }
    silentReports.add(report);
  }
}
