/*
 * resolveAttr and resolveColor read from a context's current theme. obtainTheme builds a separate
 * theme from a style, so readToolbarColor and getAccentColor can read that style's colours without
 * touching the context's theme. Both of those go through color, which reads one attribute and
 * recycles the TypedArray.
 */
package com.bravenix.mp3.kumpulan.campursari.manthous.lengkap;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Reads colours from themes: the screens colour their player controls from the toolbar theme.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** The resource an attribute of the context's theme points at; 0 when it is unset. */
    public static int resolveAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // The true argument follows references, so an attribute that points at another attribute
        // resolves to the final resource.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The colour an attribute of the context's theme holds; 0 when it is unset. */
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        // A colour resource is looked up through ContextCompat; a literal colour in the theme has
        // no resource id, so its value is taken from data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /** A theme built from a style resource. */
    public static Resources.Theme obtainTheme(Context context, int styleRes) {
        Resources.Theme theme = context.getResources().newTheme();
        // force=true lets the style override values the new theme already holds.
        theme.applyStyle(styleRes, true);
        return theme;
    }

    /** The theme's primary text colour: the foreground of a toolbar in that theme. */
    public static int readToolbarColor(Resources.Theme theme) {
        // Falls back to opaque black when the theme defines no such colour.
        return color(theme, android.R.attr.textColorPrimary, 0xFF000000);
    }

    /** The theme's secondary text colour, a tint of the foreground; fallback when it has none. */
    public static int getAccentColor(Resources.Theme theme, int fallback) {
        return color(theme, android.R.attr.textColorSecondary, fallback);
    }

    private static int color(Resources.Theme theme, int attr, int fallback) {
        // A one-element array, so the wanted value sits at index 0.
        TypedArray values = theme.obtainStyledAttributes(new int[] {attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            // The TypedArray goes back to the framework's pool even when getColor throws.
            values.recycle();
        }
    }
}
