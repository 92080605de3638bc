/*
 * Saves three tasks with a reminder an hour ahead and checks that each one schedules its own alarm
 * with the Android alarm service at that time. Sending one alarm's PendingIntent posts a
 * notification titled after the task whose id is the request code. Checking, deleting or clearing
 * the reminder of a task through TaskViewModel is expected to cancel its alarm, one at a time.
 */
package io.renlera.todolist.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.view_model.EditorViewModel;
import io.renlera.todolist.view_model.TaskViewModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;

public class ReminderTest extends AppTestCase {

    @Test
    public void eachNewTaskGetsItsOwnAlarmThatNotifiesAndIsCancelled() throws Exception {
        // One hour ahead, in milliseconds; this is the trigger time asserted below.
        Date inAnHour = new Date(System.currentTimeMillis() + 3600000);
        // AddTaskDialog saves new tasks through EditorViewModel.
        new EditorViewModel(app).insertTask(app, new Date(), null, inAnHour, "never", "call mum", "", "[]", false, 1, 1, "", 1);
        new EditorViewModel(app).insertTask(app, new Date(), null, inAnHour, "never", "pay rent", "", "[]", false, 1, 1, "", 2);
        new EditorViewModel(app).insertTask(app, new Date(), null, inAnHour, "never", "water", "", "[]", false, 1, 1, "", 3);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // There is one alarm for each saved task, in the order in which they were saved.
        assertEquals(3, scheduled.size());
        assertEquals(inAnHour.getTime(), scheduled.get(0).triggerAtTime);
        // Distinct request codes keep the PendingIntents apart; with equal codes and equal
        // intents, Android treats them as the same one.
        assertNotEquals(shadowOf(scheduled.get(0).operation).getRequestCode(), shadowOf(scheduled.get(1).operation).getRequestCode());

        scheduled.get(0).operation.send();
        idle();
        List<Notification> notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notifications.size());
        // The request code is the task id, so it leads back to the task whose title the
        // notification shows.
        int firedTaskId = shadowOf(scheduled.get(0).operation).getRequestCode();
        assertEquals(repository().getTaskById(firedTaskId).getTitle(), notifications.get(0).extras.getString(Notification.EXTRA_TITLE));

        TaskViewModel taskViewModel = new TaskViewModel(app);
        TaskEntity done = repository().getTaskById(1);
        done.setChecked(true);
        taskViewModel.insertTask(app, done);
        // Saving a task as checked cancels its alarm, leaving 2; deleting a task leaves 1, and
        // clearing a reminder leaves none.
        assertEquals(2, alarms.getScheduledAlarms().size());
        taskViewModel.deleteTask(app, repository().getTaskById(2));
        assertEquals(1, alarms.getScheduledAlarms().size());
        TaskEntity cleared = repository().getTaskById(3);
        cleared.setReminderDate(null);
        taskViewModel.insertTask(app, cleared);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
