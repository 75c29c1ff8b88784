/*
 * Finds resource ids at run time by name and type through getIdentifier, so code can reach
 * resources without the generated R class, and wraps the common value getters around that lookup.
 */
package com.rensara.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name in the app's package.
 */
public class RUtils {

    /**
     * Returns 0 when no resource of that name and type exists, and the value getters below then
     * throw Resources.NotFoundException.
     */
    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    /**
     * The colour value (for setTextColor), not its resource id.
     */
    public static int getColor(Context context, String name) {
        return context.getResources().getColor(getId(context, name, "color"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getResources().getDrawable(getId(context, name, "drawable"));
    }

    public static String getString(Context context, String name) {
        // Format arguments are not accepted here, so a string with placeholders comes back
        // unformatted.
        return context.getString(getId(context, name, "string"));
    }
}
