/*
 * Checks the availability helpers with window edges set at the start of the current hour. The
 * tests cover whether a list is available right now and whether it covers every day all day.
 */
package com.drasara.safetyplan.safetyplan.helpers;

import com.drasara.safetyplan.safetyplan.models.Availability;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;

import static com.drasara.safetyplan.safetyplan.TestItems.availableOn;
import static com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt.alwaysAvailableAvailabilities;
import static com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt.isAlwaysAvailable;
import static com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt.isAvailable;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AvailabilityHelperTest {
    /**
     * Current hour as zero-padded "HH:00", e.g. hour 9 gives "09:00".
     */
    private final String thisHour = String.format("%02d:00", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));

    @Test
    public void availableOnlyInsideTodaysWindowWithTheEndExcluded() {
        // Start is inclusive, so a window opening this hour contains now.
        assertTrue(isAvailable(availableOn(true, thisHour, "24:00")));
        // End is exclusive, so a window closing this hour excludes now.
        assertFalse(isAvailable(availableOn(true, "00:00", thisHour)));
        // With the flag false, a full-day window still does not count.
        assertFalse(isAvailable(availableOn(false, "00:00", "24:00")));
        assertFalse(isAvailable(new ArrayList<Availability>()));

        ArrayList<Availability> oneOfTwo = availableOn(false, "00:00", "24:00");
        oneOfTwo.addAll(availableOn(true, "00:00", "24:00"));
        // One matching entry among several is enough.
        assertTrue(isAvailable(oneOfTwo));
    }

    @Test
    public void alwaysAvailableNeedsEveryDayAllDay() {
        assertTrue(isAlwaysAvailable(alwaysAvailableAvailabilities()));
        assertTrue(isAvailable(alwaysAvailableAvailabilities()));

        ArrayList<Availability> sixDays = alwaysAvailableAvailabilities();
        sixDays.remove(6);
        assertFalse(isAlwaysAvailable(sixDays));

        ArrayList<Availability> shortDay = alwaysAvailableAvailabilities();
        // One day ending at 23:00 breaks the all-day rule.
        shortDay.get(3).endTime = "23:00";
        assertFalse(isAlwaysAvailable(shortDay));
    }
}
