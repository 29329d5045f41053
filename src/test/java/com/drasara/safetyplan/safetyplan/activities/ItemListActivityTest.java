/*
 * Exercises the main list under Robolectric: the rows' contents and their call or SMS action, drag
 * reordering, and the options menu. Each test stores its items with store, and start then builds
 * the activity and idles for a second so rows are laid out before row() reads them. Outgoing
 * intents are read from the application's queue of started activities, which stays empty until
 * installHandler registers an app that takes them.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.ItemHelper;
import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.models.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static com.drasara.safetyplan.safetyplan.TestItems.availableOn;
import static com.drasara.safetyplan.safetyplan.TestItems.contact;
import static com.drasara.safetyplan.safetyplan.TestItems.installHandler;
import static com.drasara.safetyplan.safetyplan.TestItems.item;
import static com.drasara.safetyplan.safetyplan.TestItems.names;
import static com.drasara.safetyplan.safetyplan.TestItems.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ItemListActivityTest {
    private ItemListActivity_ activity;
    private RecyclerView list;

    private void start(ViewItem... items) {
        store(items);
        activity = Robolectric.setupActivity(ItemListActivity_.class);
        // Idling one simulated second, not just draining the queue, also runs tasks posted with a
        // delay before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only rows inside the 800dp-tall window can be read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void rowsShowItemsWithTheirKindActionAndAvailability() throws Exception {
        ViewItem anna = contact("support_contact", "Anna", "0123 #45", true, true);
        // Anna is available all day today and Park all day on some other day, so one row shows as
        // available and the other does not.
        anna.availabilities = availableOn(true, "00:00", "24:00");
        ViewItem park = item("distraction", "Park");
        park.availabilities = availableOn(false, "00:00", "24:00");
        start(anna, park, contact("emergency_contact", "Crisis line", "555", false, true),
                contact("emergency_contact", "Doctor", "", true, false));

        View row = row(0);
        assertEquals("Anna", text(row, R.id.name));
        assertEquals("Anna description", text(row, R.id.description));
        assertEquals("Support contact", text(row, R.id.category));
        assertEquals(ItemHelper.itemColor(activity, "support_contact"),
                ((TextView) row.findViewById(R.id.category)).getCurrentTextColor());
        assertEquals(R.drawable.ic_support, shadowOf(((ImageView) row.findViewById(R.id.kind_image)).getDrawable()).getCreatedFromResId());
        ImageView action = (ImageView) row.findViewById(R.id.primary_action);
        // A contact with calls enabled shows the phone icon as its action, and an item available
        // now draws its name at full opacity.
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals(R.drawable.ic_local_phone_24dp, shadowOf(action.getDrawable()).getCreatedFromResId());
        assertEquals(1.0f, row.findViewById(R.id.name).getAlpha(), 0);

        View unavailable = row(1);
        // An item not available now hides its action and draws its name at half opacity, yet its
        // category keeps its kind's color.
        assertEquals(View.GONE, unavailable.findViewById(R.id.primary_action).getVisibility());
        assertEquals(0.5f, unavailable.findViewById(R.id.name).getAlpha(), 0);
        assertEquals(ItemHelper.itemColor(activity, "distraction"),
                ((TextView) unavailable.findViewById(R.id.category)).getCurrentTextColor());

        // With calls off and SMS on, the action becomes the SMS icon.
        ImageView sms = (ImageView) row(2).findViewById(R.id.primary_action);
        assertEquals(R.drawable.ic_textsms_24dp, shadowOf(sms.getDrawable()).getCreatedFromResId());
        assertEquals(1.0f, row(2).findViewById(R.id.name).getAlpha(), 0);
        // The doctor has calls enabled but an empty number, and that row shows no action.
        assertEquals(View.GONE, row(3).findViewById(R.id.primary_action).getVisibility());

        // no app to take the intent: the tap does nothing
        action.performClick();
        assertNull(nextStarted());

        // Once handlers for the tel dial intent and the sms view intent exist, the same tap starts
        // the intent.
        installHandler(Intent.ACTION_DIAL, "tel");
        installHandler(Intent.ACTION_VIEW, "sms");
        action.performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());
        // The whole number, with its space and hash, stays in the tel URI's scheme-specific part.
        assertEquals("0123 #45", dial.getData().getSchemeSpecificPart());
        sms.performClick();
        Intent text = nextStarted();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("sms:555", text.getData().toString());
    }

    /** Long-presses the row at from and drags it down, past the middle of the row at to. */
    private void drag(int from, int to) {
        View source = row(from);
        // The press starts at the middle of the source row and ends three quarters of the way down
        // the target row. For rows 100 px tall at tops 0 and 100, y is 50 and targetY is 175.
        float x = source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        float targetY = row(to).getTop() + row(to).getHeight() * 3 / 4f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a second after ACTION_DOWN lets the long-press timeout pass before any move, so a
        // drag begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves, 20 ms apart, each advance a tenth of the way; step 3 is at y + (targetY - y)
        // * 3 / 10, which is 87.5 in the example above.
        for (int step = 1; step <= 10; step++) {
            long now = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y + (targetY - y) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        long up = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, targetY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String storedNames() {
        return names(ItemService.findAll(activity));
    }

    @Test
    public void dragSwapsRowsOfOneKindOnly() {
        start(item("coping_strategy", "A"), item("coping_strategy", "B"), item("distraction", "C"));

        // Dragging A past B, both coping strategies, swaps them both in storage and on screen.
        drag(0, 1);
        assertEquals("B A C", storedNames());
        assertEquals("B", text(row(0), R.id.name));

        // Tapping the new first row opens the show screen, which displays B, so screen positions
        // and stored positions agree after the swap.
        row(0).performClick();
        Intent show = nextStarted();
        assertEquals(ItemShowActivity_.class.getName(), show.getComponent().getClassName());
        ItemShowActivity_ shown = Robolectric.buildActivity(ItemShowActivity_.class, show).setup().get();
        assertEquals("B", ((TextView) shown.findViewById(R.id.name)).getText().toString());

        // C is a distraction, so dragging A onto it changes nothing: the stored order stays B A C
        // and C stays third.
        drag(1, 2);
        assertEquals("B A C", storedNames());
        assertEquals("C", text(row(2), R.id.name));
    }

    @Test
    public void menuOpensHelpAboutAndOtherAppsWhenThereAreAny() throws Exception {
        start(item("coping_strategy", "A"));

        shadowOf(activity).clickMenuItem(R.id.action_help);
        shadowOf(Looper.getMainLooper()).idle();
        // The help dialog from the menu uses the same show_help tag as the one on a first start;
        // it is dismissed so it does not interfere with the later steps.
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("show_help");
        assertTrue(help.getDialog().isShowing());
        help.dismiss();

        shadowOf(activity).clickMenuItem(R.id.action_about);
        Intent about = nextStarted();
        assertEquals(SettingsActivity.class.getName(), about.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, about).setup().get();
        // The first child of the content view is the layout's root; its second child holds the
        // app's name.
        ViewGroup screen = (ViewGroup) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Safety Plan", ((TextView) screen.getChildAt(1)).getText().toString());
        // The version line is about_version filled with the version name that the package reports,
        // 1.0 here.
        assertEquals("Version 1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());

        // With no app installed for mail, sharing or web links, none of the three items starts
        // anything.
        int[] others = {R.id.action_feedback, R.id.action_recommend, R.id.action_mindcare};
        for (int id : others) {
            shadowOf(activity).clickMenuItem(id);
        }
        assertNull(nextStarted());

        installHandler(Intent.ACTION_VIEW, "mailto");
        installHandler(Intent.ACTION_SEND, "text/plain");
        installHandler(Intent.ACTION_VIEW, "https");
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals("mailto", nextStarted().getData().getScheme());
        shadowOf(activity).clickMenuItem(R.id.action_recommend);
        // Recommend wraps a text share in a chooser; the inner intent carries the
        // recommend_app_text string.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.recommend_app_text), share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_mindcare);
        Intent store = nextStarted();
        // The mindcare item opens a web link whose host is play.google.com, taken by the https
        // handler registered above.
        assertEquals("play.google.com", store.getData().getHost());
    }
}
