/*
 * Shows and edits one task, whose id comes from the intent extras. EditorViewModel loads the task,
 * and its observer copies each field into member state: list id, tag string, priority, repeat
 * code, checked flag, due and reminder calendars, and subtasks. It then mirrors that state in the
 * views. Pickers and dialogs change the members and refresh the matching views. Leaving through
 * back, the home button or a checkbox tap runs saveAndReturn, which compares the state with the
 * loaded TaskEntity, saves only when something differs, and then finishes. Separate observers keep
 * the toolbar list title and the tag chips in step with the stored lists and tags.
 */
package io.renlera.todolist.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import io.renlera.todolist.R;
import io.renlera.todolist.adapter.SubTaskAdapter;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.fragment.PriorityDialog;
import io.renlera.todolist.fragment.TagDialog;
import io.renlera.todolist.helpers.ColorHelper;
import io.renlera.todolist.helpers.DragItemTouchHelper;
import io.renlera.todolist.helpers.RepeatHelper;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.model.SubTask;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.SubTaskUtils;
import io.renlera.todolist.util.Utils;
import io.renlera.todolist.view_model.EditorViewModel;
import io.renlera.todolist.view_model.ListViewModel;
import io.renlera.todolist.view_model.TagViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Keeps an editable copy of the task in plain fields. Only the title and note are read back from
 * views when saving; every other value comes from the fields.
 */
@SuppressWarnings("ConstantConditions")
public class EditorActivity extends AppCompatActivity {

    /**
     * Created only when ads are not removed, so it stays null otherwise; only initAd and
     * loadBanner touch it.
     */
    private AdView adView;
    EditorViewModel mViewModel;
    ListViewModel mListViewModel;
    TagViewModel mTagViewModel;

    /**
     * Baseline for change detection, assigned last in the task observer. It stays null until the
     * task has loaded, and while it is null saveAndReturn finishes without saving.
     */
    TaskEntity mOriginalTask;
    /**
     * Passed unchanged to insertTask so a saved task keeps its creation date.
     */
    Date mCreationDate;
    /**
     * A null value means no due date; in the change check it counts as time 0.
     */
    Calendar mDueCalendar;
    Calendar mReminderCalendar;
    /**
     * "never" means no repeat. Any other value is whatever RepeatHelper.getRepeatCode returns for
     * the chosen label.
     */
    String mRepeatCode = "never";
    /**
     * Id 1 is always shown as the inbox title, whatever the list entities say.
     */
    int mListId = 1;
    /**
     * Replaced wholesale by the list observer. showListDialog relies on its order so that a dialog
     * index maps back to the same entity.
     */
    List<ListEntity> mListEntities = new ArrayList<>();
    /**
     * Ranges from 1 (none) to 4 (high); the display code treats any other value as no priority.
     */
    int mPriority = 1;
    /**
     * One instance is reused for every priority click. Its callback is wired once in initLayout.
     */
    PriorityDialog bottomSheet = new PriorityDialog();
    /**
     * Comma-separated tag ids; an empty string means no tags.
     */
    String mTag = "";
    private List<TagEntity> mTagEntities = new ArrayList<>();

    TextView mTextPriority;
    TextView mTitle;
    TextView toolbarTitle;
    TextView mTextNote;
    boolean mChecked;
    TextView mDueText;
    TextView mReminderText;
    TextView mRepeatText;
    CheckBox checkBox;
    LinearLayout llTagList;
    ImageView imgDeleteDueDate;
    ImageView imgDeleteReminder;
    ImageView imgDeleteRepeat;
    EditText textAddSubTask;
    RecyclerView mSubTaskRecyclerView;
    SubTaskAdapter mSubTaskAdapter;
    /**
     * Stays null until the background parse started by the task observer assigns it. The adapter
     * is built from this same list object.
     */
    List<SubTask> mSubTaskList;
    /**
     * Assigned in initSubTaskList after the adapter's drag listener is set. The listener reads
     * this field only when a drag starts.
     */
    ItemTouchHelper mItemTouchHelper;
    private int iconColor;
    private int primaryColor;
    private int secondaryColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the layout is inflated with the chosen
        // theme.
        ThemeHelper.setTheme(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        // Views must be looked up before initViewModel, because its observers write to them.
        initLayout();
        initToolbar();
        initViewModel();
        initAd();
    }

