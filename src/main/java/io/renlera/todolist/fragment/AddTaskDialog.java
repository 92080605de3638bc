/*
 * Bottom sheet for entering a new task: a title, plus an optional due date, reminder, list and
 * priority. Picker callbacks and the list and priority dialogs store their choices in this
 * fragment's fields and update the matching button labels. The save button reads those fields and
 * inserts the task through EditorViewModel, then dismisses the sheet. A task-count query keyed on
 * the chosen list id supplies the new task's position, and the list titles come from
 * ListViewModel.
 */
package io.renlera.todolist.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.renlera.todolist.R;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.util.Utils;
import io.renlera.todolist.view_model.EditorViewModel;
import io.renlera.todolist.view_model.ListViewModel;
import io.renlera.todolist.view_model.TaskViewModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressWarnings("ConstantConditions") // fix null warning
public class AddTaskDialog extends BottomSheetDialogFragment {
    /**
     * Assigned in onActivityCreated, not in onViewCreated; the save click handler depends on it
     * being set there.
     */
    EditorViewModel mViewModel;
    ListViewModel mListViewModel;
    ImageView saveButton;
    TextView mTextPriority;
    EditText textAddTask;
    TextView dateButton, reminderButton, listButton;

    /**
     * Both stay null until the user picks a value, and a null calendar is saved as a null date.
     */
    Calendar mDueCalendar, mReminderCalendar;
    /**
     * Position given to the new task: one past the current task count of the selected list.
     */
    int lastPosition;
    /**
     * Id 1 is shown as the inbox list by setListText, and it is the list used when no arguments
     * are passed.
     */
    int mListId = 1;
    /** mListId as LiveData, so that lastPosition is counted in the list chosen in the sheet. */
    MutableLiveData<Integer> mLiveListId = new MutableLiveData<>();
    /**
     * Priority code from 1 to 4: 4 high, 3 medium, 2 low, 1 none, as set by the priority menu
     * handler.
     */
    int mPriority = 1;

