package com.pelrolio.agentry.client.android.ui.helpers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.pelrolio.agentry.client.android.AgentryAndroidClient;
import com.pelrolio.agentry.client.android.R;
import com.pelrolio.agentry.client.android.ui.builtin.StartupActivity;

/**
 * Posts and clears status bar notifications through NotificationManager.
 */
public class AgentryTextNotification
{
       /**
        * Posting again under the same ID replaces the notification already shown rather than
        * adding another.
        */
       public static final int PUSH_NOTIFICATION_ID = 31458;

       public static final int DIALOG_BOX_NOTIFICATION_ID = 31459;

       /***
        * This will post a notification on the system bar, using the application instance as the context. StartupActivity is launched when the notification is selected.
        *
        * @param notificationId
        *            The ID of the notification for the ALERT.
        * @param title
        *            The title string of the notification.
        * @param message
        *            The core message string of the notification. This is the string that will be used to display the new notification in the top bar.
        */
      public static void postNotification (int notificationId, String title, String message)
       {
               Context context = AgentryAndroidClient.getInstance();
               postNotification(context, notificationId, title, message);
       }

       /***
        * This will post a notification on the system bar. StartupActivity is launched when the notification is selected.
        *
        * @param context
        *            The context of the activity or service that are posting the notification.
        * @param notificationId
        *            The ID of the notification for the ALERT.
        * @param title
        *            The title string of the notification.
        * @param message
        *            The core message string of the notification. This is the string that will be used to display the new notification in the top bar.
        */
      public static void postNotification (Context context, int notificationId, String title, String message)
       {
               // Tapping the notification opens StartupActivity with the action "notify".
               @SuppressWarnings("deprecation") Intent intent = new Intent(context, StartupActivity.class);
               intent.setAction("notify");
               // With request code 0 and no flags, every notification posted here shares one
               // PendingIntent for this same intent.
               @SuppressWarnings("deprecation") PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);

               // This class does not create the channel. On Android 8.0 and later, a notification
               // for a channel that does not exist is not shown. Auto-cancel removes the
               // notification once it is tapped.
               NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "agentry_channel_id")
                       .setContentTitle(title)
                       .setContentText(message)
                       .setSmallIcon(R.drawable.ic_launcher)
                       .setContentIntent(contentIntent)
                       .setAutoCancel(true)
                       .setTicker(message);
               Notification n = builder.build();

               NotificationManager notifysystem = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
               notifysystem.notify(notificationId, n);
       }

       /***
        * This is an API to clear a notification from the system bar.
        *
        * @param notificationId
        *            The notification ID of the alert.
        */
      public static void clearNotification (int notificationId)
       {
               Context context = AgentryAndroidClient.getInstance();
               NotificationManager notifysystem = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
               // Cancelling an ID that has nothing showing does nothing.
               notifysystem.cancel(notificationId);
       }
}
