// Stand-in for androidx.work.PeriodicWorkRequest (see README, stubs/): a Worker to run again every
// interval while its constraints hold.
package androidx.work;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PeriodicWorkRequest {
  final Class<? extends Worker> workerClass;
  final long intervalMillis;
  final Constraints constraints;
  final List<String> tags;

  private PeriodicWorkRequest(Builder builder) {
    this.workerClass = builder.workerClass;
    this.intervalMillis = builder.intervalMillis;
    this.constraints = builder.constraints;
    this.tags = new ArrayList<>(builder.tags);
  }

  public static final class Builder {
    private final Class<? extends Worker> workerClass;
    private final long intervalMillis;
    private Constraints constraints = new Constraints.Builder().build();
    private final List<String> tags = new ArrayList<>();

    public Builder(Class<? extends Worker> workerClass, long interval, TimeUnit unit) {
      this.workerClass = workerClass;
      // The interval is kept as given; the real builder raises any interval under 15 minutes to 15
      // minutes.
      this.intervalMillis = unit.toMillis(interval);
    }

    public Builder setConstraints(Constraints constraints) {
      this.constraints = constraints;
      return this;
    }

    public Builder addTag(String tag) {
      tags.add(tag);
      return this;
    }

    public PeriodicWorkRequest build() {
      return new PeriodicWorkRequest(this);
    }
  }
}
