/*
 * Tints a view's existing background with a colour resource, leaving views without a background
 * untouched.
 */
package ru.pelvaFen.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableUtils {

    /** Tints the view's background with the colour resource. */
    public static void setTint(Context context, int colorRes, View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            // mutate gives the view its own drawable state, so the tint does not reach other views
            // drawn from the same resource.
            background = DrawableCompat.wrap(background.mutate());
            DrawableCompat.setTint(background, ContextCompat.getColor(context, colorRes));
            view.setBackground(background);
        }
    }
}
