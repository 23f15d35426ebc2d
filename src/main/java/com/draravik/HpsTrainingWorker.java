package com.draravik;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.facebook.react.HeadlessJsTaskService;

// WorkManager entry point: launches the headless JS service for training.
public final class HpsTrainingWorker extends Worker {
  public HpsTrainingWorker(Context appContext, WorkerParameters workerParams) {
    super(appContext, workerParams);
  }

  @Override
  public Result doWork() {
    try {
      // The extra tells the headless task which path started it.
      Intent intent = new Intent(getApplicationContext(), HpsTrainingHeadlessTaskService.class);
      intent.putExtra("source", "android_worker");

      // The wake lock is taken once the service start is accepted, so the device stays awake until
      // the task runs and a refused start leaves no lock held.
      getApplicationContext().startService(intent);
      HeadlessJsTaskService.Companion.acquireWakeLockNow(getApplicationContext());

      // Success means the service start was requested, not that training finished; start errors
      // return failure.
      return Result.success();
    } catch (Exception err) {
      Log.w("HpsTrainingWorker", "Failed to run headless training task", err);
      return Result.failure();
    }
  }
}
