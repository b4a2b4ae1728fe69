/*
 * Each constant's name is what the default sink writes, and what the tests match.
 */
package unnamed;

/** Events the screens log. */
public enum FlowEvent {
  EVENT_ADD_PHONE_CANCEL,
  EVENT_VERIFY_PHONE_CANCEL,
  EVENT_BUTTON_CLICK
}
