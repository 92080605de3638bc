/*
 * Main access point for task lists. Query methods return repository LiveData filtered by list, tag
 * or priority, sorted by due date, limited to completed tasks, or built from a caller-supplied
 * SupportSQLiteQuery, and the count methods mirror them. insertTask saves a task, keeps its alarm
 * in step with the checked state and reminder date, and spawns the next occurrence of a repeating
 * task. deleteTask cancels the alarm before deleting the row.
 */
package io.renlera.todolist.view_model;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SupportSQLiteQuery;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.helpers.RepeatHelper;
import io.renlera.todolist.util.TaskAlarmUtils;
import io.renlera.todolist.util.Utils;

import java.util.Calendar;
import java.util.List;

public class TaskViewModel extends AndroidViewModel {
    private AppRepository mRepository;
    
    public TaskViewModel(Application application) {
        super(application);
        mRepository = AppRepository.getInstance(application.getApplicationContext());
    }

    public LiveData<List<TaskEntity>> getAllTasks() {
        return mRepository.getAllTasks();
    }

    public LiveData<List<TaskEntity>> getAllTasksFromList(int list, int sort) {
        return mRepository.getAllTasksFromList(list, sort);
    }

    public LiveData<List<TaskEntity>> getAllTasksFromTag(String tagId) {
        return mRepository.getAllTasksFromTag(tagId);
    }

    public LiveData<List<TaskEntity>> getAllTasksFromPriority(int priority) {
        return mRepository.getAllTasksFromPriority(priority);
    }

    /**
     * The query is built by the caller and passed through unchanged.
     */
    public LiveData<List<TaskEntity>> getTasksFromQuery(SupportSQLiteQuery query) {
        return mRepository.getTasksFromQuery(query);
    }

    public LiveData<List<TaskEntity>> getAllTasksSortByDueDate() {
        return mRepository.getAllTasksSortByDueDate();
    }  

    public LiveData<List<TaskEntity>> getAllCompletedTasks() {
        return mRepository.getAllCompletedTasks();
    }

    /**
     * A checked repeating task gets a clone that re-enters this method after 500 ms on the calling
     * thread's Looper, so the clone gets its own id and alarm. The original is set to "never"
     * before saving, so it does not recur again.
     */
    public void insertTask(Context context, TaskEntity task) {
        if (task.getChecked() && !task.getRepeat().equals("never")) {
            TaskEntity taskClone = RepeatHelper.getCloneTask(task);
            new Handler().postDelayed(() -> insertTask(context, taskClone), 500);
            task.setRepeat("never");
        }
        // The insert id is written back so the alarm calls below use the stored id.
        task.setId((int) mRepository.insertTask(task));
        // Checked or reminderless tasks lose any alarm. A reminder in the future schedules one;
        // one in the past leaves existing alarms untouched.
        if (task.getChecked() || task.getReminderDate() == null) {
            TaskAlarmUtils.removeReminder(context, task.getId());
        } else {
            Calendar reminder = Utils.dateToCalendar(task.getReminderDate());
            if (reminder != null && reminder.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                TaskAlarmUtils.addReminder(context, task);
            }
        }
    }

    /**
     * Bulk insert skips the reminder handling and repeat cloning that insertTask performs.
     */
    public void insertAll(List<TaskEntity> tasks) {
        mRepository.insertAll(tasks);
    }

    public void deleteTask(Context context, TaskEntity task) {
        // The alarm is cancelled by id before the row is removed.
        TaskAlarmUtils.removeReminder(context, task.getId());
        mRepository.deleteTask(task);
    }

    public void deleteCompletedTaskFromList(int id) {
        // The id is handed unchanged to the repository's deleteCompletedTask.
        mRepository.deleteCompletedTask(id);
    }

    public LiveData<Integer> getCount() {
        return mRepository.getCount();
    }

    public LiveData<Integer> getCountFromList(int listId) {
        return mRepository.getCountFromList(listId);
    }

    public LiveData<Integer> getCountFromPriority(int priority) {
        return mRepository.getCountFromPriority(priority);
    }

    /**
     * Count counterpart to getTasksFromQuery, using the same caller-built query form.
     */
    public LiveData<Integer> getCountFromQuery(SupportSQLiteQuery query) {
        return mRepository.getCountFromQuery(query);
    }
}
