package io.renlera.todolist;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here, and prints what the screen shows. Run it with
 * the README's start command; `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws InterruptedException {
        // The framework reads Robolectric's clock (DateUtils.isToday); set it to the real time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Room works on its own threads and posts results back to the main looper.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Drawer:");
        print(activity.findViewById(R.id.menu_recycler_view), R.id.textTitle, R.id.textCount);
        System.out.println("Tasks:");
        View tasks = activity.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
        print(tasks, R.id.textSectionTitle, R.id.textTaskTitle);
        View empty = activity.findViewById(R.id.llEmpty);
        if (empty != null && empty.getVisibility() == View.VISIBLE) {
            System.out.println("  (no tasks)");
        }
    }

    private static void print(View list, int... textIds) {
        RecyclerView recyclerView = (RecyclerView) list;
        // Lays every row out, as on a screen tall enough for all of them.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            StringBuilder row = new StringBuilder("  ");
            for (int id : textIds) {
                TextView text = recyclerView.getChildAt(i).findViewById(id);
                if (text != null && text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                    row.append(text.getText()).append("  ");
                }
            }
            System.out.println(row.toString().replaceAll("\\s+$", ""));
        }
    }
}
