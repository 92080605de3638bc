/*
 * Seeds two groups and two lists, records one list as the last one opened, and reaches the reorder
 * screen through the main menu's "Edit lists" row. It then moves one list and one group by calling
 * the drag callbacks of the ExMenuAdapter wrapped inside the screen's RecyclerView adapter. After
 * back is pressed, it checks that the stored last-open group follows the moved list, and that a
 * freshly started main screen shows the new order.
 */
package io.renlera.todolist.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.MainActivity;
import io.renlera.todolist.R;
import io.renlera.todolist.adapter.ExMenuAdapter;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.preferences.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.List;

public class ReorderActivityTest extends AppTestCase {

    /**
     * Id 0 is passed for a new row, and the id the repository returns is narrowed to int for use
     * as a group id below.
     */
    private int addGroup(String title, int position) {
        GroupEntity group = new GroupEntity(0, title);
        group.setPosition(position);
        return (int) repository().insertGroup(group);
    }

    @Test
    public void draggedGroupsAndListsKeepTheirNewPlaces() {
        int work = addGroup("Work", 1);
        int play = addGroup("Play", 2);
        // Home sits in group 1 at position 1, while Report sits in the new Work group at position
        // 0.
        int home = (int) repository().insertList(new ListEntity(0, "Home", 1, 1));
        repository().insertList(new ListEntity(0, "Report", work, 0));
        HashMap<String, String> last = new HashMap<>();
        // The stored group id is that of Home's group before the move; after the move the test
        // expects it to hold Play's id instead.
        last.put("group_id", "1");
        last.put("list_id", String.valueOf(home));
        last.put("list_name", "Home");
        Preferences.getInstance().setLastOpenList(app, last);
        MainActivity main = startMain();

        menuRow(main, "Edit lists").findViewById(R.id.container).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ReorderActivity reorder = Robolectric.buildActivity(ReorderActivity.class, started).setup().get();
        idle();
        RecyclerView list = reorder.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, row(list, R.id.textTitle, "Home").findViewById(R.id.drag_handle).getVisibility());
        // The drag callbacks live on the inner ExMenuAdapter, so it is unwrapped from the adapter
        // chain set on the RecyclerView.
        ExMenuAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(list.getAdapter(), ExMenuAdapter.class);
        // Together these moves are expected to put Home under Play and Play ahead of Work, as the
        // row order checked below shows.
        adapter.onMoveChildItem(0, 1, 2, 0);
        adapter.onMoveGroupItem(1, 2);
        // The checks after this read stored state, so the new order must be saved by the time back
        // has been handled and the queue has idled.
        reorder.onBackPressed();
        idle();

        assertEquals(String.valueOf(play), Preferences.getInstance().getLastOpenList(app).get("group_id"));
        MainActivity restarted = startMain();
        List<String> rows = texts(restarted.findViewById(R.id.menu_recycler_view), R.id.textTitle);
        // Only the first seven rows are compared, so any rows after Report do not affect the test.
        assertEquals(List.of("Lists", "All tasks", "Inbox", "Play", "Home", "Work", "Report"), rows.subList(0, 7));
        // Home, the last-opened list, is expected to keep a row background of this color after
        // being moved to another group.
        assertEquals(0x1f000000, ((ColorDrawable) menuRow(restarted, "Home").getBackground()).getColor());
    }
}
