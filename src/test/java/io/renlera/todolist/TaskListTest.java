/*
 * Robolectric tests of the task list that MainActivity shows. They cover date sections and sort
 * order, ticking a repeating task, which sort choice is observed, drag reordering, the list's
 * options menu and the add-task bottom sheet. openList writes a list as the last open list in
 * Preferences and then starts the activity, so each test lands on that list without using the
 * drawer. Tasks are seeded through the repository or TaskViewModel. The screen is driven through
 * views, dialogs and menu callbacks, and results are read back from both the rendered rows and the
 * repository.
 */
package io.renlera.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import io.renlera.todolist.adapter.TaskAdapter;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.fragment.AddTaskDialog;
import io.renlera.todolist.fragment.TaskFragment;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.view_model.TaskViewModel;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskListTest extends AppTestCase {

    /**
     * The group is always "1". All values are strings, in the same form the activity stores when a
     * list is chosen from the drawer.
     */
    private MainActivity openList(int listId, String name) {
        HashMap<String, String> list = new HashMap<>();
        list.put("group_id", "1");
        list.put("list_id", String.valueOf(listId));
        list.put("list_name", name);
        Preferences.getInstance().setLastOpenList(app, list);
        return startMain();
    }

    /**
     * Returns the first view with id recycler_view in the activity, which is the task fragment's
     * list.
     */
    private static RecyclerView taskList(MainActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static TaskFragment fragment(MainActivity activity) {
        return (TaskFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static List<String> shown(MainActivity activity, int textId) {
        return texts(taskList(activity), textId);
    }

    /**
     * Offsets today by whole days while keeping the current time of day. So days(0) is about now
     * and days(-3) is three days ago at the same clock time.
     */
    private static Date days(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    @Test
    public void tasksAreShownInDateSectionsOrInMyOrder() {
        MainActivity empty = startMain();
        // With no tasks the empty view is visible.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llEmpty).getVisibility());

        // Tasks are inserted out of date order, so the sections shown next must come from their
        // dates and not from insertion order.
        addTask("later", 1, days(5), false);
        addTask("undated", 1, null, false);
        addTask("tomorrow", 1, days(1), false);
        addTask("overdue", 1, days(-3), false);
        addTask("now", 1, new Date(), false);
        addTask("finished", 1, null, true);
        MainActivity activity = openList(1, "Inbox");

        assertEquals(View.GONE, activity.findViewById(R.id.llEmpty).getVisibility());
        // Sections always appear in this fixed order. A task due now falls in Today and one three
        // days past falls in Overdue.
        assertEquals(List.of("Overdue", "Today", "Tomorrow", "Upcoming", "No due date", "Completed"),
                shown(activity, R.id.textSectionTitle));
        // The completed section starts collapsed.
        assertEquals(List.of("overdue", "now", "tomorrow", "later", "undated"), shown(activity, R.id.textTaskTitle));

        // Sorting is stored per list id. In my order the date sections go away and only the
        // Completed header remains.
        Preferences.getInstance().setTaskSortType(app, Preferences.SORT_BY_MY_ORDER, 1);
        MainActivity ordered = openList(1, "Inbox");
        assertEquals(List.of("Completed"), shown(ordered, R.id.textSectionTitle));
    }

    @Test
    public void tickingARepeatingTaskCompletesItAndTheNextTakesItsTagsAndReminder() {
        // A daily task due now with a reminder a day later and tag "2". Inserting it through
        // TaskViewModel and not the repository schedules its alarm, which the next assertion
        // checks.
        TaskEntity task = new TaskEntity(new Date(), new Date(), days(0), days(1), "daily", "water", "", "[]", false, 1, 1, "2", 1);
        new TaskViewModel(app).insertTask(app, task);
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarmManager).getScheduledAlarms().size());
        MainActivity activity = openList(1, "Inbox");

        CheckBox checkBox = row(taskList(activity), R.id.textTaskTitle, "water").findViewById(R.id.checkbox);
        // The box is set pressed before the click, as a finger tap would leave it.
        checkBox.setPressed(true);
        checkBox.performClick();
        // Idles for 1200 ms rather than once, giving the work that follows the tick time to finish
        // before the repository is read.
        idleFor(1200);

        // The ticked task becomes checked and its repeat is set to "never". The copy gets the next
        // id and keeps repeating "daily".
        TaskEntity done = repository().getTaskById(task.getId());
        assertTrue(done.getChecked());
        assertEquals("never", done.getRepeat());
        TaskEntity next = repository().getTaskById(task.getId() + 1);
        assertFalse(next.getChecked());
        assertEquals("daily", next.getRepeat());
        // Times are compared in whole minutes (divided by 60000), so the milliseconds between
        // calls to days() don't matter. The due date moves one day on, from days(0) to days(1),
        // and the reminder moves from days(1) to days(2).
        assertEquals(days(1).getTime() / 60000, next.getDueDate().getTime() / 60000);
        assertEquals(days(2).getTime() / 60000, next.getReminderDate().getTime() / 60000);
        assertEquals("2", next.getTags());
        // The alarm now belongs only to the new task.
        assertOnlyAlarmIsFor(next);
        // Only one "water" row is shown: the new open task, while the completed one stays in the
        // collapsed section.
        assertEquals(List.of("water"), shown(activity, R.id.textTaskTitle));
    }

    @Test
    public void onlyTheLastSortChoiceIsObserved() {
        String[] titles = {"first due", "second due", "third due"};
        for (int i = 0; i < 3; i++) {
            // Three tasks due 1, 2 and 3 days ahead, given positions 1, 2 and 3, so due-date order
            // and my order run opposite ways.
            repository().insertTask(new TaskEntity(new Date(), new Date(), days(i + 1), null, "never", titles[i], "", "[]", false, 1, 1, "", i + 1));
        }
        MainActivity activity = openList(1, "Inbox");
        // Alternates between two sort choices four times and ends on item 1, which the list-menu
        // test shows to be my order.
        for (int which : new int[]{0, 1, 0, 1}) {
            fragment(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
            latestAlertDialog().getListView().performItemClick(null, which, which);
            idle();
        }
        // A one-element array lets the anonymous observer count redraws.
        int[] redraws = {0};
        taskList(activity).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        TaskEntity changed = repository().getTaskById(1);
        changed.setNote("changed");
        // Writing the loaded task back with a new note changes the data behind the list once.
        repository().insertTask(changed);
        idle();

        // Exactly one full redraw shows that only the latest sort choice reacts to the change, not
        // one for each of the four choices.
        assertEquals(1, redraws[0]);
        // In my order the higher position comes first, so positions 3, 2, 1 give third, second,
        // first.
        List<String> myOrder = List.of("third due", "second due", "first due");
        assertEquals(myOrder, shown(activity, R.id.textTaskTitle));
        // The choice is stored, so a restarted activity keeps my order.
        assertEquals(myOrder, shown(openList(1, "Inbox"), R.id.textTaskTitle));
    }

    @Test
    public void draggingInMyOrderSavesTheNewOrder() {
        Preferences.getInstance().setTaskSortType(app, Preferences.SORT_BY_MY_ORDER, 1);
        int[] ids = new int[3];
        String[] titles = {"c", "b", "a"};
        for (int i = 0; i < 3; i++) {
            // c, b and a get positions 1, 2 and 3. Higher positions show on top, so the list reads
            // a, b, c.
            TaskEntity task = new TaskEntity(new Date(), new Date(), null, null, "never", titles[i], "", "[]", false, 1, 1, "", i + 1);
            ids[i] = (int) repository().insertTask(task);
        }
        MainActivity activity = openList(1, "Inbox");
        assertEquals(List.of("a", "b", "c"), shown(activity, R.id.textTaskTitle));

        // The list's adapter is wrapped by the expandable and draggable layers, so the TaskAdapter
        // is unwrapped first.
        TaskAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(taskList(activity).getAdapter(), TaskAdapter.class);
        // Moves child 0 to child 2 within group 0, taking a from the top to the bottom.
        adapter.onMoveChildItem(0, 0, 0, 2);
        idle();

        // After the move the order is b, c, a, and positions are renumbered from the top down as
        // 3, 2, 1: b (ids[1]) gets 3, c (ids[0]) gets 2 and a (ids[2]) gets 1.
        assertEquals(3, repository().getTaskById(ids[1]).getPosition());
        assertEquals(2, repository().getTaskById(ids[0]).getPosition());
        assertEquals(1, repository().getTaskById(ids[2]).getPosition());
        assertEquals(List.of("b", "c", "a"), shown(activity, R.id.textTaskTitle));
    }

    @Test
    public void listMenuRenamesSortsClearsCompletedAndDeletes() {
        int listId = (int) repository().insertList(new ListEntity(0, "Home", 1, 1));
        addTask("open", listId, null, false);
        TaskEntity finished = addTask("finished", listId, null, true);
        MainActivity activity = openList(listId, "Home");
        TaskFragment fragment = fragment(activity);

        // Renaming through the fragment's menu updates both the toolbar title and the drawer row.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_rename_list));
        answerNameDialog("House");
        assertEquals("House", activity.getTitle().toString());
        assertNotNull(menuRow(activity, "House"));

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        // Item 1 of the sort dialog stores my order for this list.
        latestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(Preferences.SORT_BY_MY_ORDER, Preferences.getInstance().getTaskSortType(app, listId));

        // Clearing completed tasks asks for confirmation, and only the finished task is removed.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_completed_task));
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(repository().getTaskById(finished.getId()));

        // After the list is deleted the screen falls back to All tasks and stores -2000 as the
        // last open list. The empty view then shows, so the list's open task is gone too.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_list));
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("All tasks", activity.getTitle().toString());
        assertNull(menuRow(activity, "House"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llEmpty).getVisibility());
        assertEquals("-2000", Preferences.getInstance().getLastOpenList(app).get("list_id"));
    }

    @Test
    public void addTaskDialogSavesIntoTheOpenList() {
        int listId = (int) repository().insertList(new ListEntity(0, "Home", 1, 1));
        MainActivity activity = openList(listId, "Home");

        activity.findViewById(R.id.fab).performClick();
        idle();
        AddTaskDialog dialog = (AddTaskDialog) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet");
        View sheet = dialog.getView();
        // Save stays disabled until the sheet has a title.
        assertFalse(sheet.findViewById(R.id.btnSave).isEnabled());

        sheet.findViewById(R.id.textReminderDate).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // A date of yesterday, once its time is also confirmed, is rejected with the old-date
        // warning and no reminder is kept, as the last assertion shows.
        datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(activity.getString(R.string.old_date_input_warning), ShadowToast.getTextOfLatestToast());

        ((EditText) sheet.findViewById(R.id.textAddTask)).setText("Milk");
        assertTrue(sheet.findViewById(R.id.btnSave).isEnabled());
        sheet.findViewById(R.id.btnSave).performClick();
        idle();

        assertEquals(List.of("Milk"), shown(activity, R.id.textTaskTitle));
        // The database starts empty, so the saved task has id 1.
        TaskEntity saved = repository().getTaskById(1);
        assertEquals(listId, saved.getListId());
        assertNull(saved.getReminderDate());
    }

    /**
     * Opens the add-task sheet with the floating button, types the title and returns the sheet's
     * view without saving.
     */
    private static View addTaskSheet(MainActivity activity, String title) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        View sheet = ((AddTaskDialog) activity.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet")).getView();
        ((EditText) sheet.findViewById(R.id.textAddTask)).setText(title);
        return sheet;
    }

    @Test
    public void addedTaskGoesOnTopOfTheListItIsSavedIn() {
        int work = (int) repository().insertList(new ListEntity(0, "Work", 1, 1));
        for (int i = 1; i <= 3; i++) {
            // Three tasks in Work with positions 1 to 3, which my order shows as old 3, old 2, old
            // 1.
            repository().insertTask(new TaskEntity(new Date(), new Date(), null, null, "never", "old " + i, "", "[]", false, work, 1, "", i));
        }
        Preferences.getInstance().setTaskSortType(app, Preferences.SORT_BY_MY_ORDER, work);
        View sheet = addTaskSheet(openList(1, "Inbox"), "report");
        sheet.findViewById(R.id.textList).performClick();
        // The sheet is opened from Inbox, and item 1 of the list chooser moves the task to Work,
        // as the final assertion bears out.
        latestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
        sheet.findViewById(R.id.btnSave).performClick();
        idle();

        MainActivity activity = openList(work, "Work");
        addTaskSheet(activity, "memo").findViewById(R.id.btnSave).performClick();
        idle();
        // Each task saved into a list sorted by my order goes on top. memo, added last, sits above
        // report.
        assertEquals(List.of("memo", "report", "old 3", "old 2", "old 1"), shown(activity, R.id.textTaskTitle));
    }
}
