/*
 * Maps an item's kind string to its color resource, its resolved color or its kind icon. Each
 * method looks the kind up in the same fixed list of four kinds and indexes a parallel array, so
 * the arrays must stay in the same order. A kind outside the list gives index -1 and an
 * ArrayIndexOutOfBoundsException.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.drasara.safetyplan.safetyplan.R;

import java.util.Arrays;

public final class ItemHelper {
    private ItemHelper() {
    }

    public static int itemColorId(String kind) {
        String[] kinds = {"coping_strategy", "distraction", "support_contact", "emergency_contact"};

        int colors[] = {
                R.color.color_coping_strategy,
                R.color.color_distraction,
                R.color.color_support_contact,
                R.color.color_emergency_contact
        };

        // For example, "support_contact" is at index 2, so it maps to
        // R.color.color_support_contact.
        int kindAt = Arrays.asList(kinds).indexOf(kind);
        return colors[kindAt];
    }

    /**
     * Unlike itemColorId, this returns a resolved ARGB color through ContextCompat, and it
     * resolves all four colors on every call.
     */
    public static int itemColor(Context ctx, String kind) {
        int colors[] = {
                ContextCompat.getColor(ctx, R.color.color_coping_strategy),
                ContextCompat.getColor(ctx, R.color.color_distraction),
                ContextCompat.getColor(ctx, R.color.color_support_contact),
                ContextCompat.getColor(ctx, R.color.color_emergency_contact)
        };

        String[] kinds = {"coping_strategy", "distraction", "support_contact", "emergency_contact"};

        int kindAt = Arrays.asList(kinds).indexOf(kind);
        return colors[kindAt];
    }

    public static int itemKindDrawable(Context ctx, String kind) {
        String[] kinds = {"coping_strategy", "distraction", "support_contact", "emergency_contact"};

        int drawables[] = {
                R.drawable.ic_coping,
                R.drawable.ic_peopleplaces,
                R.drawable.ic_support,
                R.drawable.ic_professional
        };

        int kindAt = Arrays.asList(kinds).indexOf(kind);
        return drawables[kindAt];
    }
}
