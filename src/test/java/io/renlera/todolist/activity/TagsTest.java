/*
 * Drives the tag screens with Robolectric: the tags list, the tag editor, and the tag-picking
 * dialog of the task editor. Activities are not launched for real; each test reads the intent a
 * click started through the activity's shadow, then builds the next activity from that captured
 * intent. Data loads off the main thread, so tests wait on loaded fields with waitUntil or drain
 * queues with idle before asserting. Stored tag colors are index strings, and the tests expect
 * them to map to color resources one number higher, so "2" maps to color3 and "5" to color6.
 */
package io.renlera.todolist.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.GradientDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.MainActivity;
import io.renlera.todolist.R;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.fragment.TagDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

public class TagsTest extends AppTestCase {

    /**
     * setup takes the activity through create, start and resume, so the editor's views exist when
     * this returns.
     */
    private EditTagActivity openEditor(Intent intent) {
        return Robolectric.buildActivity(EditTagActivity.class, intent).setup().get();
    }

    /** Clicks the item with this title in the open popup menu. */
    private static void choosePopupItem(String title) {
        // Queued work runs first so that the popup window opened by the previous click is attached
        // before the search.
        idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        // A popup menu is a separate window outside the activity's view tree, so every root view
        // known to WindowManagerGlobal is searched for its first ListView.
        for (String name : windows.getViewRootNames()) {
            ListView list = first(windows.getRootView(name), ListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (title.equals(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString())) {
                    // The row view may be null here, and the position doubles as the id.
                    list.performItemClick(null, i, i);
                    return;
                }
            }
        }
        // Reached only when no window holds an item with this title.
        fail("no popup item " + title);
    }

