/*
 * Wraps a FlowState; toString gives the plain constant name, which the log lines show.
 */
package unnamed;

/** A screen's state, as the flow's events are logged under it. */
public final class ScreenState {
  public final FlowState state;

  private ScreenState(FlowState state) {
    this.state = state;
  }

  public static ScreenState of(FlowState state) {
    return new ScreenState(state);
  }

  @Override
  public String toString() {
    return state.name();
  }
}
