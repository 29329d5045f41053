/*
 * Opens ItemShowActivity_ at a stored position and checks the fields it shows, its delete
 * confirmation and the intents its contact lines start. open builds the activity from an intent
 * carrying the position extra, so app must already hold the stored items; text, visibility, answer
 * and tap all act on the latest show. Intents are read from the application's queue of started
 * activities, which stays empty until installHandler registers a handler.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.models.Availability;
import com.drasara.safetyplan.safetyplan.models.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static com.drasara.safetyplan.safetyplan.TestItems.contact;
import static com.drasara.safetyplan.safetyplan.TestItems.installHandler;
import static com.drasara.safetyplan.safetyplan.TestItems.item;
import static com.drasara.safetyplan.safetyplan.TestItems.names;
import static com.drasara.safetyplan.safetyplan.TestItems.store;
import static com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt.alwaysAvailableAvailabilities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ItemShowActivityTest {
    private Application app;
    private ItemShowActivity_ show;

    private void open(int position) {
        show = Robolectric.buildActivity(ItemShowActivity_.class,
                ItemShowActivity_.intent(app).positionExtra(position).get()).setup().get();
    }

    private String text(int id) {
        return ((TextView) show.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return show.findViewById(id).getVisibility();
    }

    /** The first days of the week, each from start to end. */
    private static ArrayList<Availability> days(int count, String start, String end) {
        // With count 2 these are the week's first two days, which is why Anna's line reads "Mon,
        // Tue from 09:00 to 17:00".
        ArrayList<Availability> days = new ArrayList<>(alwaysAvailableAvailabilities().subList(0, count));
        for (Availability day : days) {
            day.startTime = start;
            day.endTime = end;
        }
        return days;
    }

    @Test
    public void showsTheItemItsAvailabilityAndItsImageOnceStorageMayBeRead() {
        ViewItem anna = contact("support_contact", "Anna", "0123", true, true);
        // The description's HTML is rendered, so the bold tags disappear from the shown text.
        anna.description = "<b>Best</b> friend";
        anna.uri = "https://example.org";
        anna.location = "Home";
        anna.imageUri = Uri.fromFile(new File("src/main/res/drawable/ic_support.png").getAbsoluteFile()).toString();
        anna.availabilities = days(2, "09:00", "17:00");
        // A coping strategy is given a number, call, SMS and location anyway, and the screen still
        // hides all of them for this kind.
        ViewItem coping = contact("coping_strategy", "Walk", "0123", true, true);
        coping.location = "Park";
        coping.availabilities = days(7, "08:00", "20:00");
        ViewItem always = item("distraction", "Music");
        // A description of a single space is treated as empty, and an always-available item hides
        // its whole availability layout.
        always.description = " ";
        always.availabilities = alwaysAvailableAvailabilities();
        // The stored order coping, always, anna puts Anna at position 2.
        app = store(coping, always, anna);

        open(2);
        assertEquals("Anna", text(R.id.name));
        assertEquals("Best friend", text(R.id.description));
        assertEquals("https://example.org", text(R.id.link));
        assertEquals("Home", text(R.id.location));
        assertEquals("Call 0123", text(R.id.call));
        assertEquals(View.VISIBLE, visibility(R.id.sms));
        assertEquals("Mon, Tue from 09:00 to 17:00", text(R.id.availability));
        // The image stays hidden until the READ_EXTERNAL_STORAGE request gets a grant; the test
        // answers it by calling onRequestPermissionsResult with the request's own code.
        assertEquals(View.GONE, visibility(R.id.item_image));
        ShadowActivity.PermissionsRequest asked = shadowOf(show).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        show.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, visibility(R.id.item_image));

        open(0);
        for (int id : new int[]{R.id.location, R.id.call, R.id.sms, R.id.item_image}) {
            assertEquals(View.GONE, visibility(id));
        }
        // Seven days with the same times are summed up as "Daily".
        assertEquals("Daily from 08:00 to 20:00", text(R.id.availability));

        open(1);
        for (int id : new int[]{R.id.description, R.id.link, R.id.availability_layout}) {
            assertEquals(View.GONE, visibility(id));
        }
    }

    private void answer(int button) {
        // Each answer opens a fresh confirmation from the destroy menu item, clicks one of its
        // buttons and idles so the choice takes effect.
        shadowOf(show).clickMenuItem(R.id.action_destroy);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesTheItemAndItsImage() throws Exception {
        ViewItem b = item("distraction", "B");
        app = store(item("coping_strategy", "A"), b, item("emergency_contact", "E"));
        // The file is created in the files directory, and its URI is stored on B through update,
        // so the test can check that deleting B removes it.
        File image = new File(app.getFilesDir(), "item_image_1");
        assertTrue(image.createNewFile());
        b.imageUri = Uri.fromFile(image).toString();
        ItemService.update(app, 1, b);
        open(1);

        // Cancelling keeps all three items and leaves the screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("A B E", names(ItemService.findAll(app)));
        assertFalse(show.isFinishing());

        // Confirming removes B, deletes its image file and closes the screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("A E", names(ItemService.findAll(app)));
        assertFalse(image.exists());
        assertTrue(show.isFinishing());
    }

    private Intent tap(int id) {
        show.findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void contactLinesHandOverTheWholeNumberOrPlace() throws Exception {
        ViewItem doctor = contact("emergency_contact", "Doctor", "0123 #45", true, true);
        doctor.location = "Main St 1, Town";
        app = store(doctor);
        open(0);
        // Before any handler exists, none of the three lines starts anything.
        assertNull(tap(R.id.call));
        assertNull(tap(R.id.sms));
        assertNull(tap(R.id.location));

        installHandler(Intent.ACTION_DIAL, "tel");
        installHandler(Intent.ACTION_VIEW, "sms");
        installHandler(Intent.ACTION_VIEW, "google.navigation");
        Intent call = tap(R.id.call);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        assertEquals("0123 #45", call.getData().getSchemeSpecificPart());
        // Uri.decode undoes the encoding of the space and the hash, showing the whole number was
        // handed over.
        assertEquals("sms:0123 #45", Uri.decode(tap(R.id.sms).getData().toString()));
        // With only a navigation handler installed, the location tap uses google.navigation with
        // the whole address as q.
        assertEquals("google.navigation:q=Main St 1, Town", Uri.decode(tap(R.id.location).getData().toString()));

        installHandler(Intent.ACTION_VIEW, "geo");
        // Once a geo handler exists as well, the tap uses a geo URI at 0,0 with the address as its
        // query instead.
        assertEquals("geo:0,0?q=Main St 1, Town", Uri.decode(tap(R.id.location).getData().toString()));
    }
}
