/*
 * Immutable snapshot of one run of the flow, passed between screens as a Parcelable in intents and
 * results. The with methods return copies that differ in one field. A screen's result therefore
 * carries a new state while the state it was started with stays unchanged. It also builds the
 * handlers the presenters use, each holding this state.
 */
package unnamed;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/** Where a run of the flow stands: its settings, the number given so far and its step. */
public final class CompletionState implements Parcelable {
  private final FlowConfig flowConfig;
  private final PhoneNumber phoneNumber;
  private final FlowStep step;

  /** The phone number is null until the phone step has set one. */
  public CompletionState(FlowConfig flowConfig, PhoneNumber phoneNumber, FlowStep step) {
    this.flowConfig = flowConfig;
    this.phoneNumber = phoneNumber;
    this.step = step;
  }

  public FlowConfig getFlowConfig() {
    return flowConfig;
  }

  public PhoneNumber getPhoneNumber() {
    return phoneNumber;
  }

  public FlowStep getStep() {
    return step;
  }

  public CompletionState withStep(FlowStep step) {
    return new CompletionState(flowConfig, phoneNumber, step);
  }

  public CompletionState withPhoneNumber(PhoneNumber phoneNumber) {
    return new CompletionState(flowConfig, phoneNumber, step);
  }

  public AddPhoneHandler createAddPhoneHandler(Context context) {
    return new AddPhoneHandler(this);
  }

  public VerifyPhoneHandler createVerifyPhoneHandler(Context context) {
    return new VerifyPhoneHandler(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order must match createFromParcel: config, number, then the step's name; a null number
    // is written as null and reads back as null.
    out.writeParcelable(flowConfig, flags);
    out.writeParcelable(phoneNumber, flags);
    // The step travels by enum name and is read back with valueOf, so renaming a FlowStep constant
    // breaks reading such parcels.
    out.writeString(step.name());
  }

  public static final Creator<CompletionState> CREATOR =
      new Creator<CompletionState>() {
        @Override
        public CompletionState createFromParcel(Parcel in) {
          // The class's own loader lets readParcelable find the nested FlowConfig and PhoneNumber
          // classes.
          ClassLoader loader = CompletionState.class.getClassLoader();
          FlowConfig flowConfig = in.readParcelable(loader);
          PhoneNumber phoneNumber = in.readParcelable(loader);
          return new CompletionState(flowConfig, phoneNumber, FlowStep.valueOf(in.readString()));
        }

        @Override
        public CompletionState[] newArray(int size) {
          return new CompletionState[size];
        }
      };
}
