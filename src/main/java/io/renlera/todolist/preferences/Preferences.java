/*
 * Reads and writes app settings in one private SharedPreferences file through a single shared
 * instance that is created lazily. It stores the last opened list as a JSON string map, the expand
 * state of each group, an ad-removal flag and the task sort type of each list. Each method fetches
 * the preferences from the context it is given, so the pref field only holds the last handle
 * fetched. Writes use apply(), which updates the values in memory at once and writes to disk in
 * the background.
 */
package io.renlera.todolist.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.renlera.todolist.R;

import java.lang.reflect.Type;
import java.util.HashMap;

public class Preferences {
    private SharedPreferences pref;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static Preferences instance;
    private static final String PREFERENCE_NAME = "Preferences";


    /**
     * Sort modes stored per list. LoadTasksUseCase groups by date for any value other than
     * SORT_BY_MY_ORDER.
     */
    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_MY_ORDER = 1;
    private static final String TASK_SORT_TYPE_PREFIX = "TaskSortType_";

    public static Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences();
        }
        return instance;
    }

    public HashMap<String, String> getLastOpenList(Context c) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        String value = pref.getString("LastOpenList", "");

        HashMap<String, String> mHashMap;
        // An empty value means nothing was saved. "null" is what Gson writes for a null map. Both
        // cases fall back to the defaults.
        if (value == null || value.equalsIgnoreCase("") || value.equalsIgnoreCase("null")) {
            mHashMap = getDefaultOpenHashMap(c);
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            mHashMap = gson.fromJson(value, type);
        }

        return mHashMap;
    }

    public void setLastOpenList(Context c, HashMap<String, String> mValue) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mValue);
        editor.putString("LastOpenList", json);
        editor.apply();
    }
    public HashMap<String, String> getDefaultOpenHashMap(Context c) {
        HashMap<String, String> map = new HashMap<>();
        // The defaults select group 1 and list id -2000, labelled with the all-tasks menu string.
        map.put("group_id", String.valueOf(1));
        map.put("list_id", String.valueOf(-2000));
        map.put("list_name", c.getString(R.string.menu_all_tasks_list));
        return map;
    }

    public boolean getExpandState(Context c, int groupid) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        // The key is the bare group id, so group 3 is stored under "3". Groups with no saved state
        // default to expanded.
        return pref.getBoolean(String.valueOf(groupid), true);
    }

    public void setExpandState(Context c, int groupid, boolean mValue) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(String.valueOf(groupid), mValue);
        editor.apply();
    }

    public void deleteExpandStatePref(Context c, int groupid) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(String.valueOf(groupid));
        editor.apply();
    }

    public boolean isAdRemoved(Context c) {
            pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
            // The flag reads as false until setRemoveAds stores a value.
            return pref.getBoolean("Remove_Ads", false);
    }

    public void setRemoveAds(Context c, boolean mValue) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("Remove_Ads", mValue);
        editor.apply();
    }
    public int getTaskSortType(Context c, int listid) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        // The key is the prefix plus the list id, for example "TaskSortType_7". A list with no
        // saved value sorts by date.
        return pref.getInt(TASK_SORT_TYPE_PREFIX + listid, SORT_BY_DATE);
    }

    /**
     * The parameter order is value then list id, the reverse of the key order, so swapped
     * arguments would write to the wrong list.
     */
    public void setTaskSortType(Context c, int mValue, int listid) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(TASK_SORT_TYPE_PREFIX + listid, mValue);
        editor.apply();
    }


    /**
     * Removing the key sends the list back to the SORT_BY_DATE default on its next read.
     */
    public void deleteSortPref(Context c, int listid) {
        pref = c.getSharedPreferences(PREFERENCE_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(TASK_SORT_TYPE_PREFIX + listid);
        editor.apply();
    }
}
