/*
 * Binds an expandable, drag-reorderable menu of groups (GroupEntity) and their lists (ListEntity)
 * to a RecyclerView through the advrecyclerview expandable item manager. Group rows come from the
 * header list by index, and child rows come from the map entry keyed by that group. The runtime
 * class of the context picks one of two modes: in MainActivity the rows show popup menus, counts
 * and a last-open highlight; elsewhere they show drag handles for reordering. The move callbacks
 * reorder the caller's header list in place, replace map entries with renumbered lists, and keep
 * the stored last-open list preference pointing at a moved list.
 */
package io.renlera.todolist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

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

import io.renlera.todolist.MainActivity;
import io.renlera.todolist.R;
import io.renlera.todolist.database.GroupEntity;
import io.renlera.todolist.database.ListEntity;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.preferences.Preferences;
import io.renlera.todolist.util.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Group and child holders share one base class, and every row of each kind uses a single view
 * type.
 */
public class ExMenuAdapter
        extends AbstractExpandableItemAdapter<ExMenuAdapter.MyGroupViewHolder, ExMenuAdapter.MyChildViewHolder>
        implements ExpandableDraggableItemAdapter<ExMenuAdapter.MyGroupViewHolder, ExMenuAdapter.MyChildViewHolder> {

    /**
     * Set through setEventListener; the container click path skips the call while it is null.
     */
    private EventListener mEventListener;
    private final RecyclerViewExpandableItemManager mExpandableItemManager;
    /**
     * Created once in the constructor and attached to every bound row, so binding does not
     * allocate a new listener per row.
     */
    private View.OnClickListener mSwipeableViewContainerOnClickListener;
    /**
     * Group order is the list index. This is the caller's list object, and onMoveGroupItem
     * reorders it in place, so the caller sees the new order.
     */
    private List<GroupEntity> mListDataHeader;
    /**
     * A group with no entry in this map is shown with zero children. Move callbacks replace
     * entries with fresh lists under the same key.
     */
    private HashMap<GroupEntity, List<ListEntity>> mListDataChild;
    /**
     * Its runtime class name decides between menu mode and move mode in both bind methods.
     */
    private Context mContext;
    /**
     * Theme icon color resolved once in the constructor; every child icon is tinted with it except
     * the ids -4001, -4002 and -4003.
     */
    private final int iconColor;
    /**
     * Row view currently highlighted by setSelected; null until the first highlight.
     */
    View pView;

    /**
     * Group positions passed out are the positions captured when the row was bound. toUnGroup is
     * true when the group had at least one child at the moment its menu was opened.
     */
    public interface EventListener {
        // group item events:
        void onGroupItemRemoved(int groupPosition, boolean toUnGroup);
        void onGroupItemRenamed(int groupPosition);
        void onGroupItemEdit(int groupPosition);
        // child item events:
        void onItemViewClicked(View v, boolean pinned);
    }

    public void setEventListener(EventListener eventListener) {
        mEventListener = eventListener;
    }

    /**
     * Holds the container, drag handle and title shared by both row layouts, plus the per-holder
     * expand state that the expandable manager reads and writes through the flag methods.
     */
    public static abstract class MyBaseViewHolder extends AbstractDraggableSwipeableItemViewHolder
            implements ExpandableItemViewHolder {
        public ViewGroup mContainer;
        public View mDragHandle;
        public TextView mTextView;

        /**
         * The manager updates these flags before binding; onBindGroupViewHolder reads isUpdated
         * and isExpanded from it to decide whether to redraw the background and arrow.
         */
        private final ExpandableItemState mExpandState = new ExpandableItemState();

        public MyBaseViewHolder(View v) {
            super(v);
            // Both list_menu_group and list_menu_child are read through these ids, and the bind
            // and hit-test code uses the three views without null checks.
            mContainer = v.findViewById(R.id.container);
            mDragHandle = v.findViewById(R.id.drag_handle);
            mTextView = v.findViewById(R.id.textTitle);
        }

        @Override
        public View getSwipeableContainerView() {
            // The container is the view that moves when swiped, so the drag and expand hit tests
            // add its translation to its position.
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
     * Group row: expand arrow, overflow menu icon and a divider line above the row.
     */
    public static class MyGroupViewHolder extends MyBaseViewHolder {
        public ImageView mIndicator;
        public ImageView mMenu;
        public View mLine;

        public MyGroupViewHolder(View v) {
            super(v);
            mIndicator = v.findViewById(R.id.imgArrow);
            mLine = v.findViewById(R.id.viewLine);
            mMenu = v.findViewById(R.id.imgMenu);
        }
    }

    /**
     * Child row: item count text and a type icon.
     */
    public static class MyChildViewHolder extends MyBaseViewHolder {
        private TextView mTextCount;
        private ImageView mIcon;

        public MyChildViewHolder(View v) {
            super(v);
            mTextCount = v.findViewById(R.id.textCount);
            mIcon = v.findViewById(R.id.iconimage);
        }
    }

    /**
     * Stable ids are switched on, so the entity ids returned by getGroupId and getChildId identify
     * rows across data changes.
     */
    public ExMenuAdapter(Context context, RecyclerViewExpandableItemManager expandableItemManager,
                         List<GroupEntity> listDataHeader, HashMap<GroupEntity,
                         List<ListEntity>> listChildData) {
        mExpandableItemManager = expandableItemManager;
        mSwipeableViewContainerOnClickListener = this::onSwipeableViewContainerClick;
        setHasStableIds(true);
        mListDataHeader = listDataHeader;
        mListDataChild = listChildData;
        mContext = context;
        iconColor = ThemeHelper.getIconColor(context);
    }

    /**
     * getParentViewHolderItemView walks up from the clicked container to the row's itemView, which
     * is what the listener receives; the pinned flag is always false here.
     */
    private void onSwipeableViewContainerClick(View v) {
        if (mEventListener != null)
            mEventListener.onItemViewClicked(RecyclerViewAdapterUtils.getParentViewHolderItemView(v), false);
    }

    @Override
    public int getGroupCount() {
        return mListDataHeader.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // A missing map entry yields 0 rather than an exception, so groups without children still
        // appear as empty headers.
        GroupEntity groupEntity = mListDataHeader.get(groupPosition);
        if (mListDataChild.get(groupEntity) != null)
            return mListDataChild.get(groupEntity).size();
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mListDataHeader.get(groupPosition).getId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Reads the same map list that getChildCount sizes, with no null check on the entry.
        return mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition).getId();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        return 0;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public MyGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_menu_group, parent, false);
        return new MyGroupViewHolder(v);
    }

    @Override
    public MyChildViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_menu_child, parent, false);
        return new MyChildViewHolder(v);
    }

    @Override
    public void onBindGroupViewHolder(MyGroupViewHolder holder, int groupPosition, int viewType) {
        // Set on every bind because holders are recycled between groups.
        holder.mContainer.setOnClickListener(mSwipeableViewContainerOnClickListener);

        // The divider is hidden only for the first group, so no line is drawn above the top of the
        // menu.
        if (groupPosition == 0) {
            holder.mLine.setVisibility(View.GONE);
        } else {
            holder.mLine.setVisibility(View.VISIBLE);
        }

        final GroupEntity groupEntity = mListDataHeader.get(groupPosition);
        holder.mTextView.setText(groupEntity.getTitle());

        // Menu mode when the context's simple class name equals MainActivity's, ignoring case; any
        // other host gets move mode.
        if (mContext.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName())) {
            // Menu
            holder.mDragHandle.setVisibility(View.GONE);
            // Groups with ids 1, -3000 and -4000 get no overflow menu; all other groups do.
            if (groupEntity.getId() != 1 &&
                    groupEntity.getId() != -3000 &&
                    groupEntity.getId() != -4000) {
                holder.mMenu.setVisibility(View.VISIBLE);
                // The click handler captures groupEntity and groupPosition from this bind, so they
                // stay valid only until the row is rebound.
                holder.mMenu.setOnClickListener(v -> {
                    final List<ListEntity> allItemList = mListDataChild.get(groupEntity);
                    // Worked out at click time, not bind time: a group holding 3 lists gives true,
                    // and an empty or absent list gives false.
                    boolean toUnGroup = allItemList != null && allItemList.size() > 0;
                    PopupMenu popup = new PopupMenu(mContext, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.group_menu, popup.getMenu());
                    popup.setOnMenuItemClickListener(item -> {
                        // Each menu action is forwarded to the listener with the captured group
                        // position; return true marks the click as handled.
                        switch (item.getItemId()) {
                            case R.id.action_edit_group:
                                mEventListener.onGroupItemEdit(groupPosition);
                                break;
                            case R.id.action_rename_group:
                                mEventListener.onGroupItemRenamed(groupPosition);
                                break;
                            case R.id.action_un_group:
                                mEventListener.onGroupItemRemoved(groupPosition, toUnGroup);
                                break;
                        }
                        return true;
                    });
                    Menu menu = popup.getMenu();
                    // The third menu item is relabelled by toUnGroup, so group_menu must keep the
                    // un-group action at index 2. A non-empty group shows the ungroup-lists text,
                    // and an empty one shows the delete-group text.
                    if (toUnGroup) {
                        menu.getItem(2).setTitle(mContext.getString(R.string.menu_ungroup_lists));
                    } else {
                        menu.getItem(2).setTitle(mContext.getString(R.string.menu_delete_group));
                    }
                    popup.show();
                });
            }
            else {
                holder.mMenu.setVisibility(View.GONE);
            }
        } else {
            // Move
            holder.mDragHandle.setVisibility(View.VISIBLE);
            // Move mode: the handle starts drags, and the overflow menu is hidden for every group.
            holder.mMenu.setVisibility(View.GONE);
        }

        // set background resource (target view ID: container)
        final DraggableItemState dragState = holder.getDragState();
        // Background and arrow are redrawn only when the drag or expand state changed since the
        // last bind, so unchanged rows keep their current drawables.
        final ExpandableItemState expandState = holder.getExpandState();
        if (dragState.isUpdated() || expandState.isUpdated()) {
            int bgResId;
            if (dragState.isActive()) {
                bgResId = R.drawable.bg_group_item_dragging_active_state;
            } else {
                bgResId = R.drawable.bg_group_item_normal_state;
            }
            holder.mContainer.setBackgroundResource(bgResId);

            // The arrow follows the expand state: pointing down when expanded, pointing right when
            // collapsed.
            if (expandState.isExpanded()) {
                holder.mIndicator.setImageResource(R.drawable.ic_baseline_arrow_drop_down_24);
            } else {
                holder.mIndicator.setImageResource(R.drawable.ic_baseline_arrow_right_24);
            }
        }
    }

    @Override
    public void onBindChildViewHolder(MyChildViewHolder holder, int groupPosition, int childPosition, int viewType) {
        holder.mContainer.setOnClickListener(mSwipeableViewContainerOnClickListener);

        // Child binding assumes a map entry exists for this group, since getChildCount reported a
        // child here.
        final ListEntity listEntity = mListDataChild.get(mListDataHeader.get(groupPosition)).get(childPosition);
        holder.mTextView.setText(listEntity.getTitle());

        // The list id picks the icon and tint. -4001, -4002 and -4003 share the flag icon but use
        // three different color resources, -4004 uses the flag with the theme color, and any id
        // not listed gets the plain list icon.
        switch (listEntity.getId()) {
            case -3001:
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_edit_24);
                break;
            case -2000:
                // All
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_all_inbox_24);
                break;
            case 1:
                // Inbox
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_inbox_24);
                break;
            case -3002:
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_add_24);
                break;
            case -3003:
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_post_add_24);
                break;
            case -3004:
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_label_24);
                break;
            case -3005:
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_settings_24);
                break;
            case -4001:
                holder.mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.high_p));
                holder.mIcon.setImageResource(R.drawable.ic_baseline_flag_24);
                break;
            case -4002:
                holder.mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.medium_p));
                holder.mIcon.setImageResource(R.drawable.ic_baseline_flag_24);
                break;
            case -4003:
                holder.mIcon.setColorFilter(ContextCompat.getColor(mContext, R.color.low_p));
                holder.mIcon.setImageResource(R.drawable.ic_baseline_flag_24);
                break;
            case -4004:
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_flag_24);
                break;
            default:
                // List
                holder.mIcon.setColorFilter(iconColor);
                holder.mIcon.setImageResource(R.drawable.ic_baseline_list_24);
                break;
        }

        // The same class-name test as the group bind, so group and child rows always agree on the
        // mode.
        if (mContext.getClass().getSimpleName().equalsIgnoreCase(MainActivity.class.getSimpleName())) {
            // Menu
            holder.mDragHandle.setVisibility(View.GONE);
            // Children of group -3000 never show a count; in every other group the count comes
            // from listEntity.getCount().
            if (mListDataHeader.get(groupPosition).getId() == -3000) {
                holder.mTextCount.setVisibility(View.GONE);
            } else {
                holder.mTextCount.setVisibility(View.VISIBLE);
                holder.mTextCount.setText(String.valueOf(listEntity.getCount()));
            }
            // The last-open list is stored as strings. Both keys must be present to highlight, and
            // a non-numeric value makes parseInt throw. A row is highlighted only when both its
            // group id and its list id match.
            // A recycled row view may still carry the highlight of the row it showed before, so
            // it is cleared first.
            holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            HashMap<String, String> preferences = Preferences.getInstance().getLastOpenList(mContext);
            String groupId = preferences.get("group_id");
            String listId = preferences.get("list_id");
            if (groupId != null && listId != null) {
                int lastGroupId = Integer.parseInt(groupId);
                int lastListId = Integer.parseInt(listId);
                // Matches on the entity's own group id, not on the group position. Example: stored
                // "2" and "15" highlight only the entity with group id 2 and id 15.
                if (listEntity.getGroupId() == lastGroupId && listEntity.getId() == lastListId) {
                    setSelected(holder.itemView);
                }
            }
        } else {
            // Move
            holder.mDragHandle.setVisibility(View.VISIBLE);
            // In move mode counts are hidden and the drag handle is shown instead.
            holder.mTextCount.setVisibility(View.GONE);
        }

        // set background resource (target view ID: container)
        final DraggableItemState dragState = holder.getDragState();
        // Child rows track swipe state instead of expand state when deciding whether to reset the
        // background.
        final SwipeableItemState swipeState = holder.getSwipeState();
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

    /**
     * Keeps at most one highlighted row. The previous view in pView is reset to
     * transparent unless it is the same view being selected again.
     */
    public void setSelected(View view) {
        // The highlight color depends on whether the dark theme is active.
        if (ThemeHelper.isDarkTheme(mContext))
            view.setBackgroundColor(Color.parseColor("#1fffffff"));
        else
            view.setBackgroundColor(Color.parseColor("#1f000000"));
        if (pView != null && !pView.equals(view))
            pView.setBackgroundColor(Color.TRANSPARENT);
        pView = view;
    }

    /**
     * Group 0 is pinned: any move from or to position 0 is ignored. Example: [A,B,C,D] moved from
     * 3 to 1 becomes [A,D,B,C], and the positions are rewritten as 0 to 3.
     */
    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        if (fromGroupPosition == 0 || toGroupPosition == 0)
            return;
        GroupEntity item = mListDataHeader.remove(fromGroupPosition);
        mListDataHeader.add(toGroupPosition, item);
        // Every group's position field is rewritten to its new index. Clearing and refilling keeps
        // the same list object that the caller holds.
        List<GroupEntity> groupEntityList = new ArrayList<>();
        GroupEntity entity;
        for (int i = 0; i < mListDataHeader.size(); i++) {
            entity = mListDataHeader.get(i);
            entity.setPosition(i);
            groupEntityList.add(entity);
        }
        mListDataHeader.clear();
        mListDataHeader.addAll(groupEntityList);
    }

    /**
     * Only the first child of the first group is pinned; other children of group 0 can still be
     * moved.
     */
    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        if (fromGroupPosition == 0 && fromChildPosition == 0) {
            return;
        }
        if (toGroupPosition == 0 && toChildPosition == 0) {
            return;
        }

        // Within one group, the item is removed and reinserted, then every child is renumbered
        // 0..n-1 and stored as a new list under the same key.
        if (fromGroupPosition == toGroupPosition) {
            // Same parent
            List<ListEntity> allItemList = mListDataChild.get(mListDataHeader.get(fromGroupPosition));
            ListEntity item = allItemList.remove(fromChildPosition);

            allItemList.add(toChildPosition, item);
            List<ListEntity> listEntityList = new ArrayList<>();
            ListEntity entity;
            for (int i = 0; i < allItemList.size(); i++) {
                entity = allItemList.get(i);
                entity.setPosition(i);
                listEntityList.add(entity);
            }
            mListDataChild.put(mListDataHeader.get(fromGroupPosition), listEntityList);
        } else {
            // Different parent
            List<ListEntity> allItemList = mListDataChild.get(mListDataHeader.get(fromGroupPosition));
            ListEntity item = allItemList.remove(fromChildPosition);

            ListEntity entity;
            List<ListEntity> listEntityList = new ArrayList<>();
            for (int i = 0; i < allItemList.size(); i++) {
                entity = allItemList.get(i);
                entity.setPosition(i);
                listEntityList.add(entity);
            }
            mListDataChild.put(mListDataHeader.get(fromGroupPosition), listEntityList);

            // Add in new group
            allItemList = mListDataChild.get(mListDataHeader.get(toGroupPosition));
            // The moved entity takes the target group's id before insertion, so the later
            // preference check sees its new group.
            item.setGroupId(mListDataHeader.get(toGroupPosition).getId());
            allItemList.add(toChildPosition, item);

            listEntityList = new ArrayList<>();
            for (int i = 0; i < allItemList.size(); i++) {
                entity = allItemList.get(i);
                entity.setPosition(i);
                listEntityList.add(entity);
            }
            mListDataChild.put(mListDataHeader.get(toGroupPosition), listEntityList);

            // The source group id is passed because the item's own group id has already been
            // changed to the target.
            updatePreferenceIfNecessary(item, mListDataHeader.get(fromGroupPosition).getId());
        }
    }

    /**
     * If the moved list is the stored last-open list in its old group, only group_id is rewritten,
     * so the highlight and reopening follow the list. Example: stored group 2 and list 15, and
     * list 15 moved to group 5, becomes group_id "5" with list_id still "15".
     */
    private void updatePreferenceIfNecessary(ListEntity movedItem, int fromGroupId) {
        HashMap<String, String> preferences = Preferences.getInstance().getLastOpenList(mContext);
        String groupId = preferences.get("group_id");
        String listId = preferences.get("list_id");
        if (groupId != null && listId != null) {
            int lastGroupId = Integer.parseInt(groupId);
            int lastListId = Integer.parseInt(listId);
            if (movedItem.getId() == lastListId && fromGroupId == lastGroupId) {
                Log.d(this.getClass().getSimpleName(), "Move current item");
                preferences.put("group_id", String.valueOf(movedItem.getGroupId()));
                Preferences.getInstance().setLastOpenList(mContext, preferences);
            }
        }
    }

    /**
     * Converts the touch from itemView coordinates to container coordinates, rounding the
     * translation. Example: x=40 with left 0 and translationX 12.6 gives offset 13, so 27 is
     * tested. A drag starts only when that point falls on the handle.
     */
    @Override
    public boolean onCheckGroupCanStartDrag(MyGroupViewHolder holder, int groupPosition, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(MyGroupViewHolder holder, int groupPosition) {
        // No draggable range object is returned, and onCheckGroupCanDrop accepts every target, so
        // this adapter does not narrow group drops; moves to position 0 are discarded later in
        // onMoveGroupItem.
        return null;
    }

    @Override
    public void onGroupDragStarted(int groupPosition) {
        // Rebinding every row lets the bind methods apply the active-drag background.
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        return true;
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
        // A full rebind after the drop refreshes position-dependent views, such as the divider
        // hidden on group 0, and the captured positions in the menu handlers.
        notifyDataSetChanged();
    }

    /**
     * Uses the same handle hit test as groups, offset by the child container's position and
     * translation.
     */
    @Override
    public boolean onCheckChildCanStartDrag(MyChildViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(MyChildViewHolder holder, int groupPosition, int childPosition) {
        // No range is returned here either, and onCheckChildCanDrop accepts every target; the
        // pinned first child is protected only inside onMoveChildItem.
        return null;
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
        // Rebinds every row so the child drag backgrounds are applied.
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return true;
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
        // The full rebind after a child drop shows the renumbered lists and updated counts in both
        // groups.
        notifyDataSetChanged();
    }

    /**
     * Disabled or non-clickable rows never toggle. Otherwise the tap toggles the group unless it
     * lands on the drag handle, so grabbing the handle does not expand or collapse the group.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(MyGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        if (!holder.itemView.isEnabled() || !holder.itemView.isClickable()) {
            return false;
        }

        // x, y --- relative from the itemView's top-left
        final View containerView = holder.mContainer;
        final View dragHandleView = holder.mDragHandle;

        final int offsetX = containerView.getLeft() + (int) (containerView.getTranslationX() + 0.5f);
        final int offsetY = containerView.getTop() + (int) (containerView.getTranslationY() + 0.5f);

        return !ViewUtils.hitTest(dragHandleView, x - offsetX, y - offsetY);
    }
}