    @Test
    public void tagsScreenListsTagsAndOpensTheEditor() {
        repository().insertTag(new TagEntity("Home", "2"));
        int work = (int) repository().insertTag(new TagEntity("Work", "5"));
        MainActivity main = startMain();
        menuRow(main, "Tags").findViewById(R.id.container).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), started.getComponent().getClassName());

        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class, started).setup().get();
        idle();
        View list = tags.findViewById(R.id.recycler_view);
        TextView workTitle = row(list, R.id.textTitle, "Work").findViewById(R.id.textTitle);
        assertEquals(ContextCompat.getColor(app, R.color.color6),
                ((GradientDrawable) workTitle.getBackground()).getColor().getDefaultColor());
        TextView homeTitle = row(list, R.id.textTitle, "Home").findViewById(R.id.textTitle);
        assertEquals(ContextCompat.getColor(app, R.color.color3),
                ((GradientDrawable) homeTitle.getBackground()).getColor().getDefaultColor());

        row(list, R.id.textTitle, "Work").findViewById(R.id.imgMenu).performClick();
        choosePopupItem(tags.getString(R.string.menu_delete_tag));
        // Choosing delete in a row's menu is expected to start an activity carrying that tag's id.
        assertEquals(work, shadowOf(tags).getNextStartedActivity().getIntExtra("tag_id", 0));

        row(list, R.id.textTitle, "Work").performClick();
        Intent edit = shadowOf(tags).getNextStartedActivity();
        assertEquals(EditTagActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(work, edit.getIntExtra("tag_id", 0));
        EditTagActivity editor = openEditor(edit);
        // The tag is loaded asynchronously, so the editor is not ready until mOriginalTag is set.
        waitUntil(() -> editor.mOriginalTag != null);
        editor.editText.setText("Office");
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        idle();
        // Here row returns null when no row shows the text; the tags screen is expected to refresh
        // after the save without being rebuilt.
        assertEquals(null, row(list, R.id.textTitle, "Work"));
        assertEquals("Office", ((TextView) row(list, R.id.textTitle, "Office").findViewById(R.id.textTitle)).getText().toString());

        tags.findViewById(R.id.fab).performClick();
        // The add button starts the editor in new-tag mode instead of passing a tag id.
        assertTrue(shadowOf(tags).getNextStartedActivity().getBooleanExtra("new_tag_key", false));
    }

    @Test
    public void tagDialogChoosesTheTaskTagsAndMakesNewOnes() {
        repository().insertTag(new TagEntity("Home", "2"));
        int work = (int) repository().insertTag(new TagEntity("Work", "5"));
        TaskEntity task = addTask("plan", 1, null, false);
        Intent intent = new Intent(app, EditorActivity.class).putExtra("task_id", task.getId());
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // Both the task and the subtask adapter load after setup, and the tag dialog needs both.
        waitUntil(() -> editor.mOriginalTask != null && editor.mSubTaskAdapter != null);

        editor.addTagClick(null);
        idle();
        // The dialog is found through the fragment manager under its simple class name, which is
        // the tag it is shown with.
        TagDialog dialog = (TagDialog) editor.getSupportFragmentManager().findFragmentByTag(TagDialog.class.getSimpleName());
        View list = dialog.getView().findViewById(R.id.recycler_view);
        CheckBox checkBox = row(list, R.id.textTitle, "Work").findViewById(R.id.checkBox);
        // The checkbox is marked pressed before the click, as a touch by a user would leave it.
        checkBox.setPressed(true);
        checkBox.performClick();
        dialog.getView().findViewById(R.id.btnNewTag).performClick();
        assertTrue(shadowOf(editor).getNextStartedActivity().getBooleanExtra("new_tag_key", false));
        dialog.getView().findViewById(R.id.btnSave).performClick();
        idle();

        // mTag holds the chosen tag ids as text; with only Work chosen, that is its id alone.
        assertEquals(String.valueOf(work), editor.mTag);
        assertEquals("Work", ((TextView) editor.llTagList.getChildAt(0)).getText().toString());
        editor.onBackPressed();
        idle();
        // The chosen tags reach the stored task only after back is pressed on the editor.
        assertEquals(String.valueOf(work), repository().getTaskById(task.getId()).getTags());
    }

    @Test
    public void tagIsCreatedEditedAndDeletedFromItsTasks() {
        EditTagActivity creator = openEditor(new Intent(app, EditTagActivity.class).putExtra("new_tag_key", true));
        creator.editText.setText("Urgent");
        creator.findViewById(R.id.color7).performClick();
        creator.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(creator.isFinishing());
        // The test expects the first tag inserted to get id 1; picking color7 stores "6", one
        // below the resource number.
        TagEntity tag = repository().getTagById(1);
        assertEquals("Urgent", tag.getTitle());
        assertEquals("6", tag.getColor());

        EditTagActivity editor = openEditor(new Intent(app, EditTagActivity.class).putExtra("tag_id", 1));
        waitUntil(() -> editor.mOriginalTag != null);
        // When the editor opens, the marker beside the stored color's swatch is shown.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imgColor7).getVisibility());
        editor.findViewById(R.id.color2).performClick();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertEquals("1", repository().getTagById(1).getColor());

        repository().insertTag(new TagEntity("Other", "0"));
        TaskEntity task = addTask("report", 1, null, false);
        // The task lists both tags, so deleting tag 1 should leave only "2" in its tag text.
        task.setTags("1,2");
        repository().insertTask(task);
        // The controller is kept so that the test can step the screen's lifecycle by hand below.
        ActivityController<EditTagActivity> controller = Robolectric.buildActivity(EditTagActivity.class,
                new Intent(app, EditTagActivity.class).putExtra("tag_id", 1)).setup();
        EditTagActivity deleter = controller.get();
        waitUntil(() -> deleter.mOriginalTag != null);
        deleter.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exactly one queued main-looper task runs, so the screen can start finishing before the
        // rest of the queue is drained.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // As the system does, a finishing screen is stopped before the tasks' query returns.
        if (deleter.isFinishing()) {
            controller.pause().stop().destroy();
        }
        idle();
        assertTrue(deleter.isFinishing());

        assertNull(repository().getTagById(1));
        // Tag 1 is removed from the text of every task that listed it, even though the screen was
        // destroyed while that work was pending.
        assertEquals("2", repository().getTaskById(task.getId()).getTags());
    }
}
