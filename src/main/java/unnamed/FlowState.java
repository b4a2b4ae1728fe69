/*
 * Names appear in log lines through ScreenState.toString, as "STATE_ADD_PHONE".
 */
package unnamed;

/** The screens of the account-creation flow, as they are logged. */
public enum FlowState {
  STATE_ADD_PHONE,
  STATE_VERIFY_PHONE
}
