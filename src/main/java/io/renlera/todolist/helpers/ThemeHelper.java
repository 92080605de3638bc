package io.renlera.todolist.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;

import io.renlera.todolist.R;

public class ThemeHelper {

    /**
     * Must run before super.onCreate, so the window and the layout use the chosen theme.
     */
    public static void setTheme(Activity activity) {
        activity.setTheme(isDarkTheme(activity) ? R.style.AppThemeDark : R.style.AppTheme);
    }

    /**
     * Follows the system night mode.
     */
    public static boolean isDarkTheme(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static int getIconColor(Context context) {
        return getTextColor(context, R.attr.colorControlNormal);
    }

    /**
     * Resolves a theme attribute to a color. An attribute holding a color state list, such as
     * android.R.attr.textColorSecondary, gives the list's default color.
     */
    public static int getTextColor(Context context, int attr) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{attr});
        try {
            // Gray when the theme does not set the attribute.
            return typedArray.getColor(0, Color.GRAY);
        } finally {
            typedArray.recycle();
        }
    }
}
