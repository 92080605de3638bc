/*
 * Converts between localized repeat labels and stored repeat codes, and builds the next occurrence
 * of a repeating task. getRepeatCode and getRepeatName map each way between four labels and the
 * codes "daily", "weekly", "Monthly" and "never". Matching ignores case, and anything unknown maps
 * to "never" or to the never label. getCloneTask copies a task as unchecked and moves its due and
 * reminder dates forward by the task's repeat interval.
 */
package io.renlera.todolist.helpers;

import android.content.Context;

import io.renlera.todolist.R;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.util.Utils;

import java.util.Calendar;

public class RepeatHelper {

    /**
     * Labels are compared with resource strings, so the result follows the current locale. For
     * example, the daily label in any letter case gives "daily".
     */
    public static String getRepeatCode(Context context, String repeatName) {
        String repeatCode = "never";
        if (repeatName.equalsIgnoreCase(context.getString(R.string.daily_repeat))) {
            repeatCode = "daily";
        } else if (repeatName.equalsIgnoreCase(context.getString(R.string.weekly_repeat))) {
            repeatCode = "weekly";
        } else if (repeatName.equalsIgnoreCase(context.getString(R.string.monthly_repeat))) {
            // The capital M matters: the switch in getCloneTask is case-sensitive and only matches
            // "Monthly".
            repeatCode = "Monthly";
        } else if (repeatName.equalsIgnoreCase(context.getString(R.string.never_repeat))) {
            repeatCode = "never";
        }
        return repeatCode;
    }

    public static String getRepeatName(Context context, String repeatCode) {
        String value = context.getString(R.string.never_repeat);
        if (repeatCode.equalsIgnoreCase("daily")) {
            value = context.getString(R.string.daily_repeat);
        } else if (repeatCode.equalsIgnoreCase("weekly")) {
            value = context.getString(R.string.weekly_repeat);
        } else if (repeatCode.equalsIgnoreCase("Monthly")) {
            value = context.getString(R.string.monthly_repeat);
        } else if (repeatCode.equalsIgnoreCase("never")) {
            value = context.getString(R.string.never_repeat);
        }

        return value;
    }

    public static TaskEntity getCloneTask(TaskEntity taskEntity) {
        TaskEntity cloneTask = new TaskEntity();
        // The modified date is copied as it is, not set to the current time.
        cloneTask.setModifiedDate(taskEntity.getModifiedDate());
        cloneTask.setTitle(taskEntity.getTitle());
        cloneTask.setNote(taskEntity.getNote());
        cloneTask.setListId(taskEntity.getListId());
        cloneTask.setSubTask(taskEntity.getSubTask());
        cloneTask.setPriority(taskEntity.getPriority());
        cloneTask.setRepeat(taskEntity.getRepeat());
        cloneTask.setTags(taskEntity.getTags());
        cloneTask.setChecked(false);
        //DueDate
        switch (taskEntity.getRepeat()) {
            case "weekly":
                Calendar cWeek = Utils.dateToCalendar(taskEntity.getDueDate());
                cWeek.add(Calendar.DATE, 7);
                cloneTask.setDueDate(cWeek.getTime());
                if (taskEntity.getReminderDate() != null) {
                    Calendar cAlarm = Utils.dateToCalendar(taskEntity.getReminderDate());
                    cAlarm.add(Calendar.DATE, 7);
                    cloneTask.setReminderDate(cAlarm.getTime());
                }
                break;
            case "Monthly":
                Calendar cMonth = Utils.dateToCalendar(taskEntity.getDueDate());
                // Calendar clamps to the last day of the month, so a task due 31 January becomes
                // due on 28 or 29 February.
                cMonth.add(Calendar.MONTH, 1);
                cloneTask.setDueDate(cMonth.getTime());
                if (taskEntity.getReminderDate() != null) {
                    Calendar cAlarm = Utils.dateToCalendar(taskEntity.getReminderDate());
                    cAlarm.add(Calendar.MONTH, 1);
                    cloneTask.setReminderDate(cAlarm.getTime());
                }
                break;
            case "daily":
                Calendar cDaily = Utils.dateToCalendar(taskEntity.getDueDate());
                cDaily.add(Calendar.DATE, 1);
                cloneTask.setDueDate(cDaily.getTime());
                // The reminder moves by the same step as the due date, so the gap between the two
                // stays the same.
                if (taskEntity.getReminderDate() != null) {
                    Calendar cAlarm = Utils.dateToCalendar(taskEntity.getReminderDate());
                    cAlarm.add(Calendar.DATE, 1);
                    cloneTask.setReminderDate(cAlarm.getTime());
                }
                break;
            default:
                break;
        }

        return cloneTask;
    }
}
