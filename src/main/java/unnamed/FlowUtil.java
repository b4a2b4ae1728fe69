/*
 * Ends a flow screen with result 4000 after logging the cause, for a missing config or any other
 * error. finishIfNeeded returning true tells the caller the activity is already finishing.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

/** Guards that end a screen of the flow with 4000. */
public final class FlowUtil {
  private static final String TAG = "FlowUtil";

  private FlowUtil() {}

  /** Ends the screen when it was started without a config; true when it did. */
  public static boolean finishIfNeeded(Activity activity, FlowConfig config) {
    if (config != null) {
      return false;
    }
    finishWithError(activity, new IllegalStateException("Missing flow config."));
    return true;
  }

  public static void finishWithError(Activity activity, Throwable error) {
    Log.e(TAG, "Ending " + activity.getClass().getSimpleName(), error);
    // The result is set before finish, so it goes out with the finish.
    activity.setResult(4000);
    activity.finish();
  }
}
