/*
 * Follows the training work from scheduling to the headless JS task. The app's scheduler enqueues
 * one periodic job, and the test starts it through the work job service as the platform would,
 * then waits for the worker thread to finish. It then runs the headless service the worker
 * started, checks the task handed to the host, and checks that the wake lock is released. A second
 * test makes starting a service throw and checks that the worker fails with no wake lock held.
 */
package com.draravik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.PowerManager;

import androidx.work.WorkJobService;
import androidx.work.Worker;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrainingJobTest {
  @Test
  public void appSchedulesOnePeriodicJobThatRunsTheHeadlessTrainingTask() throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    HpsTrainingScheduler.instance.enqueueTraining(application);
    List<JobInfo> jobs = application.getSystemService(JobScheduler.class).getAllPendingJobs();
    assertEquals(1, jobs.size());
    JobInfo job = jobs.get(0);
    // The work manager passes the interval straight to JobInfo.setPeriodic, so 15 minutes is
    // exactly what the scheduler asked for.
    assertEquals(TimeUnit.MINUTES.toMillis(15), job.getIntervalMillis());
    assertTrue(job.isRequireBatteryNotLow());

    WorkJobService jobService = Robolectric.setupService(WorkJobService.class);
    // The parameters carry the job's id and extras, and the extras name the worker class to build;
    // onStartJob returns true because the work goes on in another thread.
    assertTrue(jobService.onStartJob(new JobParameters(
        null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null)));
    // The worker runs on its own thread, so the test polls every 10 ms, for up to 10 seconds,
    // until jobFinished has been called.
    long deadline = System.currentTimeMillis() + 10_000;
    while (!shadowOf(jobService).getIsJobFinished() && System.currentTimeMillis() < deadline) {
      Thread.sleep(10);
    }
    Intent started = shadowOf(application).getNextStartedService();
    assertEquals(HpsTrainingHeadlessTaskService.class.getName(), started.getComponent().getClassName());
    assertEquals("android_worker", started.getStringExtra("source"));
    // Still held because the headless service has not run yet; that service releases the lock only
    // after handing its task on.
    assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

    HpsTrainingHeadlessTaskService taskService =
        Robolectric.buildService(HpsTrainingHeadlessTaskService.class, started).create().get();
    HeadlessJsTaskConfig config = taskService.getTaskConfig(started);
    assertEquals("HpsTrainingTask", config.getTaskKey());
    assertEquals("android_worker", config.getData().getString("source"));

    // The host only logs the task, since no JS runs, and the service then releases the wake lock.
    taskService.onStartCommand(started, 0, 1);
    assertEquals("Headless task HpsTrainingTask {source=android_worker}",
        ShadowLog.getLogsForTag("ReactHost").get(0).msg);
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
  }

  @Test
  public void refusedServiceStartFailsTheWorkAndHoldsNoWakeLock() {
    // getApplicationContext returns the wrapper itself, so the worker, which keeps its context's
    // application context, calls the throwing startService.
    Context refusing = new ContextWrapper(RuntimeEnvironment.getApplication()) {
      @Override
      public Context getApplicationContext() {
        return this;
      }

      @Override
      public ComponentName startService(Intent service) {
        throw new IllegalStateException("Not allowed to start service: app is in background");
      }
    };
    assertEquals(Worker.Result.failure(), new HpsTrainingWorker(refusing, null).doWork());
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    // Passes both when no wake lock was ever made and when the one made was released after the
    // refused start.
    assertTrue(wakeLock == null || !wakeLock.isHeld());
  }
}
