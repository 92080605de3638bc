package io.renlera.todolist.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import io.renlera.todolist.R;

@Database(entities = {TaskEntity.class, ListEntity.class, GroupEntity.class, TagEntity.class}, version = 1, exportSchema = false)
@TypeConverters(DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {
    private static final String DATABASE_NAME = "todolist.db";

    public abstract TaskDao taskDao();

    public abstract ListDao listDao();

    public abstract GroupDao groupDao();

    public abstract TagDao tagDao();

    /**
     * Builds a new database; AppRepository keeps the one instance. Queries may run on the main
     * thread. A new database file is seeded with group 1 (lists in no group) and list 1 (the
     * Inbox in group 1), which the screens expect to exist.
     */
    static AppDatabase build(Context context) {
        final Context appContext = context.getApplicationContext();
        return Room.databaseBuilder(appContext, AppDatabase.class, DATABASE_NAME)
                .allowMainThreadQueries()
                .addCallback(new Callback() {
                    @Override
                    public void onCreate(@NonNull SupportSQLiteDatabase db) {
                        super.onCreate(db);
                        db.execSQL("INSERT INTO group_table (id, title, position) VALUES (?, ?, ?)",
                                new Object[]{1, "", 0});
                        db.execSQL("INSERT INTO list_table (id, title, groupId, position) VALUES (?, ?, ?, ?)",
                                new Object[]{1, appContext.getString(R.string.menu_inbox_list), 1, 0});
                    }
                })
                .build();
    }
}
