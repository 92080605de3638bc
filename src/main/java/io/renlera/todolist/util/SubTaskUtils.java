package io.renlera.todolist.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.renlera.todolist.model.SubTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Sub-tasks are stored on the task as a JSON array, e.g. [{"title":"Milk","checked":false}].
 */
public class SubTaskUtils {

    private static final Gson GSON = new Gson();
    private static final Type LIST_TYPE = new TypeToken<List<SubTask>>() {
    }.getType();

    /**
     * Always returns a mutable list: empty for null, "", "null" or text that is not a sub-task
     * array.
     */
    public static List<SubTask> convertToList(String json) {
        if (json == null || json.trim().isEmpty())
            return new ArrayList<>();
        try {
            List<SubTask> list = GSON.fromJson(json, LIST_TYPE);
            // Gson reads "null" as null.
            return list == null ? new ArrayList<>() : list;
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public static String convertToJsonString(List<SubTask> subTasks) {
        if (subTasks == null)
            return "[]";
        return GSON.toJson(subTasks, LIST_TYPE);
    }
}
