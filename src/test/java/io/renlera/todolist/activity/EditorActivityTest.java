/*
 * Robolectric tests of EditorActivity. They cover opening a task from a list row, saving edits on
 * back, saving nothing when nothing changed, showing list and tag names when the task loads late,
 * sub-task editing, completing and deleting, and the banner. open starts the editor with a task_id
 * extra and waits until both the loaded task and the sub-task adapter exist, because loading
 * finishes off the main thread. Tests then edit through views, picker dialogs and menu callbacks,
 * and read the saved task back from the repository.
 */
package io.renlera.todolist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.MainActivity;
import io.renlera.todolist.R;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.model.SubTask;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.SubTaskUtils;
import io.renlera.todolist.view_model.TaskViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditorActivityTest extends AppTestCase {

    private EditorActivity open(int taskId) {
        Intent intent = new Intent(app, EditorActivity.class).putExtra("task_id", taskId);
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Returning earlier would let a test act before the task or the sub-task list is ready.
        waitUntil(() -> activity.mOriginalTask != null && activity.mSubTaskAdapter != null);
        return activity;
    }

    private static void chooseItem(int position) {
        // Picks the item at that position in the newest alert dialog's list, then idles.
        latestAlertDialog().getListView().performItemClick(null, position, position);
        idle();
    }

    @Test
    public void taskOpensFromTheListAndBackSavesTheEdits() {
        TaskEntity task = addTask("milk", 1, null, false);
        int home = (int) repository().insertList(new ListEntity(0, "Home", 1, 1));
        MainActivity main = startMain();
        View row = row(main.findViewById(R.id.recycler_view), R.id.textTaskTitle, "milk");
        row.findViewById(R.id.container).performClick();
        // The click only records the intent to start the editor. The test checks that intent's
        // class and task id, then starts the editor itself with open.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(task.getId(), started.getIntExtra("task_id", 0));

        EditorActivity editor = open(task.getId());
        ((EditText) editor.findViewById(R.id.taskTitle)).setText("oat milk");
        ((EditText) editor.findViewById(R.id.textNote)).setText("two cartons");
        editor.dueDateClick(null);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the due date to 4 March 2031, a date well ahead of now.
        datePicker.updateDate(2031, Calendar.MARCH, 4);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.repeatClick(null);
        // Repeat item 1 is saved as "weekly".
        chooseItem(1);
        editor.priorityClick(null);
        idle();
        // The high-priority choice in the bottom sheet is stored as priority 4.
        editor.bottomSheet.getView().findViewById(R.id.highP).performClick();
        idle();
        // Tapping the toolbar title opens the list chooser, where item 1 is Home.
        editor.findViewById(R.id.toolbarTitle).performClick();
        chooseItem(1);
        // Back saves the edits, shows the saved toast and finishes.
        editor.onBackPressed();
        idle();

        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        TaskEntity saved = repository().getTaskById(task.getId());
        assertEquals("oat milk", saved.getTitle());
        assertEquals("two cartons", saved.getNote());
        Calendar due = Calendar.getInstance();
        due.setTime(saved.getDueDate());
        assertEquals(2031, due.get(Calendar.YEAR));
        assertEquals(4, due.get(Calendar.DAY_OF_MONTH));
        assertEquals("weekly", saved.getRepeat());
        assertEquals(4, saved.getPriority());
        assertEquals(home, saved.getListId());
    }

    @Test
    public void backWithoutChangesSavesNothing() {
        TaskEntity task = addTask("same", 1, null, false);
        EditorActivity editor = open(task.getId());
        editor.onBackPressed();
        idle();

        assertTrue(editor.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // An unchanged modified date shows the task was not written.
        assertEquals(task.getModifiedDate(), repository().getTaskById(task.getId()).getModifiedDate());
    }

    @Test
    public void aTaskLoadedAfterListsAndTagsShowsThemAndBackBeforeItLoadsCloses() {
        int home = (int) repository().insertList(new ListEntity(0, "Home", 1, 1));
        // The tag is created before the task references its id through setTags.
        int work = (int) repository().insertTag(new TagEntity("Work", "5"));
        TaskEntity task = addTask("plan", home, null, false);
        task.setTags(String.valueOf(work));
        repository().insertTask(task);

        // Started with no task_id, this editor has no task, and back closes it at once.
        EditorActivity empty = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idle();
        empty.onBackPressed();
        assertTrue(empty.isFinishing());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        idle();
        // The task is loaded only after the editor has started, yet the toolbar still shows its
        // list name and the first tag chip shows the tag's name.
        editor.mViewModel.loadData(task.getId());
        waitUntil(() -> editor.mOriginalTask != null);
        assertEquals("Home", editor.toolbarTitle.getText().toString());
        assertEquals("Work", ((TextView) editor.llTagList.getChildAt(0)).getText().toString());
    }

    @Test
    public void subTasksAreAddedTickedEditedDeletedMovedAndSaved() {
        TaskEntity task = addTask("shopping", 1, null, false);
        EditorActivity editor = open(task.getId());
        EditText add = editor.findViewById(R.id.textAddSubTask);
        for (String title : new String[]{"eggs", "milk", "bread"}) {
            add.setText(title);
            // Each IME next action adds the typed text as a sub-task.
            add.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        }
        idle();
        RecyclerView list = editor.findViewById(R.id.recycler_view);
        CheckBox eggs = row(list, R.id.textCheckboxTitle, "eggs").findViewById(R.id.checkbox);
        eggs.performClick();
        // milk is deleted, leaving eggs then bread.
        row(list, R.id.textCheckboxTitle, "milk").findViewById(R.id.imgDelete).performClick();
        idle();
        ((EditText) row(list, R.id.textCheckboxTitle, "bread").findViewById(R.id.textCheckboxTitle)).setText("rye bread");
        // Moving index 0 to 1 swaps them to bread then eggs, which the saved order confirms.
        editor.mSubTaskAdapter.onItemMove(0, 1);
        // The toolbar's up button saves as back does.
        editor.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        idle();

        List<SubTask> saved = SubTaskUtils.convertToList(repository().getTaskById(task.getId()).getSubTask());
        assertEquals(2, saved.size());
        assertEquals("rye bread", saved.get(0).getTitle());
        assertFalse(saved.get(0).getChecked());
        assertEquals("eggs", saved.get(1).getTitle());
        assertTrue(saved.get(1).getChecked());
    }

    @Test
    public void tickingInTheEditorSavesAndClosesAndDeleteRemovesTheTask() {
        // The reminder is due a day from now.
        Date tomorrow = new Date(System.currentTimeMillis() + 86400000L);
        TaskEntity task = new TaskEntity(new Date(), new Date(), new Date(), tomorrow, "daily", "call", "", "[]", false, 1, 1, "2", 1);
        new TaskViewModel(app).insertTask(app, task);
        EditorActivity editor = open(task.getId());
        CheckBox checkBox = editor.findViewById(R.id.checkbox);
        checkBox.setPressed(true);
        checkBox.performClick();
        idleFor(1200);
        // Ticking in the editor saves and closes it. The next repeat, as in the list test, keeps
        // the tags and takes the alarm.
        assertTrue(editor.isFinishing());
        assertTrue(repository().getTaskById(task.getId()).getChecked());
        TaskEntity next = repository().getTaskById(task.getId() + 1);
        assertEquals("2", next.getTags());
        assertOnlyAlarmIsFor(next);

        TaskEntity other = addTask("write", 1, null, false);
        EditorActivity second = open(other.getId());
        // Delete asks for confirmation, then removes the task and closes the editor.
        second.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(second.isFinishing());
        assertNull(repository().getTaskById(other.getId()));
    }

    @Test
    public void bannerShowsUnlessAdsWereRemoved() {
        TaskEntity task = addTask("ad", 1, null, false);
        EditorActivity editor = open(task.getId());
        FrameLayout container = editor.findViewById(R.id.ad_view_container);
        // The ad container is visible and holds an AdView as its first child.
        assertEquals(View.VISIBLE, container.getVisibility());
        AdView adView = (AdView) container.getChildAt(0);
        assertNotNull(adView);
        // The stand-in serves no ad, so the failed load hides the banner.
        assertEquals(View.GONE, adView.getVisibility());

        // With the remove-ads flag set, a newly opened editor hides the whole container.
        Preferences.getInstance().setRemoveAds(app, true);
        EditorActivity withoutAds = open(task.getId());
        assertEquals(View.GONE, withoutAds.findViewById(R.id.ad_view_container).getVisibility());
    }
}
