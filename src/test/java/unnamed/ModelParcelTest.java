/*
 * Round-trips a TokenResponse through a Parcel and checks that every part of its CompletionState
 * survives. These parts are the FlowConfig's display name, custom strings and phone settings flag,
 * the phone number's two parts and the step. A null phone number must come back as null.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

  private static TokenResponse roundTrip(TokenResponse token) {
    Parcel parcel = Parcel.obtain();
    try {
      token.writeToParcel(parcel, 0);
      // Writing leaves the position at the end, so it is rewound before reading back.
      parcel.setDataPosition(0);
      return TokenResponse.CREATOR.createFromParcel(parcel);
    } finally {
      // Returns the parcel to the pool even if reading fails.
      parcel.recycle();
    }
  }

  @Test
  public void aTokenAndItsStateSurviveAParcel() {
    FlowConfig config =
        new FlowConfig("Example App", Collections.singletonMap("verify_phone_number.title", "Hi"), true);
    CompletionState state = new CompletionState(
        config, new PhoneNumber("44", "2071234567"), FlowStep.FINISH_CREATE_ACCOUNT);

    CompletionState copy = roundTrip(new TokenResponse(state)).state;

    assertEquals("Example App", copy.getFlowConfig().displayName);
    assertEquals("Hi", copy.getFlowConfig().customStrings.get("verify_phone_number.title"));
    // The third FlowConfig argument comes back as phoneSettings.autoStart.
    assertTrue(copy.getFlowConfig().phoneSettings.autoStart);
    assertEquals("44", copy.getPhoneNumber().getCountryCode());
    assertEquals("2071234567", copy.getPhoneNumber().getNationalNumber());
    assertEquals(FlowStep.FINISH_CREATE_ACCOUNT, copy.getStep());

    CompletionState withoutNumber = roundTrip(
        new TokenResponse(new CompletionState(config, null, FlowStep.CREATE_ACCOUNT))).state;
    assertNull(withoutNumber.getPhoneNumber());
    assertEquals(FlowStep.CREATE_ACCOUNT, withoutNumber.getStep());
  }
}
