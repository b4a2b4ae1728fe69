/*
 * Sends each event to the LogSink with the config's display name and the screen state. trackButton
 * turns a button's clicks into events too. With the default sink, a click on the phone screen logs
 * "Example App STATE_ADD_PHONE EVENT_BUTTON_CLICK".
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

/** Logs a flow's events, and the clicks of the buttons it tracks, to a sink. */
public final class FlowLogger {
  private final FlowConfig flowConfig;
  private final LogSink logSink;

  public FlowLogger(Context context, FlowConfig flowConfig, LogSink logSink) {
    this.flowConfig = flowConfig;
    this.logSink = logSink;
  }

  public void logEvent(ScreenState state, FlowEvent event) {
    logSink.log(flowConfig.displayName, state, event);
  }

  /**
   * Logs every later click of the button under the state. The click listener stays: a click sends
   * TYPE_VIEW_CLICKED through the view's accessibility delegate, which is watched instead.
   */
  public void trackButton(View button, ScreenState state) {
    button.setAccessibilityDelegate(
        new View.AccessibilityDelegate() {
          @Override
          public void sendAccessibilityEvent(View host, int eventType) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED) {
              logEvent(state, FlowEvent.EVENT_BUTTON_CLICK);
            }
            // Handing the event on keeps the view's normal accessibility behaviour after a click
            // has been logged.
            super.sendAccessibilityEvent(host, eventType);
          }
        });
  }
}
