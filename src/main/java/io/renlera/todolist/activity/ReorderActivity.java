/*
 * Shows groups with their lists in one expandable drag-and-drop list and writes the arranged order
 * back on leaving. Each of the two LiveData sources fills a field, and buildItems waits until both
 * are set before rebuilding the headers and rows that ExMenuAdapter holds by reference.
 * saveAndReturn passes every header but the first and every row, in display order, to REPLACE
 * inserts, then finishes.
 */
package io.renlera.todolist.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import io.renlera.todolist.R;
import io.renlera.todolist.adapter.ExMenuAdapter;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.view_model.GroupViewModel;
import io.renlera.todolist.view_model.ListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reorders groups and lists by drag: ExMenuAdapter in move mode. The new positions and group ids
 * are saved when the screen is left with Back or Up.
 */
public class ReorderActivity extends AppCompatActivity {

    /**
     * Shared with mAdapter by reference, so they are refilled in place.
     */
    List<GroupEntity> mHeaders = new ArrayList<>();
    HashMap<GroupEntity, List<ListEntity>> mChildren = new HashMap<>();
    /**
     * Null until the first emission; buildItems uses that to wait for both sources.
     */
    List<GroupEntity> mGroupEntities;
    List<ListEntity> mListEntities;
    ExMenuAdapter mAdapter;
    GroupViewModel mGroupViewModel;
    ListViewModel mListViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_edit_lists));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerViewExpandableItemManager expandableItemManager = new RecyclerViewExpandableItemManager(null);
        // All groups start expanded; expansion is not saved on this screen.
        expandableItemManager.setDefaultGroupsExpandedState(true);
        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        mAdapter = new ExMenuAdapter(this, expandableItemManager, mHeaders, mChildren);
        // The expandable adapter is wrapped first and the drag-drop wrapper goes around it.
        RecyclerView.Adapter wrappedAdapter = expandableItemManager.createWrappedAdapter(mAdapter);
        recyclerView.setAdapter(dragDropManager.createWrappedAdapter(wrappedAdapter));
        dragDropManager.attachRecyclerView(recyclerView);
        expandableItemManager.attachRecyclerView(recyclerView);

        mGroupViewModel = new ViewModelProvider(this).get(GroupViewModel.class);
        mListViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        mGroupViewModel.getAllGroupsOrderByPosition().observe(this, groupEntities -> {
            mGroupEntities = groupEntities;
            buildItems();
        });
        mListViewModel.getAllListsOrderByPosition().observe(this, listEntities -> {
            mListEntities = listEntities;
            buildItems();
        });
    }

    /**
     * Runs on every emission from either source once both have arrived. Each group's lists keep
     * their order by position; lists whose group id matches no group are not added.
     */
    private void buildItems() {
        if (mGroupEntities == null || mListEntities == null) {
            return;
        }
        mHeaders.clear();
        mChildren.clear();
        for (GroupEntity groupEntity : mGroupEntities) {
            // Group 1 holds the ungrouped lists and is titled from strings, as in the drawer.
            GroupEntity header = groupEntity.getId() == 1 ? new GroupEntity(1, getString(R.string.menu_lists)) : groupEntity;
            List<ListEntity> lists = new ArrayList<>();
            for (ListEntity listEntity : mListEntities) {
                if (listEntity.getGroupId() == header.getId()) {
                    lists.add(listEntity);
                }
            }
            // Group 1 comes first: ExMenuAdapter keeps group 0 and its first list in place.
            mHeaders.add(header.getId() == 1 ? 0 : mHeaders.size(), header);
            mChildren.put(header, lists);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Index 0 is the group 1 header built from strings, so it is left out and the stored group 1
     * keeps its own title and position. If nothing has loaded, nothing is written. Example:
     * headers of ids 1, 7 and 3 save groups 7 and 3, then the lists of 1, 7 and 3 in that order.
     */
    private void saveAndReturn() {
        if (!mHeaders.isEmpty()) {
            mGroupViewModel.insertAllGroup(new ArrayList<>(mHeaders.subList(1, mHeaders.size())));
            List<ListEntity> lists = new ArrayList<>();
            for (GroupEntity header : mHeaders) {
                lists.addAll(mChildren.get(header));
            }
            mListViewModel.insertAllList(lists);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveAndReturn();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Saving takes the place of the default Back handling; saveAndReturn finishes the activity
     * itself.
     */
    @Override
    public void onBackPressed() {
        saveAndReturn();
    }
}
