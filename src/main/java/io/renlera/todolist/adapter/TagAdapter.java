/*
 * Lists tags, each row showing its title on a coloured label next to a menu icon. Tapping a row
 * passes the bound TagEntity to ItemListener.onTagClick. The icon opens a popup menu whose rename
 * item calls onRenameTag, while any other item calls onDeleteTag. The listeners are attached once
 * in each holder's constructor and read the tagEntity field at click time, so they act on
 * whichever tag the holder was last bound to.
 */
package io.renlera.todolist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import io.renlera.todolist.R;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.helpers.ColorHelper;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    private ItemListener mListener;
    /**
     * Held by reference, so changes the caller makes to this list are seen on the next bind.
     */
    private final List<TagEntity> tagEntityList;
    private final Context mContext;

    public TagAdapter(List<TagEntity> tag, Context context, ItemListener itemListener) {
        this.tagEntityList = tag;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(tagEntityList.get(position));
    }

    @Override
    public int getItemCount() {
        return tagEntityList.size();
    }

    public interface ItemListener {
        void onTagClick(TagEntity tag);

        void onRenameTag(TagEntity tag);

        void onDeleteTag(TagEntity tag);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TagEntity tagEntity;
        TextView textTitle;
        ImageView imgMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            textTitle = itemView.findViewById(R.id.textTitle);
            imgMenu = itemView.findViewById(R.id.imgMenu);

            itemView.setOnClickListener(v -> mListener.onTagClick(tagEntity));
            imgMenu.setOnClickListener(v -> {
                PopupMenu popup = new PopupMenu(mContext, v);
                popup.getMenuInflater().inflate(R.menu.tag_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.action_rename_tag) {
                        mListener.onRenameTag(tagEntity);
                    } else {
                        mListener.onDeleteTag(tagEntity);
                    }
                    // Returning true marks the menu click as handled.
                    return true;
                });
                popup.show();
            });

        }

        void setData(TagEntity entity) {
            tagEntity = entity;
            textTitle.setText(entity.getTitle());
            // The colour string is parsed as a decimal int, e.g. "255" becomes 255; a non-numeric
            // string throws NumberFormatException while the row is being bound.
            ColorHelper.setLabelBackgroundColor(mContext, textTitle, Integer.parseInt(entity.getColor()));
        }

    }
}
