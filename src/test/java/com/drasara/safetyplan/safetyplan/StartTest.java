/*
 * Checks a first and a second launch of ItemListActivity_ in one test. The first launch shows five
 * default items, starting with "Breathe slowly", and opens the help dialog with the main_help
 * text. The second launch runs against the same application storage, still has five items and
 * opens no help.
 */
package com.drasara.safetyplan.safetyplan;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.activities.ItemListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Idling the main looper after setup lets the work posted during startup run, so the help
     * fragment's dialog already exists when the test looks it up.
     */
    private ItemListActivity_ start() {
        ItemListActivity_ activity = Robolectric.setupActivity(ItemListActivity_.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstStartShowsDefaultItemsAndHelpOnce() {
        ItemListActivity_ first = start();
        RecyclerView list = (RecyclerView) first.findViewById(R.id.recycler_view);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Breathe slowly",
                ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // The help is looked up by its fragment tag, show_help; its message view must hold exactly
        // the main_help string.
        DialogFragment help = (DialogFragment) first.getSupportFragmentManager().findFragmentByTag("show_help");
        assertTrue(help.getDialog().isShowing());
        assertEquals(first.getString(R.string.main_help),
                ((TextView) help.getDialog().findViewById(android.R.id.message)).getText().toString());

        // Because the second activity shares the first one's stored state, its count staying at
        // five shows that no defaults were added again, and the missing show_help fragment shows
        // the help appears only once.
        ItemListActivity_ second = start();
        assertEquals(5, ((RecyclerView) second.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertNull(second.getSupportFragmentManager().findFragmentByTag("show_help"));
    }
}
