/*
 * Turns a custom string's HTML into styled text; an anchor's text stays and its tag becomes a
 * span.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;

/** Custom strings carry HTML, links above all. */
public final class MarkupText {
  private MarkupText() {}

  public static Spanned parse(String html, Context context) {
    return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
  }
}
