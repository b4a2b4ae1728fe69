/*
 * One shared instance whose sink writes "displayName state event" at info level under the
 * "FlowEvents" tag, the tag the tests read back.
 */
package unnamed;

import android.util.Log;

/** Gives the default log sink, which writes the flow's events to the system log. */
public final class LoggingServices {
  public static final LoggingServices instance = new LoggingServices();

  static final String TAG = "FlowEvents";

  private final LogSink logSink =
      (displayName, state, event) -> Log.i(TAG, displayName + " " + state + " " + event);

  public LogSink getLogSink() {
    return logSink;
  }
}
