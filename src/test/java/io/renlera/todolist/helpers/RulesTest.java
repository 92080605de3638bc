/*
 * Checks helper rules that need no screen: the tomorrow test on dates, parsing of subtask JSON,
 * hit testing against a translated view, the sections built by LoadTasksUseCase, cloning of
 * repeating tasks, fallbacks in preferences, and the drag moves that the two expandable adapters
 * refuse. Dates are built relative to the current time, so the expectations hold whatever day the
 * tests run on.
 */
package io.renlera.todolist.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.adapter.ExMenuAdapter;
import io.renlera.todolist.adapter.TaskAdapter;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.SubTaskUtils;
import io.renlera.todolist.util.Utils;
import io.renlera.todolist.util.ViewUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulesTest extends AppTestCase {

    /**
     * Every task made here is in list 1, has priority 1, no tags, empty subtasks "[]", repeat
     * "never" and position 0.
     */
    private static TaskEntity task(String title, Date dueDate, boolean checked) {
        return new TaskEntity(new Date(), new Date(), dueDate, null, "never", title, "", "[]", checked, 1, 1, "", 0);
    }

    /**
     * Counting starts at this moment tomorrow, so (DATE, 0) is tomorrow, (DATE, 1) is the day
     * after, and (DATE, -3) is two days ago.
     */
    private static Date fromToday(int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    @Test
    public void tomorrowIsTheNextCalendarDayOnly() {
        assertTrue(Utils.isTomorrow(fromToday(Calendar.DATE, 0)));
        // The same day of the month in another month or year, as at a month's or year's end, is not tomorrow.
        assertFalse(Utils.isTomorrow(fromToday(Calendar.MONTH, 1)));
        assertFalse(Utils.isTomorrow(fromToday(Calendar.YEAR, -1)));
        assertFalse(Utils.isTomorrow(new Date()));
        assertFalse(Utils.isTomorrow(fromToday(Calendar.DATE, 1)));
    }

    @Test
    public void unreadableSubTaskTextGivesAnEmptyList() {
        // None of these inputs throws; each one yields an empty list.
        assertEquals(0, SubTaskUtils.convertToList("not json").size());
        assertEquals(0, SubTaskUtils.convertToList("null").size());
        assertEquals(0, SubTaskUtils.convertToList("").size());
        // A null list is written as the empty JSON array.
        assertEquals("[]", SubTaskUtils.convertToJsonString(null));
    }

    @Test
    public void aPointJustOffTheHandleDoesNotHitIt() {
        View handle = new View(app);
        // The view spans 10 to 20 on each axis; the translation of 5 shifts it to 15 to 25
        // horizontally. So x 25 hits (the right edge counts), 26 and 14 miss, and y 21 misses
        // below the bottom at 20.
        handle.layout(10, 10, 20, 20);
        handle.setTranslationX(5);
        assertTrue(ViewUtils.hitTest(handle, 25, 15));
        assertFalse(ViewUtils.hitTest(handle, 26, 15));
        assertFalse(ViewUtils.hitTest(handle, 14, 15));
        assertFalse(ViewUtils.hitTest(handle, 20, 21));
    }

    @Test
    public void sectionsSortOverdueNewestFirstAndMyOrderKeepsTheInput() {
        // The due dates fall nine days ago and two days ago, so both open tasks are overdue; the
        // checked task has no due date.
        List<TaskEntity> tasks = List.of(task("long ago", fromToday(Calendar.DATE, -10), false),
                task("recently", fromToday(Calendar.DATE, -3), false), task("done", null, true));

        Map<String, List<TaskEntity>> byDate = new LoadTasksUseCase().execute(app, tasks, Preferences.SORT_BY_DATE);
        // The order of the keys is asserted, so the returned map's iteration order matters, with
        // Completed last.
        assertEquals(List.of("Overdue", "Completed"), new ArrayList<>(byDate.keySet()));
        // Overdue tasks are expected newest due date first, so the task from two days ago leads.
        assertEquals("recently", byDate.get("Overdue").get(0).getTitle());

        Map<String, List<TaskEntity>> ordered = new LoadTasksUseCase().execute(app, tasks, Preferences.SORT_BY_MY_ORDER);
        assertEquals(List.of("Ordered", "Completed"), new ArrayList<>(ordered.keySet()));
        // In my-order mode, open tasks keep the order in which they were passed in.
        assertEquals("long ago", ordered.get("Ordered").get(0).getTitle());
        // A null task list gives an empty map and no exception.
        assertTrue(new LoadTasksUseCase().execute(app, null, Preferences.SORT_BY_DATE).isEmpty());
    }

    @Test
    public void repeatingTasksCloneOnePeriodAheadAndMonthsClamp() {
        Calendar due = Calendar.getInstance();
        // January 31 at 09:00; a monthly step to February 2031, which has 28 days, is expected to
        // clamp to February 28.
        due.set(2031, Calendar.JANUARY, 31, 9, 0, 0);
        TaskEntity task = task("rent", due.getTime(), true);
        task.setReminderDate(due.getTime());
        task.setRepeat(RepeatHelper.getRepeatCode(app, "MONTHLY"));

        TaskEntity next = RepeatHelper.getCloneTask(task);
        Calendar nextDue = Utils.dateToCalendar(next.getDueDate());
        assertEquals(Calendar.FEBRUARY, nextDue.get(Calendar.MONTH));
        assertEquals(28, nextDue.get(Calendar.DAY_OF_MONTH));
        // The reminder moves along with the due date, and the clone starts unchecked.
        assertEquals(next.getDueDate(), next.getReminderDate());
        assertFalse(next.getChecked());
        assertEquals("Monthly", next.getRepeat());
        // A name that the helper does not know falls back to "never".
        assertEquals("never", RepeatHelper.getRepeatCode(app, "Hourly"));
        assertEquals(app.getString(io.renlera.todolist.R.string.weekly_repeat), RepeatHelper.getRepeatName(app, "WEEKLY"));
    }

    @Test
    public void storedNullLastOpenListFallsBackToAllTasks() {
        Preferences.getInstance().setLastOpenList(app, null);
        // A null stored map reads back with the list id "-2000".
        assertEquals("-2000", Preferences.getInstance().getLastOpenList(app).get("list_id"));
        Preferences.getInstance().setTaskSortType(app, Preferences.SORT_BY_MY_ORDER, 7);
        // Deleting the per-list sort preference for list 7 returns that list to sorting by date.
        Preferences.getInstance().deleteSortPref(app, 7);
        assertEquals(Preferences.SORT_BY_DATE, Preferences.getInstance().getTaskSortType(app, 7));
    }

    @Test
    public void pinnedRowsAndCompletedTasksStayInPlace() {
        GroupEntity ungrouped = new GroupEntity(1, "Lists");
        GroupEntity work = new GroupEntity(2, "Work");
        HashMap<GroupEntity, List<ListEntity>> lists = new HashMap<>();
        lists.put(ungrouped, new ArrayList<>(List.of(new ListEntity(1, "Inbox", 1, 0), new ListEntity(5, "Home", 1, 1))));
        lists.put(work, new ArrayList<>());
        List<GroupEntity> groups = new ArrayList<>(List.of(ungrouped, work));
        // The adapter shares the groups list and the lists map, so the list contents show any move
        // it performed.
        ExMenuAdapter menu = new ExMenuAdapter(app, new RecyclerViewExpandableItemManager(null), groups, lists);
        // These three moves are all expected to be refused: Inbox into Work, Home above Inbox, and
        // Work above the first group.
        menu.onMoveChildItem(0, 0, 1, 0);
        menu.onMoveChildItem(0, 1, 0, 0);
        menu.onMoveGroupItem(1, 0);
        assertEquals("Inbox", lists.get(ungrouped).get(0).getTitle());
        assertEquals(0, lists.get(work).size());
        assertEquals(ungrouped, groups.get(0));

        TaskEntity done = task("done", null, true);
        // This section's id is -1005; within it, the checked task is expected not to move.
        GroupEntity section = new GroupEntity(-1005, "Completed");
        HashMap<GroupEntity, List<TaskEntity>> tasks = new HashMap<>();
        tasks.put(section, new ArrayList<>(List.of(done, task("open", null, false))));
        TaskAdapter taskAdapter = new TaskAdapter(app, new RecyclerViewExpandableItemManager(null), List.of(section), tasks);
        taskAdapter.onMoveChildItem(0, 0, 0, 1);
        assertEquals(done, tasks.get(section).get(0));
    }
}
