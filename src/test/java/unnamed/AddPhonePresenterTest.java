/*
 * Checks the result codes of AddPhonePresenter.submit: 0 accepted, 1 incomplete, 2 invalid. Each
 * call uses a CREATE_ACCOUNT state without a phone number.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddPhonePresenterTest {

  private static int submit(String countryCode, String nationalNumber) {
    CompletionState state = new CompletionState(
        new FlowConfig("Example App", new HashMap<>(), false), null, FlowStep.CREATE_ACCOUNT);
    return new AddPhonePresenter(state, state.createAddPhoneHandler(null))
        .submit(countryCode, nationalNumber);
  }

  @Test
  public void anEmptyFieldOrUnderSevenDigitsIsIncomplete() {
    assertEquals(1, submit("", "2071234567"));
    assertEquals(1, submit("44", ""));
    // With country code 1, national number 23456 makes six digits in all and is incomplete, while
    // 234567 makes seven and passes.
    assertEquals(1, submit("1", "23456"));
    assertEquals(0, submit("1", "234567"));
  }

  @Test
  public void anythingButDigitsOrOverFifteenDigitsIsInvalid() {
    assertEquals(2, submit("44", "207-123-4567"));
    assertEquals(2, submit("4+4", "2071234567"));
    // A leading plus on the country code is allowed; one in the middle is not.
    assertEquals(0, submit("+44", "2071234567"));
    assertEquals(0, submit("44", "1234567890123"));
    // 44 plus 13 national digits is 15 and passes; 44 plus 14 is 16 and is invalid.
    assertEquals(2, submit("44", "12345678901234"));
  }
}
