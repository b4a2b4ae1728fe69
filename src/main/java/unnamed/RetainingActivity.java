/*
 * Wraps the platform's non-configuration instance. A subclass returns its object from
 * onRetainInstance and reads it back after recreation from getRetainedInstance. The override is
 * final, so every subclass goes through onRetainInstance.
 */
package unnamed;

import android.app.Activity;

/** An activity that keeps one object, such as its presenter, across its recreation. */
public class RetainingActivity extends Activity {

  /** What onRetainInstance returned before this activity was recreated, or null. */
  public Object getRetainedInstance() {
    return getLastNonConfigurationInstance();
  }

  /** The object to keep when this activity is recreated. */
  public Object onRetainInstance() {
    return null;
  }

  @Override
  public final Object onRetainNonConfigurationInstance() {
    return onRetainInstance();
  }
}
