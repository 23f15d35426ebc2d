package com.draravik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.widget.TextView;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
  @Test
  public void appStartsShowsMainComponentAndHoldsEveryModule() {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    String shown = ((TextView) shadowOf(activity).getContentView()).getText().toString();
    List<String> modules = new ArrayList<>();
    for (NativeModule module : TestHost.start().getNativeModules()) {
      modules.add(module.getName());
    }
    System.out.println("MainActivity shows: " + shown);
    System.out.println("Native modules: " + modules);

    assertEquals("draravik", shown);
    assertEquals(
        List.of("BLEAdvertiserModule", "DraravikEnv", "HpsPinningModule", "SecureRandomModule",
            "SensorEngineModule", "DeviceRuntimeStateModule"),
        modules);
    JobScheduler jobScheduler = RuntimeEnvironment.getApplication().getSystemService(JobScheduler.class);
    assertEquals(1, jobScheduler.getAllPendingJobs().size());
  }
}
