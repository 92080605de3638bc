/*
 * Exposes the tasks that fall on one calendar day as LiveData, with insert and delete calls passed
 * straight to the shared AppRepository. The constructor widens the given date to a whole-day range
 * and runs the query once, so the list stays tied to that day for the life of this view model.
 */
package io.renlera.todolist.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.TaskEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateViewModel extends AndroidViewModel {
    private AppRepository mRepository;
    public LiveData<List<TaskEntity>> mTasks;

    public DateViewModel(@NonNull Application application, Date date) {
        super(application);
        mRepository = AppRepository.getInstance(application.getApplicationContext());

        // Start of the day in the default time zone: every time field is zeroed, so 14:37:12.345
        // becomes 00:00:00.000 on the same date.
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        start.set(Calendar.MILLISECOND, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.HOUR_OF_DAY, 0);

        // End of the day is 23:59:59 on the same date; the millisecond field is not set and keeps
        // the value it had in date.
        Calendar end = Calendar.getInstance();
        end.setTime(date);
        end.set(Calendar.SECOND, 59);
        end.set(Calendar.MINUTE, 59);
        end.set(Calendar.HOUR_OF_DAY, 23);

        mTasks = mRepository.getTasksFromDate(start.getTime(), end.getTime());
    }

    public void insertTask(TaskEntity task) {
        mRepository.insertTask(task);
    }

    public void deleteTask(TaskEntity task) {
        mRepository.deleteTask(task);
    }
}