    /**
     * Lists in position order, refilled by the ListViewModel observer; showListDialog and
     * setListText read it.
     */
    List<ListEntity> mListEntities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run in onCreate, before the dialog is built, so that the dark or light
        // bottom sheet theme takes effect.
        if (ThemeHelper.isDarkTheme(getContext()))
            setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogDarkTheme);
        else
            setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_task, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mTextPriority = v.findViewById(R.id.textPriority);
        saveButton = v.findViewById(R.id.btnSave);
        textAddTask = v.findViewById(R.id.textAddTask);

        // Save starts disabled; the watcher below enables it only while the field holds at least
        // one character.
        saveButton.setEnabled(false);
        textAddTask.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });

        // With no arguments the default list 1 is kept; a bundle without "list_id" makes getInt
        // return 0.
        if (getArguments() != null) {
            mListId = getArguments().getInt("list_id");
        }
        // Setting the value starts the switchMap below, so the count query runs for the initial
        // list.
        mLiveListId.setValue(mListId);

        TaskViewModel taskViewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        // get last position
        LiveData<Integer> taskCount = Transformations.switchMap(mLiveListId, taskViewModel::getCountFromList);
        taskCount.observe(this, count -> {
            // For example, a list holding 3 tasks gives lastPosition 4, which puts the new task
            // after the existing ones.
            lastPosition = count + 1;
        });

        saveButton.setOnClickListener(clickedView -> {
            String titleTask = textAddTask.getText().toString().trim();

            // A calendar the user never set turns into a null date here.
            Date dueDateTime = mDueCalendar == null ? null : mDueCalendar.getTime();
            Date reminderDateTime = mReminderCalendar == null ? null : mReminderCalendar.getTime();

            // The creation date is the moment of saving; mListId, mPriority and lastPosition carry
            // the choices made in the sheet.
            mViewModel.insertTask(getContext(),
                    new Date(), dueDateTime, reminderDateTime, "never", titleTask, "", "[]", false, mListId, mPriority, "", lastPosition);
            dismiss();
        });

        dateButton = v.findViewById(R.id.textDueDate);
        dateButton.setOnClickListener(clickedView -> {
            if (getContext() == null)
                return;

            Utils.hideKeyboard(getContext());
            // The date picker opens on today's date.
            final Calendar calendar = Calendar.getInstance();
            final DatePickerDialog dueDateDialog = new DatePickerDialog(
                    getContext(),
                    (view, year, monthOfYear, dayOfMonth) -> setDueDate(year, monthOfYear, dayOfMonth),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            // The keyboard is hidden while the picker is shown and shown again when it is
            // dismissed, whether a date was chosen or not.
            dueDateDialog.setOnDismissListener(dialog -> Utils.showKeyboard(getContext()));
            dueDateDialog.show();
        });

        reminderButton = v.findViewById(R.id.textReminderDate);
        reminderButton.setOnClickListener(clickedView -> {
            if (getContext() == null)
                return;

            Utils.hideKeyboard(getContext());
            final Calendar calendar = Calendar.getInstance();

            // The suggested reminder is one hour from now; add rolls the date over, so at 23:30
            // the pickers start on the next day at 00:30.
            calendar.add(Calendar.HOUR_OF_DAY, 1);

            final int savedHour = calendar.get(Calendar.HOUR_OF_DAY);
            final int savedMinute = calendar.get(Calendar.MINUTE);

            final DatePickerDialog reminderDatePicker = new DatePickerDialog(
                    getContext(),
                    (view, year, monthOfYear, dayOfMonth) -> {
                        // The time picker opens only after a date is chosen, and its callback gets
                        // both the date and the time.
                        TimePickerDialog timePickerDialog = new TimePickerDialog(
                                getContext(),
                                (view1, hourOfDay, minute) -> setReminderDate(year, monthOfYear, dayOfMonth, hourOfDay, minute),
                                savedHour, savedMinute, false
                        );
                        timePickerDialog.setOnDismissListener(dialog -> Utils.showKeyboard(getContext()));
                        timePickerDialog.show();
                    },
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            // The cancel button is replaced so that cancelling the date step also brings the
            // keyboard back.
            reminderDatePicker.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), (dialogInterface, i) -> Utils.showKeyboard(getContext()));
            reminderDatePicker.show();
        });

        listButton = v.findViewById(R.id.textList);
        listButton.setOnClickListener(clickedView -> showListDialog());

        mListViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        // Each emission rebuilds mListEntities and refreshes the list label, so a title that loads
        // late replaces the inbox fallback.
        mListViewModel.getAllListsOrderByPosition().observe(this, listEntities -> {
            mListEntities.clear();
            mListEntities.addAll(listEntities);
            setListText();
        });

        mTextPriority.setOnClickListener(view -> {
            // The popup is anchored to the sheet's root view, not to the priority label.
            PopupMenu popupMenu = new PopupMenu(getContext(), v);
            popupMenu.getMenuInflater().inflate(R.menu.priority_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                // Any item other than the three priority ids resets the priority to 1.
                switch (menuItem.getItemId()) {
                    case R.id.highP:
                        mPriority = 4;
                        break;
                    case R.id.mediumP:
                        mPriority = 3;
                        break;
                    case R.id.lowP:
                        mPriority = 2;
                        break;
                    default:
                        mPriority = 1;
                        break;
                }
                setPriorityColor();
                return true;
            });

            // MenuPopupHelper is used in place of popupMenu.show() so that icons can be forced to
            // show and the popup aligned to the end.
            MenuPopupHelper menuHelper = new MenuPopupHelper(getContext(), (MenuBuilder) popupMenu.getMenu(), v);
            menuHelper.setForceShowIcon(true);
            menuHelper.setGravity(Gravity.END);
            menuHelper.show();
        });
    }

    /**
     * Tints the left compound drawable (index 0) of the priority label, which must exist, with the
     * color for mPriority; values outside 2 to 4 get the default tint.
     */
    private void setPriorityColor() {
        switch (mPriority) {
            case 4:
                this.mTextPriority.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.high_p));
                break;
            case 3:
                this.mTextPriority.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.medium_p));
                break;
            case 2:
                this.mTextPriority.getCompoundDrawables()[0].setTint(getResources().getColor(R.color.low_p));
                break;
            default:
                this.mTextPriority.getCompoundDrawables()[0].setTint(Color.parseColor("#89000000"));
                break;
        }
    }

    /**
     * Creates the calendar on the first pick, so its time of day is the moment of that pick; set
     * changes only year, month and day.
     */
    private void setDueDate(int year, int monthOfYear, int dayOfMonth) {
        if (mDueCalendar == null)
            mDueCalendar = Calendar.getInstance();
        mDueCalendar.set(year, monthOfYear, dayOfMonth);
        dateButton.setText(Utils.getFormattedDueDate(getContext(), mDueCalendar.getTimeInMillis()));
    }

    /**
     * Builds the reminder from the chosen date and time with seconds zeroed, then rejects it if it
     * is not in the future.
     */
    private void setReminderDate(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        if (mReminderCalendar == null)
            mReminderCalendar = Calendar.getInstance();
        mReminderCalendar.set(year, monthOfYear, dayOfMonth);
        mReminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mReminderCalendar.set(Calendar.MINUTE, minute);
        mReminderCalendar.set(Calendar.SECOND, 0);

        Calendar todayCalendar = Calendar.getInstance();
        // For example, picking 10:00 today at 10:30 shows the warning, resets the label and nulls
        // the calendar, so no reminder is saved.
        if (mReminderCalendar.getTimeInMillis() <= todayCalendar.getTimeInMillis()) {
            Toast.makeText(getContext(), getString(R.string.old_date_input_warning), Toast.LENGTH_SHORT).show();
            reminderButton.setText(getString(R.string.add_reminder));
            mReminderCalendar = null;
        } else {
            reminderButton.setText(Utils.getFormattedReminderDate(getContext(), mReminderCalendar.getTimeInMillis()));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Gives the save handler its view model and focuses the title field once the sheet is set
        // up.
        mViewModel = new ViewModelProvider(this).get(EditorViewModel.class);

        textAddTask.requestFocus();
    }

    /**
     * Shows the list titles in mListEntities order; with no lists loaded the dialog has no items.
     */
    public void showListDialog() {
        if (getContext() == null)
            return;

        String[] lists = new String[mListEntities.size()];

        for (int i = 0; i < mListEntities.size(); i++)
            lists[i] = mListEntities.get(i).getTitle();

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setTitle(getString(R.string.choose_list_dg_title));
        // which indexes both lists and mListEntities, because they are filled in the same order.
        alertDialog.setItems(lists, (dialog, which) -> {
            mListId = mListEntities.get(which).getId();
            mLiveListId.setValue(mListId);
            setListText();
        });
        alertDialog.show();
    }

    /**
     * Shows the inbox label for id 1, otherwise the title of the matching loaded list.
     */
    private void setListText() {
        if (mListId == 1) {
            listButton.setText(getString(R.string.menu_inbox_list));
            return;
        }
        for (int i = 0; i < mListEntities.size(); i++) {
            if (mListEntities.get(i).getId() == mListId) {
                listButton.setText(mListEntities.get(i).getTitle());
                return;
            }
        }
        // Reached when the id has no match, for example before the lists have loaded.
        listButton.setText(getString(R.string.menu_inbox_list));
    }
}
