/*
 * Schedules HpsTrainingWorker as WorkManager periodic work every 15 minutes, allowed to run only
 * while the battery is not low.
 */
package com.draravik;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public final class HpsTrainingScheduler {
    public static final HpsTrainingScheduler instance = new HpsTrainingScheduler();

    private HpsTrainingScheduler() {}

    public final void enqueueTraining(Context context) {
        Constraints constraints =
                new Constraints.Builder().setRequiresBatteryNotLow(true).build();
        // 15 minutes is the shortest interval WorkManager accepts for periodic work.
        PeriodicWorkRequest request =
                new PeriodicWorkRequest.Builder(HpsTrainingWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .addTag("draravik_hps_training_capture")
                        .build();

        // With UPDATE, repeated calls edit the one job under this unique name instead of adding
        // another.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                "draravik_hps_training_capture",
                ExistingPeriodicWorkPolicy.UPDATE,
                request
        );
    }
}
