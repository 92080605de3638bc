/*
 * Groups tasks into titled sections for display and returns them as an insertion-ordered map from
 * section title to tasks. In "my order" mode, open tasks go under one "Ordered" key ahead of
 * completed ones. Otherwise tasks are bucketed by due date into past, today, tomorrow, upcoming,
 * no due date and completed, in that map order. Empty sections are left out, so the map can hold
 * fewer keys or none at all. Every section title except "Ordered" comes from string resources.
 */
package io.renlera.todolist.helpers;

import android.content.Context;
import android.text.format.DateUtils;

import io.renlera.todolist.R;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LoadTasksUseCase {

    public LoadTasksUseCase() {
    }

    /**
     * A null list yields an empty map. Any sortType other than SORT_BY_MY_ORDER falls through to
     * date grouping.
     */
    public Map<String, List<TaskEntity>> execute(Context context, List<TaskEntity> currentEventList, int sortType) {

        Map<String, List<TaskEntity>> map = new LinkedHashMap<>();

        if (currentEventList != null) {
            if (sortType == Preferences.SORT_BY_MY_ORDER) {
                map = getOrderedEvents(context, currentEventList);
            } else {
                //sort by date
                map = getFilterEvents(context, currentEventList);
            }
        }
        return map;

    }

    /**
     * Each of the two groups keeps the relative order of the incoming list; no sorting is done
     * here.
     */
    private Map<String, List<TaskEntity>> getOrderedEvents(final Context context, final List<TaskEntity> eventList) {
        List<TaskEntity> mCompleteTaskList = new ArrayList<>();
        List<TaskEntity> mEventList = new ArrayList<>();

        // A task counts as completed by its checked flag alone, whatever its due date.
        for (TaskEntity taskEntity : eventList) {

            if (isCompleted(taskEntity)) {
                mCompleteTaskList.add(taskEntity);
            } else {
                mEventList.add(taskEntity);
            }
        }

        /**
         * Populate the map: open tasks first, completed tasks last
         */
        Map<String, List<TaskEntity>> map = new LinkedHashMap<>();
        if (mEventList.size() > 0) {
            // This key is a fixed literal, not a resource, so code matching on it must use the
            // same string.
            map.put("Ordered", mEventList);
        }

        String completed = context.getString(R.string.completed);
        if (mCompleteTaskList.size() > 0) {
            map.put(completed, mCompleteTaskList);
        }

        return map;
    }

    private Map<String, List<TaskEntity>> getFilterEvents(Context context, final List<TaskEntity> eventList) {
        List<TaskEntity> mPastList = new ArrayList<>();
        List<TaskEntity> mTodayList = new ArrayList<>();
        List<TaskEntity> mTomorrowList = new ArrayList<>();
        List<TaskEntity> mUpcomingList = new ArrayList<>();
        List<TaskEntity> mNoDueDateList = new ArrayList<>();
        List<TaskEntity> mCompleteTaskList = new ArrayList<>();

        //Separate the events into multiple arraylists
        for (TaskEntity taskEntity : eventList) {

            // The order of checks matters. Completed and null due date are tested first, so the
            // date tests below never see a null date. Past is tested before today, but isPast
            // itself excludes today, so a task due earlier today still lands in today. A task that
            // passes none of the tests ends up in no section.
            if (isCompleted(taskEntity)) {
                mCompleteTaskList.add(taskEntity);
            } else if (isNoDueDate(taskEntity)) {
                mNoDueDateList.add(taskEntity);
            } else if (isPast(taskEntity)) {
                mPastList.add(taskEntity);
            } else if (isToday(taskEntity)) {
                mTodayList.add(taskEntity);
            } else if (isTomorrow(taskEntity)) {
                mTomorrowList.add(taskEntity);
            } else if (isUpcoming(taskEntity)) {
                mUpcomingList.add(taskEntity);
            }
        }

        /**
         * Populate the time sorted map
         */
        Map<String, List<TaskEntity>> map = new LinkedHashMap<>();

        String completed = context.getString(R.string.completed);
        String no_due_date = context.getString(R.string.no_due_date);
        String today = context.getString(R.string.today);
        String tomorrow = context.getString(R.string.tomorrow);
        String upcoming = context.getString(R.string.upcoming);
        String pass = context.getString(R.string.pass);

        if (mPastList.size() > 0) {

            // Past tasks sort newest first because the arguments are swapped, so yesterday's task
            // comes before last week's. Today, tomorrow and upcoming sort oldest first.
            Collections.sort(mPastList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    TaskEntity taskEntity1 = (TaskEntity) o1;
                    TaskEntity taskEntity2 = (TaskEntity) o2;
                    return taskEntity2.getDueDate().compareTo(taskEntity1.getDueDate());
                }
            });
            map.put(pass, mPastList);
        }

        if (mTodayList.size() > 0) {
            Collections.sort(mTodayList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    TaskEntity taskEntity1 = (TaskEntity) o1;
                    TaskEntity taskEntity2 = (TaskEntity) o2;
                    return taskEntity1.getDueDate().compareTo(taskEntity2.getDueDate());
                }
            });
            map.put(today, mTodayList);
        }

        if (mTomorrowList.size() > 0) {
            Collections.sort(mTomorrowList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    TaskEntity taskEntity1 = (TaskEntity) o1;
                    TaskEntity taskEntity2 = (TaskEntity) o2;
                    return taskEntity1.getDueDate().compareTo(taskEntity2.getDueDate());
                }
            });
            map.put(tomorrow, mTomorrowList);
        }

        if (mUpcomingList.size() > 0) {


            Collections.sort(mUpcomingList, new Comparator() {

                @Override
                public int compare(Object o1, Object o2) {
                    TaskEntity taskEntity1 = (TaskEntity) o1;
                    TaskEntity taskEntity2 = (TaskEntity) o2;
                    return taskEntity1.getDueDate().compareTo(taskEntity2.getDueDate());
                }
            });
            map.put(upcoming, mUpcomingList);

        }

        // Tasks without a due date keep their input order, since there is no date to sort them by.
        if (mNoDueDateList.size() > 0) {
            map.put(no_due_date, mNoDueDateList);
        }

        // Completed tasks always form the last section in both modes.
        if (mCompleteTaskList.size() > 0) {
            map.put(completed, mCompleteTaskList);
        }

        return map;
    }

    private boolean isCompleted(TaskEntity taskEntity) {
        return taskEntity.getChecked();
    }


    private boolean isNoDueDate(TaskEntity taskEntity) {
        return taskEntity.getDueDate() == null;
    }


    private boolean isToday(TaskEntity taskEntity) {
        return DateUtils.isToday(taskEntity.getDueDate().getTime());
    }

    private boolean isTomorrow(TaskEntity taskEntity) {
        return Utils.isTomorrow(taskEntity.getDueDate());
    }


    /**
     * Example: if today is Monday, a task due Wednesday is after now and neither tomorrow nor
     * today, so it is upcoming. A task due Tuesday is caught earlier by isTomorrow.
     */
    private boolean isUpcoming(TaskEntity taskEntity) {
        Date d = taskEntity.getDueDate();
        return d.after(new Date()) && !Utils.isTomorrow(d) && !DateUtils.isToday(d.getTime());
    }

    private boolean isPast(TaskEntity taskEntity) {
        Date d = taskEntity.getDueDate();
        // A time earlier today is before now but still today, so it does not count as past. For
        // example, a task due at 08:00 and checked at 10:00 goes to today.
        return d.before(new Date()) ? !DateUtils.isToday(d.getTime()) : false;
    }
}
