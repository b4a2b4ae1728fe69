package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Play services client builder: collects the APIs the client asks for. */
public final class ApiClientBuilder {
  private final List<FeedbackApi> apis = new ArrayList<>();

  /**
   * The context is ignored, unlike GoogleApiClient.Builder, which keeps it.
   */
  public ApiClientBuilder(Context context) {}

  public ApiClientBuilder addApi(FeedbackApi api) {
    apis.add(api);
    return this;
  }

  public ApiClient build() {
    return new ApiClient(apis);
  }
}
