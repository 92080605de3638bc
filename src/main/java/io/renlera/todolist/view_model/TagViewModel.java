/*
 * Passes tag reads and writes straight through to the AppRepository singleton. It reads all tags
 * and inserts or deletes single tags or a list of them. It holds no state beyond the repository
 * reference.
 */
package io.renlera.todolist.view_model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.TagEntity;

import java.util.List;

public class TagViewModel extends AndroidViewModel {
    private AppRepository mRepository;

    public TagViewModel(Application application) {
        super(application);
        mRepository = AppRepository.getInstance(application.getApplicationContext());
    }

    public LiveData<List<TagEntity>> getAllTags() {
        return mRepository.getAllTags();
    }

    public long insertTag(TagEntity tag) {
        // Returns the id value produced by the repository insert.
        return mRepository.insertTag(tag);
    }

    public void insertAllTags(List<TagEntity> tags) {
        // Bulk insert goes through the repository's insertAllTag.
        mRepository.insertAllTag(tags);
    }

    public void deleteTag(TagEntity tag) {
        mRepository.deleteTag(tag);
    }
}
