/*
 * Runs with the night resource qualifier, seeds a tag, a group and a task, then opens each screen
 * in turn: main, tags, tag editor, task editor and reorder. It checks that the theme is seen as
 * dark, that primary text is light, that stored color "0" uses the night palette entry color1D in
 * both the tags list and the tag editor, and that the sheets and dialogs open without error.
 */
package io.renlera.todolist.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import io.renlera.todolist.AppTestCase;
import io.renlera.todolist.MainActivity;
import io.renlera.todolist.R;
import io.renlera.todolist.activity.EditTagActivity;
import io.renlera.todolist.activity.EditorActivity;
import io.renlera.todolist.activity.ReorderActivity;
import io.renlera.todolist.activity.TagsActivity;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.fragment.TagDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * "+night" is added to Robolectric's device qualifiers, so resources resolve from the night
 * variants.
 */
@Config(qualifiers = "+night")
public class ThemeTest extends AppTestCase {

    @Test
    public void nightModeOpensEveryScreenWithTheDarkStylesAndPalettes() {
        repository().insertTag(new TagEntity("Home", "0"));
        GroupEntity group = new GroupEntity(0, "Work");
        group.setPosition(1);
        repository().insertGroup(group);
        addTask("plan", 1, null, false);

        MainActivity main = startMain();
        assertTrue(ThemeHelper.isDarkTheme(main));
        // The dark theme's primary text is light.
        assertTrue(Color.luminance(ThemeHelper.getTextColor(main, android.R.attr.textColorPrimary)) > 0.5f);
        main.findViewById(R.id.fab).performClick();
        // The group dialog is opened directly through the main activity's edit callback instead of
        // through a row menu.
        main.onGroupItemEdit(1);
        idle();
        FragmentManager fragments = main.getSupportFragmentManager();
        // The add button is expected to have opened a bottom sheet under the tag
        // "ModalBottomSheet".
        assertNotNull(fragments.findFragmentByTag("ModalBottomSheet"));
        assertNotNull(fragments.findFragmentByTag("EditGroupDialog"));

        // No intent is needed; the tags screen lists every stored tag.
        TagsActivity tags = Robolectric.buildActivity(TagsActivity.class).setup().get();
        idle();
        TextView chip = row(tags.findViewById(R.id.recycler_view), R.id.textTitle, "Home").findViewById(R.id.textTitle);
        assertEquals(ContextCompat.getColor(app, R.color.color1D), ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor());

        EditTagActivity editTag = Robolectric.buildActivity(EditTagActivity.class,
                new Intent(app, EditTagActivity.class).putExtra("new_tag_key", true)).setup().get();
        assertEquals(ContextCompat.getColor(app, R.color.color1D), ((ColorDrawable) editTag.findViewById(R.id.color1).getBackground()).getColor());

        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class,
                new Intent(app, EditorActivity.class).putExtra("task_id", 1)).setup().get();
        // Priority opens the shared bottom sheet, and add tag opens TagDialog; a null view is
        // passed to both handlers.
        editor.priorityClick(null);
        editor.addTagClick(null);
        idle();
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag("ModalBottomSheet"));
        assertNotNull(editor.getSupportFragmentManager().findFragmentByTag(TagDialog.class.getSimpleName()));

        // The reorder screen only has to set up and idle under night resources without throwing.
        Robolectric.buildActivity(ReorderActivity.class).setup();
        idle();
    }
}
