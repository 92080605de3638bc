/*
 * Shows every tag from the view model as a checkbox list, pre-checks the tags whose ids appear in
 * a comma-separated id string, and hands the checked ids back as a new comma-separated string. The
 * incoming string comes from createInstance or the "tag_list" argument. onViewCreated wires the
 * buttons, sets the layout manager, then starts observing tags. The first tag list builds the
 * adapter from that string, and later lists only refresh it. Save reads the adapter's checked ids,
 * joins them, passes them to the listener and dismisses, so setOnTagUpdatedListener must be called
 * before Save is tapped.
 */
package io.renlera.todolist.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.renlera.todolist.R;
import io.renlera.todolist.activity.EditTagActivity;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.helpers.ColorHelper;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.view_model.TagViewModel;

import java.util.ArrayList;
import java.util.List;

public class TagDialog extends DialogFragment {
    private TagViewModel mViewModel;
    private List<TagEntity> mTagEntities = new ArrayList<>();
    private MyTagAdapter mAdapter;
    RecyclerView mRecyclerView;
    /**
     * Comma-separated tag ids to pre-check. It stays empty unless createInstance or the arguments
     * supply one, and an empty string pre-checks nothing.
     */
    String tagList = "";

    private TagListener mListener;

    public interface TagListener {
        void onTagSelected(String selectedTag);
    }

    public static TagDialog createInstance(String tagList) {
        TagDialog dialog = new TagDialog();
        dialog.tagList = tagList;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set style the Dialog
        if(ThemeHelper.isDarkTheme(getContext())) {
            setStyle(STYLE_NO_TITLE, R.style.DialogDark);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.Dialog);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_tag, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Set RecyclerView to display the list
        mRecyclerView = v.findViewById(R.id.recycler_view);

        // Retrieve the value of "tag_list" from the bundle
        if (getArguments() != null) {
            // An argument bundle, when present, replaces whatever createInstance stored.
            tagList = getArguments().getString("tag_list");
        }

        // Buttons
        Button btnSave = v.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(view -> {
            // mAdapter exists only after the observer has received its first tag list.
            // SparseBooleanArray keeps its keys in ascending order, so checked ids 12, 2 and 7
            // come out as "2,7,12". With nothing checked the result is an empty string.
            SparseBooleanArray checked_items = mAdapter.getCheckedItems();
            StringBuilder selectedTag = new StringBuilder();
            for (int i = 0; i < checked_items.size(); i++) {
                if (i == 0) {
                    selectedTag.append(checked_items.keyAt(i));

                } else {
                    selectedTag.append(",");
                    selectedTag.append(checked_items.keyAt(i)) ;
                }
            }
            mListener.onTagSelected(selectedTag.toString());
            dismiss();
        });

        Button btnNewTag = v.findViewById(R.id.btnNewTag);
        // Opens the tag editor in create mode; this dialog stays open, and the observer refreshes
        // the list if the tag source emits again.
        btnNewTag.setOnClickListener(view -> {
            Intent tagCreateIntent = new Intent(getContext(), EditTagActivity.class);
            tagCreateIntent.putExtra("new_tag_key", true);
            startActivity(tagCreateIntent);
        });

        Button btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(view -> {
            dismiss();
        });

        // Initialize
        initRecyclerView();
        initViewModel();
    }

    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void initViewModel() {
        // mTagEntities is the same list object the adapter holds, so refilling it in place and
        // notifying is enough. The adapter is built only once, which keeps the user's checks
        // across updates and parses tagList a single time.
        final Observer<List<TagEntity>> loadAllTagsObserver = tagEntityList -> {
            // Update the cached copy of the tags in the adapter.
            mTagEntities.clear();
            mTagEntities.addAll(tagEntityList);

            if (mAdapter == null) {
                mAdapter = new MyTagAdapter(mTagEntities, tagList, getContext());
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        };

        mViewModel = new ViewModelProvider(this).get(TagViewModel.class);
        // The fragment itself is the lifecycle owner, so updates stop when it is destroyed.
        mViewModel.getAllTags().observe(this, loadAllTagsObserver);
    }

    public void setOnTagUpdatedListener(TagListener listener) {
        try {
            mListener = listener;
        } catch (ClassCastException e) {
            throw new ClassCastException(getContext().toString() + " need to implement BottomSheetListener interface.");
        }
    }

    /**
     * Tracks checked state by tag id rather than by row position, so checks stay attached to the
     * right tag when rows are recycled or the list changes.
     */
    private static class MyTagAdapter extends RecyclerView.Adapter<MyTagAdapter.ViewHolder> {

        private final List<TagEntity> tagEntityList;
        private final Context mContext;

        /**
         * Holds one key per checked tag id, always mapped to true. Unchecking deletes the key
         * instead of storing false, so size() counts checked tags.
         */
        private SparseBooleanArray checked_items;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView textTitle;
            CheckBox mCheckbox;
            TagEntity tagEntity;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                textTitle = itemView.findViewById(R.id.textTitle);
                mCheckbox = itemView.findViewById(R.id.checkBox);
            }

            void setData(TagEntity tagEntity) {
                this.tagEntity = tagEntity;
                textTitle.setText(tagEntity.getTitle());
                // The color is stored as text and must parse as an int, or binding throws.
                ColorHelper.setLabelBackgroundColor(mContext, textTitle, Integer.parseInt(tagEntity.getColor()));
                mCheckbox.setOnCheckedChangeListener((checkboxView, checkedStatus) -> {
                    // Only user taps change the set. The setChecked calls below also fire this
                    // listener, and without the check, the reset to false would delete a
                    // pre-selected id.
                    if (checkboxView.isPressed()) {
                        if (checkedStatus) {
                            checked_items.put(tagEntity.getId(), true);
                        } else {
                            checked_items.delete(tagEntity.getId());
                        }
                    }
                });

                // Set checkbox if selected; reset first since the holder may be recycled
                mCheckbox.setChecked(false);
                // Linear scan over the checked ids; a match checks the box, and no match leaves
                // the earlier reset in place.
                for (int i = 0; i < checked_items.size(); i++) {
                    if (checked_items.keyAt(i) == tagEntity.getId()) {
                        mCheckbox.setChecked(true);
                    }
                }
            }
        }

        public MyTagAdapter(List<TagEntity> tagEntityList, String selectedTags, Context mContext) {
            this.tagEntityList = tagEntityList;
            this.mContext = mContext;
            checked_items = new SparseBooleanArray();

            // Convert intact tag list into array in order to separate tags
            String[] selectedTagArray = selectedTags.split(",");

            // Separate the intact tag list into individual integers
            for (String selectedTag : selectedTagArray) {
                // Entries that are not plain digit runs are skipped, including the single empty
                // entry from an empty string and padded ones. For example, "3,5, 8" checks ids 3
                // and 5 but not 8.
                if ( selectedTag.matches("\\d+(?:\\.\\d+)?") ) {
                    // Save selected tags as integer to the checkbox array
                    checked_items.put(Integer.parseInt(selectedTag), true);
                }
            }

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tag_list_item_2, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position indexes the list shared with the dialog, which the observer keeps current.
            TagEntity tag = tagEntityList.get(position);
            holder.setData(tag);
        }

        @Override
        public int getItemCount() {
            return tagEntityList.size();
        }

        public SparseBooleanArray getCheckedItems() {
            return checked_items;
        }

    }

}
