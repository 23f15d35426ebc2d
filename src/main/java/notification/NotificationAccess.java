package notification;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Reads the app's notification settings through the platform NotificationManager.
 */
public final class NotificationAccess {
  private final NotificationManager notificationManager;

  private NotificationAccess(NotificationManager notificationManager) {
    this.notificationManager = notificationManager;
  }

  public static NotificationAccess from(Context context) {
    return new NotificationAccess(context.getSystemService(NotificationManager.class));
  }

  public boolean areNotificationsEnabled() {
    return notificationManager.areNotificationsEnabled();
  }
}
