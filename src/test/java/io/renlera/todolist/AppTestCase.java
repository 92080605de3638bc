package io.renlera.todolist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.RoomDatabase;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.database.TaskEntity;
import io.renlera.todolist.helpers.ColorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a new database, and Room's work runs on the main looper, so idle() settles it.
 * The screen is tall enough for every drawer row to be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The framework reads Robolectric's clock (DateUtils.isToday); the app's own code reads the real one.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // A new database for each test, in its own data folder: the last one is closed.
        Field instance = AppRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            Field database = AppRepository.class.getDeclaredField("mDb");
            database.setAccessible(true);
            ((RoomDatabase) database.get(instance.get(null))).close();
            instance.set(null, null);
        }
        // The view model factory keeps the first test's Application; each test has its own.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        ColorHelper.clear();
        Handler main = new Handler(Looper.getMainLooper());
        ArchTaskExecutor.getInstance().setDelegate(new TaskExecutor() {
            @Override
            public void executeOnDiskIO(Runnable runnable) {
                main.post(runnable);
            }

            @Override
            public void postToMainThread(Runnable runnable) {
                main.post(runnable);
            }

            @Override
            public boolean isMainThread() {
                return Looper.myLooper() == Looper.getMainLooper();
            }
        });
    }

    @After
    public void tearDownApp() {
        ArchTaskExecutor.getInstance().setDelegate(null);
    }

    protected AppRepository repository() {
        return AppRepository.getInstance(app);
    }

    protected TaskEntity addTask(String title, int listId, Date dueDate, boolean checked) {
        TaskEntity task = new TaskEntity(new Date(), new Date(), dueDate, null, "never", title, "", "[]", checked, listId, 1, "", 0);
        task.setId((int) repository().insertTask(task));
        return task;
    }

    /** The task's reminder is the one alarm scheduled, under the task's id. */
    protected void assertOnlyAlarmIsFor(TaskEntity task) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(task.getReminderDate().getTime(), alarms.get(0).triggerAtTime);
        assertEquals(task.getId(), shadowOf(alarms.get(0).operation).getRequestCode());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; other threads (AsyncTask, executors) may post to it. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met");
    }

    /** Lets the 500 ms delays of ticks and repeats pass. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The row of a RecyclerView whose textId view shows the text, or null. */
    protected static View row(View list, int textId, String text) {
        RecyclerView recyclerView = (RecyclerView) list;
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 1000, 4000);
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView textView = recyclerView.getChildAt(i).findViewById(textId);
            if (textView != null && textView.getText().toString().equals(text)) {
                return recyclerView.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts that the rows' textId views show, top to bottom. */
    protected static List<String> texts(View list, int textId) {
        RecyclerView recyclerView = (RecyclerView) list;
        row(list, textId, "");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView text = recyclerView.getChildAt(i).findViewById(textId);
            if (text != null && text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    protected static View menuRow(MainActivity activity, String title) {
        return row(activity.findViewById(R.id.menu_recycler_view), R.id.textTitle, title);
    }

    protected static AlertDialog latestAlertDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the name into the latest name dialog and presses OK. */
    protected static void answerNameDialog(String name) {
        AlertDialog dialog = latestAlertDialog();
        first(dialog.getWindow().getDecorView(), android.widget.EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
