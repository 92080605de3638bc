/*
 * Bottom sheet that chooses which lists belong to the group passed as "group_id". ListViewModel
 * supplies the lists; lists in group 1 or in this group are shown, excluding list id 1. Tapping a
 * row switches its entity between group 1 and this group in memory only. Done saves every shown
 * entity through insertAllList and updates the stored last-open list's group id; Cancel just
 * dismisses.
 */
package io.renlera.todolist.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.renlera.todolist.R;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.view_model.ListViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditGroupDialog extends BottomSheetDialogFragment {
    RecyclerView recyclerView;
    ListViewModel mListViewModel;
    ListAdapter adapter;

    /**
     * The group being edited; group 1 marks a list as not in this group.
     */
    int mGroupId = 1;
    /**
     * Shared by reference with the adapter, so toggles made in rows change these entities and Done
     * saves them.
     */
    List<ListEntity> mListEntities = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeHelper.isDarkTheme(getContext()))
            setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogDarkTheme);
        else
            setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read in onCreateView, before the observer registered in onActivityCreated filters by it.
        if (getArguments() != null)
            mGroupId = getArguments().getInt("group_id");
        return inflater.inflate(R.layout.dialog_edit_group, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        recyclerView = v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        Button doneButton = v.findViewById(R.id.done_button);
        doneButton.setOnClickListener(view -> {
            if (getContext() == null)
                return;

            // If the last opened list is among the edited lists, its stored group_id is rewritten
            // to the list's new group.
            HashMap<String, String> hashMap = Preferences.getInstance().getLastOpenList(getContext());

            String lastOpenListId = hashMap.get("list_id");

            if (lastOpenListId != null) {
                int listIdInt = Integer.parseInt(lastOpenListId);

                for (int i = 0; i < mListEntities.size(); i++) {
                    if (mListEntities.get(i).getId() == listIdInt) {
                        hashMap.put("group_id", String.valueOf(mListEntities.get(i).getGroupId()));
                        Preferences.getInstance().setLastOpenList(getContext(), hashMap);
                        break;
                    }
                }
            }

            // Only Done persists the toggles; the adapter changes only in-memory entities.
            mListViewModel.insertAllList(mListEntities);
            dismiss();
        });

        Button cancelButton = v.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(view -> {
            dismiss();
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewModel();
    }

    private void initViewModel() {
        mListViewModel = new ViewModelProvider(this).get(ListViewModel.class);
        // Each emission replaces the shown entities, so toggles not yet saved are lost if the data
        // changes.
        mListViewModel.getAllListsOrderByPosition().observe(this, listEntities -> {
            mListEntities.clear();
            for (int i = 0; i < listEntities.size(); i++) {
                ListEntity listEntity = listEntities.get(i);
                // For example, with mGroupId 5 this keeps lists in group 1 or group 5 and drops
                // lists in other groups; list id 1 is always left out.
                if ((listEntity.getGroupId() == 1 || listEntity.getGroupId() == mGroupId) && listEntity.getId() != 1)
                    mListEntities.add(listEntity);
            }

            // The adapter is created once on the shared list, and later emissions only call
            // notifyDataSetChanged.
            if (adapter == null) {
                adapter = new ListAdapter(getContext(), mListEntities, mGroupId);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

        });
    }

    /**
     * RecyclerView Adapter
     */
    public static class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
        /**
         * The same list object as the fragment's mListEntities; rows edit its entities directly.
         */
        private final List<ListEntity> mData;
        private final Context context;
        /**
         * Group given to a list when its row is switched on.
         */
        private final int groupId;

        public ListAdapter(Context context, List<ListEntity> data, int groupId) {
            this.context = context;
            this.mData = data;
            this.groupId = groupId;
        }

        @NonNull
        @Override
        public ListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_edit_group, parent, false);
            return new ListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ListAdapter.ViewHolder holder, int position) {
            holder.textTitle.setText(mData.get(position).getTitle());

            // The add icon marks a list still in group 1; the check marks a list assigned to this
            // group.
            if (mData.get(position).getGroupId() == 1)
                holder.imgState.setImageResource(R.drawable.ic_baseline_add_24);
            else
                holder.imgState.setImageResource(R.drawable.ic_baseline_check_24);
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView textTitle;
            ImageView imgState;

            ViewHolder(View itemView) {
                super(itemView);
                textTitle = itemView.findViewById(R.id.textTitle);
                imgState = itemView.findViewById(R.id.imgState);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // Switches the tapped entity between group 1 and this group and changes the icon
                // directly, without notifying the adapter.
                if (mData.get(getAdapterPosition()).getGroupId() == 1) {
                    mData.get(getAdapterPosition()).setGroupId(groupId);
                    imgState.setImageResource(R.drawable.ic_baseline_check_24);
                } else {
                    mData.get(getAdapterPosition()).setGroupId(1);
                    imgState.setImageResource(R.drawable.ic_baseline_add_24);
                }
            }
        }
    }
}
