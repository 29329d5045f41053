/*
 * Builds the Gson used for items: it keeps only @Expose fields, maps camelCase names to snake_case
 * (isCallEnabled becomes is_call_enabled) and pretty-prints.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static Gson builder() {
        GsonBuilder builder = new GsonBuilder();
        return builder.excludeFieldsWithoutExposeAnnotation().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setPrettyPrinting().create();
    }
}
