/*
 * Gives the flow's screens a shared look. The window spans the screen's width with its height
 * wrapping the content. Headings and body texts take the Material title and body text appearances.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

/** The screens' look. */
public final class Styles {
  private Styles() {}

  /** Lets the dialog window span the screen's width. */
  public static void styleWindow(Activity activity) {
    activity.getWindow().setLayout(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  }

  public static void styleHeading(TextView textView) {
    textView.setTextAppearance(android.R.style.TextAppearance_Material_Title);
  }

  public static void styleBody(TextView textView) {
    textView.setTextAppearance(android.R.style.TextAppearance_Material_Body1);
  }
}
