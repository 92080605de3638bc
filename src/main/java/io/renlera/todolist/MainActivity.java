/*
 * Runs the main screen: a drawer menu built from the stored groups and lists plus fixed rows, and
 * a TaskFragment that shows the chosen list. initViewModel observes groups, lists and open-task
 * counts. Every group or list change rebuilds the whole menu through buildMenu, while a count
 * change only goes through showCounts. A click on a list row stores it as the last open list in
 * Preferences and swaps in a new TaskFragment; action rows open other screens or a name dialog
 * that inserts a list or group. Group expand states are kept in Preferences by group id and
 * reapplied on each rebuild.
 */
package io.renlera.todolist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import io.renlera.todolist.activity.ReorderActivity;
import io.renlera.todolist.activity.TagsActivity;
import io.renlera.todolist.adapter.ExMenuAdapter;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.fragment.EditGroupDialog;
import io.renlera.todolist.fragment.TaskFragment;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.Utils;
import io.renlera.todolist.view_model.GroupViewModel;
import io.renlera.todolist.view_model.ListViewModel;
import io.renlera.todolist.view_model.TaskViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts the open list in a TaskFragment and the drawer menu: group 1 (All tasks, Inbox and the
 * ungrouped lists), the user's groups, the priority filters and the action rows.
 */
