/*
 * Keeps the whole item list as one JSON array string under the "items" key of the default
 * SharedPreferences. Every operation reads the full list, changes it in memory and writes all of
 * it back. Items are addressed by their index in that stored list, so positions passed to findAt,
 * update and deleteAt must follow the order that findAll returns. Until something is saved,
 * findAll parses the default_items string resource instead.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.models.ViewItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ItemService {
    private ItemService() {
    }

    /**
     * The declaration order sets the sort order of kinds, and the constant names must equal the
     * stored kind strings, because valueOf looks them up by name and throws on any other value.
     */
    enum Kind {
        coping_strategy, distraction, support_contact, emergency_contact
    }

    public static void create(Context ctx, ViewItem item) {
        List<ViewItem> items = findAll(ctx);
        items.add(item);
        // Collections.sort is stable, so a new item lands after the existing items of its kind,
        // and the indexes of the items that follow it shift by one.
        sortItems(items);
        saveItems(ctx, items);
    }

    public static void sortItems(List<ViewItem> items) {
        Collections.sort(items, new Comparator<ViewItem>() {
            @Override
            public int compare(ViewItem o1, ViewItem o2) {
                return Kind.valueOf(o1.kind).compareTo(Kind.valueOf(o2.kind));
            }
        });

    }

    public static void deleteAt(Context ctx, int pos) {
        List<ViewItem> items = findAll(ctx);
        // remove(int) throws IndexOutOfBoundsException when pos is outside the list, and get in
        // findAt does the same.
        items.remove(pos);
        saveItems(ctx, items);
    }

    public static void saveItems(Context ctx, List<ViewItem> items) {
        String json = GsonHelper.builder().toJson(items.toArray(), ViewItem[].class);
        Log.d("====", json);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // commit writes synchronously, so a findAll that follows already sees the new list.
        prefs.edit().putString("items", json).commit();

    }

    /**
     * Replaces the item in place without sorting again, so its index is kept even if its kind has
     * changed.
     */
    public static void update(Context ctx, int pos, ViewItem item) {
        List<ViewItem> items = findAll(ctx);
        items.remove(pos);
        items.add(pos, item);
        saveItems(ctx, items);
    }

    public static ViewItem findAt(Context ctx, int pos) {
        return findAll(ctx).get(pos);
    }

    public static List<ViewItem> findAll(Context ctx) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String json = prefs.getString("items", defaultItems(ctx));
        Log.d("====", json);

        List<ViewItem> list = new ArrayList<>();

        for (ViewItem item : GsonHelper.builder().fromJson(json, ViewItem[].class)) {
            list.add(item);
        }

        return list;
    }

    private static final String defaultItems(Context ctx) {
        return ctx.getString(R.string.default_items);
    }


}
