/*
 * Runs the screen for creating or editing a tag, which is a title plus one of twelve colour
 * swatches. onCreate builds the views, toolbar and swatches first, then the view model. The intent
 * extras "new_tag_key" and "tag_id" choose add mode or load an existing tag, whose LiveData fills
 * in the title and colour and keeps a copy in mOriginalTag. The chosen colour lives in mTagColorId
 * as an index from 0 to 11 and is stored as its decimal string. Saving passes the title and index
 * to the tag view model. Deleting removes the tag, then removes its id from each task's
 * comma-separated tag list before the screen closes.
 */
package io.renlera.todolist.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import io.renlera.todolist.R;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.view_model.TagEditorViewModel;
import io.renlera.todolist.view_model.TaskViewModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditTagActivity extends AppCompatActivity {

    EditText editText;
    Toolbar toolbar;
    /**
     * False unless the intent sets "new_tag_key". It decides the toolbar title, whether the delete
     * item is shown, and which branch save() takes.
     */
    boolean mNewTag;
    /**
     * Zero-based swatch index, so the default of 3 checks the fourth swatch for a new tag. Valid
     * values run from 0 to 11, matching color1 to color12.
     */
    int mTagColorId = 3;
    TagEditorViewModel mTagViewModel;
    private TaskViewModel mTaskViewModel;
    /**
     * Checkmark overlays, one per swatch. Colour index n is shown by imgCheckedColor(n+1).
     */
    ImageView imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4, imgCheckedColor5, imgCheckedColor6, imgCheckedColor7,
            imgCheckedColor8, imgCheckedColor9, imgCheckedColor10, imgCheckedColor11, imgCheckedColor12;
    /**
     * Null until the LiveData delivers a tag. save() compares against it, and the delete dialog
     * reads its id.
     */
    TagEntity mOriginalTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        ThemeHelper.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_tag);
        // Order matters: initColor must fill the checkmark fields and initView must fill editText
        // before initViewModel, because the observer and requestFocus use them.
        initView();
        initToolbar();
        initColor();
        initViewModel();
    }

    private void initView() {
        editText = findViewById(R.id.editTextTitle);
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the Up arrow. Its press arrives as android.R.id.home in onOptionsItemSelected,
        // which closes the screen without saving.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initViewModel() {
        mTagViewModel = new ViewModelProvider(this).get(TagEditorViewModel.class);
        // Fires each time the loaded tag changes. The stored colour string is parsed back to the
        // index; for example, "7" sets mTagColorId to 7 and checks imgCheckedColor8.
        mTagViewModel.mLiveTag.observe(this, tagEntity -> {
            if (tagEntity != null) {
                editText.setText(tagEntity.getTitle());
                mTagColorId = Integer.parseInt(tagEntity.getColor());
                setCheckedColor(mTagColorId, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                        imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                        imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
                // Kept so save() can tell whether anything changed and delete can read the tag's
                // id.
                mOriginalTag = tagEntity;
            }
        });

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing key reads as false, so the screen then runs in edit mode.
            mNewTag = extras.getBoolean("new_tag_key");
        }
        if (mNewTag) {
            editText.requestFocus();
            getSupportActionBar().setTitle(getString(R.string.menu_add_tag));
        } else {
            getSupportActionBar().setTitle(getString(R.string.menu_edit_tag));
            if (extras != null) {
                // Bundle.getInt returns 0 if "tag_id" is absent, so loadData is then asked for id
                // 0.
                int id = extras.getInt("tag_id");
                mTagViewModel.loadData(id);
            }
        }
    }

    /**
     * Paints the twelve swatches, finds their checkmarks, marks the current index, and attaches
     * one click listener per swatch.
     */
    private void initColor() {
        View color1 = findViewById(R.id.color1);
        View color2 = findViewById(R.id.color2);
        View color3 = findViewById(R.id.color3);
        View color4 = findViewById(R.id.color4);
        View color5 = findViewById(R.id.color5);
        View color6 = findViewById(R.id.color6);
        View color7 = findViewById(R.id.color7);
        View color8 = findViewById(R.id.color8);
        View color9 = findViewById(R.id.color9);
        View color10 = findViewById(R.id.color10);
        View color11 = findViewById(R.id.color11);
        View color12 = findViewById(R.id.color12);
        // Dark theme uses the "D" colour resources; otherwise the plain ones are used. Swatch
        // positions stay the same in both cases.
        if (ThemeHelper.isDarkTheme(this)) {
            color1.setBackgroundColor(getResources().getColor(R.color.color1D));
            color2.setBackgroundColor(getResources().getColor(R.color.color2D));
            color3.setBackgroundColor(getResources().getColor(R.color.color3D));
            color4.setBackgroundColor(getResources().getColor(R.color.color4D));
            color5.setBackgroundColor(getResources().getColor(R.color.color5D));
            color6.setBackgroundColor(getResources().getColor(R.color.color6D));
            color7.setBackgroundColor(getResources().getColor(R.color.color7D));
            color8.setBackgroundColor(getResources().getColor(R.color.color8D));
            color9.setBackgroundColor(getResources().getColor(R.color.color9D));
            color10.setBackgroundColor(getResources().getColor(R.color.color10D));
            color11.setBackgroundColor(getResources().getColor(R.color.color11D));
            color12.setBackgroundColor(getResources().getColor(R.color.color12D));

        } else {
            color1.setBackgroundColor(getResources().getColor(R.color.color1));
            color2.setBackgroundColor(getResources().getColor(R.color.color2));
            color3.setBackgroundColor(getResources().getColor(R.color.color3));
            color4.setBackgroundColor(getResources().getColor(R.color.color4));
            color5.setBackgroundColor(getResources().getColor(R.color.color5));
            color6.setBackgroundColor(getResources().getColor(R.color.color6));
            color7.setBackgroundColor(getResources().getColor(R.color.color7));
            color8.setBackgroundColor(getResources().getColor(R.color.color8));
            color9.setBackgroundColor(getResources().getColor(R.color.color9));
            color10.setBackgroundColor(getResources().getColor(R.color.color10));
            color11.setBackgroundColor(getResources().getColor(R.color.color11));
            color12.setBackgroundColor(getResources().getColor(R.color.color12));
        }
        imgCheckedColor1 = findViewById(R.id.imgColor1);
        imgCheckedColor2 = findViewById(R.id.imgColor2);
        imgCheckedColor3 = findViewById(R.id.imgColor3);
        imgCheckedColor4 = findViewById(R.id.imgColor4);
        imgCheckedColor5 = findViewById(R.id.imgColor5);
        imgCheckedColor6 = findViewById(R.id.imgColor6);
        imgCheckedColor7 = findViewById(R.id.imgColor7);
        imgCheckedColor8 = findViewById(R.id.imgColor8);
        imgCheckedColor9 = findViewById(R.id.imgColor9);
        imgCheckedColor10 = findViewById(R.id.imgColor10);
        imgCheckedColor11 = findViewById(R.id.imgColor11);
        imgCheckedColor12 = findViewById(R.id.imgColor12);

        // Marks the default index before any stored tag arrives. For an edited tag, the observer
        // later replaces this with the stored colour.
        setCheckedColor(mTagColorId, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);

        // The listeners assign indices from zero: color1 gives 0 and color12 gives 11. save()
        // writes these same numbers, so changing the order would change the meaning of stored
        // tags.
        color1.setOnClickListener(view -> {
            mTagColorId = 0;
            setCheckedColor(0, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color2.setOnClickListener(view -> {
            mTagColorId = 1;
            setCheckedColor(1, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color3.setOnClickListener(view -> {
            mTagColorId = 2;
            setCheckedColor(2, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color4.setOnClickListener(view -> {
            mTagColorId = 3;
            setCheckedColor(3, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color5.setOnClickListener(view -> {
            mTagColorId = 4;
            setCheckedColor(4, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color6.setOnClickListener(view -> {
            mTagColorId = 5;
            setCheckedColor(5, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color7.setOnClickListener(view -> {
            mTagColorId = 6;
            setCheckedColor(6, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color8.setOnClickListener(view -> {
            mTagColorId = 7;
            setCheckedColor(7, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color9.setOnClickListener(view -> {
            mTagColorId = 8;
            setCheckedColor(8, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color10.setOnClickListener(view -> {
            mTagColorId = 9;
            setCheckedColor(9, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color11.setOnClickListener(view -> {
                mTagColorId = 10;
                setCheckedColor(10, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                        imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                        imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });

        color12.setOnClickListener(view -> {
            mTagColorId = 11;
            setCheckedColor(11, imgCheckedColor1, imgCheckedColor2, imgCheckedColor3, imgCheckedColor4,
                    imgCheckedColor5, imgCheckedColor6, imgCheckedColor7, imgCheckedColor8, imgCheckedColor9,
                    imgCheckedColor10, imgCheckedColor11, imgCheckedColor12);
        });
    }

    /**
     * Hides all twelve checkmarks, then shows the one for colorId, so at most one is ever visible.
     * An id outside 0 to 11 matches no case and leaves all of them hidden.
     */
    private void setCheckedColor(int colorId, ImageView imgColor1, ImageView imgColor2, ImageView imgColor3, ImageView imgColor4,
                                 ImageView imgColor5, ImageView imgColor6, ImageView imgColor7, ImageView imgColor8,
                                 ImageView imgColor9, ImageView imgColor10, ImageView imgColor11, ImageView imgColor12) {
        imgColor1.setVisibility(View.INVISIBLE);
        imgColor2.setVisibility(View.INVISIBLE);
        imgColor3.setVisibility(View.INVISIBLE);
        imgColor4.setVisibility(View.INVISIBLE);
        imgColor5.setVisibility(View.INVISIBLE);
        imgColor6.setVisibility(View.INVISIBLE);
        imgColor7.setVisibility(View.INVISIBLE);
        imgColor8.setVisibility(View.INVISIBLE);
        imgColor9.setVisibility(View.INVISIBLE);
        imgColor10.setVisibility(View.INVISIBLE);
        imgColor11.setVisibility(View.INVISIBLE);
        imgColor12.setVisibility(View.INVISIBLE);

        switch (colorId) {
            case 0:
                imgColor1.setVisibility(View.VISIBLE);
                break;
            case 1:
                imgColor2.setVisibility(View.VISIBLE);
                break;
            case 2:
                imgColor3.setVisibility(View.VISIBLE);
                break;
            case 3:
                imgColor4.setVisibility(View.VISIBLE);
                break;
            case 4:
                imgColor5.setVisibility(View.VISIBLE);
                break;
            case 5:
                imgColor6.setVisibility(View.VISIBLE);
                break;
            case 6:
                imgColor7.setVisibility(View.VISIBLE);
                break;
            case 7:
                imgColor8.setVisibility(View.VISIBLE);
                break;
            case 8:
                imgColor9.setVisibility(View.VISIBLE);
                break;
            case 9:
                imgColor10.setVisibility(View.VISIBLE);
                break;
            case 10:
                imgColor11.setVisibility(View.VISIBLE);
                break;
            case 11:
                imgColor12.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_tag_menu, menu);
        // A tag being added has no stored record yet, so the delete action is hidden.
        if (mNewTag) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up arrow: closes the screen without saving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        // Saving also closes the screen, because save() ends with finish().
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }

        if (item.getItemId() == R.id.action_delete) {
            showDeleteTagDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation first. The negative button has no listener, so it only dismisses the
     * dialog.
     */
    private void showDeleteTagDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_tag_dg_title))
                .setMessage(getString(R.string.delete_tag_dg_msg))
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    // The tag is deleted first; then its id is stripped from tasks, using the copy
                    // kept in mOriginalTag. resetTaskTag closes the screen once the tasks are read.
                    mTagViewModel.deleteTag();
                    resetTaskTag(mOriginalTag.getId());
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * The TaskViewModel is created lazily, only when a delete happens.
     */
    private void resetTaskTag(int tagId) {
        if (mTaskViewModel == null) {
            mTaskViewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        }
        // Wraps the id in %, so 5 becomes "%5%". A pattern like that can also catch ids such as 15
        // or 25, so the loop below compares each id exactly before changing a task.
        String tagIdPattern = "%" + tagId + "%";
        mTaskViewModel.getAllTasksFromTag(tagIdPattern).observe(this, taskEntities -> {
            if (taskEntities != null) {
                for (int i = 0; i < taskEntities.size(); i++) {
                    // A task's tags are stored as comma-separated ids, for example "2,5,15".
                    String[] tagIdArr = taskEntities.get(i).getTags().split(",");
                    for (String s : tagIdArr) {
                        // Skips pieces that are not numbers, such as the empty piece produced by
                        // an empty tag string.
                        if (!s.matches("\\d+(?:\\.\\d+)?")) {
                            continue;
                        }
                        int currentId = Integer.parseInt(s);
                        // Worked example: tagId 5 with "2,5,15". The piece "5" matches, remove
                        // drops that piece, and the rebuilt string is "2,15"; "15" itself never
                        // matches 5.
                        if (tagId == currentId) {
                            TaskEntity taskEntity = taskEntities.get(i);
                            List<String> newTagIdArr = new ArrayList<>(Arrays.asList(tagIdArr));
                            newTagIdArr.remove(s);
                            StringBuilder builder = new StringBuilder();
                            // Joins the remaining ids with commas and no trailing comma. If the
                            // removed id was the only one, the result is an empty string.
                            for (int j = 0; j < newTagIdArr.size(); j++) {
                                if (j == 0) {
                                    builder.append(newTagIdArr.get(j));
                                } else {
                                    builder.append(",").append(newTagIdArr.get(j));
                                }
                            }
                            taskEntity.setTags(builder.toString());
                            // Writes the edited task back through the task view model.
                            mTaskViewModel.insertTask(this, taskEntity);
                            // Stops after the first match, so only one occurrence of the id is
                            // removed from each task.
                            break;
                        }
                    }
                }
            }
            // Runs inside the observer after the first delivery, so the screen closes once the
            // matching tasks have been handled, even when none matched or the list was null.
            finish();
        });
    }


    /**
     * In add mode the tag is always written, even with an empty title. In edit mode a write
     * happens only when the trimmed title or the colour index differs; for example, original "
     * Work " with colour "2" against typed "Work" with index 2 writes nothing. If the tag has not
     * loaded yet, nothing is written. The screen closes in every case.
     */
    public void save() {
        if (mNewTag) {
            mTagViewModel.insertTag(editText.getText().toString(), String.valueOf(mTagColorId));
        } else {
            if (mOriginalTag != null) {
                if (!mOriginalTag.getTitle().trim().equals(editText.getText().toString().trim()) || Integer.parseInt(mOriginalTag.getColor()) != mTagColorId)
                    mTagViewModel.insertTag(editText.getText().toString(), String.valueOf(mTagColorId));
            }
        }
        finish();
    }

}
