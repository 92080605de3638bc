/*
 * Shows the tasks of one list, or of a filter picked by a negative list id, as expandable groups
 * in a RecyclerView with drag-to-reorder, and offers menu actions to rename or delete the list,
 * delete completed tasks and change the sort. The list id and name come from the arguments in
 * onViewCreated. onActivityCreated then sets up the toolbar, the two recycler managers and finally
 * the view-model observers, in that order because the task observer calls into both managers. Each
 * task emission is split into named groups by LoadTasksUseCase and copied into the shared header
 * list and child map. A single TaskAdapter, built on the first emission and refreshed afterwards,
 * shows them. Adapter events come back through the EventListener methods and are written through
 * TaskViewModel.
 */
package io.renlera.todolist.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import io.renlera.todolist.R;
import io.renlera.todolist.activity.EditorActivity;
import io.renlera.todolist.adapter.TaskAdapter;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.helpers.LoadTasksUseCase;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.Utils;
import io.renlera.todolist.view_model.ListViewModel;
import io.renlera.todolist.view_model.TagViewModel;
import io.renlera.todolist.view_model.TaskViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own expand and collapse listener for the expandable manager and as the adapter's
 * event listener; this class registers itself for all of them.
 */
public class TaskFragment extends Fragment
        implements RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener, TaskAdapter.EventListener {

    private static final String TAG = "TaskFragment";
    Toolbar toolbar;
    ActionBarDrawerToggle toggle;
    FloatingActionButton fab;
    ViewGroup viewEmpty;
    /**
     * Cache of all lists, refilled by the list observer. Rename and delete search it for the entry
     * whose id equals listId, so both do nothing until it has been filled.
     */
    List<ListEntity> mListEntities = new ArrayList<>();
    /**
     * Holds the latest task emission. Its size decides whether the empty view shows, and list
     * deletion walks it to find the tasks to remove.
     */
    List<TaskEntity> mTaskEntities = new ArrayList<>();
    /**
     * Group headers in display order. Group positions from the expandable manager index into this
     * list.
     */
    List<GroupEntity> listDataHeader = new ArrayList<>();
    /**
     * Tasks per header. The same list and map objects are handed to the adapter once and refilled
     * in place on every emission, so notifyDataSetChanged picks up the new data.
     */
    HashMap<GroupEntity, List<TaskEntity>> listDataChild = new HashMap<>();
    /**
     * Kept as a field so the sort dialog can detach it from the old query and attach it to the new
     * one. mTasksLiveData is only assigned for normal lists.
     */
    Observer<List<TaskEntity>> tasksObserver;
    LiveData<List<TaskEntity>> mTasksLiveData;
    private TaskViewModel mTaskViewModel;
    ListViewModel mListViewModel;
    private RecyclerViewExpandableItemManager mRecyclerViewExpandableItemManager;
    private RecyclerView mRecyclerView;
    private TaskAdapter myItemAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * Bundle key read in initRecyclerView to restore the expandable manager's saved state.
     */
    private static final String SAVED_STATE_EXPANDABLE_ITEM_MANAGER = "RecyclerViewExpandableItemManager";

    private String listName;

    /**
     * Set once the completed group has been collapsed, so later emissions leave the user's choice
     * for that group alone.
     */
    boolean isAlreadySetCompletedExpandState = false;

    /**
     * Host activity, cast in onAttach and notified after the shown list is deleted.
     */
    onActionListener onActionListener;
    /**
     * Stays 1 when no arguments are given. Negative values mark filter lists (see isFilterList),
     * and list 1 also cannot be renamed or deleted from the menu.
     */
    private int listId = 1;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // this makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            onActionListener = (onActionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onSomeEventListener");
        }
    }

    /**
     * Callback the host activity must implement; onAttach enforces it with a cast.
     */
    public interface onActionListener {
        void onListDeleted();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_task, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        viewEmpty = view.findViewById(R.id.llEmpty);

        fab = view.findViewById(R.id.fab);

        // New tasks added from a filter list go to list 1, because filters use negative ids.
        // Otherwise they go to the shown list. listId is read at click time, so the listener sees
        // the value set from the arguments below.
        fab.setOnClickListener(clickedView -> {
            AddTaskDialog addTaskDialog = new AddTaskDialog();

            Bundle dgBundle = new Bundle();
            if (isFilterList()) {
                dgBundle.putInt("list_id", 1);
            } else {
                dgBundle.putInt("list_id", listId);
            }
            addTaskDialog.setArguments(dgBundle);
            addTaskDialog.show( getParentFragmentManager(), "ModalBottomSheet");
        });

        // The arguments are read here, before onActivityCreated, where the toolbar title and the
        // observed query depend on them.
        if (getArguments() != null) {
            listId = getArguments().getInt("list_id");
            listName = getArguments().getString("list_name");
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initRecyclerView must run before initViewModel, because the task observer uses the
        // managers it creates.
        initToolbar();
        initRecyclerView(savedInstanceState);
        initViewModel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The toggle holds this view's toolbar, so it leaves the activity's drawer with the view.
        ((DrawerLayout) requireActivity().findViewById(R.id.drawer_layout)).removeDrawerListener(toggle);
    }

    private void initToolbar() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {

            activity.setSupportActionBar(toolbar);

            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }

            // The title comes from the arguments and is null when none were given.
            activity.setTitle(listName);

            // The toggle puts the drawer button on this fragment's toolbar and links it to the
            // activity's drawer. syncState makes the icon match the drawer's current open or
            // closed state.
            if (getActivity() != null) {
                DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
                toggle = new ActionBarDrawerToggle(
                        getActivity(), drawer, toolbar,
                        R.string.app_name, R.string.app_name
                );
                drawer.addDrawerListener(toggle);
                toggle.syncState();
            }
        }
    }

    private void initRecyclerView(@Nullable Bundle savedInstanceState) {

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);

        // Restores the expanded groups when there is saved state. With no bundle, or no entry
        // under the key, the manager starts fresh.
        final Parcelable eimSavedState = savedInstanceState != null ? savedInstanceState.getParcelable(SAVED_STATE_EXPANDABLE_ITEM_MANAGER) : null;
        mRecyclerViewExpandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        mRecyclerViewExpandableItemManager.setOnGroupExpandListener(this);
        mRecyclerViewExpandableItemManager.setOnGroupCollapseListener(this);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A drag never starts on a plain move. The observer later turns on long-press start only
        // for normal lists that are not sorted by date.
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        // Groups start expanded, and the observer then collapses the completed group once.
        mRecyclerViewExpandableItemManager.setDefaultGroupsExpandedState(true);

    }

    private void initViewModel() {
        // Runs on each task emission. It rebuilds the groups from scratch, creates and attaches
        // the wrapped adapter on the first call only, and toggles the empty view.
        tasksObserver = taskEntities -> {
            Log.d(TAG, "Task changed");
            // Skips emissions once the fragment has no activity, since getString and the
            // preference lookups below need one.
            if (getActivity() == null) {
                return;
            }
            mTaskEntities.clear();
            mTaskEntities.addAll(taskEntities);

            listDataHeader.clear();
            listDataChild.clear();

            Map<String, List<TaskEntity>> tasksByGroup;

            if (!isFilterList()) {
                Log.d(TAG, "It is a normal list");
                // The drag setting follows the per-list sort type, so long-press reordering is
                // only possible when the list is not sorted by date.
                int sortType = Preferences.getInstance().getTaskSortType(getActivity(), listId);

                if (sortType == Preferences.SORT_BY_DATE) {
                    // 0 = by date
                    mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
                } else {
                    // 1 = by position
                    mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
                }

                tasksByGroup = new LoadTasksUseCase().execute(getActivity(), mTaskEntities, sortType);
            } else {
                Log.d(TAG, "It is a filter list");

                // Filter lists always group in date order and never start a drag.
                mRecyclerViewDragDropManager.setInitiateOnLongPress(false);
                tasksByGroup = new LoadTasksUseCase().execute(getActivity(), mTaskEntities, Preferences.SORT_BY_DATE);
            }

            boolean hasCompleted = false;

            // Empty groups are dropped. Each remaining key is matched case-insensitively against
            // the localized group names to get a fixed id, and keys that match none keep 0. For
            // example, a key equal to the today string gets -1001, and one equal to the completed
            // string gets -1005 and sets hasCompleted.
            for (Map.Entry<String, List<TaskEntity>> entry : tasksByGroup.entrySet()) {
                if (entry.getValue().size() > 0) {
                    String completed = getString(R.string.completed);
                    String noDueDate = getString(R.string.no_due_date);
                    String today = getString(R.string.today);
                    String tomorrow = getString(R.string.tomorrow);
                    String upComing = getString(R.string.upcoming);
                    String pass = getString(R.string.pass);

                    int groupId = 0;
                    if (entry.getKey().equalsIgnoreCase(completed)) {
                        groupId = -1005;
                        hasCompleted = true;
                    } else if (entry.getKey().equalsIgnoreCase(noDueDate)) {
                        groupId = -1004;
                    } else if (entry.getKey().equalsIgnoreCase(today)) {
                        groupId = -1001;
                    } else if (entry.getKey().equalsIgnoreCase(tomorrow)) {
                        groupId = -1002;
                    } else if (entry.getKey().equalsIgnoreCase(upComing)) {
                        groupId = -1003;
                    } else if (entry.getKey().equalsIgnoreCase(pass)) {
                        groupId = -1000;
                    } else if (entry.getKey().equalsIgnoreCase("Ordered")) {
                        groupId = -1006;
                    }

                    // The same GroupEntity instance is both the list entry and the map key, so
                    // looking up a header taken from listDataHeader finds its tasks.
                    GroupEntity group = new GroupEntity(groupId, entry.getKey());
                    listDataHeader.add(group);
                    listDataChild.put(group, entry.getValue()); // Header, Child data
                }

            }

            // Initial
            if (myItemAdapter == null) {
                // Built only once. It is given listDataHeader and listDataChild, which later
                // emissions refill in place.
                myItemAdapter = new TaskAdapter(getContext(), mRecyclerViewExpandableItemManager, listDataHeader, listDataChild);
                myItemAdapter.setEventListener(this);

                RecyclerView.Adapter mWrappedAdapter;
                // The expandable adapter is wrapped first and the drag-drop wrapper goes around
                // it, so this nesting order is what gets set on the RecyclerView.
                mWrappedAdapter = mRecyclerViewExpandableItemManager.createWrappedAdapter(myItemAdapter);
                mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);

                // collapse completed group
                if (hasCompleted) {
                    // Collapses the last header in listDataHeader, so the position follows the
                    // iteration order of the map from LoadTasksUseCase. With three groups it
                    // collapses position 2.
                    mRecyclerViewExpandableItemManager.collapseGroup(listDataHeader.size() - 1);
                    isAlreadySetCompletedExpandState = true;
                }
                // Set root of recycler view
                mRecyclerView.setAdapter(mWrappedAdapter);
                mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
                mRecyclerViewExpandableItemManager.attachRecyclerView(mRecyclerView);

                // Tags are observed only from this first emission, with the view as lifecycle
                // owner. Each tag update redraws the whole adapter.
                TagViewModel tagViewModel = new ViewModelProvider(this).get(TagViewModel.class);
                tagViewModel.getAllTags().observe(getViewLifecycleOwner(), tagEntities -> {
                    myItemAdapter.setTagList(tagEntities);
                    myItemAdapter.notifyDataSetChanged();
                });

            } else {
                // Later emissions refresh the same adapter. Because the header list was rebuilt,
                // every group is redrawn.
                myItemAdapter.notifyDataSetChanged();

                // This covers a first emission that had no completed tasks, so the collapse
                // happens on the first emission that has them.
                if (hasCompleted && !isAlreadySetCompletedExpandState) {
                    // collapse the completed group once
                    mRecyclerViewExpandableItemManager.collapseGroup(listDataHeader.size() - 1);
                    isAlreadySetCompletedExpandState = true;
                }
            }

            // The empty view shows only when the emission held no tasks at all.
            if (mTaskEntities.size() <= 0) {
                viewEmpty.setVisibility(View.VISIBLE);
            } else {
                viewEmpty.setVisibility(View.GONE);
            }

        };

        // ViewModelProvider(this) scopes the view models to the fragment, so they outlive a
        // destroyed view.
        mTaskViewModel = new ViewModelProvider(this).get(TaskViewModel.class);

        if (getActivity() != null) {
            // Negative ids pick a filter query: -2000 observes every task, and -4001 to -4004
            // observe priorities 4 down to 1. Any other id is a normal list, queried with its
            // saved sort type, and only that LiveData is kept for the sort dialog.
            if (listId == -2000) {
                mTaskViewModel.getAllTasks().observe(getViewLifecycleOwner(), tasksObserver);

            } else if (listId == -4001) {
                // priority lists
                mTaskViewModel.getAllTasksFromPriority(4).observe(getViewLifecycleOwner(), tasksObserver);

            } else if (listId == -4002) {
                mTaskViewModel.getAllTasksFromPriority(3).observe(getViewLifecycleOwner(), tasksObserver);

            } else if (listId == -4003) {
                mTaskViewModel.getAllTasksFromPriority(2).observe(getViewLifecycleOwner(), tasksObserver);

            } else if (listId == -4004) {
                mTaskViewModel.getAllTasksFromPriority(1).observe(getViewLifecycleOwner(), tasksObserver);

            } else {
                // normal list
                int sortType = Preferences.getInstance().getTaskSortType(getActivity(), listId);

                mTasksLiveData = mTaskViewModel.getAllTasksFromList(listId, sortType);
                mTasksLiveData.observe(getViewLifecycleOwner(), tasksObserver);
            }
        }


        mListViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        // Keeps mListEntities in step with the stored lists for the rename and delete dialogs.
        mListViewModel.getAllListsOrderByPosition().observe(getViewLifecycleOwner(), listEntities -> {
            mListEntities.clear();
            mListEntities.addAll(listEntities);
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.task_menu, menu);

        // List 1 and filter lists cannot be renamed or deleted. Filter lists also hide deleting
        // completed tasks and sorting.
        if (isFilterList() || listId == 1) {
            menu.findItem(R.id.action_rename_list).setVisible(false);
            menu.findItem(R.id.action_delete_list).setVisible(false);
        }

        if (isFilterList()) {
            menu.findItem(R.id.action_delete_completed_task).setVisible(false);
            menu.findItem(R.id.action_sort).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Returns true only for the four menu actions handled here; any other item is reported as
        // not consumed.
        switch (item.getItemId()) {
            case R.id.action_rename_list:
                showRenameListDialog();

                return true;

            case R.id.action_delete_list:
                showDeleteListDialog();
                return true;

            case R.id.action_delete_completed_task:
                showDeleteCompletedTaskDialog();

                return true;

            case R.id.action_sort:
                showSortDialog();

                return true;

            default:
                return false;
        }
    }

    private void showRenameListDialog() {
        // show dialog
        if (getContext() == null) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
        dialog.setTitle(getString(R.string.menu_rename_list));

        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // The current name appears only as a hint, so the field starts empty.
        input.setHint(listName);

        // Forces the soft keyboard open while the field has focus, once the dialog has a window.
        input.setOnFocusChangeListener((view, b) -> {
            if (b && dialog.getWindow() != null) {
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        });

        // 20 dp of side padding around the field, converted to pixels for setView.
        int margin = Utils.dpToPx(20);
        dialog.setView(input, margin, 0, margin, 0);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(android.R.string.ok), (dialogInterface, i) -> {

            String input_list_name = input.getText().toString();

            // An empty name is rejected with a toast. Whitespace-only input passes, since only the
            // exact empty string is compared.
            if (!input_list_name.equalsIgnoreCase("")) {
                // Finds the entity for the shown list in the cached lists. If the cache lacks it,
                // nothing is renamed and no message is shown.
                for (int j = 0; j < mListEntities.size(); j++) {
                    if (listId == mListEntities.get(j).getId()) {
                        ListEntity listEntity = mListEntities.get(j);
                        listEntity.setTitle(input_list_name);
                        // The changed entity is passed back to insertList to store the new title.
                        mListViewModel.insertList(listEntity);

                        // update current list name
                        HashMap<String, String> defaultOpen = Preferences.getInstance().getLastOpenList(getContext());
                        // The stored last-open entry gets the new name under the list_name key,
                        // then the toolbar title is updated.
                        defaultOpen.put("list_name", input_list_name);
                        Preferences.getInstance().setLastOpenList(getContext(), defaultOpen);

                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        if (activity != null) {
                            activity.setTitle(input_list_name);
                        }
                        break;
                    }
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.empty_input_warning), Toast.LENGTH_SHORT).show();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(android.R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
        dialog.show();
    }

    private void showDeleteListDialog() {
        if (getContext() == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.menu_delete_list))
                .setMessage(getString(R.string.delete_list_dg_msg))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {

                    // The deletion runs only when the shown list is found in mListEntities. It
                    // removes the list and its sort preference, resets the last-open entry to the
                    // default map, and then deletes the list's tasks.
                    for (int j = 0; j < mListEntities.size(); j++) {
                        if (listId == mListEntities.get(j).getId()) {
                            ListEntity listEntity = mListEntities.get(j);
                            mListViewModel.deleteList(listEntity);

                            // delete preferences value
                            Preferences.getInstance().deleteSortPref(getContext(), listEntity.getId());

                            // reset current list
                            HashMap<String, String> defaultOpen = Preferences.getInstance().getDefaultOpenHashMap(getContext());
                            Preferences.getInstance().setLastOpenList(getContext(), defaultOpen);

                            // delete all task from list
                            for (int i = 0; i < mTaskEntities.size(); i++) {
                                TaskEntity taskEntity = mTaskEntities.get(i);
                                if (taskEntity.getListId() == listId) {
                                    mTaskViewModel.deleteTask(getContext(), taskEntity);
                                }
                            }

                            // Call callback function
                            onActionListener.onListDeleted();

                            break;
                        }
                    }
                })
                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void showDeleteCompletedTaskDialog() {
        if (getContext() == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.menu_delete_completed))
                .setMessage(getString(R.string.delete_completed_task_dg_msg))

                // Specifying a listener allows you to take an action before dismissing the dialog.
                // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton(android.R.string.yes, (dialog, which) -> mTaskViewModel.deleteCompletedTaskFromList(listId))
                // A null listener allows the button to dismiss the dialog and take no further action.
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void showSortDialog() {
        if (getActivity() == null) {
            return;
        }
        // create sort dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.dg_sort_title));
        String [] list_item = new String[]{
                getString(R.string.dg_sort_by_date),
                getString(R.string.dg_sort_by_my_order)
        };
        int sortType = Preferences.getInstance().getTaskSortType(getActivity(), listId);
        // The checked item index equals the stored sort type: 0 for by date, 1 for my order. The
        // new query replaces the observed one, with the view as lifecycle owner.
        builder.setSingleChoiceItems(list_item, sortType, (dialog, which) -> {
            // save sort type
            Preferences.getInstance().setTaskSortType(getActivity(), which, listId);

            // The preference is saved before this check, but filter lists have no mTasksLiveData
            // to swap. The menu also hides sorting for them.
            if (!isFilterList()) {
                // The old observer is removed first so two queries never feed the same observer.
                mTasksLiveData.removeObserver(tasksObserver);
                mTasksLiveData = mTaskViewModel.getAllTasksFromList(listId, which);
                mTasksLiveData.observe(getViewLifecycleOwner(), tasksObserver);
            } else {
                Log.d(TAG, "Not supported sort on filter list");
            }
            dialog.dismiss();
        });

        builder.show();
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Only user-driven expansions scroll the list; programmatic expands leave the position
        // alone.
        if (fromUser) {
            adjustScrollPositionOnGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {

    }

    private void adjustScrollPositionOnGroupExpanded(int groupPosition) {
        int childItemHeight = getResources().getDimensionPixelSize(R.dimen.list_task_child_height);
        // A 16 dp margin in pixels; at a density of 2.0 it is 32 px, used both above and below.
        int topMargin = (int) (getResources().getDisplayMetrics().density * 16); // top-spacing: 16dp
        int bottomMargin = topMargin; // bottom-spacing: 16dp

        // Passes the child row height and the margins so the manager can scroll the expanded group
        // into view.
        mRecyclerViewExpandableItemManager.scrollToGroup(groupPosition, childItemHeight, topMargin, bottomMargin);
    }

    /**
     * RecyclerView listener
     */
    @Override
    public void onItemViewClicked(View v, boolean pinned) {
        // Maps the clicked view to its flat adapter position, then to a packed group and child
        // position. A view with no adapter position, or a click on a group header (child
        // NO_POSITION), is ignored.
        int flatPosition = mRecyclerView.getChildAdapterPosition(v);
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        long expandablePosition = mRecyclerViewExpandableItemManager.getExpandablePosition(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);
        if (childPosition == RecyclerView.NO_POSITION) {
            return;
        }

        // Group positions index listDataHeader, and child positions index that header's task list,
        // the same objects the adapter shows.
        GroupEntity header = listDataHeader.get(groupPosition);
        List<TaskEntity> taskEntities = listDataChild.get(header);

        if (taskEntities != null) {
            TaskEntity chosenTask = taskEntities.get(childPosition);

            // navigate to Editor
            Intent editorIntent = new Intent(getContext(), EditorActivity.class);
            // The editor receives only the task id, under task_id.
            editorIntent.putExtra("task_id", chosenTask.getId());
            startActivity(editorIntent);
        }
    }

    @Override
    public void onCheckedChanged(TaskEntity taskEntity, boolean isChecked) {
        // The entity is changed and stored only after 500 ms, on the thread that created the
        // Handler. Until then it keeps its old checked state.
        new Handler().postDelayed(() -> {
            taskEntity.setChecked(isChecked);
            mTaskViewModel.insertTask(getContext(), taskEntity);
        }, 500); // ms
    }

    @Override
    public void onMoveItem(List<TaskEntity> taskEntities) {
        // Saves, in one call, the reordered tasks the adapter passes after a drag.
        mTaskViewModel.insertAll(taskEntities);
    }


    private boolean isFilterList() {
        // Any negative id is a filter, while 0 and positive ids are normal lists.
        return listId < 0;
    }
}
