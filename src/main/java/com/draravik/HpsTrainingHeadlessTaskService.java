package com.draravik;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.jstasks.HeadlessJsTaskConfig;

/**
 * Runs the headless JS task "HpsTrainingTask", with the intent's extras as its data.
 */
public final class HpsTrainingHeadlessTaskService extends HeadlessJsTaskService {
  @Override
  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    Bundle extras = intent != null ? intent.getExtras() : null;
    return new HeadlessJsTaskConfig(
        "HpsTrainingTask", extras != null ? Arguments.fromBundle(extras) : Arguments.createMap());
  }
}
