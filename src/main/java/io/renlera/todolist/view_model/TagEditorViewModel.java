/*
 * Backs the tag editor. loadData fetches one tag on a background thread into mLiveTag. insertTag
 * then updates that held tag, or builds a new one when nothing is held. deleteTag removes
 * whichever tag is held, and onCleared stops the executor.
 */
package io.renlera.todolist.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.TagEntity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TagEditorViewModel extends AndroidViewModel {
    /**
     * Holds null until loadData's post lands; insertTag then builds a new tag instead of updating.
     */
    public MutableLiveData<TagEntity> mLiveTag = new MutableLiveData<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private AppRepository mRepository;

    public TagEditorViewModel(@NonNull final Application application) {
        super(application);
        mRepository = AppRepository.getInstance(getApplication());
    }

    public void loadData(final int id) {
        executor.execute(() -> {
            TagEntity tag = mRepository.getTagById(id);
            mLiveTag.postValue(tag);
        });
    }

    public long insertTag(String title, String color) {
        TagEntity tag = mLiveTag.getValue();
        if (tag == null) {
            // A new tag stores the title exactly as given; only the update path below trims it.
            tag = new TagEntity(title, color);
        } else {
            tag.setTitle(title.trim());
            tag.setColor(color);
        }
        // Returns the id value produced by the repository insert, for both new and updated tags.
        return mRepository.insertTag(tag);
    }

    public void deleteTag() {
        // Deletes the tag loadData posted, so loadData must have finished first.
        mRepository.deleteTag(mLiveTag.getValue());
    }

    @Override
    protected void onCleared() {
        executor.shutdown();
    }
}
