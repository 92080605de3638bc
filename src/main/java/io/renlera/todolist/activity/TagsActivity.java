/*
 * Shows all tags in a list that refreshes from TagViewModel and sends every tag action to
 * EditTagActivity: a tap, rename or delete opens it with the tag's id, and the button opens it
 * with new_tag_key set and no id.
 */
package io.renlera.todolist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.renlera.todolist.R;
import io.renlera.todolist.adapter.TagAdapter;
import io.renlera.todolist.database.TagEntity;
import io.renlera.todolist.helpers.ThemeHelper;
import io.renlera.todolist.view_model.TagViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every tag. A tag opens in EditTagActivity, where it is renamed, recoloured or deleted;
 * the button opens it to make a new one.
 */
public class TagsActivity extends AppCompatActivity implements TagAdapter.ItemListener {

    /**
     * The adapter holds this same list, so each update clears and refills it rather than replacing
     * it.
     */
    List<TagEntity> mTagEntities = new ArrayList<>();
    TagAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.setTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.menu_tags));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TagAdapter(mTagEntities, this, this);
        recyclerView.setAdapter(mAdapter);

        // Sends no tag id, only new_tag_key set to true.
        findViewById(R.id.fab).setOnClickListener(v -> {
            Intent tagCreateIntent = new Intent(this, EditTagActivity.class);
            tagCreateIntent.putExtra("new_tag_key", true);
            startActivity(tagCreateIntent);
        });

        new ViewModelProvider(this).get(TagViewModel.class).getAllTags().observe(this, tagEntities -> {
            mTagEntities.clear();
            mTagEntities.addAll(tagEntities);
            mAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onTagClick(TagEntity tag) {
        Intent tagEditIntent = new Intent(this, EditTagActivity.class);
        tagEditIntent.putExtra("tag_id", tag.getId());
        startActivity(tagEditIntent);
    }

    /**
     * Rename has no flow of its own; it opens the editor like a tap.
     */
    @Override
    public void onRenameTag(TagEntity tag) {
        onTagClick(tag);
    }

    /**
     * Delete also just opens the editor for the tag.
     */
    @Override
    public void onDeleteTag(TagEntity tag) {
        onTagClick(tag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up only finishes; nothing is saved on this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
