// Stand-in for androidx.work.Constraints (see README, stubs/): the battery-not-low condition a job
// waits for, handed on to the platform job.
package androidx.work;

public final class Constraints {
  final boolean requiresBatteryNotLow;

  private Constraints(boolean requiresBatteryNotLow) {
    this.requiresBatteryNotLow = requiresBatteryNotLow;
  }

  public static final class Builder {
    private boolean requiresBatteryNotLow;

    public Builder setRequiresBatteryNotLow(boolean requiresBatteryNotLow) {
      this.requiresBatteryNotLow = requiresBatteryNotLow;
      return this;
    }

    public Constraints build() {
      return new Constraints(requiresBatteryNotLow);
    }
  }
}
