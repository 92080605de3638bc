/*
 * Checks the view models against the Room database, reading each LiveData result by observing it
 * and draining the queues. Task queries are checked for filters, order and counts, and for
 * deletion and position updates; a day query is checked at its time bounds. Groups, lists and tags
 * are checked for insert, bulk replace and delete. Dates are fixed in May 2030, so the order does
 * not depend on the current day.
 */
package io.renlera.todolist.view_model;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LiveData;
import androidx.sqlite.db.SimpleSQLiteQuery;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.preferences.Preferences;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

public class ViewModelTest extends AppTestCase {

    /**
     * A LiveData query only runs while something observes it, so an empty observer is attached
     * (and never removed) and the queues are drained before the value is read.
     */
    private static <T> T value(LiveData<T> liveData) {
        liveData.observeForever(value -> { });
        idle();
        return liveData.getValue();
    }

    private static <T> List<String> titles(LiveData<List<T>> liveData, Function<T, String> title) {
        List<String> titles = new ArrayList<>();
        for (T item : value(liveData)) {
            titles.add(title.apply(item));
        }
        return titles;
    }

    private static List<String> taskTitles(LiveData<List<TaskEntity>> liveData) {
        return titles(liveData, TaskEntity::getTitle);
    }

    private TaskEntity task(String title, int listId, Date dueDate, boolean checked, int priority, String tags, int position) {
        TaskEntity task = new TaskEntity(new Date(), new Date(), dueDate, null, "never", title, "", "[]", checked, listId, priority, tags, position);
        // The row id returned by the insert is copied back onto the entity, so later updates
        // target the same row.
        task.setId((int) repository().insertTask(task));
        return task;
    }

    private static Date day(int dayOfMonth, int hour) {
        Calendar calendar = Calendar.getInstance();
        // Only the fields down to seconds are set; milliseconds keep the current time's value.
        calendar.set(2030, Calendar.MAY, dayOfMonth, hour, 0, 0);
        return calendar.getTime();
    }

    @Test
    public void taskViewModelQueriesAndCounts() {
        task("late", 1, day(9, 10), false, 4, "5,15", 1);
        task("early", 1, day(2, 10), false, 1, "7", 3);
        // The checked task is in list 2, so the list 1 queries and counts below leave it out.
        task("done", 2, day(5, 10), true, 4, "", 2);
        TaskViewModel viewModel = new TaskViewModel(app);

        // Ordered by due date across all tasks, checked or not: day 2, day 5, day 9.
        assertEquals(List.of("early", "done", "late"), taskTitles(viewModel.getAllTasksSortByDueDate()));
        assertEquals(List.of("done"), taskTitles(viewModel.getAllCompletedTasks()));
        assertEquals(List.of("early", "late"), taskTitles(viewModel.getAllTasksFromList(1, Preferences.SORT_BY_DATE)));
        // In my-order mode the higher position comes first: early (3) precedes late (1). The swap
        // below confirms it: after positions 1 and 2 are set, late (2) leads.
        assertEquals(List.of("early", "late"), taskTitles(viewModel.getAllTasksFromList(1, Preferences.SORT_BY_MY_ORDER)));
        // The caller supplies the LIKE pattern; "%5%" matches the tags "5,15" but not "7".
        assertEquals(List.of("late"), taskTitles(viewModel.getAllTasksFromTag("%5%")));
        assertEquals(List.of("done", "late"), taskTitles(viewModel.getAllTasksFromPriority(4)));
        assertEquals(3, value(viewModel.getAllTasks()).size());
        assertEquals(List.of("late"), taskTitles(viewModel.getTasksFromQuery(
                new SimpleSQLiteQuery("SELECT * FROM task_table WHERE title LIKE ?", new Object[]{"la%"}))));
        assertEquals(Integer.valueOf(2), value(viewModel.getCountFromQuery(
                new SimpleSQLiteQuery("SELECT COUNT(*) FROM task_table WHERE priority = ?", new Object[]{4}))));
        assertEquals(Integer.valueOf(2), value(viewModel.getCount()));
        // Counts leave checked tasks out: list 2 holds only the checked task and counts 0, and
        // priority 4 counts 1 of its two tasks.
        assertEquals(Integer.valueOf(2), value(viewModel.getCountFromList(1)));
        assertEquals(Integer.valueOf(0), value(viewModel.getCountFromList(2)));
        assertEquals(Integer.valueOf(1), value(viewModel.getCountFromPriority(4)));

        // Removing the completed tasks of list 2 deletes the one checked task, leaving two tasks
        // overall.
        viewModel.deleteCompletedTaskFromList(2);
        idle();
        assertEquals(List.of(), taskTitles(viewModel.getAllCompletedTasks()));
        List<TaskEntity> tasks = value(viewModel.getAllTasksFromList(1, Preferences.SORT_BY_MY_ORDER));
        tasks.get(0).setPosition(1);
        tasks.get(1).setPosition(2);
        viewModel.insertAll(tasks);
        idle();
        assertEquals(List.of("late", "early"), taskTitles(viewModel.getAllTasksFromList(1, Preferences.SORT_BY_MY_ORDER)));
        assertEquals(2, value(viewModel.getAllTasks()).size());
    }

