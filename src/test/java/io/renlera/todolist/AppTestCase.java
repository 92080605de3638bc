package io.renlera.todolist;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.arch.core.executor.ArchTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import io.renlera.todolist.database.AppRepository;
import io.renlera.todolist.helpers.ColorHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Each test gets a new database, and Room's work runs on the main looper, so idle() settles it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field instance = AppRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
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
}
