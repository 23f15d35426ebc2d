// Stand-in for androidx.work.Worker (see README, stubs/): a unit of background work whose doWork runs
// off the main thread.
package androidx.work;

import android.content.Context;

public abstract class Worker {
  private final Context applicationContext;

  public Worker(Context context, WorkerParameters workerParams) {
    this.applicationContext = context.getApplicationContext();
  }

  public final Context getApplicationContext() {
    return applicationContext;
  }

  public abstract Result doWork();

  public enum Result {
    SUCCESS,
    FAILURE;

    public static Result success() {
      return SUCCESS;
    }

    public static Result failure() {
      return FAILURE;
    }
  }
}
