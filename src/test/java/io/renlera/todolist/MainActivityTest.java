/*
 * Robolectric tests of the main screen's navigation drawer. Each test seeds groups, lists and
 * tasks through the shared repository, starts MainActivity, and checks the drawer's rows,
 * open-task counts, highlighting, collapse state and which list opens. The helpers find a group's
 * index among the activity's menu headers and send a synthetic tap through the drawer's
 * RecyclerView, so expand and collapse go through the same touch handling a finger would. Several
 * tests start the activity a second time to check that state written to Preferences is read back
 * on start, such as the last open list or a group's expand state.
 */
package io.renlera.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.fragment.EditGroupDialog;
import io.renlera.todolist.fragment.TaskFragment;
import io.renlera.todolist.preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    /**
     * Inserts a group at position 1 holding one list at position 1, linking the list by the id the
     * repository returns for the group rather than the 0 passed to the constructor. Returns that
     * id so tests can compare it with stored expand state and dialog arguments.
     */
    private int addGroupWithList(String group, String list) {
        GroupEntity groupEntity = new GroupEntity(0, group);
        groupEntity.setPosition(1);
        int groupId = (int) repository().insertGroup(groupEntity);
        repository().insertList(new ListEntity(0, list, groupId, 1));
        return groupId;
    }

    /**
     * Linear search of mMenuHeaders by title. The index it returns is the form the activity's
     * group callbacks take. When no header matches it throws an AssertionError carrying the title,
     * so the test fails instead of passing -1 on.
     */
    private static int groupPosition(MainActivity activity, String title) {
        for (int i = 0; i < activity.mMenuHeaders.size(); i++) {
            if (activity.mMenuHeaders.get(i).getTitle().equals(title)) {
                return i;
            }
        }
        throw new AssertionError(title);
    }

    /** A tap on a row, as the expandable item manager sees it. */
    private static void tap(View list, View row) {
        long time = SystemClock.uptimeMillis();
        // A row's left and top are relative to its parent, the drawer list, so x and y land at the
        // row's centre in the list's own coordinates. For example, a row at top 96 with height 48
        // gives y = 120.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which makes a short tap and
        // not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles so the caller reads rows only after the tap's effect has been applied.
        idle();
    }

    @Test
    public void startOpensAllTasksWithTheDrawerRows() {
        MainActivity activity = startMain();

        assertEquals("All tasks", activity.getTitle().toString());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(fragment instanceof TaskFragment);
        // The All tasks view is opened with list_id -2000. This is the same value the
        // list-deletion test expects to be stored as the last open list.
        assertEquals(-2000, fragment.getArguments().getInt("list_id"));
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        // Passing the title as the assertion message names whichever row is missing.
        for (String title : new String[]{"Lists", "All tasks", "Inbox", "High priority", "Medium priority", "Low priority",
                "No priority", "Edit lists", "Add list", "Add group", "Tags"}) {
            assertNotNull(title, menuRow(activity, title));
        }
    }

    @Test
    public void rowsShowOpenTaskCountsAndTheOpenListIsHighlighted() {
        // Three tasks go into list 1, one of them finished. Only open tasks are counted, so Inbox,
        // All tasks and No priority each show 2.
        addTask("a", 1, null, false);
        addTask("b", 1, null, false);
        addTask("done", 1, null, true);
        MainActivity activity = startMain();

        View inbox = menuRow(activity, "Inbox");
        assertEquals("2", ((TextView) inbox.findViewById(R.id.textCount)).getText().toString());
        View all = menuRow(activity, "All tasks");
        assertEquals("2", ((TextView) all.findViewById(R.id.textCount)).getText().toString());
        assertEquals("2", ((TextView) menuRow(activity, "No priority").findViewById(R.id.textCount)).getText().toString());
        // All tasks is the view open at start, so its row carries the highlight colour.
        // highlighted() treats any non-zero colour as highlighted.
        assertEquals(0x1f000000, ((ColorDrawable) all.getBackground()).getColor());

        // A task added while the activity is running must change Inbox from 2 to 3 with no
        // restart. The drawer counts therefore follow the data as it changes.
        addTask("c", 1, null, false);
        idle();
        assertEquals("3", ((TextView) menuRow(activity, "Inbox").findViewById(R.id.textCount)).getText().toString());
    }

    /** The titles of the drawer rows shown highlighted. */
    private static List<String> highlighted(MainActivity activity) {
        RecyclerView drawer = activity.findViewById(R.id.menu_recycler_view);
        row(drawer, R.id.textTitle, "");
        List<String> titles = new ArrayList<>();
        // Only child views currently attached to the drawer are checked, not every adapter item.
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            // A row counts as highlighted only when its background is a ColorDrawable with a
            // non-zero colour. A colour of 0 or any other drawable type means no highlight.
            if (row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground()).getColor() != 0) {
                titles.add(((TextView) row.findViewById(R.id.textTitle)).getText().toString());
            }
        }
        return titles;
    }

    @Test
    public void aRecycledRowKeepsNoHighlight() {
        int groupId = addGroupWithList("Work", "Reports");
        // Budget goes into the same group at position 2, so Work holds two lists and only one of
        // them is opened.
        repository().insertList(new ListEntity(0, "Budget", groupId, 2));
        MainActivity activity = startMain();
        View drawer = activity.findViewById(R.id.menu_recycler_view);
        // Opening Reports gives its row the highlight, and Work is then collapsed with that
        // highlighted view still around.
        menuRow(activity, "Reports").findViewById(R.id.container).performClick();
        idle();

        tap(drawer, menuRow(activity, "Work"));
        // Collapsing and expanding both groups takes every row view that Work left behind.
        for (String group : new String[]{"Priority", "Manage", "Priority", "Manage"}) {
            tap(drawer, menuRow(activity, group));
        }
        // Views that Work left behind are now reused for other rows, and none of them may still
        // show the Reports highlight.
        assertEquals(List.of(), highlighted(activity));
        tap(drawer, menuRow(activity, "Work"));
        // Expanding Work again must highlight only Reports, the open list, and not Budget.
        assertEquals(List.of("Reports"), highlighted(activity));
    }

    @Test
    public void choosingAListOpensItAndRemembersIt() {
        MainActivity activity = startMain();

        // The click goes to the row's container view, which is the part that takes clicks.
        menuRow(activity, "Inbox").findViewById(R.id.container).performClick();
        idle();

        assertEquals("Inbox", activity.getTitle().toString());
        HashMap<String, String> last = Preferences.getInstance().getLastOpenList(activity);
        // The choice is stored as strings: Inbox is list 1 in group 1.
        assertEquals("1", last.get("list_id"));
        assertEquals("1", last.get("group_id"));
        Bundle arguments = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getArguments();
        assertEquals(1, arguments.getInt("list_id"));

        // A fresh activity reads the stored last open list and opens Inbox instead of All tasks.
        MainActivity restarted = startMain();
        assertEquals("Inbox", restarted.getTitle().toString());
    }

    @Test
    public void groupsCollapseAndKeepTheirState() {
        int groupId = addGroupWithList("Work", "Reports");
        MainActivity activity = startMain();
        assertNotNull(menuRow(activity, "Reports"));

        // Tapping the group header collapses Work, which removes its Reports row and stores false
        // as the expand state under the group's id.
        tap(activity.findViewById(R.id.menu_recycler_view), menuRow(activity, "Work"));
        assertNull(menuRow(activity, "Reports"));
        assertFalse(Preferences.getInstance().getExpandState(activity, groupId));

        MainActivity restarted = startMain();
        assertNull(menuRow(restarted, "Reports"));
        assertNotNull(menuRow(restarted, "Work"));
    }

    @Test
    public void addListAndGroupFromTheDrawer() {
        MainActivity activity = startMain();

        menuRow(activity, "Add list").findViewById(R.id.container).performClick();
        // An empty name adds nothing and shows the empty-input warning as a toast.
        answerNameDialog("");
        assertEquals(activity.getString(R.string.empty_input_warning), ShadowToast.getTextOfLatestToast());
        // The dialog is opened again for a second answer.
        menuRow(activity, "Add list").findViewById(R.id.container).performClick();
        answerNameDialog("Home");
        assertNotNull(menuRow(activity, "Home"));
        // A list added from the drawer lands in group 1, and it is checked as the last entry of
        // mListEntities.
        assertEquals(1, activity.mListEntities.get(activity.mListEntities.size() - 1).getGroupId());

        menuRow(activity, "Add group").findViewById(R.id.container).performClick();
        answerNameDialog("Work");
        View work = menuRow(activity, "Work");
        assertNotNull(work);
        // The new group's row shows its menu icon.
        assertEquals(View.VISIBLE, work.findViewById(R.id.imgMenu).getVisibility());
    }

    @Test
    public void groupMenuEditsRenamesUngroupsAndDeletes() {
        int groupId = addGroupWithList("Work", "Reports");
        MainActivity activity = startMain();

        // Calls the activity's group callback directly with the header index, skipping the popup
        // menu. The edit dialog is then looked up by its fragment tag.
        activity.onGroupItemEdit(groupPosition(activity, "Work"));
        idle();
        EditGroupDialog dialog = (EditGroupDialog) activity.getSupportFragmentManager().findFragmentByTag("EditGroupDialog");
        assertEquals(groupId, dialog.getArguments().getInt("group_id"));
        // The dialog is dismissed and idled away before the rename, so the next name dialog is the
        // one answered.
        dialog.dismiss();
        idle();

        activity.onGroupItemRenamed(groupPosition(activity, "Work"));
        answerNameDialog("Office");
        assertNotNull(menuRow(activity, "Office"));

        // Removing with true keeps the group's lists. Reports is still shown and its entry is
        // moved into group 1.
        activity.onGroupItemRemoved(groupPosition(activity, "Office"), true);
        idle();
        assertNull(menuRow(activity, "Office"));
        assertEquals(1, activity.mListEntities.get(1).getGroupId());
        assertNotNull(menuRow(activity, "Reports"));

        menuRow(activity, "Add group").findViewById(R.id.container).performClick();
        answerNameDialog("Empty");
        // Removing with false, on a group that holds no lists, deletes it, leaving a single group
        // in mGroupEntities.
        activity.onGroupItemRemoved(groupPosition(activity, "Empty"), false);
        idle();
        assertNull(menuRow(activity, "Empty"));
        assertEquals(1, activity.mGroupEntities.size());
    }
}
