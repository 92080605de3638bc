/*
 * Passes list reads and writes straight through to the AppRepository singleton. It reads all lists
 * ordered by position, or only those matching a group value, and inserts or deletes lists. It
 * keeps no state beyond the repository reference.
 */
package io.renlera.todolist.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.ListEntity;

import java.util.List;

public class ListViewModel extends AndroidViewModel {
    private AppRepository mRepository;
    
    public ListViewModel(@NonNull Application application) {
        super(application);
        mRepository = AppRepository.getInstance(application.getApplicationContext());
    }

    public LiveData<List<ListEntity>> getAllListsOrderByPosition() {
        return mRepository.getAllListsOrderByPosition();
    }

    /**
     * The int group value is handed unchanged to the repository as the filter.
     */
    public LiveData<List<ListEntity>> getAllListsFromGroup(int group) {
        return mRepository.getAllListsFromGroup(group);
    }  

    /**
     * Returns the id value produced by the repository insert.
     */
    public long insertList(ListEntity list) {
        return mRepository.insertList(list);
    }

    public void insertAllList(List<ListEntity> list) {
        mRepository.insertAllList(list);
    }

    public void deleteList(ListEntity list) {
        mRepository.deleteList(list);
    }
}
