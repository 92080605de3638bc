package io.renlera.todolist.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import io.renlera.todolist.R;
import io.renlera.todolist.activity.EditorActivity;

/**
 * Shows the reminder that TaskAlarmUtils scheduled. The notification id is the task id, so a
 * task has at most one reminder shown, and tapping it opens the task in the editor.
 */
public class ReminderReceiver extends BroadcastReceiver {

    static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        int taskId = intent.getIntExtra(TaskAlarmUtils.EXTRA_TASK_ID, 0);
        String title = intent.getStringExtra(TaskAlarmUtils.EXTRA_TASK_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists changes nothing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel_name), NotificationManager.IMPORTANCE_HIGH));
        }

        Intent editorIntent = new Intent(context, EditorActivity.class)
                .putExtra("task_id", taskId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(context, taskId, editorIntent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_baseline_inbox_24)
                .setContentTitle(title)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        // Without the notification permission (Android 13+) the system drops it.
        NotificationManagerCompat.from(context).notify(taskId, builder.build());
    }
}
