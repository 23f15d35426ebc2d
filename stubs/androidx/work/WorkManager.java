// Stand-in for androidx.work.WorkManager (see README, stubs/): schedules periodic work on the
// platform JobScheduler, and WorkJobService runs it.
package androidx.work;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

public final class WorkManager {
  static final String EXTRA_WORKER_CLASS = "work.worker_class";
  static final String EXTRA_TAGS = "work.tags";

  private final Context context;

  private WorkManager(Context context) {
    this.context = context;
  }

  public static WorkManager getInstance(Context context) {
    return new WorkManager(context.getApplicationContext());
  }

  /**
   * The job id comes from the unique name, so enqueueing the same name again replaces the one
   * scheduled job (the UPDATE policy) instead of adding another.
   */
  public void enqueueUniquePeriodicWork(
      String uniqueName, ExistingPeriodicWorkPolicy policy, PeriodicWorkRequest spec) {
    PersistableBundle extras = new PersistableBundle();
    extras.putString(EXTRA_WORKER_CLASS, spec.workerClass.getName());
    extras.putStringArray(EXTRA_TAGS, spec.tags.toArray(new String[0]));
    JobInfo job = new JobInfo.Builder(uniqueName.hashCode(), new ComponentName(context, WorkJobService.class))
        .setPeriodic(spec.intervalMillis)
        .setRequiresBatteryNotLow(spec.constraints.requiresBatteryNotLow)
        .setExtras(extras)
        .build();
    context.getSystemService(JobScheduler.class).schedule(job);
  }
}
