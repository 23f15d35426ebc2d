package com.draravik;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import work.PeriodicWorkSpec;
import work.UniqueWorkPolicy;
import work.WorkConstraints;
import work.WorkScheduler;

public final class HpsTrainingScheduler {
    /**
     * A single shared instance, since the class keeps no state.
     */
    public static final HpsTrainingScheduler instance = new HpsTrainingScheduler();

    private HpsTrainingScheduler() {}

    public final void enqueueTraining(Context context) {
        WorkConstraints constraints =
                new WorkConstraints.Builder().setRequiresCondition(true).build();
        PeriodicWorkSpec request =
                new PeriodicWorkSpec.Builder(HpsTrainingWorker.class, 15, TimeUnit.MINUTES)
                        .setConstraints(constraints)
                        .addTag("draravik_hps_training_capture")
                        .build();

        // The unique name and the UPDATE policy mean repeated calls update one periodic job
        // instead of adding another. The job runs every 15 minutes while the constraint holds.
        WorkScheduler.getInstance(context).enqueueUniquePeriodic(
                "draravik_hps_training_capture",
                UniqueWorkPolicy.UPDATE,
                request
        );
    }
}
