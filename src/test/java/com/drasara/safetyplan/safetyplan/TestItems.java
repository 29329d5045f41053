package com.drasara.safetyplan.safetyplan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.models.Availability;
import com.drasara.safetyplan.safetyplan.models.ViewItem;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Stored items and outside apps for the screens' tests. */
public final class TestItems {
    /**
     * Only static helpers; never instantiated.
     */
    private TestItems() {
    }

    public static ViewItem item(String kind, String name) {
        ViewItem item = new ViewItem();
        item.kind = kind;
        item.name = name;
        // The description is derived from the name, so "Anna" gives "Anna description", which the
        // screen tests expect.
        item.description = name + " description";
        return item;
    }

    public static ViewItem contact(String kind, String name, String number, boolean call, boolean sms) {
        ViewItem item = item(kind, name);
        item.number = number;
        item.isCallEnabled = call;
        item.isSmsEnabled = sms;
        return item;
    }

    /** One availability on the given day, today or another, from start to end. */
    public static ArrayList<Availability> availableOn(boolean today, String start, String end) {
        // Compared with Day.getValue(), so the two must use the same numbering. When several days
        // qualify, the last one in declaration order wins. If none matches, day stays unset.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        Availability availability = new Availability();
        for (Availability.Day d : Availability.Day.values()) {
            if ((d.getValue() == day) == today) {
                availability.day = d;
            }
        }
        availability.startTime = start;
        availability.endTime = end;
        // Wrapped in an ArrayList because Arrays.asList is fixed-size and the field is an
        // ArrayList.
        return new ArrayList<>(Arrays.asList(availability));
    }

    /** The items' names in order, space-separated. */
    public static String names(List<ViewItem> items) {
        StringBuilder names = new StringBuilder();
        for (ViewItem item : items) {
            names.append(item.name).append(' ');
        }
        // trim() drops the trailing space, so ["A", "B"] gives "A B" and an empty list gives "".
        return names.toString().trim();
    }

    /** Stores the items as the plan and marks the help as seen, as after a first start. */
    public static Application store(ViewItem... items) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so an activity started right after this already sees the help
        // as shown. The key must match the one the app reads.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_start_info", false).commit();
        ItemService.saveItems(app, Arrays.asList(items));
        return app;
    }

    /** Installs an app that takes the action for the scheme, or for the MIME type when it has a slash. */
    public static void installHandler(String action, String schemeOrType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The class name includes the action and the scheme or type, so several handlers can be
        // installed side by side.
        ComponentName handler = new ComponentName("org.example.handler", "Handler" + action + schemeOrType);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A slash separates a MIME type like "text/plain" from a scheme like "tel".
        if (schemeOrType.contains("/")) {
            filter.addDataType(schemeOrType);
        } else {
            filter.addDataScheme(schemeOrType);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }
}
