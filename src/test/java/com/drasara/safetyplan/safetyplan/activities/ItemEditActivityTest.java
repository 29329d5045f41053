/*
 * Drives ItemEditActivity_ under Robolectric: through the list's add buttons, through the show
 * screen's edit button, and through intents built directly. It then checks both the form's views
 * and what ItemService stored. The helpers act on the screen and edit fields that open sets, so
 * open must run before type, text, save, pickTime, pick or tapImage. The image test chains
 * tapImage, pick and loaded to follow the picture from the chooser to its stored file.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.models.ViewItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static com.drasara.safetyplan.safetyplan.TestItems.item;
import static com.drasara.safetyplan.safetyplan.TestItems.names;
import static com.drasara.safetyplan.safetyplan.TestItems.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class ItemEditActivityTest {
    /**
     * The controller is kept next to the activity so that pick can take the screen through pause,
     * stop, restart and resume around the chooser's result.
     */
    private ActivityController<ItemEditActivity_> screen;
    private ItemEditActivity_ edit;

    private void open(Intent intent) {
        // setup() creates, starts and resumes the activity; each call replaces the previous screen
        // and edit, so one test can reopen the editor several times.
        screen = Robolectric.buildActivity(ItemEditActivity_.class, intent).setup();
        edit = screen.get();
    }

    private void type(int id, String text) {
        ((TextView) edit.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) edit.findViewById(id)).getText().toString();
    }

    private void save() {
        // Saving goes through the options menu item; in these tests a passing save finishes the
        // activity, and a failed check leaves it open with field errors.
        shadowOf(edit).clickMenuItem(R.id.action_save);
    }

    @Test
    public void eachKindIsAddedFromTheMenuIntoItsGroup() {
        // One coping strategy and one emergency contact give the new items existing groups to sort
        // against.
        Application app = store(item("coping_strategy", "A"), item("emergency_contact", "E"));
        ActivityController<ItemListActivity_> list = Robolectric.buildActivity(ItemListActivity_.class).setup();
        // The three arrays are index-aligned: button i must open a form with title i and kind icon
        // i.
        int[] buttons = {R.id.fab_emergency_contact, R.id.fab_support_contact, R.id.fab_distraction, R.id.fab_coping_strategy};
        String[] titles = {"Emergency contact", "Support contact", "Distraction", "Coping strategy"};
        int[] icons = {R.drawable.ic_professional, R.drawable.ic_support, R.drawable.ic_peopleplaces, R.drawable.ic_coping};
        for (int i = 0; i < buttons.length; i++) {
            list.get().fam.open(false);
            list.get().findViewById(buttons[i]).performClick();
            // The list only records the intent it started; building the editor from that intent
            // checks the extras the button actually sent.
            open(shadowOf(app).getNextStartedActivity());
            assertEquals(titles[i], text(R.id.title));
            assertTrue(text(R.id.tipp).length() > 0);
            assertTrue(((TextView) edit.findViewById(R.id.tipp)).getMovementMethod() instanceof LinkMovementMethod);
            assertEquals(icons[i], shadowOf(((ImageView) edit.findViewById(R.id.kind_image)).getDrawable()).getCreatedFromResId());
            // Only i == 3, the coping strategy, hides the contact fields; the emergency contact,
            // support contact and distraction forms all show number, location, call, SMS and
            // availability.
            int contactFields = i == 3 ? View.GONE : View.VISIBLE;
            for (int id : new int[]{R.id.number_layout, R.id.location_layout, R.id.is_call_enabled, R.id.is_sms_enabled, R.id.availability_widget}) {
                assertEquals(contactFields, edit.findViewById(id).getVisibility());
            }
            type(R.id.name, "New " + i);
            type(R.id.number, "110");
            save();
            assertTrue(edit.isFinishing());
            // Taking the list from pause back to resume makes it show what the editor saved, as
            // when a user returns from the editor.
            list.pause().stop().restart().start().resume();
        }
        // Each new item goes to the end of its kind's group, and the groups run coping,
        // distraction, support, emergency. So A New 3 / New 2 / New 1 / E New 0 reads "A New 3 New
        // 2 New 1 E New 0", not the order in which the items were added.
        assertEquals("A New 3 New 2 New 1 E New 0", names(ItemService.findAll(app)));
        // Two stored items plus four added make six rows.
        assertEquals(6, list.get().recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void blankNameOrEmergencyContactWithoutNumberIsNotSaved() {
        Application app = store(item("coping_strategy", "A"));
        open(ItemEditActivity_.intent(app).kind("emergency_contact").get());
        // A name of only spaces counts as blank.
        type(R.id.name, "  ");
        save();
        assertEquals(app.getString(R.string.item_error_name), ((TextInputLayout) edit.findViewById(R.id.name_layout)).getError());
        // An emergency contact without a number gets the presence error as well, so both errors
        // show at once and nothing is saved.
        assertEquals(app.getString(R.string.item_error_presence), ((TextInputLayout) edit.findViewById(R.id.number_layout)).getError());
        assertFalse(edit.isFinishing());

        open(ItemEditActivity_.intent(app).kind("support_contact").get());
        save();
        // A support contact may lack a number, so no number error shows, but the blank name still
        // blocks the save.
        assertNull(((TextInputLayout) edit.findViewById(R.id.number_layout)).getError());
        assertFalse(edit.isFinishing());
        // Neither attempt stored anything; only A remains.
        assertEquals("A", names(ItemService.findAll(app)));
    }

    @Test
    public void showScreenButtonOpensTheItemFilledAndSaveUpdatesItInPlace() {
        ViewItem anna = item("support_contact", "Anna");
        anna.number = "0123";
        anna.location = "Home";
        anna.uri = "https://example.org";
        anna.isSmsEnabled = true;
        // Anna sits at position 1, between items of other kinds, so the save must replace her in
        // place instead of appending.
        Application app = store(item("coping_strategy", "A"), anna, item("emergency_contact", "E"));
        ItemShowActivity_ show = Robolectric.buildActivity(ItemShowActivity_.class,
                ItemShowActivity_.intent(app).positionExtra(1).get()).setup().get();
        // The show screen's fab opens the editor for the same stored position.
        show.findViewById(R.id.fab).performClick();
        open(shadowOf(app).getNextStartedActivity());

        assertEquals("Anna", text(R.id.name));
        assertEquals("Anna description", text(R.id.description));
        assertEquals("0123", text(R.id.number));
        assertEquals("Home", text(R.id.location));
        assertEquals("https://example.org", text(R.id.uri));
        assertTrue(((Switch) edit.findViewById(R.id.is_sms_enabled)).isChecked());
        assertFalse(((Switch) edit.findViewById(R.id.is_call_enabled)).isChecked());
        assertEquals("Support contact", text(R.id.title));

        type(R.id.name, "Anna B.");
        save();
        assertTrue(edit.isFinishing());
        assertEquals("A Anna B. E", names(ItemService.findAll(app)));
        // Fields the edit did not touch, such as the number, keep their values through the update.
        assertEquals("0123", ItemService.findAt(app, 1).number);
    }

    private String pickTime(int field, int hour, int minute) {
        // Tapping a time field opens a TimePickerDialog in 24-hour mode; confirming it writes the
        // time into the field, and that text is returned.
        edit.findViewById(field).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(picker).getIs24HourView());
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return text(field);
    }

    @Test
    public void restrictedDaysAndTimesAreSavedAndShownAgain() throws Exception {
        Application app = store();
        open(ItemEditActivity_.intent(app).kind("distraction").get());
        type(R.id.name, "Park");
        ((Switch) edit.findViewById(R.id.restrict)).setChecked(true);
        // Switching the restriction on reveals the day layout, and checking a day reveals only
        // that day's time row.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout).getVisibility());
        ((CheckBox) edit.findViewById(R.id.tuesday)).setChecked(true);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.time_tuesday).getVisibility());
        assertEquals(View.GONE, edit.findViewById(R.id.time_monday).getVisibility());
        assertEquals("09:30", pickTime(R.id.tuesday_start, 9, 30));
        // An end time picked as 0:00 is shown and stored as 24:00, so it stands for the end of the
        // day, not its start.
        assertEquals("24:00", pickTime(R.id.tuesday_end, 0, 0));
        edit.findViewById(R.id.image_button).performClick();
        pick("ic_coping");
        save();

        ViewItem saved = ItemService.findAt(app, 0);
        assertEquals(1, saved.availabilities.size());
        // Only the checked Tuesday is stored, with the two times as they were picked.
        assertEquals("Availability(day: TUESDAY, startTime: 09:30, endTime: 24:00)", saved.availabilities.get(0).toString());

        open(ItemEditActivity_.intent(app).positionExtra(0).get());
        assertTrue(((Switch) edit.findViewById(R.id.restrict)).isChecked());
        assertTrue(((CheckBox) edit.findViewById(R.id.tuesday)).isChecked());
        assertFalse(((CheckBox) edit.findViewById(R.id.monday)).isChecked());
        assertEquals("09:30", text(R.id.tuesday_start));
        assertEquals("24:00", text(R.id.tuesday_end));

        ((Switch) edit.findViewById(R.id.restrict)).setChecked(false);
        save();
        // With the restriction switched off, the item is stored with seven availabilities instead
        // of one.
        assertEquals(7, ItemService.findAt(app, 0).availabilities.size());
    }

    /** Picks the drawable's picture from the chooser that the image button opened, which stops the screen meanwhile. */
    private void pick(String drawable) throws Exception {
        // The image button starts a chooser for a result; the intent wrapped in its EXTRA_INTENT
        // is a GET_CONTENT request for any image type.
        Intent chooser = shadowOf(edit).getNextStartedActivityForResult().intent;
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        Uri picked = Uri.parse("content://media/picked/" + drawable);
        // The picture's bytes come from the project's drawable PNG, and the content resolver is
        // told to hand them out for the picked URI, so the activity reads them as it would a file
        // from another app.
        byte[] image = Files.readAllBytes(new File("src/main/res/drawable/" + drawable + ".png").toPath());
        shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));
        // The screen is stopped and restarted before the result is delivered and resumed
        // afterwards, the order it goes through when a started app returns a result.
        screen.pause().stop().restart();
        shadowOf(edit).receiveResult(chooser, ItemEditActivity_.RESULT_OK, new Intent().setData(picked));
        screen.resume();
    }

    private File storedImage(Application app) {
        Uri uri = ItemService.findAt(app, 0).getImageUri();
        // Null when the item has no image URI; otherwise the URI's path as a file, so tests can
        // check where the copy lives and whether it still exists.
        return uri == null ? null : new File(uri.getPath());
    }

    /** Waits for Glide to put its picture into the view, which it empties when the load starts. */
    private Drawable loaded(ImageView image) throws InterruptedException {
        // Tries up to 50 times, 100 ms apart, so about five seconds at most, idling the main
        // looper each time so the load's main-thread callback can run; it can still return null.
        for (int wait = 0; wait < 50 && image.getDrawable() == null; wait++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return image.getDrawable();
    }

    private AlertDialog tapImage() {
        edit.findViewById(R.id.image_button).performClick();
        // In this test the dialog appears once the item has a picture: its negative button goes on
        // to the chooser, and its positive button removes the picture.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling after the click lets the handling posted by the dialog finish before the next
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedImageIsCopiedShownAndItsFileDeletedWhenReplacedOrRemoved() throws Exception {
        Application app = store();
        open(ItemEditActivity_.intent(app).kind("distraction").get());
        type(R.id.name, "Cafe");
        edit.findViewById(R.id.image_button).performClick();
        pick("ic_coping");
        Drawable picture = loaded((ImageView) edit.findViewById(R.id.image_button));
        assertTrue(picture instanceof BitmapDrawable);
        // A resource id of -1 shows the drawable was decoded from the picked bytes and was not
        // built from a resource.
        assertEquals(-1, shadowOf(picture).getCreatedFromResId());
        save();
        File first = storedImage(app);
        // The copy sits directly in the app's files directory and has exactly the source PNG's
        // size, so the bytes were copied unchanged.
        assertEquals(app.getFilesDir(), first.getParentFile());
        assertEquals(Files.size(new File("src/main/res/drawable/ic_coping.png").toPath()), first.length());

        open(ItemEditActivity_.intent(app).positionExtra(0).get());
        type(R.id.name, "Bar");
        AlertDialog dialog = tapImage();
        // The dialog previews the current picture before it asks what to do.
        assertTrue(loaded((ImageView) dialog.findViewById(R.id.goProDialogImage)) instanceof BitmapDrawable);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        pick("ic_support");
        save();
        File second = storedImage(app);
        assertEquals("Bar", ItemService.findAt(app, 0).name);
        // Saving a replacement deletes the earlier copy and keeps the new one.
        assertFalse(first.exists());
        assertTrue(second.exists());

        open(ItemEditActivity_.intent(app).positionExtra(0).get());
        click(tapImage(), DialogInterface.BUTTON_POSITIVE);
        // Removing the picture puts the add-image placeholder back on the button.
        assertEquals(R.drawable.ic_addimage, shadowOf(((ImageView) edit.findViewById(R.id.image_button)).getDrawable()).getCreatedFromResId());
        save();
        // After the save, the item has no image URI and the second copy is deleted as well.
        assertNull(storedImage(app));
        assertFalse(second.exists());
    }
}
