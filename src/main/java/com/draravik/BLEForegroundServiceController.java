/*
 * Starts and stops BLEForegroundService through the application context, using one shared instance
 * because the constructor is private.
 */
package com.draravik;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class BLEForegroundServiceController {
  public static final BLEForegroundServiceController instance = new BLEForegroundServiceController();

  private BLEForegroundServiceController() {}

  public void startForegroundService(Context context) {
    // The application context keeps the intent independent of any short-lived activity or service
    // that makes the call.
    Context appContext = context.getApplicationContext();
    Intent intent = new Intent(appContext, BLEForegroundService.class);
    // From Android 8.0 (API 26) startForegroundService is required here, and the started service
    // must then call startForeground promptly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      appContext.startForegroundService(intent);
    } else {
      appContext.startService(intent);
    }
  }

  public void stopForegroundService(Context context) {
    Context appContext = context.getApplicationContext();
    Intent intent = new Intent(appContext, BLEForegroundService.class);
    appContext.stopService(intent);
  }
}
