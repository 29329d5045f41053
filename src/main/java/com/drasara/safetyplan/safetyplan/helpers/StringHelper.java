/*
 * Provides string checks and lookups: isPresent is false for null or whitespace-only text such as
 * " \t\n", and getStringResource finds a string resource by its name.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import android.content.Context;

public final class StringHelper {
    private StringHelper() {
    }

    public static boolean isPresent(String x) {
        return x != null && !x.replaceAll("\\s", "").isEmpty();
    }

    public static boolean isBlank(String x) {
        return !isPresent(x);
    }

    public static String getStringResource(Context ctx, String label) {
        return ctx.getResources().getString(ctx.getResources().getIdentifier(label, "string", "com.drasara.safetyplan.safetyplan"));
    }
}
