package work;

/**
 * The condition a job waits for; the platform job takes it as its battery-not-low requirement.
 */
public final class WorkConstraints {
  final boolean requiresCondition;

  private WorkConstraints(boolean requiresCondition) {
    this.requiresCondition = requiresCondition;
  }

  public static final class Builder {
    private boolean requiresCondition;

    public Builder setRequiresCondition(boolean requiresCondition) {
      this.requiresCondition = requiresCondition;
      return this;
    }

    public WorkConstraints build() {
      return new WorkConstraints(requiresCondition);
    }
  }
}
