package io.renlera.todolist.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import io.renlera.todolist.database.TaskEntity;

/**
 * One alarm per task: the broadcast's request code is the task id, so setting a reminder again
 * replaces the task's earlier alarm and leaves the other tasks' alarms alone.
 */
public class TaskAlarmUtils {

    static final String EXTRA_TASK_ID = "task_id";
    static final String EXTRA_TASK_TITLE = "task_title";

    /**
     * Inexact alarm (AlarmManager.set), so no exact-alarm permission is needed; the system may
     * deliver it a little late.
     */
    public static void addReminder(Context context, TaskEntity task) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = getReminderIntent(context)
                .putExtra(EXTRA_TASK_ID, task.getId())
                .putExtra(EXTRA_TASK_TITLE, task.getTitle());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, task.getId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, task.getReminderDate().getTime(), pendingIntent);
    }

    public static void removeReminder(Context context, int taskId) {
        // Extras take no part in matching, so the same component and request code find the alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, taskId, getReminderIntent(context),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent == null)
            return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    private static Intent getReminderIntent(Context context) {
        return new Intent(context, ReminderReceiver.class);
    }
}