public class MainActivity extends AppCompatActivity implements ExMenuAdapter.EventListener, TaskFragment.onActionListener,
        RecyclerViewExpandableItemManager.OnGroupExpandListener, RecyclerViewExpandableItemManager.OnGroupCollapseListener {

    /**
     * Closed after a list row is picked.
     */
    DrawerLayout mDrawerLayout;
    RecyclerView mMenuRecyclerView;
    RecyclerViewExpandableItemManager mExpandableItemManager;
    ExMenuAdapter mMenuAdapter;
    /**
     * Drawer headers in display order: group 1, the user's groups, priority (-4000) and manage
     * (-3000). The adapter holds this same list, so buildMenu clears and refills it rather than
     * replacing it.
     */
    List<GroupEntity> mMenuHeaders = new ArrayList<>();
    /**
     * Rows of each header, keyed by the header object itself, so lookups must use the objects now
     * in mMenuHeaders; the group 1 header is a new object on every rebuild.
     */
    HashMap<GroupEntity, List<ListEntity>> mMenuChildren = new HashMap<>();
    /**
     * Latest groups by position, kept so buildMenu can rerun when only the lists change.
     */
    List<GroupEntity> mGroupEntities = new ArrayList<>();
    /**
     * Latest lists by position, kept so buildMenu can rerun when only the groups change.
     */
    List<ListEntity> mListEntities = new ArrayList<>();
    /**
     * Open-task count per row id. Each list's count is observed once, the first time the list
     * shows up.
     */
    HashMap<Integer, Integer> mCounts = new HashMap<>();
    GroupViewModel mGroupViewModel;
    ListViewModel mListViewModel;
    TaskViewModel mTaskViewModel;

    /**
     * Receives the non-empty name typed into showNameDialog.
     */
    interface NameListener {
        void onName(String name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // initMenu must come first: the observers set up in initViewModel call showCounts and
        // buildMenu, which use mMenuAdapter and mExpandableItemManager.
        initMenu();
        initViewModel();
        // Only on a fresh start; after recreation the fragment manager restores the TaskFragment
        // already shown.
        if (savedInstanceState == null) {
            showList(Preferences.getInstance().getLastOpenList(this));
        }
    }

    /**
     * The item manager wraps ExMenuAdapter, and the RecyclerView gets that wrapper; the activity
     * listens both for expand and collapse and for row events. The adapter holds mMenuHeaders and
     * mMenuChildren by reference, so they must only be changed in place.
     */
    private void initMenu() {
        mMenuRecyclerView = findViewById(R.id.menu_recycler_view);
        mMenuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No saved state is passed; expand states come from Preferences in buildMenu instead.
        mExpandableItemManager = new RecyclerViewExpandableItemManager(null);
        mExpandableItemManager.setOnGroupExpandListener(this);
        mExpandableItemManager.setOnGroupCollapseListener(this);
        mMenuAdapter = new ExMenuAdapter(this, mExpandableItemManager, mMenuHeaders, mMenuChildren);
        mMenuAdapter.setEventListener(this);
        mMenuRecyclerView.setAdapter(mExpandableItemManager.createWrappedAdapter(mMenuAdapter));
        mExpandableItemManager.attachRecyclerView(mMenuRecyclerView);
    }

    private void initViewModel() {
        mGroupViewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        mListViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        mTaskViewModel = new ViewModelProvider(this).get(TaskViewModel.class);

        // -2000 is the All tasks row id, so that row shows the count of all open tasks.
        observeCount(-2000, mTaskViewModel.getCount());
        for (int priority = 4; priority >= 1; priority--) {
            // -4001 is high (4) down to -4004, no priority (1).
            observeCount(-4005 + priority, mTaskViewModel.getCountFromPriority(priority));
        }

        // Any group change rebuilds the whole menu.
        mGroupViewModel.getAllGroupsOrderByPosition().observe(this, groupEntities -> {
            mGroupEntities.clear();
            mGroupEntities.addAll(groupEntities);
            buildMenu();
        });
        mListViewModel.getAllListsOrderByPosition().observe(this, listEntities -> {
            mListEntities.clear();
            mListEntities.addAll(listEntities);
            // A list seen for the first time gets its count observed; later emissions skip ids
            // already in mCounts, so no list is observed twice.
            for (ListEntity listEntity : listEntities) {
                if (!mCounts.containsKey(listEntity.getId())) {
                    observeCount(listEntity.getId(), mTaskViewModel.getCountFromList(listEntity.getId()));
                }
            }
            buildMenu();
        });
    }

    /**
     * Seeds the row with 0 so it has a count before the first value arrives, then on each emission
     * stores the value, reading null as 0, and pushes all counts to the rows.
     */
    private void observeCount(int rowId, LiveData<Integer> count) {
        mCounts.put(rowId, 0);
        count.observe(this, value -> {
            mCounts.put(rowId, value == null ? 0 : value);
            showCounts();
        });
    }

    /**
     * A drawer-only row with count 0; the ids passed in this file are negative and these rows are
     * never inserted into the database.
     */
    private ListEntity menuRow(int id, int titleRes, int groupId) {
        return new ListEntity(id, getString(titleRes), groupId, 0);
    }

    /**
     * Rebuilds every header and row from mGroupEntities and mListEntities. It can run before both
     * have arrived; a list whose group has no header yet is simply left out until the next
     * rebuild.
     */
    private void buildMenu() {
        mMenuHeaders.clear();
        mMenuChildren.clear();

        List<ListEntity> ungrouped = new ArrayList<>();
        // All tasks is the first row of group 1, above the stored lists of that group such as the
        // Inbox.
        ungrouped.add(menuRow(-2000, R.string.menu_all_tasks_list, 1));
        addMenuGroup(new GroupEntity(1, getString(R.string.menu_lists)), ungrouped);
        for (GroupEntity groupEntity : mGroupEntities) {
            // Stored group 1 is skipped because a header titled from strings stands for it above;
            // the other groups start empty and are filled below.
            if (groupEntity.getId() != 1) {
                addMenuGroup(groupEntity, new ArrayList<>());
            }
        }

        List<ListEntity> priorities = new ArrayList<>();
        priorities.add(menuRow(-4001, R.string.high_priority, -4000));
        priorities.add(menuRow(-4002, R.string.medium_priority, -4000));
        priorities.add(menuRow(-4003, R.string.low_priority, -4000));
        priorities.add(menuRow(-4004, R.string.no_priority, -4000));
        addMenuGroup(new GroupEntity(-4000, getString(R.string.menu_priority)), priorities);

        List<ListEntity> actions = new ArrayList<>();
        actions.add(menuRow(-3001, R.string.menu_edit_lists, -3000));
        actions.add(menuRow(-3002, R.string.menu_add_list, -3000));
        actions.add(menuRow(-3003, R.string.menu_add_group, -3000));
        actions.add(menuRow(-3004, R.string.menu_tags, -3000));
        addMenuGroup(new GroupEntity(-3000, getString(R.string.menu_manage)), actions);

        // Lists arrive by position, so each group keeps that order.
        for (ListEntity listEntity : mListEntities) {
            // Each list goes under the first header whose id equals its group id; a list whose
            // group id matches no header is not shown.
            for (GroupEntity header : mMenuHeaders) {
                if (header.getId() == listEntity.getGroupId()) {
                    mMenuChildren.get(header).add(listEntity);
                    break;
                }
            }
        }
        // The rows were just rebuilt with count 0, so counts are reapplied; this also notifies the
        // adapter of the new rows.
        showCounts();
        // Expand state is read by header id, so a group keeps its state when its position changes.
        for (int i = 0; i < mMenuHeaders.size(); i++) {
            if (Preferences.getInstance().getExpandState(this, mMenuHeaders.get(i).getId())) {
                mExpandableItemManager.expandGroup(i);
            } else {
                mExpandableItemManager.collapseGroup(i);
            }
        }
    }

    /**
     * A count change only sets the rows' counts; the rows themselves stay.
     */
    private void showCounts() {
        // Rows are updated in place; a row id with no observed count, such as an action row, shows
        // 0.
        for (List<ListEntity> rows : mMenuChildren.values()) {
            for (ListEntity row : rows) {
                Integer count = mCounts.get(row.getId());
                row.setCount(count == null ? 0 : count);
            }
        }
        mMenuAdapter.notifyDataSetChanged();
    }

    /**
     * Headers appear in the order of these calls.
     */
    private void addMenuGroup(GroupEntity header, List<ListEntity> rows) {
        mMenuHeaders.add(header);
        mMenuChildren.put(header, rows);
    }

    /**
     * list_id must hold a decimal int, as onItemViewClicked writes it, or parseInt throws. replace
     * removes whatever fragment is in the container, so one TaskFragment is shown at a time.
     * Example: list_id "-4001" is passed on to the fragment as the int -4001.
     */
    private void showList(HashMap<String, String> list) {
        TaskFragment fragment = new TaskFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("list_id", Integer.parseInt(list.get("list_id")));
        arguments.putString("list_name", list.get("list_name"));
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Shows the list that Preferences holds as last open.
     */
    @Override
    public void onListDeleted() {
        showList(Preferences.getInstance().getLastOpenList(this));
    }

    @Override
    public void onItemViewClicked(View v, boolean pinned) {
        // NO_POSITION when the view has no adapter position at the moment; the click is then
        // ignored.
        int flatPosition = mMenuRecyclerView.getChildAdapterPosition(v);
        if (flatPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // Flat position to a packed group and child pair. Example: with group 1 expanded holding
        // All tasks and Inbox, flat 0 is its header, flat 1 is group 0 child 0, flat 2 is group 0
        // child 1.
        long expandablePosition = mExpandableItemManager.getExpandablePosition(flatPosition);
        int groupPosition = RecyclerViewExpandableItemManager.getPackedPositionGroup(expandablePosition);
        int childPosition = RecyclerViewExpandableItemManager.getPackedPositionChild(expandablePosition);
        // A group header only expands or collapses, which the item manager does itself.
        if (childPosition == RecyclerView.NO_POSITION) {
            return;
        }
        ListEntity listEntity = mMenuChildren.get(mMenuHeaders.get(groupPosition)).get(childPosition);
        switch (listEntity.getId()) {
            case -3001:
                startActivity(new Intent(this, ReorderActivity.class));
                break;
            case -3002:
                showNameDialog(R.string.menu_add_list, "", this::addList);
                break;
            case -3003:
                showNameDialog(R.string.menu_add_group, "", this::addGroup);
                break;
            case -3004:
                startActivity(new Intent(this, TagsActivity.class));
                break;
            // Every other row, including All tasks (-2000) and the priority rows (-4001 to -4004),
            // is opened as a list by its id and remembered as the last open one.
            default:
                HashMap<String, String> lastOpenList = new HashMap<>();
                lastOpenList.put("group_id", String.valueOf(listEntity.getGroupId()));
                lastOpenList.put("list_id", String.valueOf(listEntity.getId()));
                lastOpenList.put("list_name", listEntity.getTitle());
                Preferences.getInstance().setLastOpenList(this, lastOpenList);
                showList(lastOpenList);
                // The highlight moves to the clicked row view.
                mMenuAdapter.setSelected(v);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                break;
        }
    }

    /**
     * New lists go at the end of group 1: one past the highest position there, or 0 if it has
     * none. Example: positions 0 and 3 give 4. The list observer then rebuilds the menu with the
     * new row.
     */
    private void addList(String name) {
        int position = 0;
        for (ListEntity listEntity : mListEntities) {
            if (listEntity.getGroupId() == 1) {
                position = Math.max(position, listEntity.getPosition() + 1);
            }
        }
        mListViewModel.insertList(new ListEntity(0, name, 1, position));
    }

    /**
     * Position starts at 1, above seeded group 1 at 0, and is one past the highest group position.
     * Example: groups at 0, 1 and 2 give 3. With id 0 and autoGenerate, Room assigns the id.
     */
    private void addGroup(String name) {
        int position = 1;
        for (GroupEntity groupEntity : mGroupEntities) {
            position = Math.max(position, groupEntity.getPosition() + 1);
        }
        GroupEntity groupEntity = new GroupEntity(0, name);
        groupEntity.setPosition(position);
        mGroupViewModel.insertGroup(groupEntity);
    }

    @Override
    public void onGroupItemEdit(int groupPosition) {
        EditGroupDialog editGroupDialog = new EditGroupDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("group_id", mMenuHeaders.get(groupPosition).getId());
        editGroupDialog.setArguments(arguments);
        editGroupDialog.show(getSupportFragmentManager(), "EditGroupDialog");
    }

    @Override
    public void onGroupItemRenamed(int groupPosition) {
        // The header object itself is changed and saved; insertGroup replaces the row with the
        // same id, and the group observer then rebuilds the menu.
        GroupEntity groupEntity = mMenuHeaders.get(groupPosition);
        showNameDialog(R.string.menu_rename_group, groupEntity.getTitle(), name -> {
            groupEntity.setTitle(name);
            mGroupViewModel.insertGroup(groupEntity);
        });
    }

    @Override
    public void onGroupItemRemoved(int groupPosition, boolean toUnGroup) {
        GroupEntity groupEntity = mMenuHeaders.get(groupPosition);
        if (toUnGroup) {
            List<ListEntity> lists = mMenuChildren.get(groupEntity);
            HashMap<String, String> lastOpenList = Preferences.getInstance().getLastOpenList(this);
            for (ListEntity listEntity : lists) {
                listEntity.setGroupId(1);
                // The highlight needs the stored group id of the open list to follow it.
                if (String.valueOf(listEntity.getId()).equals(lastOpenList.get("list_id"))) {
                    lastOpenList.put("group_id", "1");
                    Preferences.getInstance().setLastOpenList(this, lastOpenList);
                }
            }
            mListViewModel.insertAllList(lists);
        }
        mGroupViewModel.deleteGroupById(groupEntity.getId());
        Preferences.getInstance().deleteExpandStatePref(this, groupEntity.getId());
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        Preferences.getInstance().setExpandState(this, mMenuHeaders.get(groupPosition).getId(), true);
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
        Preferences.getInstance().setExpandState(this, mMenuHeaders.get(groupPosition).getId(), false);
    }

    /**
     * Asks for a name. An empty one is refused with a toast, as TaskFragment does for renames.
     */
    private void showNameDialog(int titleRes, String hint, NameListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(titleRes));

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setHint(hint);

        // 20 dp of padding on each side of the field.
        int margin = Utils.dpToPx(20);
        dialog.setView(input, margin, 0, margin, 0);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), (dialogInterface, i) -> {
            String name = input.getText().toString();
            if (name.equalsIgnoreCase("")) {
                Toast.makeText(this, getString(R.string.empty_input_warning), Toast.LENGTH_SHORT).show();
            } else {
                listener.onName(name);
            }
        });
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialogInterface, i) -> dialogInterface.cancel());
        dialog.show();
    }
}
