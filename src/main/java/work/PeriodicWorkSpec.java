package work;

import androidx.work.Worker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A Worker to run again every interval while its constraints hold.
 */
public final class PeriodicWorkSpec {
  final Class<? extends Worker> workerClass;
  final long intervalMillis;
  final WorkConstraints constraints;
  final List<String> tags;

  private PeriodicWorkSpec(Builder builder) {
    this.workerClass = builder.workerClass;
    this.intervalMillis = builder.intervalMillis;
    this.constraints = builder.constraints;
    this.tags = new ArrayList<>(builder.tags);
  }

  public static final class Builder {
    private final Class<? extends Worker> workerClass;
    private final long intervalMillis;
    private WorkConstraints constraints = new WorkConstraints.Builder().build();
    private final List<String> tags = new ArrayList<>();

    public Builder(Class<? extends Worker> workerClass, long interval, TimeUnit unit) {
      this.workerClass = workerClass;
      this.intervalMillis = unit.toMillis(interval);
    }

    public Builder setConstraints(WorkConstraints constraints) {
      this.constraints = constraints;
      return this;
    }

    public Builder addTag(String tag) {
      tags.add(tag);
      return this;
    }

    public PeriodicWorkSpec build() {
      return new PeriodicWorkSpec(this);
    }
  }
}