    private void initLayout() {
        mTitle = findViewById(R.id.taskTitle);
        mTextNote = findViewById(R.id.textNote);
        mDueText = findViewById(R.id.textDueDate);
        mReminderText = findViewById(R.id.textReminderDate);
        mTextPriority = findViewById(R.id.textPriority);
        mRepeatText = findViewById(R.id.textRepeat);
        llTagList = findViewById(R.id.llTagList);

        iconColor = ThemeHelper.getIconColor(this);
        primaryColor = ThemeHelper.getTextColor(this, android.R.attr.textColorPrimary);
        secondaryColor = ThemeHelper.getTextColor(this, android.R.attr.textColorSecondary);


        checkBox = findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // isPressed filters out programmatic changes, such as toggleChecked calling
            // setChecked, so only a real tap reaches checkClick.
            if (buttonView.isPressed()) {
                // The delay lets the box visibly change before checkClick flips mChecked, saves
                // and closes the editor.
                new Handler().postDelayed(this::checkClick, 500);
            }
        });

        toolbarTitle = findViewById(R.id.toolbarTitle);
        toolbarTitle.setOnClickListener(v -> showListDialog());

        textAddSubTask = findViewById(R.id.textAddSubTask);
        mSubTaskRecyclerView = findViewById(R.id.recycler_view);
        // A one-column grid gives a plain vertical list of subtasks.
        mSubTaskRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));

        initAddSubTaskEditText();

        // The priority sheet reports the chosen level here; both the label and the checkbox tint
        // follow it.
        bottomSheet.setOnUpdateClickListener(priority -> {
            mPriority = priority;
            setPriorityText();
            setPriorityCheckboxColor();
        });

        imgDeleteDueDate = findViewById(R.id.imgDeleteDueDate);
        imgDeleteDueDate.setOnClickListener(v -> deleteDueDate());

        imgDeleteReminder = findViewById(R.id.imgDeleteReminder);
        imgDeleteReminder.setOnClickListener(v -> deleteReminder());

        imgDeleteRepeat = findViewById(R.id.imgDeleteRepeat);
        imgDeleteRepeat.setOnClickListener(v -> deleteRepeat());
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initAd() {

        // The initialization callback is empty; loading goes ahead without waiting for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        // With ads removed, the container is hidden and adView is never created.
        if (Preferences.getInstance().isAdRemoved(this)) {
            adContainerView.setVisibility(View.GONE);
        } else {
            // Requests from these device ids are marked as test devices, so they receive test ads.
            List<String> testDeviceIds = new ArrayList<>();
            testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
            testDeviceIds.add("BED0516F9920EDE5F1BDD75497E05E5F");
            testDeviceIds.add("4BA948661103D25B3BF5AA30B575CD1F");
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            MobileAds.setRequestConfiguration(configuration);

            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.banner_detail));

            // A banner that fails to load is hidden instead of leaving an empty slot.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    adView.setVisibility(View.GONE);
                }
            });

            adContainerView.addView(adView);
            loadBanner();
        }
    }

    private void loadBanner() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = Utils.getAdSize(this);

        // getLayoutParams is non-null only because adView was already added to the container. The
        // height is fixed to the adaptive size before loading.
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        params.height = adSize.getHeightInPixels(this);
        adView.setAdSize(adSize);

        adView.loadAd(adRequest);
    }

    private void initViewModel() {
        mViewModel = new ViewModelProvider(this).get(EditorViewModel.class);
        // Fires when the view model delivers the task. Each field is copied into member state,
        // then the matching view is refreshed.
        mViewModel.mLiveTask.observe(this, taskEntity -> {
            if (taskEntity != null) {
                mCreationDate = taskEntity.getCreateDate();
                mTitle.setText(taskEntity.getTitle());
                mTextNote.setText(taskEntity.getNote());
                mListId = taskEntity.getListId();
                // The lists may not have arrived yet; the list observer calls setListText again
                // when they do.
                setListText();

                mTag = taskEntity.getTags();
                setTagView();

                mPriority = taskEntity.getPriority();
                setPriorityText();
                setPriorityCheckboxColor();

                mRepeatCode = taskEntity.getRepeat();
                mRepeatText.setText(RepeatHelper.getRepeatName(this, mRepeatCode));
                if (!mRepeatCode.equals("never")) {
                    imgDeleteRepeat.setVisibility(View.VISIBLE);
                }

                mChecked = taskEntity.getChecked();
                // setChecked here does not trigger checkClick, because the box is not pressed.
                toggleChecked();
                // For a completed task, the editing controls are disabled and the mask is shown.
                // The checkbox itself stays enabled so the task can be unchecked.
                if (mChecked) {
                    mTitle.setFocusable(false);
                    mDueText.setEnabled(false);
                    mReminderText.setEnabled(false);
                    mTextNote.setEnabled(false);
                    toolbarTitle.setEnabled(false);
                    textAddSubTask.setEnabled(false);
                    imgDeleteRepeat.setEnabled(false);
                    imgDeleteReminder.setEnabled(false);
                    imgDeleteDueDate.setEnabled(false);

                    LinearLayout llMask = findViewById(R.id.ll_mask);
                    llMask.setVisibility(View.VISIBLE);

                    ViewGroup btnAddReminder = findViewById(R.id.btnAddReminder);
                    ViewGroup btnAddDueDate = findViewById(R.id.btnAddDueDate);
                    ViewGroup btnAddPriority = findViewById(R.id.btnAddPriority);
                    ViewGroup btnAddTags = findViewById(R.id.btnAddTags);
                    ViewGroup btnAddRepeat = findViewById(R.id.btnAddRepeat);

                    btnAddReminder.setEnabled(false);
                    btnAddDueDate.setEnabled(false);
                    btnAddPriority.setEnabled(false);
                    btnAddTags.setEnabled(false);
                    btnAddRepeat.setEnabled(false);
                }

                if (taskEntity.getDueDate() != null) {
                    // The stored Date is copied into a Calendar so the pickers can change
                    // individual fields later.
                    mDueCalendar = Utils.dateToCalendar(taskEntity.getDueDate());
                    mDueText.setText(Utils.getFormattedDueDate(this, mDueCalendar.getTimeInMillis()));
                    imgDeleteDueDate.setVisibility(View.VISIBLE);
                }

                if (taskEntity.getReminderDate() != null) {
                    mReminderCalendar = Utils.dateToCalendar(taskEntity.getReminderDate());
                    mReminderText.setText(Utils.getFormattedReminderDate(this, mReminderCalendar.getTimeInMillis()));
                    imgDeleteReminder.setVisibility(View.VISIBLE);
                }

                // Parses the subtask JSON off the main thread. A null result becomes an empty list
                // so saving and adding rows still work. The adapter is built in onPostExecute on
                // the main thread.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(final Void... params) {
                        mSubTaskList = SubTaskUtils.convertToList(taskEntity.getSubTask());
                        if (mSubTaskList == null)
                            mSubTaskList = new ArrayList<>();
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        initSubTaskList();
                    }
                }.execute();

                // Set after the synchronous fields, while the subtask parse may still be running.
                mOriginalTask = taskEntity;
            }
        });

        //Load the task passed in the extras
        Bundle extras = getIntent().getExtras();
        // Without extras, no task loads and mOriginalTask stays null, so leaving just finishes.
        if (extras != null) {
            // getInt returns 0 when the key is absent.
            int id = extras.getInt("task_id");
            mViewModel.loadData(id);
        }

        mListViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        // Lists arrive ordered by position. setListText runs again because the title may depend on
        // a list that arrived after the task.
        mListViewModel.getAllListsOrderByPosition().observe(this, listEntities -> {
            mListEntities.clear();
            mListEntities.addAll(listEntities);
            setListText();
        });

        mTagViewModel = new ViewModelProvider(this).get(TagViewModel.class);
        // Tag names and colors come from these entities, so the chips are rebuilt whenever they
        // change.
        mTagViewModel.getAllTags().observe(this, tagEntities -> {
            mTagEntities.clear();
            mTagEntities.addAll(tagEntities);

            setTagView();
        });
    }

    private void toggleChecked() {
        // Sets the box and strikes through or restores the title to match mChecked.
        checkBox.setChecked(mChecked);
        if (mChecked) {
            Utils.setChecked(mTitle);
        } else {
            Utils.removeChecked(mTitle);
        }
    }

    //Bind list id with list string
    private void setListText() {
        // An unmatched id falls back to the inbox title, for example before lists load. With lists
        // [1, 5] and mListId 5, list 5's title is shown.
        if (mListId == 1) {
            toolbarTitle.setText(getString(R.string.menu_inbox_list));
        } else {
            for (int i = 0; i < mListEntities.size(); i++) {
                if (mListEntities.get(i).getId() == mListId) {
                    toolbarTitle.setText(mListEntities.get(i).getTitle());
                    return;
                }
            }
            toolbarTitle.setText(getString(R.string.menu_inbox_list));
        }
    }

    /**
     * Maps the level to a label, for example 3 to the medium label. 1 and any unknown value show
     * no priority.
     */
    private void setPriorityText() {
        switch (mPriority) {
            case 4:
                mTextPriority.setText(getString(R.string.high_priority));
                break;
            case 3:
                mTextPriority.setText(getString(R.string.medium_priority));
                break;
            case 2:
                mTextPriority.setText(getString(R.string.low_priority));
                break;
            case 1:
            default:
                mTextPriority.setText(getString(R.string.no_priority));
                break;
        }
    }

    private void setPriorityCheckboxColor() {
        int priorityColor;
        switch (mPriority) {
            case 4:
                priorityColor = getResources().getColor(R.color.high_p);
                break;
            case 3:
                priorityColor = getResources().getColor(R.color.medium_p);
                break;
            case 2:
                priorityColor = getResources().getColor(R.color.low_p);
                break;
            case 1:
            default:
                priorityColor = iconColor;
        }

        // Tints the checkbox with the priority color; priority 1 keeps the theme icon color.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(priorityColor));
    }

    public void showListDialog() {
        // Titles are built in the same order as mListEntities, so the tapped index picks the
        // matching entity's id.
        String[] listTitles = new String[mListEntities.size()];
        for (int i = 0; i < mListEntities.size(); i++) {
            listTitles[i] = mListEntities.get(i).getTitle();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_list_dg_title));
        builder.setItems(listTitles, (dialog, which) -> {
            // Only the member changes here; the task's list is written when saveAndReturn detects
            // the new id.
            mListId = mListEntities.get(which).getId();
            setListText();
        });

        builder.show();
    }

    public void initAddSubTaskEditText() {
        // Capitalizes sentences, and the Next action marks the end of a subtask.
        textAddSubTask.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        textAddSubTask.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        textAddSubTask.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                // Appends the current text as an unchecked subtask at the end, even when the text
                // is empty. This relies on mSubTaskList and the adapter already existing.
                mSubTaskList.add(new SubTask(textAddSubTask.getText().toString(), false));
                mSubTaskAdapter.notifyItemInserted(mSubTaskList.size() - 1);
                mSubTaskAdapter.notifyItemRangeChanged(mSubTaskList.size() - 1, mSubTaskAdapter.getItemCount());
                textAddSubTask.setText("");
                // Returning true consumes the action, so focus stays in the field for the next
                // entry.
                return true;
            } else {
                return false;
            }
        });
    }

    private void initSubTaskList() {
        mSubTaskAdapter = new SubTaskAdapter(mSubTaskList, this, new SubTaskAdapter.ItemListener() {
            @Override
            public void onEditorActionListener(final int position) {
                // Pressing Next in a subtask row inserts an empty row directly below it. Later
                // rows are rebound so their positions shift by one.
                mSubTaskList.add(position + 1, new SubTask("", false));
                mSubTaskAdapter.notifyItemInserted(position + 1);
                mSubTaskAdapter.notifyItemRangeChanged(position + 1, mSubTaskAdapter.getItemCount());
                // Posting defers the lookup until after the RecyclerView has laid out the new row.
                // The holder can still be null if the row is off screen.
                new Handler().post(() -> {
                    RecyclerView.ViewHolder holder = mSubTaskRecyclerView.findViewHolderForAdapterPosition(position + 1);
                    if (holder != null) {
                        holder.itemView.findViewById(R.id.textCheckboxTitle).requestFocus();
                    }
                });
            }

            @Override
            public void onItemDelete(int position) {
                // Removing a row and rebinding from that position keeps the positions stored in
                // later rows correct.
                mSubTaskList.remove(position);
                mSubTaskAdapter.notifyItemRemoved(position);
                mSubTaskAdapter.notifyItemRangeChanged(position, mSubTaskAdapter.getItemCount());
            }
        });

        mSubTaskRecyclerView.setAdapter(mSubTaskAdapter);
        // The lambda reads mItemTouchHelper only when a drag starts, after the helper is assigned
        // two lines below.
        mSubTaskAdapter.setDragListener(viewHolder -> mItemTouchHelper.startDrag(viewHolder));
        DragItemTouchHelper touchHelper = new DragItemTouchHelper(mSubTaskAdapter);
        mItemTouchHelper = new ItemTouchHelper(touchHelper);
        mItemTouchHelper.attachToRecyclerView(mSubTaskRecyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow saves just like back does.
        if (item.getItemId() == android.R.id.home) {
            saveAndReturn();
            return true;
        }

        if (item.getItemId() == R.id.action_delete) {
            showDeleteDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void priorityClick(View v) {
        bottomSheet.show(getSupportFragmentManager(), "ModalBottomSheet");
    }

    public void showDeleteDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete))
                .setMessage(getString(R.string.delete_task_dg_msg))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {

                    // Deletes by the loaded task's id and closes without running the save path.
                    mViewModel.deleteTask(this, mOriginalTask.getId());
                    finish();
                })
                .setNegativeButton(android.R.string.no, null);

        alertDialog.show();
    }

    public void checkClick() {
        // Flips the flag instead of reading the box, then saves and closes, so ticking the box
        // ends editing.
        mChecked = !mChecked;
        saveAndReturn();
    }

    public void dueDateClick(View v) {
        // The picker always opens on today, not on the current due date.
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> setDueDate(year, month, dayOfMonth), calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        //TaskEntity might not have any due date
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.delete), (dialog, which) -> deleteDueDate());

        datePickerDialog.show();
    }

    private void deleteDueDate() {
        mDueCalendar = null;
        mDueText.setText(getString(R.string.add_due_date));
        imgDeleteDueDate.setVisibility(View.GONE);
        // Keeps repeat tied to a due date: setRepeat supplies one when it is missing, and removing
        // the due date drops the repeat.
        deleteRepeat();
    }

    private void setDueDate(int year, int month, int dayOfMonth) {
        if (mDueCalendar == null) {
            mDueCalendar = Calendar.getInstance();
        }

        // Only the date fields change. The time of day stays from the existing calendar, or from
        // the moment it was created. Picking 2 May on a calendar at 14:20 gives 2 May, 14:20.
        mDueCalendar.set(year, month, dayOfMonth);

        mDueText.setText(Utils.getFormattedDueDate(this, mDueCalendar.getTimeInMillis()));
        imgDeleteDueDate.setVisibility(View.VISIBLE);
    }

    public void reminderClick(View v) {
        //Select time as 1 hour from current
        Calendar calendar = Calendar.getInstance();
        // The default time is one hour from now, and the default date comes from the same
        // calendar. At 23:30, the picker opens on the next day at 00:30.
        calendar.add(Calendar.HOUR_OF_DAY, 1);

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                (view, year, month, dayOfMonth) -> {
                    // The date callback opens the time picker, and only the time callback commits
                    // the reminder.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                            (view1, hourOfDay, selectedMinute) -> setReminderDate(year, month, dayOfMonth, hourOfDay, selectedMinute),
                            hour, minute, false);

                    timePickerDialog.show();
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        //TaskEntity might not have any reminder
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, getString(R.string.delete), (dialog, which) -> deleteReminder());

        datePickerDialog.show();
    }

    private void setReminderDate(int year, int month, int day, int hour, int minute) {
        if (mReminderCalendar == null) {
            mReminderCalendar = Calendar.getInstance();
        }

        // Seconds are zeroed. Milliseconds keep the value from when the calendar was created or
        // last set.
        mReminderCalendar.set(year, month, day);
        mReminderCalendar.set(Calendar.HOUR_OF_DAY, hour);
        mReminderCalendar.set(Calendar.MINUTE, minute);
        mReminderCalendar.set(Calendar.SECOND, 0);

        //If user choose a date from the past
        if (mReminderCalendar.getTimeInMillis() <= Calendar.getInstance().getTimeInMillis()) {
            Toast.makeText(this, getString(R.string.old_date_input_warning), Toast.LENGTH_SHORT).show();
            deleteReminder();
        } else {
            mReminderText.setText(Utils.getFormattedReminderDate(this, mReminderCalendar.getTimeInMillis()));
            imgDeleteReminder.setVisibility(View.VISIBLE);
        }
    }

    private void deleteReminder() {
        mReminderText.setText(getString(R.string.add_reminder));
        mReminderCalendar = null;
        imgDeleteReminder.setVisibility(View.GONE);
    }

    public void repeatClick(View v) {
        //Repeat options
        final String[] repeatArray = new String[]{
                getString(R.string.daily_repeat),
                getString(R.string.weekly_repeat),
                getString(R.string.monthly_repeat),
                getString(R.string.never_repeat)};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_repeat_dg_title));
        // The label is passed as chosen, and setRepeat turns it back into a code.
        builder.setItems(repeatArray, (dialog, which) -> setRepeat(repeatArray[which]));
        builder.show();
    }

    private void setRepeat(String s) {
        // The never label clears the repeat. Any other label stores its code and shows the delete
        // icon.
        if (s.equals(getString(R.string.never_repeat))) {
            deleteRepeat();
        } else {
            mRepeatText.setText(s);
            mRepeatCode = RepeatHelper.getRepeatCode(this, s);
            imgDeleteRepeat.setVisibility(View.VISIBLE);

            // A repeat needs a due date, so a missing one is set to today using the current time
            // of day.
            if (mDueCalendar == null) {
                Calendar calendar = Calendar.getInstance();
                setDueDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
            }
        }
    }

    /**
     * Resets the code and shows the name RepeatHelper gives for "never".
     */
    private void deleteRepeat() {
        mRepeatCode = "never";
        mRepeatText.setText(RepeatHelper.getRepeatName(this, "never"));
        imgDeleteRepeat.setVisibility(View.GONE);
    }

    public void addTagClick(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // Removes a tag dialog that is still showing, so at most one is on screen.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(TagDialog.class.getSimpleName());
        if (prev != null) {
            transaction.remove(prev);
        }

        transaction.addToBackStack(null);

        // Create and show the dialog.
        TagDialog newFragment = TagDialog.createInstance(mTag);
        newFragment.setOnTagUpdatedListener(tags -> {
            mTag = tags;
            setTagView();
        });

        newFragment.show(transaction, TagDialog.class.getSimpleName());
    }

    private void setTagView() {

        // Rebuilds the chip row from mTag and mTagEntities every time either one changes.
        llTagList.removeAllViews();

        // With no tags, a single larger placeholder label asks the user to add tags.
        if (TextUtils.isEmpty(mTag)) {
            TextView textView = new TextView(this);
            textView.setText(getString(R.string.add_tags));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
            textView.setTextColor(primaryColor);
            llTagList.addView(textView);
        } else {
            // Each piece is looked up among the tag entities. Pieces that fail the numeric check,
            // and ids with no entity (for example before tags load), get no chip. With "2,5" and
            // entities 2 and 7, one chip appears.
            String[] tagArray = mTag.split(",");
            //Find the matching tag entity for each tag id in tagArray
            for (String s : tagArray) {
                //Make sure it is a number
                if (s.matches("\\d+(?:\\.\\d+)?")) {
                    for (int j = 0; j < mTagEntities.size(); j++) {
                        if (mTagEntities.get(j).getId() == Integer.parseInt(s)) {
                            //Make TextView
                            TextView textView = new TextView(this);
                            textView.setText(mTagEntities.get(j).getTitle());
                            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
                            textView.setTextColor(secondaryColor);
                            //Add padding
                            textView.setPadding(Utils.dpToPx(8),
                                    Utils.dpToPx(2), Utils.dpToPx(8),
                                    Utils.dpToPx(2));
                            //Add background
                            textView.setBackground(ContextCompat.getDrawable(this, R.drawable.tag_bg));
                            //Add margin
                            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.setMarginEnd(Utils.dpToPx(4));
                            textView.setLayoutParams(params);

                            // The entity stores its color as a numeric string, which is parsed
                            // before being applied as the chip background.
                            ColorHelper.setLabelBackgroundColor(this, textView, Integer.parseInt(mTagEntities.get(j).getColor()));
                            llTagList.addView(textView);
                            // Stops at the first entity with that id, so a piece yields at most
                            // one chip.
                            break;
                        }
                    }
                }
            }
        }
    }

    private void saveAndReturn() {
        // Before the task has loaded there is nothing to compare or save.
        if (mOriginalTask == null) {
            finish();
            return;
        }
        //Check inputs
        String title = mTitle.getText().toString().trim();
        String note = mTextNote.getText().toString().trim();
        // Subtasks are compared as JSON, serialized the same way saveTask stores them.
        String subTasks = SubTaskUtils.convertToJsonString(mSubTaskList);

        // A missing date counts as 0, so adding or removing a due date or reminder counts as a
        // change. A 5-minute shift also counts, because the millisecond values differ.
        long originalTime = mOriginalTask.getDueDate() != null ? mOriginalTask.getDueDate().getTime() : 0;
        long editedTime = mDueCalendar != null ? mDueCalendar.getTimeInMillis() : 0;
        boolean dueDateChange = editedTime != originalTime;

        originalTime = mOriginalTask.getReminderDate() != null ? mOriginalTask.getReminderDate().getTime() : 0;
        editedTime = mReminderCalendar != null ? mReminderCalendar.getTimeInMillis() : 0;
        boolean reminderChange = editedTime != originalTime;

        //Only save task when there are changes
        if (mOriginalTask.getTitle().trim().equals(title) &&
                mOriginalTask.getNote().trim().equals(note) &&
                mOriginalTask.getRepeat().equals(mRepeatCode) &&
                mOriginalTask.getSubTask().trim().equals(subTasks) &&
                mOriginalTask.getTags().equals(mTag) &&
                mOriginalTask.getChecked() == mChecked &&
                mOriginalTask.getListId() == mListId &&
                mOriginalTask.getPriority() == mPriority && !reminderChange && !dueDateChange) {
        } else {
            saveTask();
        }
        // The editor closes whether or not anything was saved.
        finish();
    }

    private void saveTask() {

        String subTasks = SubTaskUtils.convertToJsonString(mSubTaskList);

        Date dueDate = mDueCalendar == null ? null : mDueCalendar.getTime();
        // A null calendar is stored as a null date, which clears that date on the task.
        Date reminderDate = mReminderCalendar == null ? null : mReminderCalendar.getTime();

        //Save
        mViewModel.insertTask(this, mCreationDate, dueDate, reminderDate,
                mRepeatCode, mTitle.getText().toString(), mTextNote.getText().toString(), subTasks, mChecked,
                mListId, mPriority, mTag, mOriginalTask.getPosition());
        Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
    }

    //Save changes when going back
    @Override
    public void onBackPressed() {
        // super is not called, so saveAndReturn's finish is the only way out.
        saveAndReturn();
    }
}
