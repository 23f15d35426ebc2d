package work;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

/**
 * Schedules work on the platform JobScheduler; WorkJobService runs it.
 */
public final class WorkScheduler {
  static final String EXTRA_WORKER_CLASS = "work.worker_class";
  static final String EXTRA_TAGS = "work.tags";

  private final Context context;

  private WorkScheduler(Context context) {
    this.context = context;
  }

  public static WorkScheduler getInstance(Context context) {
    return new WorkScheduler(context.getApplicationContext());
  }

  /**
   * The job id comes from the unique name, so enqueueing the same name again replaces the one
   * scheduled job (the UPDATE policy) instead of adding another.
   */
  public void enqueueUniquePeriodic(String uniqueName, UniqueWorkPolicy policy, PeriodicWorkSpec spec) {
    PersistableBundle extras = new PersistableBundle();
    extras.putString(EXTRA_WORKER_CLASS, spec.workerClass.getName());
    extras.putStringArray(EXTRA_TAGS, spec.tags.toArray(new String[0]));
    JobInfo job = new JobInfo.Builder(uniqueName.hashCode(), new ComponentName(context, WorkJobService.class))
        .setPeriodic(spec.intervalMillis)
        .setRequiresBatteryNotLow(spec.constraints.requiresCondition)
        .setExtras(extras)
        .build();
    context.getSystemService(JobScheduler.class).schedule(job);
  }
}
