/*
 * Wraps the CompletionState a screen ends with; the caller reads it from the "TOKEN_RESPONSE"
 * extra of a result with code 8000. It parcels as the one nested state, read back with
 * CompletionState's class loader.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/** What a screen hands back to the flow with result 8000: the state after that screen. */
public final class TokenResponse implements Parcelable {
  public final CompletionState state;

  public TokenResponse(CompletionState state) {
    this.state = state;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeParcelable(state, flags);
  }

  public static final Creator<TokenResponse> CREATOR =
      new Creator<TokenResponse>() {
        @Override
        public TokenResponse createFromParcel(Parcel in) {
          return new TokenResponse(in.readParcelable(CompletionState.class.getClassLoader()));
        }

        @Override
        public TokenResponse[] newArray(int size) {
          return new TokenResponse[size];
        }
      };
}
