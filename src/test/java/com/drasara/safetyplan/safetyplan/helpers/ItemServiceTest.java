/*
 * Checks that items stay grouped by kind in the order coping strategy, distraction, support
 * contact, emergency contact, with ties keeping their input order. It also checks that stored
 * items are read, replaced and removed by their index in that order.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import android.app.Application;

import com.drasara.safetyplan.safetyplan.models.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.drasara.safetyplan.safetyplan.TestItems.item;
import static com.drasara.safetyplan.safetyplan.TestItems.names;
import static com.drasara.safetyplan.safetyplan.TestItems.store;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ItemServiceTest {

    @Test
    public void itemsAreSortedByKindKeepingTheirOrderWithinAKind() {
        List<ViewItem> items = Arrays.asList(item("emergency_contact", "E"), item("coping_strategy", "A"),
                item("distraction", "D"), item("coping_strategy", "B"), item("support_contact", "S"));
        // sortItems reorders the list in place, and A stays ahead of B because the sort is stable
        // within a kind.
        ItemService.sortItems(items);
        assertEquals("A B D S E", names(items));

        Application app = store(item("coping_strategy", "A"), item("emergency_contact", "E"));
        // create places each new item by kind, so D and B land between A and E.
        ItemService.create(app, item("distraction", "D"));
        ItemService.create(app, item("coping_strategy", "B"));
        assertEquals("A B D E", names(ItemService.findAll(app)));
    }

    @Test
    public void itemsAreFoundUpdatedAndDeletedByPosition() {
        Application app = store(item("coping_strategy", "A"), item("distraction", "B"), item("emergency_contact", "C"));
        assertEquals("B", ItemService.findAt(app, 1).name);
        ItemService.update(app, 1, item("distraction", "B2"));
        // After index 0 is removed the remaining items shift up, leaving B2 then C.
        ItemService.deleteAt(app, 0);
        assertEquals("B2 C", names(ItemService.findAll(app)));
    }
}
