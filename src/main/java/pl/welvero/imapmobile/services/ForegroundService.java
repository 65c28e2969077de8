/*
 * Runs a started service that stays in the foreground behind a notification. The static
 * startForeground and stopForeground helpers send intents carrying the start or stop action.
 * onStartCommand reads that action and either promotes the service with the notification from
 * createForegroundInfo, or removes the notification and stops the service. On Android O and newer,
 * the notification channel is registered first.
 */
package pl.welvero.imapmobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import pl.welvero.imapmobile.R;
import pl.welvero.imapmobile.activity.MainActivity;

public class ForegroundService extends Service {

  static String TAG="ForegroundService";

  /**
   * Action strings set by the static helpers and matched in onStartCommand.
   */
  private static String START_ACTION = "start";
  private static String STOP_ACTON = "stop";
  private static NotificationManager notificationManager;


  /**
   * Returns null, so binding is not supported and the service is only ever started.
   */
  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public static Notification createForegroundInfo(Context context) {
    // Below Android O the channel id stays empty, and NotificationCompat ignores it there.
    String id = "";

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      id = createChannel(context);
    }

    // Tapping the notification opens MainActivity.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
            new Intent(context, MainActivity.class), 0);

    Notification notification = new NotificationCompat.Builder(context , id)
            .setContentTitle("Nagrywanie trasy...")
            .setSmallIcon(R.drawable.rec_on)
            .setContentIntent(pendingIntent)
            .build();

    Log.d(TAG,"create notification");

    return notification;
  }

  @RequiresApi(Build.VERSION_CODES.O)
  public static String createChannel(Context context) {
    // Stores the manager in a static field shared by all calls.
    notificationManager = context.getSystemService(NotificationManager.class);
    String channelId = "my_service_channelid";

    // The channel is built as high importance, then lowered to default before it is registered.
    NotificationChannel channel = new NotificationChannel(channelId, "My Foreground Service", NotificationManager.IMPORTANCE_HIGH);
    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    notificationManager.createNotificationChannel(channel);
    Log.d(TAG,"createNotificationChannel");
    return channelId;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = "";
    // A missing action leaves the empty string, which matches neither action, so the call only
    // returns.
    if (intent.getAction()!= null) {
      action = intent.getAction();
    }
    if(action.equals(START_ACTION)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        // The notification id is fixed at 1, so repeated start commands reuse the same
        // notification.
        startForeground(1, createForegroundInfo(this));
      } else {
        startForeground(1, createForegroundInfo(this));
      }
    } else if(action.equals(STOP_ACTON)) {
      // Removes the notification, then ends the service.
      stopForeground(true);
      stopSelf();
    }
    // After killing the service, the system will not recreate it on its own.
    return START_NOT_STICKY;
  }

  /** Stop foreground service. */
  public static void stopForeground(Context context) {
    Log.d(TAG,"stopForeground");

    Intent intent = new Intent(context, ForegroundService.class);
    intent.setAction(STOP_ACTON);
    context.startService(intent);
  }

  /** Start foreground service. */
  public static void startForeground(Context context) {
    Log.d(TAG,"startForeground");

    Intent intent = new Intent(context, ForegroundService.class);
    intent.setAction(START_ACTION);
    context.startService(intent);
  }
}