    @Test
    public void dateViewModelHoldsTheTasksDueThatDay() {
        task("morning", 1, day(3, 0), false, 1, "", 0);
        task("evening", 1, day(3, 23), false, 1, "", 0);
        task("next day", 1, day(4, 0), false, 1, "", 0);
        task("day before", 1, day(2, 23), false, 1, "", 0);

        // Asking for noon on day 3 yields the tasks due from 00:00 to 23:00 that day, and excludes
        // 23:00 on day 2 and 00:00 on day 4.
        assertEquals(List.of("morning", "evening"), taskTitles(new DateViewModel(app, day(3, 12)).mTasks));
    }

    @Test
    public void groupListAndTagViewModelsReadAndWrite() {
        GroupViewModel groups = new GroupViewModel(app);
        GroupEntity later = new GroupEntity(0, "Later");
        later.setPosition(5);
        int laterId = (int) groups.insertGroup(later);
        GroupEntity sooner = new GroupEntity(0, "Sooner");
        sooner.setPosition(2);
        int soonerId = (int) groups.insertGroup(sooner);
        // A group with an empty title is already present and is expected first, ahead of positions
        // 2 and 5.
        assertEquals(List.of("", "Sooner", "Later"), titles(groups.getAllGroupsOrderByPosition(), GroupEntity::getTitle));
        sooner = new GroupEntity(soonerId, "Sooner");
        sooner.setPosition(9);
        // Reusing an existing id replaces that row, moving Sooner to position 9, which is still
        // after the untitled group.
        groups.insertAllGroup(List.of(sooner));
        groups.deleteGroupById(laterId);
        idle();
        assertEquals(List.of("", "Sooner"), titles(groups.getAllGroupsOrderByPosition(), GroupEntity::getTitle));
        groups.deleteGroup(sooner);
        idle();
        assertEquals(List.of(""), titles(groups.getAllGroupsOrderByPosition(), GroupEntity::getTitle));

        ListViewModel lists = new ListViewModel(app);
        int homeId = (int) lists.insertList(new ListEntity(0, "Home", 3, 1));
        // Reusing Home's id replaces that row as House at position 2, while Garden is inserted new
        // at position 0. Inbox is expected before both.
        lists.insertAllList(List.of(new ListEntity(homeId, "House", 3, 2), new ListEntity(0, "Garden", 3, 0)));
        idle();
        assertEquals(List.of("Inbox", "Garden", "House"), titles(lists.getAllListsOrderByPosition(), ListEntity::getTitle));
        assertEquals(List.of("Garden", "House"), titles(lists.getAllListsFromGroup(3), ListEntity::getTitle));
        lists.deleteList(new ListEntity(homeId, "House", 3, 2));
        idle();
        assertEquals(List.of("Garden"), titles(lists.getAllListsFromGroup(3), ListEntity::getTitle));

        TagViewModel tags = new TagViewModel(app);
        TagEntity urgent = new TagEntity("Urgent", "1");
        urgent.setId((int) tags.insertTag(urgent));
        tags.insertAllTags(List.of(new TagEntity("Calm", "2")));
        idle();
        // Tags come back in insertion order, whether added one at a time or in bulk.
        assertEquals(List.of("Urgent", "Calm"), titles(tags.getAllTags(), TagEntity::getTitle));
        tags.deleteTag(urgent);
        idle();
        assertEquals(List.of("Calm"), titles(tags.getAllTags(), TagEntity::getTitle));
    }
}
