/*
 * Holds the calling app's display name, its custom texts and the phone settings, and travels in
 * parcels inside CompletionState. writeToParcel and CREATOR keep the same order: name, map, then
 * autoStart as an int. When read back, PhoneSettings is rebuilt from that one int.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/** Settings of the account-creation flow, handed in by the app the account is for. */
public final class FlowConfig implements Parcelable {

  /** Settings of the phone-number step. */
  public static final class PhoneSettings {
    /** Submit the prefilled number at once, without waiting for the user. */
    public final boolean autoStart;

    public PhoneSettings(boolean autoStart) {
      this.autoStart = autoStart;
    }
  }

  /** The app the account is for. */
  public final String displayName;
  /** Texts that replace the screens' defaults, by key such as "enter_phone_number.title". */
  public final Map<String, String> customStrings;
  /**
   * Rebuilt from the autoStart argument alone, both in the constructor and when read from a
   * parcel.
   */
  public final PhoneSettings phoneSettings;

  public FlowConfig(String displayName, Map<String, String> customStrings, boolean autoStart) {
    this.displayName = displayName;
    this.customStrings = customStrings;
    this.phoneSettings = new PhoneSettings(autoStart);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(displayName);
    out.writeMap(customStrings);
    // The flag is written as 1 or 0; on reading, any nonzero int means true.
    out.writeInt(phoneSettings.autoStart ? 1 : 0);
  }

  public static final Creator<FlowConfig> CREATOR =
      new Creator<FlowConfig>() {
        @Override
        public FlowConfig createFromParcel(Parcel in) {
          String displayName = in.readString();
          // readMap fills a map it is given, so a fresh HashMap is made first; the String class
          // loader is enough since keys and values are strings.
          Map<String, String> customStrings = new HashMap<>();
          in.readMap(customStrings, String.class.getClassLoader());
          // readInt comes after the map, matching the write order.
          return new FlowConfig(displayName, customStrings, in.readInt() != 0);
        }

        @Override
        public FlowConfig[] newArray(int size) {
          return new FlowConfig[size];
        }
      };
}
