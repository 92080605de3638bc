/*
 * Tints label images and label backgrounds from a colour palette that is read once from resources
 * and cached in a static array. The palette is picked by the theme at first load: colors_d when
 * dark, colors otherwise. After a theme change, clear() must be called before the next lookup, or
 * the old palette stays in use. An index outside the palette leaves the view unchanged.
 */
package io.renlera.todolist.helpers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import io.renlera.todolist.R;

public class ColorHelper {

    /**
     * Cached palette, shared by all callers; null means it has not been loaded yet or was reset by
     * clear().
     */
    private static int[] colors;

    private static void getColors(final Context context) {
        if (colors == null) {
            TypedArray mColorsArray;
            if (ThemeHelper.isDarkTheme(context)) {
                mColorsArray = context.getResources().obtainTypedArray(R.array.colors_d);
            } else {
                mColorsArray = context.getResources().obtainTypedArray(R.array.colors);
            }
            colors = new int[mColorsArray.length()];
            final int length = mColorsArray.length();
            for (int i = 0; i < length; i++) {
                // Entry i of the resource array; 3 is the fallback value returned when an entry is
                // not a colour.
                colors[i] = mColorsArray.getColor(i, 3);
            }

            // The TypedArray must be recycled once read; its values are already held as ints in
            // colors.
            mColorsArray.recycle();
        }
    }

    public static void setLabelColor(final Context context, final ImageView imgLabel, final int index) {
        if (colors == null) getColors(context);
        // With a five-colour palette, an index of 5 or -1 skips the tint without any error.
        if (index >= 0 && index < colors.length) {
            ImageViewCompat.setImageTintList(imgLabel, ColorStateList.valueOf(colors[index]));
        }
    }

    public static void setLabelBackgroundColor(final Context context, final TextView textLabel, final int index) {
        if (colors == null) getColors(context);
        if (index >= 0 && index < colors.length) {
            // The cast relies on tag_bg being a layer-list; only its layer with id outerRectangle
            // is recoloured.
            LayerDrawable drawable = (LayerDrawable) ContextCompat.getDrawable(context, R.drawable.tag_bg);
            if (drawable != null) {
                // mutate() gives this label its own colour; otherwise every label drawn from tag_bg shares it.
                GradientDrawable d = (GradientDrawable) drawable.findDrawableByLayerId(R.id.outerRectangle).mutate();
                d.setColor(colors[index]);
                textLabel.setBackground(d);
            }
        }
    }

    public static void clear() {
        colors = null;
    }
}
