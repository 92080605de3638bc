/*
 * Binds task groups and their tasks into an expandable, draggable list from a header list and a
 * map from each header to its tasks, both supplied by the caller. Group rows show a title and an
 * expand arrow; task rows show check state, priority tint, due and reminder dates, repeat and note
 * icons, a subtask tally and tag chips. Clicks, check toggles and reorders are passed to an
 * EventListener, which must be set before rows can be toggled or moved. After a child move, every
 * task in that group is renumbered and the whole list is handed to the listener.
 */
package io.renlera.todolist.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemState;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils;

import io.renlera.todolist.R;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.helpers.ColorHelper;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.model.SubTask;
import io.renlera.todolist.util.SubTaskUtils;
import io.renlera.todolist.util.Utils;
import io.renlera.todolist.util.ViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TaskAdapter extends AbstractExpandableItemAdapter<TaskAdapter.MyGroupViewHolder, TaskAdapter.MyChildViewHolder>
        implements ExpandableDraggableItemAdapter<TaskAdapter.MyGroupViewHolder, TaskAdapter.MyChildViewHolder> {
    /**
     * Held from construction but not read in this class's own methods.
     */
    private final RecyclerViewExpandableItemManager mExpandableItemManager;
    /**
     * Row view that setSelected last highlighted; null until the first call.
     */
    View pView;
    private View.OnClickListener mSwipeableViewContainerOnClickListener;
    private Context mContext;
    private final int iconColor;
    private final int secondaryColor;
    /**
     * Tasks per header; lookups go through HashMap, so they depend on GroupEntity's equals and
     * hashCode matching the objects in mListDataHeader.
     */
    private HashMap<GroupEntity, List<TaskEntity>> mListDataChild;
    private List<GroupEntity> mListDataHeader;
    private EventListener mEventListener;
    /**
     * Tags used to turn task tag ids into chips; while null, no chips are built.
     */
    private List<TagEntity> mTagEntityList;

    public void setEventListener(EventListener eventListener){
        mEventListener = eventListener;
    }

    public TaskAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager,
                       List<GroupEntity> mListDataHeader, HashMap<GroupEntity, List<TaskEntity>> listHashMap) {
        mExpandableItemManager = expandableItemManager;

        // One shared listener instance is attached to every bound row container instead of
        // allocating one per bind.
        mSwipeableViewContainerOnClickListener = this::onSwipeableViewContainerClick;

        // Stable ids come from getGroupId and getChildId, so group and task ids should be unique
        // within the list.
        setHasStableIds(true);
        this.mListDataHeader = mListDataHeader;
        this.mListDataChild = listHashMap;
        mContext = context;
        // Both colors are read from the theme once here; a theme change is not picked up until a
        // new adapter is built.
        iconColor = ThemeHelper.getIconColor(mContext);
        secondaryColor = ThemeHelper.getTextColor(mContext, android.R.attr.textColorSecondary);
    }

    private void onSwipeableViewContainerClick(View v) {
        // Clicks before setEventListener are dropped; pinned is always reported as false.
        if (mEventListener != null) {
            mEventListener.onItemViewClicked(RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false);
        }
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A header with no entry in the map counts as a group with zero tasks.
        GroupEntity header = mListDataHeader.get(groupPosition);
        if (mListDataChild.get(header) != null)
            return mListDataChild.get(header).size();
        else return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mListDataHeader.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        GroupEntity header = mListDataHeader.get(groupPosition);
        // Unlike getChildCount, this expects a task list for the header to exist.
        return mListDataChild.get(header).get(childPosition).getId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    public void setTagList(List<TagEntity> tagEntityList) {
        mTagEntityList = tagEntityList;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_task_group, parent, false);
        return new MyGroupViewHolder(v);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.list_task, parent, false);
        return new MyChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {
        holder.mContainer.setOnClickListener(mSwipeableViewContainerOnClickListener);
        GroupEntity header = mListDataHeader.get(groupPosition);
        // A header with id -1006 keeps its row but hides title, arrow and divider; every other
        // header shows all three, which also resets recycled holders.
        if (header.getId() == -1006) {
            holder.tvTitle.setVisibility(View.GONE);
            holder.imgArrow.setVisibility(View.GONE);
            holder.mLineView.setVisibility(View.GONE);
        } else {
            holder.tvTitle.setVisibility(View.VISIBLE);
            holder.imgArrow.setVisibility(View.VISIBLE);
            holder.mLineView.setVisibility(View.VISIBLE);
        }
        holder.tvTitle.setText(header.getTitle());
        // set background resource (target view ID: container)
        final DraggableItemState dragState = holder.getDragState();
        final ExpandableItemState expandState = holder.getExpandState();

        // Background and arrow are only reset when the library flags a drag or expand state
        // change, so ordinary rebinds leave them as they are.
        if (dragState.isUpdated() || expandState.isUpdated()) {
            int bgResId;

            if (dragState.isActive()) {
                bgResId = R.drawable.bg_group_item_dragging_active_state;
            } else {
                bgResId = R.drawable.bg_group_item_normal_state;
            }
            holder.mContainer.setBackgroundResource(bgResId);

            // Expanded groups show a down arrow, collapsed ones a left arrow.
            if (expandState.isExpanded())
                holder.imgArrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_down_24);
            else
                holder.imgArrow.setImageResource(R.drawable.ic_baseline_keyboard_arrow_left_24);

        }
    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        holder.mContainer.setOnClickListener(mSwipeableViewContainerOnClickListener);
        // Binds the task at childPosition in this group's list; setData refreshes every view, so
        // recycled rows carry no stale state.
        holder.setData(mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition));

        final DraggableItemState dragState = holder.getDragState();
        final SwipeableItemState swipeState = holder.getSwipeState();
        // As with groups, the background switches only when the drag or swipe state has changed.
        if (dragState.isUpdated() || swipeState.isUpdated()) {
            int bgResId;

            if (dragState.isActive()) {
                bgResId = R.drawable.bg_item_dragging_active_state;
            } else {
                bgResId = R.drawable.bg_item_normal_state;
            }
            holder.mContainer.setBackgroundResource(bgResId);
        }
    }

    public void setSelected(View view) {
        // Highlights the given row and clears the previously highlighted one. Re-selecting the
        // same view keeps its highlight, and the old background turns transparent.
        view.setBackgroundColor(Color.parseColor("#1f000000"));
        if (pView != null)
            if (!pView.equals(view))
                pView.setBackgroundColor(Color.TRANSPARENT);
        pView = view;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {

    }

    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Only the source group's list is reordered; toChildPosition is used as an index into that
        // same list.
        List<TaskEntity> mListChild = mListDataChild.get(mListDataHeader.get(fromGroupPosition));
        // Checked tasks cannot be moved, and no move is made when the target is group position 1.
        if (mListChild.get(fromChildPosition).getChecked()) {
            return;
        }
        if (toGroupPosition == 1) {
            return;
        }
        // Removing and then inserting shifts the items between the two positions by one, e.g.
        // moving index 0 to 2 in [A,B,C] gives [B,C,A].
        mListChild.add(toChildPosition, mListChild.remove(fromChildPosition));
        List<TaskEntity> mListChildNew = new ArrayList<>();
        for (int i = 0; i < mListChild.size(); i++) {
            TaskEntity task = mListChild.get(i);
            // Positions are numbered from the top down, so the first task gets the largest value;
            // with three tasks they become 3, 2, 1.
            task.setPosition(mListChild.size() - i);
            mListChildNew.add(task);
        }
        // Called without a null check, so the listener must be set before any drag can finish.
        mEventListener.onMoveItem(mListChildNew);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // Disabled or non-clickable group rows never toggle.
        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // Translation is rounded to the nearest pixel by adding 0.5 and truncating; with left 10
        // and translationX 4.6, (int) 5.1 gives 5 and the offset becomes 15.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // A touch on the drag handle does not toggle the group, so the handle can start a drag
        // instead.
        return !ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckGroupCanStartDrag(MyGroupViewHolder holder, int groupPosition, int x, int y) {
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // Converts the touch point into the container's coordinates before hit testing the handle,
        // the same way as in onCheckCanExpandOrCollapseGroup.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        // Group drags start only from a touch inside the drag handle.
        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public boolean onCheckChildCanStartDrag(MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        // For task rows the handle is the container itself, so after this offset any touch inside
        // the row can start a drag.
        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(MyGroupViewHolder holder, int groupPosition) {
        // No range limit is given for group drags.
        return null;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(MyChildViewHolder holder, int groupPosition, int childPosition) {
        // No range limit is given for task drags.
        return null;
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {
        // Rebinding every row lets the drag state change pick the dragging or normal background.
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
        // Same as for groups: a full rebind refreshes row backgrounds when a task drag begins.
        notifyDataSetChanged();
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
        // Rebinds all rows so the dragged group falls back to the normal background.
        notifyDataSetChanged();
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
        // Rebinds all rows after a task drag ends; renumbering has already happened in
        // onMoveChildItem.
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        // Every drop target is accepted here; the checks for checked tasks and group position 1
        // live in onMoveChildItem.
        return true;
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return true;
    }

    /**
     * Callbacks by which the adapter reports user actions; the adapter never changes task data on
     * its own beyond positions.
     */
    public interface EventListener {

        /**
         * Reported only for touches on the checkbox, not for check states set while binding.
         */
        void onCheckedChanged(TaskEntity taskEntity, boolean checked);

        void onItemViewClicked(View v, boolean pinned);

        /**
         * Receives every task of the group, in its new order and with positions already
         * renumbered.
         */
        void onMoveItem(List<TaskEntity> taskEntityList);
    }

    /**
     * Shared base for group and task rows: the row's container view is the part that swipes, and
     * the expand flags the library sets are kept here.
     */
    public abstract static class MyBaseViewHolder extends AbstractDraggableSwipeableItemViewHolder implements ExpandableItemViewHolder {
        /**
         * Stores the flags the expandable manager writes through setExpandStateFlags, and
         * onBindGroupViewHolder reads them.
         */
        private final ExpandableItemState mExpandState = new ExpandableItemState();
        public ViewGroup mContainer;

        public MyBaseViewHolder(View v) {
            super(v);
            mContainer = v.findViewById(R.id.container);
        }

        @Override
        public View getSwipeableContainerView() {
            return mContainer;
        }

        @Override
        public int getExpandStateFlags() {
            return mExpandState.getFlags();
        }

        @Override
        public void setExpandStateFlags(int flags) {
            mExpandState.setFlags(flags);
        }

        @Override
        public ExpandableItemState getExpandState() {
            return mExpandState;
        }
    }

    /**
     * Static because group binding only touches its own views.
     */
    public static class MyGroupViewHolder extends MyBaseViewHolder {
        final TextView tvTitle;
        final ImageView imgArrow;
        final View mDragHandle;
        final View mLineView;

        MyGroupViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.textSectionTitle);
            imgArrow = view.findViewById(R.id.imgArrow);
            mDragHandle = view.findViewById(R.id.drag_handle);
            mLineView = view.findViewById(R.id.viewLine);
        }
    }

    /**
     * An inner class rather than static, since binding reads the adapter's context, colors, tag
     * list and listener.
     */
    public class MyChildViewHolder extends MyBaseViewHolder {

        TextView textTitle;
        TextView textDueDate;
        TextView textReminderDate;
        CheckBox checkBox;
        ViewGroup viewSecondary;
        ImageView imgNote;
        ImageView imgRepeat;
        TextView textSubtask;
        LinearLayout llTagList;
        /**
         * The task last bound to this row.
         */
        TaskEntity taskEntity;
        View mDragHandle;

        MyChildViewHolder(View itemView) {

            super(itemView);
            textTitle = itemView.findViewById(R.id.textTaskTitle);
            textDueDate = itemView.findViewById(R.id.textDueDate);
            textReminderDate = itemView.findViewById(R.id.textReminderDate);
            checkBox = itemView.findViewById(R.id.checkbox);
            viewSecondary = itemView.findViewById(R.id.viewSecondary);
            imgNote = itemView.findViewById(R.id.imgNote);
            imgRepeat = itemView.findViewById(R.id.imgRepeat);
            textSubtask = itemView.findViewById(R.id.textSubTask);
            llTagList = itemView.findViewById(R.id.viewTagList);
            // The whole row counts as the drag handle, unlike group rows which use a separate
            // handle view.
            mDragHandle = mContainer;
        }

        void setData(final TaskEntity taskEntity) {
            this.taskEntity = taskEntity;
            // The checkbox is set before the new listener below is attached; the isPressed check
            // also keeps any earlier listener from firing on this call.
            if (taskEntity.getChecked()) {
                Utils.setChecked(textTitle);
                checkBox.setChecked(true);
            } else {
                Utils.removeChecked(textTitle);
                checkBox.setChecked(false);
            }
            int tintColor;
            // Priorities 4, 3 and 2 get their own tint; any other value uses the theme icon color.
            switch (taskEntity.getPriority()) {
                case 4:
                    tintColor = mContext.getResources().getColor(R.color.high_p);
                    break;
                case 3:
                    tintColor = mContext.getResources().getColor(R.color.medium_p);
                    break;
                case 2:
                    tintColor = mContext.getResources().getColor(R.color.low_p);
                    break;
                default:
                    tintColor = iconColor;
                    break;
            }
            CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(tintColor));
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // isPressed is true only during a user touch, so setChecked calls made while
                // binding do not reach the listener.
                if (buttonView.isPressed()) {
                    mEventListener.onCheckedChanged(taskEntity, isChecked);
                }
            });
            Date dueDate = taskEntity.getDueDate();
            Date reminderDate = taskEntity.getReminderDate();
            String note = taskEntity.getNote();
            // Subtasks are parsed from the task's stored subtask value on each bind.
            List<SubTask> subTaskList = SubTaskUtils.convertToList(taskEntity.getSubTask());

            // The secondary line is hidden only when there is no due date, no reminder, an empty
            // note and no subtasks; note must be non-null here.
            if (dueDate == null && reminderDate == null && note.equalsIgnoreCase("") && subTaskList.size() <= 0) {
                viewSecondary.setVisibility(View.GONE);
            } else {
                viewSecondary.setVisibility(View.VISIBLE);
            }

            if (dueDate != null) {
                textDueDate.setVisibility(View.VISIBLE);
                textDueDate.setText(Utils.getFormattedDueDate(mContext, dueDate.getTime()));
                // A past date that falls today still gets the today color; only earlier days get
                // the past color.
                if (dueDate.before(new Date())) {
                    if (!DateUtils.isToday(dueDate.getTime())) {
                        textDueDate.setTextColor(mContext.getResources().getColor(R.color.colorPast));
                        // The start compound drawable is tinted to match the text, so the layout
                        // must give the date view one.
                        textDueDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorPast));
                    } else {
                        textDueDate.setTextColor(mContext.getResources().getColor(R.color.colorToday));
                        textDueDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorToday));
                    }
                } else if (DateUtils.isToday(dueDate.getTime())) {
                    textDueDate.setTextColor(mContext.getResources().getColor(R.color.colorToday));
                    textDueDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorToday));
                } else if (Utils.isTomorrow(dueDate)) {
                    textDueDate.setTextColor(mContext.getResources().getColor(R.color.colorTomorrow));
                    textDueDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorTomorrow));
                } else {
                    // Dates after tomorrow use the theme's secondary text color.
                    textDueDate.setTextColor(secondaryColor);
                    textDueDate.getCompoundDrawablesRelative()[0].setTint(secondaryColor);

                }
                // With a due date present, the reminder view is shown if a reminder exists, but
                // its text is cleared; its color is still set below.
                if (reminderDate != null) {
                    textReminderDate.setVisibility(View.VISIBLE);
                    textReminderDate.setText("");
                } else {
                    textReminderDate.setVisibility(View.GONE);
                }
            } else {
                textDueDate.setVisibility(View.GONE);
                if (reminderDate != null) {
                    textReminderDate.setVisibility(View.VISIBLE);
                    // The formatted reminder text appears only when there is no due date.
                    textReminderDate.setText(Utils.getFormattedReminderDate(mContext, reminderDate.getTime()));
                } else {
                    textReminderDate.setVisibility(View.GONE);
                }
            }

            // Any repeat value other than "never" shows the repeat icon; the value must be
            // non-null.
            if (taskEntity.getRepeat().equals("never")) {
                imgRepeat.setVisibility(View.GONE);
            } else {
                imgRepeat.setVisibility(View.VISIBLE);
            }

            if (reminderDate != null) {
                // Same color rule as for the due date: past days, today, tomorrow, then the
                // secondary color.
                if (reminderDate.before(new Date())) {
                    if (!DateUtils.isToday(reminderDate.getTime())) {
                        textReminderDate.setTextColor(mContext.getResources().getColor(R.color.colorPast));
                        textReminderDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorPast));
                    } else {
                        textReminderDate.setTextColor(mContext.getResources().getColor(R.color.colorToday));
                        textReminderDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorToday));
                    }
                } else if (DateUtils.isToday(reminderDate.getTime())) {
                    textReminderDate.setTextColor(mContext.getResources().getColor(R.color.colorToday));
                    textReminderDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorToday));
                } else if (Utils.isTomorrow(reminderDate)) {
                    textReminderDate.setTextColor(mContext.getResources().getColor(R.color.colorTomorrow));
                    textReminderDate.getCompoundDrawablesRelative()[0].setTint(mContext.getResources().getColor(R.color.colorTomorrow));
                } else {
                    textReminderDate.setTextColor(secondaryColor);
                    textReminderDate.getCompoundDrawablesRelative()[0].setTint(secondaryColor);
                }
            }

            if (subTaskList.size() > 0) {
                textSubtask.setVisibility(View.VISIBLE);
                int checked_subtask_count = 0;
                for (int i = 0; i < subTaskList.size(); i++) {
                    if (subTaskList.get(i).getChecked())
                        checked_subtask_count++;
                }
                // Shows checked over total; with three subtasks of which one is checked the text
                // is "1/3".
                String subtaskStr = checked_subtask_count + "/" + subTaskList.size();
                textSubtask.setText(subtaskStr);
            } else {
                textSubtask.setVisibility(View.GONE);
            }

            // The note icon shows for any non-empty note, including one with only spaces.
            if (note.equalsIgnoreCase("")) {
                imgNote.setVisibility(View.GONE);
            } else {
                imgNote.setVisibility(View.VISIBLE);
            }
            textTitle.setText(taskEntity.getTitle());

            // Old chips are cleared first because the holder may be reused for another task.
            llTagList.removeAllViews();
            if (TextUtils.isEmpty(taskEntity.getTags())) {
                llTagList.setVisibility(View.GONE);
            } else {
                // With no tag list set, the row stays empty of chips and its visibility is left as
                // it was.
                if (mTagEntityList != null) {
                    llTagList.setVisibility(View.VISIBLE);
                    // Tags are a comma-separated list of ids; "3,x,7" gives chips for 3 and 7 when
                    // those ids are present, and x is skipped by the pattern check.
                    String[] tagIdArray = taskEntity.getTags().split(",");
                    for (String tagId : tagIdArray) {
                        if (tagId.matches("\\d+(?:\\.\\d+)?")) {  //match a number with optional '.'.
                            // Only the first tag with a matching id gets a chip; the same id
                            // listed twice in the task gives two chips.
                            for (int i = 0; i < mTagEntityList.size(); i++) {
                                if (mTagEntityList.get(i).getId() == Integer.parseInt(tagId)) {
                                    TextView textView = new TextView(mContext);
                                    textView.setText(mTagEntityList.get(i).getTitle());
                                    // Chip text size is 12 sp, and its padding and end margin are
                                    // converted from dp with Utils.dpToPx.
                                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                                    textView.setTextColor(secondaryColor);
                                    textView.setPadding(Utils.dpToPx(8), Utils.dpToPx(2), Utils.dpToPx(8), Utils.dpToPx(2));
                                    textView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.tag_bg));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    params.setMarginEnd(Utils.dpToPx(4));
                                    textView.setLayoutParams(params);
                                    // The tag's stored color string is parsed as an integer before
                                    // it is applied as the chip background.
                                    ColorHelper.setLabelBackgroundColor(mContext, textView, Integer.parseInt(mTagEntityList.get(i).getColor()));
                                    llTagList.addView(textView);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
