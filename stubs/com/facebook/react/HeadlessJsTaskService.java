// Stand-in for React Native's HeadlessJsTaskService: it starts the host, hands it the task of
// getTaskConfig, then releases the wake lock and stops.
package com.facebook.react;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.facebook.react.jstasks.HeadlessJsTaskConfig;

public abstract class HeadlessJsTaskService extends Service {
  public static final Companion Companion = new Companion();

  private static PowerManager.WakeLock wakeLock;

  protected HeadlessJsTaskConfig getTaskConfig(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    HeadlessJsTaskConfig config = getTaskConfig(intent);
    if (config != null) {
      ((ReactApplication) getApplication()).getReactHost().startHeadlessTask(config);
    }
    synchronized (Companion) {
      if (wakeLock != null && wakeLock.isHeld()) {
        wakeLock.release();
      }
    }
    stopSelf(startId);
    return START_NOT_STICKY;
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public static final class Companion {
    private Companion() {}

    /** Keeps the device awake until the service has handed its task on. */
    public synchronized void acquireWakeLockNow(Context context) {
      if (wakeLock == null || !wakeLock.isHeld()) {
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, HeadlessJsTaskService.class.getCanonicalName());
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
      }
    }
  }
}
