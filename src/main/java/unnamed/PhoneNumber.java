/*
 * Immutable pair of country code and national number, parcelled as two strings in that order.
 * Nothing here checks the digits; AddPhonePresenter.submit does so before it builds one.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** A phone number as the user gave it: country code and national number, digits only. */
public final class PhoneNumber implements Parcelable {
  private final String countryCode;
  private final String nationalNumber;

  public PhoneNumber(String countryCode, String nationalNumber) {
    this.countryCode = countryCode;
    this.nationalNumber = nationalNumber;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getNationalNumber() {
    return nationalNumber;
  }

  /** The number in international form, such as "+442071234567". */
  public String getFullNumber() {
    // The code is kept without "+", so one is added: "44" and "2071234567" give "+442071234567",
    // the key the VerificationServer calls use.
    return "+" + countryCode + nationalNumber;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(countryCode);
    out.writeString(nationalNumber);
  }

  public static final Creator<PhoneNumber> CREATOR =
      new Creator<PhoneNumber>() {
        @Override
        public PhoneNumber createFromParcel(Parcel in) {
          // Java evaluates arguments left to right, so the first string read is the country code,
          // matching writeToParcel.
          return new PhoneNumber(in.readString(), in.readString());
        }

        @Override
        public PhoneNumber[] newArray(int size) {
          return new PhoneNumber[size];
        }
      };
}
