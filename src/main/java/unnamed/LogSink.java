package unnamed;

/** Where the flow's events go. */
public interface LogSink {
  /**
   * Gets the display name, screen state and event; the implementation picks the format.
   */
  void log(String displayName, ScreenState state, FlowEvent event);
}
