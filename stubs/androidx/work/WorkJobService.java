// Part of the androidx.work stand-in (see README, stubs/): the JobService that runs the Worker a
// scheduled job names, off the main thread.
package androidx.work;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

public final class WorkJobService extends JobService {
  private static final String TAG = "WorkJobService";

  @Override
  public boolean onStartJob(JobParameters params) {
    String workerClassName = params.getExtras().getString(WorkManager.EXTRA_WORKER_CLASS);
    new Thread(() -> {
      try {
        Class.forName(workerClassName)
            .asSubclass(Worker.class)
            .getConstructor(Context.class, WorkerParameters.class)
            .newInstance(getApplicationContext(), new WorkerParameters())
            .doWork();
      } catch (ReflectiveOperationException err) {
        Log.e(TAG, "Cannot create worker " + workerClassName, err);
      }
      // A periodic job runs again at its next interval, whatever this run's result.
      jobFinished(params, false);
    }, workerClassName).start();
    return true;
  }

  @Override
  public boolean onStopJob(JobParameters params) {
    return true;
  }
}
