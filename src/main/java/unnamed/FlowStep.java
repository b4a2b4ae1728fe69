/*
 * Parcelled by name inside CompletionState, so constant names must stay stable.
 */
package unnamed;

/** Where the account-creation flow stands. */
public enum FlowStep {
  CREATE_ACCOUNT,
  FINISH_CREATE_ACCOUNT
}
