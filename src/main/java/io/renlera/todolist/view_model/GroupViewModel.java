/*
 * Passes group reads and writes straight through to the AppRepository singleton. It reads groups
 * ordered by position and inserts or deletes them one at a time, in bulk, or by id. It keeps no
 * state of its own.
 */
package io.renlera.todolist.view_model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.GroupEntity;

import java.util.List;

public class GroupViewModel extends AndroidViewModel {
    private AppRepository mRepository;
    
    public GroupViewModel(@NonNull Application application) {
        super(application);
        mRepository = AppRepository.getInstance(application.getApplicationContext());
    }

    public LiveData<List<GroupEntity>> getAllGroupsOrderByPosition() {
        // Each call asks the repository again and returns its LiveData unchanged.
        return mRepository.getAllGroupsOrderByPosition();
    }

    /**
     * Returns the id value produced by the repository insert.
     */
    public long insertGroup(GroupEntity group) {
        return mRepository.insertGroup(group);
    }

    public void insertAllGroup(List<GroupEntity> group) {
        mRepository.insertAllGroup(group);
    }

    public void deleteGroup(GroupEntity group) {
        mRepository.deleteGroup(group);
    }

    public void deleteGroupById(int id) {
        mRepository.deleteGroupById(id);
    }
}
