package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the account server, a sign-in service that is not rebuilt here. It sends no SMS: it
 * keeps a random 6-digit code per number it was asked to send to, which a caller reads with
 * sentCode as the user would read the SMS, and accepts only that code. While a test has switched it
 * unreachable, every call throws IOException.
 */
public final class VerificationServer {
  public static final VerificationServer instance = new VerificationServer();

  private final Random random = new Random();
  private final Map<String, String> codes = new HashMap<>();
  private boolean reachable = true;

  public synchronized void sendCode(String fullNumber) throws IOException {
    checkReachable();
    codes.put(fullNumber, String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
  }

  public synchronized boolean checkCode(String fullNumber, String code) throws IOException {
    checkReachable();
    return code.equals(codes.get(fullNumber));
  }

  /** The code "sent" to the number, or null when none was. */
  public synchronized String sentCode(String fullNumber) {
    return codes.get(fullNumber);
  }

  public synchronized void setReachable(boolean reachable) {
    this.reachable = reachable;
  }

  private void checkReachable() throws IOException {
    if (!reachable) {
      throw new IOException("Verification server unreachable");
    }
  }
}
