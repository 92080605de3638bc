/*
 * Shows a list of subtasks, each row holding a checkbox, an editable title and a delete icon, and
 * lets rows be reordered by dragging. The adapter binds each SubTask into a ViewHolder, which
 * writes checkbox and text edits straight back into the same SubTask objects held in the caller's
 * list. Deletes and the keyboard's Next action go to an ItemListener as adapter positions, so
 * removing rows and moving focus are left to the caller. A drag starts through the
 * OnStartDragListener given to setDragListener; DragItemTouchHelper then calls onItemMove and the
 * holder's highlight callbacks.
 */
package io.renlera.todolist.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import io.renlera.todolist.R;
import io.renlera.todolist.helpers.DragItemTouchHelper;
import io.renlera.todolist.model.SubTask;
import io.renlera.todolist.util.Utils;

import java.util.Collections;
import java.util.List;

public class SubTaskAdapter extends RecyclerView.Adapter<SubTaskAdapter.ViewHolder> implements DragItemTouchHelper.MoveHelperAdapter {

    /**
     * Held by reference rather than copied, so swaps and title or check edits land in the caller's
     * list.
     */
    private final List<SubTask> mSubTaskList;
    private final Context mContext;
    /**
     * Stays null until setDragListener is called, and while it is null, touching a row starts no
     * drag.
     */
    private OnStartDragListener mDragStartListener = null;
    private ItemListener mListener;

    public SubTaskAdapter(List<SubTask> subTaskList, Context context, ItemListener itemListener) {
        mSubTaskList = subTaskList;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_subtask, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.setData(mSubTaskList.get(position));

        // Start dragging as soon as the item is touched
        holder.itemView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (mDragStartListener != null) {
                    mDragStartListener.onStartDrag(holder);
                }
            }
            // Returning false leaves the touch unconsumed, so the checkbox, title field and delete
            // icon still get their own touches.
            return false;
        });

    }

    @Override
    public int getItemCount() {
        return mSubTaskList.size();
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swapping the two entries and then reporting the move keeps the data order and the shown
        // order in step; every move returns true.
        Collections.swap(mSubTaskList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    /**
     * The field is read at each touch, so a listener set after rows are bound still takes effect.
     */
    public void setDragListener(OnStartDragListener dragStartListener) {
        mDragStartListener = dragStartListener;
    }

    /**
     * Both callbacks receive the position read at event time, so after drags they point at the
     * row's current index.
     */
    public interface ItemListener {
        void onItemDelete(int pos);

        void onEditorActionListener(int pos);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements DragItemTouchHelper.TouchViewHolder {

        SubTask checklistContent;
        CheckBox checkBox;
        EditText textCheckboxTitle;
        ImageView imgDelete;

        public ViewHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            textCheckboxTitle = itemView.findViewById(R.id.textCheckboxTitle);
            imgDelete = itemView.findViewById(R.id.imgDelete);
        }

        /**
         * Binds one SubTask: shows its check state on the checkbox and as title styling through
         * Utils, fills the title, then attaches listeners that copy later edits back into
         * checklistContent.
         */
        void setData(SubTask content) {

            checklistContent = content;
            checkBox.setChecked(content.getChecked());

            if (checklistContent.getChecked()) {
                Utils.setChecked(textCheckboxTitle);
            } else {
                Utils.removeChecked(textCheckboxTitle);
            }

            // Each toggle updates the model first and then restyles the title from the model's
            // value, so the title style follows the stored state.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                checklistContent.setChecked(isChecked);
                if (checklistContent.getChecked()) {
                    Utils.setChecked(textCheckboxTitle);
                } else {
                    Utils.removeChecked(textCheckboxTitle);
                }
            });

            // getAdapterPosition is read when the icon is clicked, not when the row is bound, so a
            // row moved by dragging reports its new index.
            imgDelete.setOnClickListener(view -> mListener.onItemDelete(getAdapterPosition()));

            textCheckboxTitle.setText(checklistContent.getTitle());
            // Gives a text keyboard with sentence capitalisation and a Next action key; the
            // editor-action listener below handles that key.
            textCheckboxTitle.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            textCheckboxTitle.setImeOptions(EditorInfo.IME_ACTION_NEXT);

            textCheckboxTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is copied into the SubTask at once, so the model holds the latest
                    // title with no separate save step.
                    checklistContent.setTitle(s.toString());
                }
            });

            textCheckboxTitle.setOnEditorActionListener((v, actionId, event) -> {
                // Only Next is consumed; any other action returns false and keeps its default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mListener.onEditorActionListener(getAdapterPosition());
                    return true;
                } else {
                    return false;
                }

            });

            textCheckboxTitle.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    // Puts the cursor after the last character when the field gains focus, e.g. at
                    // index 4 for the title "Milk".
                    textCheckboxTitle.setSelection(textCheckboxTitle.getText().length());
                }
            });

        }

        @Override
        public void onItemSelected() {
            // Tints the row while it is being dragged; onItemClear sets the background back to
            // transparent.
            itemView.setBackgroundColor(mContext.getResources().getColor(R.color.overlay_dark_10));
        }

        @Override
        public void onItemClear() {
            // A transparent background removes the drag highlight.
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
