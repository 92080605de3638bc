/*
 * Backs the task editor. loadData fetches one task on a background thread into mLiveTask, and
 * insertTask and deleteTask later read that held value to choose between creating and updating.
 * insertTask saves through AppRepository and keeps the task's alarm in step with its checked state
 * and reminder date. When a repeating task is checked, a clone for the next occurrence is inserted
 * after a short delay. onCleared stops the executor.
 */
package io.renlera.todolist.view_model;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.helpers.RepeatHelper;
import io.renlera.todolist.util.TaskAlarmUtils;
import io.renlera.todolist.util.Utils;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EditorViewModel extends AndroidViewModel {
    /**
     * Holds null until loadData's post lands; insertTask treats null as a new task, and postValue
     * delivers asynchronously.
     */
    public MutableLiveData<TaskEntity> mLiveTask = new MutableLiveData<>();
    /**
     * A single worker thread runs loads one at a time, in the order they were submitted.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AppRepository mRepository;

    public EditorViewModel(@NonNull final Application application) {
        super(application);
        mRepository = AppRepository.getInstance(getApplication());
    }

    public void loadData(final int id) {
        executor.execute(() -> {
            TaskEntity task = mRepository.getTaskById(id);
            mLiveTask.postValue(task);
        });
    }

    /**
     * Returns the id from the repository insert, which is also written back onto the entity.
     */
    public long insertTask(Context context, Date creationDate, Date dueDate, Date reminderDate, String repeat, String title, String note, String subTask, boolean checked, int listId, int priority, String tags, int position) {
        TaskEntity taskEntity = mLiveTask.getValue();
        if (taskEntity == null) {
            // For a new task the creation date is used as both the created and the modified date.
            taskEntity = new TaskEntity(creationDate, creationDate, dueDate, reminderDate, repeat, title.trim(), note.trim(), subTask, checked, listId, priority, tags, position);
        } else {
            taskEntity.setModifiedDate(new Date());
            taskEntity.setTitle(title.trim());
            taskEntity.setNote(note.trim());
            taskEntity.setDueDate(dueDate);
            taskEntity.setReminderDate(reminderDate);
            taskEntity.setChecked(checked);
            taskEntity.setListId(listId);
            taskEntity.setSubTask(subTask);
            taskEntity.setPriority(priority);
            taskEntity.setRepeat(repeat);
            taskEntity.setTags(tags);
            // A checked repeating task gets a clone that is saved 500 ms later through a Handler
            // built on the calling thread's Looper. The original is then set to "never", so saving
            // it again does not spawn another clone.
            if (taskEntity.getChecked() && !taskEntity.getRepeat().equals("never")) {
                TaskEntity task = RepeatHelper.getCloneTask(taskEntity);
                new Handler().postDelayed(() -> {
                    task.setId((int) mRepository.insertTask(task));
                    // The clone gets an alarm only when its reminder is still in the future.
                    if (task.getReminderDate() != null && task.getReminderDate().after(new Date())) {
                        TaskAlarmUtils.addReminder(context, task);
                    }
                }, 500);
                taskEntity.setRepeat("never");
            }
        }
        long id = mRepository.insertTask(taskEntity);
        taskEntity.setId((int) id);
        // A checked task or a missing reminder cancels any alarm under this id. Otherwise an alarm
        // is added only for a future reminder, and a past reminder leaves existing alarms
        // untouched.
        if (taskEntity.getChecked() || reminderDate == null) {
            TaskAlarmUtils.removeReminder(context, taskEntity.getId());
        } else {
            Calendar reminder = Utils.dateToCalendar(reminderDate);
            if (reminder != null && reminder.getTimeInMillis() > Calendar.getInstance().getTimeInMillis()) {
                TaskAlarmUtils.addReminder(context, taskEntity);
            }
        }
        return id;
    }

    public void deleteTask(Context context, int id) {
        TaskAlarmUtils.removeReminder(context, id);
        // The alarm is removed for the given id, but the row deleted is whatever task mLiveTask
        // currently holds.
        mRepository.deleteTask(mLiveTask.getValue());
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
