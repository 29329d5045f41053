/*
 * Lets the user create a safety plan item of a given kind, or edit the stored item at a list
 * position, and saves it through ItemService. onStart fills the form once, with always-available
 * defaults for a new item or with the stored item's data, then applies the kind's tip, title, icon
 * and app bar tint and hides fields. An image is chosen through pickImage, onResult and
 * selectNewPicture, which copies the picked content into app storage. imageUri and imageUpdated
 * hold that choice until actionSave builds the item with updateItemData, checks it with
 * isValidItem and only then creates or updates it and finishes.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt;
import com.drasara.safetyplan.safetyplan.helpers.FileUtilKt;
import com.drasara.safetyplan.safetyplan.helpers.ItemHelper;
import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.helpers.RandomHelper;
import com.drasara.safetyplan.safetyplan.helpers.StringHelper;
import com.drasara.safetyplan.safetyplan.models.ViewItem;
import com.drasara.safetyplan.safetyplan.views.AvailabilityWidget;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_item_edit)
@OptionsMenu(R.menu.edit)
public class ItemEditActivity extends AppCompatActivity {
    /**
     * Request code that routes the chooser's result to onResult.
     */
    private static final int SELECT_PICTURE = 42;

    @ViewById
    AppBarLayout appBar;

    @ViewById
    NestedScrollView scrollView;

    @ViewById
    AvailabilityWidget availabilityWidget;

    @ViewById
    TextInputLayout nameLayout;

    @ViewById
    EditText name;

    @ViewById
    EditText description;

    @ViewById
    EditText location;

    @ViewById
    EditText uri;

    @ViewById
    EditText number;

    @ViewById
    ImageView imageButton;

    @ViewById
    TextInputLayout numberLayout;

    @ViewById
    TextInputLayout locationLayout;

    @ViewById
    Switch isSmsEnabled;

    @ViewById
    Switch isCallEnabled;

    @ViewById
    ImageView kindImage;

    @ViewById
    TextView tipp;

    @ViewById
    TextView title;

    /**
     * Index of the stored item being edited; null marks a new item (see isNewRecord).
     */
    @Extra
    Integer positionExtra;

    /**
     * Item kind key: it builds string resource names and picks the icon, colour, hidden fields and
     * validation rules. setViewData replaces it with the stored item's kind.
     */
    @Extra
    String kind;

    /**
     * Image now shown, or null for none. It points either to the stored item's file or to a copy
     * made in this session.
     */
    private Uri imageUri;

    /**
     * Set by a pick or a delete in this session. selectNewPicture then deletes the previous
     * imageUri before replacing it, and setViewData keeps imageUri instead of loading the stored
     * one.
     */
    private boolean imageUpdated = false;

    /**
     * Set after the first onStart, so later starts, such as the return from the image chooser, do
     * not refill the form.
     */
    private boolean filledIn = false;

    @Override
    protected void onStart() {
        super.onStart();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // A null positionExtra means a new record, which starts as always available. An existing
        // record instead loads its availabilities in setViewData. Both happen on the first start
        // only, so what the user typed or chose stays when onStart runs again after the picker.
        if (isNewRecord() && !filledIn) {
            availabilityWidget.setAvailabilities(AvailabilityHelperKt.alwaysAvailableAvailabilities());
        }

        if (!isNewRecord() && !filledIn) {
            ViewItem item = ItemService.findAt(this, positionExtra);
            setViewData(item);
        }
        filledIn = true;

        // The tip resource name is "edit_item_tipp_" plus kind; for example, kind "distraction"
        // gives "edit_item_tipp_distraction". It is rendered as HTML, and the movement method
        // makes its links clickable.
        tipp.setText(Html.fromHtml(StringHelper.getStringResource(this, "edit_item_tipp_" + kind)));
        tipp.setMovementMethod(LinkMovementMethod.getInstance());
        title.setText(StringHelper.getStringResource(this, kind));
        kindImage.setImageResource(ItemHelper.itemKindDrawable(this, kind));

        // The app bar background is mutated, so the tint does not carry over to other drawables of
        // the same colour, and wrapped before tinting; the tint comes from the color of the item
        // kind.
        DrawableCompat.setTintList(DrawableCompat.wrap(appBar.getBackground().mutate()), getResources().getColorStateList(ItemHelper.itemColorId(kind)));

        // Runs after setViewData, so it uses the stored item's kind when editing.
        hideElements();
    }

    /**
     * Opens a system chooser for any image type; the result comes back to onResult under
     * SELECT_PICTURE.
     */
    public void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), SELECT_PICTURE);
    }

    @OnActivityResult(SELECT_PICTURE)
    void onResult(int resultCode, Intent data) {
        // A cancelled chooser leaves the current image as it was.
        if (resultCode == RESULT_OK) {
            selectNewPicture(data.getData());
        }
    }

    void selectNewPicture(Uri pictureUri) {
        // Only the copy made earlier in this edit session is deleted here. The stored item's own
        // file is handled in updateItem, so a cancelled edit leaves it alone. A pick that cannot be
        // opened keeps the current copy.

        String pathToSave = getFilesDir().getAbsolutePath() + "/item_image_" + RandomHelper.INSTANCE.nextLong();
        // The picked content is copied to a new file in the app's files directory under a random
        // numeric name, so the item refers to a file the app owns rather than to the picked
        // content Uri.
        try {
            FileUtilKt.copyToNewFile(getContentResolver().openInputStream(pictureUri), pathToSave);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (imageUpdated) {
            FileUtilKt.deleteFile(imageUri);
        }
        imageUri = Uri.fromFile(new File(pathToSave));
        Glide.with(this)
                .load(imageUri)
                .into(imageButton);
        imageUpdated = true;
    }

    @Click
    void imageButtonClicked(View v) {
        // With an image present, a tap offers delete or change; without one, it goes straight to
        // the picker.
        if (imageUri != null) {
            actionDialog();
        } else {
            pickImage();
        }
    }

    /**
     * The dialog previews the current image. The positive button clears it and the negative button
     * opens the picker again.
     */
    void actionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.image_dialog_btn_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                actionDelete();
            }
        }).setNegativeButton(getString(R.string.image_dialog_btn_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                actionChange();
            }
        });
        AlertDialog dialog = builder.create();
        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_image, null);
        dialog.setView(dialogLayout);
        ImageView iv = dialogLayout.findViewById(R.id.goProDialogImage);
        Glide.with(dialogLayout)
                .load(imageUri)
                .into(iv);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    /**
     * Only the form state changes here; updateItem removes the stored file on save, so leaving
     * without saving keeps the stored image.
     */
    void actionDelete() {
        imageUri = null;
        // Marks the image as changed, as a new pick does.
        imageUpdated = true;
        imageButton.setImageResource(R.drawable.ic_addimage);
    }

    void actionChange() {
        pickImage();
    }

    /**
     * For coping strategies, the call and SMS switches, the number and location fields and the
     * availability widget are hidden.
     */
    void hideElements() {
        if (kind.equals("coping_strategy")) {
            isCallEnabled.setVisibility(View.GONE);
            isSmsEnabled.setVisibility(View.GONE);
            numberLayout.setVisibility(View.GONE);
            locationLayout.setVisibility(View.GONE);
            availabilityWidget.setVisibility(View.GONE);
        }
    }

    void setViewData(ViewItem item) {
        name.setText(item.name);
        description.setText(item.description);
        uri.setText(item.uri);
        location.setText(item.location);
        number.setText(item.number);
        isSmsEnabled.setChecked(item.isSmsEnabled);
        isCallEnabled.setChecked(item.isCallEnabled);
        // The stored kind replaces the kind extra, so the later tip, title, icon, tint and hidden
        // fields follow the saved item.
        kind = item.kind;

        if (item.getImageUri() != null) {
            // The guard keeps a newly picked image from being overwritten by the stored one.
            if (!imageUpdated) imageUri = item.getImageUri();

            Glide.with(this)
                    .load(imageUri)
                    .into(imageButton);
        }

        availabilityWidget.setAvailabilities(item.availabilities);
    }

    /**
     * Copies each form field into item, or into a new ViewItem when item is null for a new record.
     * Text is stored as typed, so empty fields become empty strings. The image is stored as a Uri
     * string, or as null when there is none.
     */
    ViewItem updateItemData(ViewItem item) {
        if (item == null) {
            item = new ViewItem();
        }

        item.name = name.getText().toString();
        item.description = description.getText().toString();
        item.uri = uri.getText().toString();
        item.location = location.getText().toString();
        item.number = number.getText().toString();
        item.isSmsEnabled = isSmsEnabled.isChecked();
        item.isCallEnabled = isCallEnabled.isChecked();
        item.kind = kind;
        item.imageUri =  imageUri == null ?  null : imageUri.toString();

        item.availabilities = availabilityWidget.getAvailabilities();

        return item;
    }

    @OptionsItem
    void actionSave() {
        // The choice between create and update rests only on whether positionExtra is null.
        if (isNewRecord()) {
            saveNewItem();
        } else {
            updateItem();
        }
    }

    void saveNewItem() {
        ViewItem item = updateItemData(null);

        // If the item is invalid, errors show on the fields and the activity stays open without
        // saving.
        if (isValidItem(item)) {
            ItemService.create(this, item);
            finish();
        }
    }

    void updateItem() {
        // The stored image Uri is read before updateItemData overwrites item.imageUri, so the old
        // file can still be compared and removed.
        ViewItem item = ItemService.findAt(this, positionExtra);
        Uri storedImage = item.getImageUri();
        item = updateItemData(item);

        if (isValidItem(item)) {
            // The stored file is removed when the image was replaced or cleared, once the item is
            // valid. With imageUri null the equals check fails, so a deleted image also removes
            // its file.
            if (storedImage != null && !storedImage.equals(imageUri)) {
                FileUtilKt.deleteFile(storedImage);
            }
            ItemService.update(this, positionExtra, item);
            finish();
        }
    }

    /**
     * Checks every rule before returning, so all errors show at once. The name must not be blank,
     * and emergency contacts also need a number. Example: kind "emergency_contact", name "A" and
     * an empty number sets the number error and returns false.
     */
    boolean isValidItem(ViewItem item) {
        boolean hasError = false;
        if (StringHelper.isBlank(item.name)) {
            hasError = true;
            nameLayout.setError(getResources().getString(R.string.item_error_name));
        }

        if (item.kind.equals("emergency_contact") && StringHelper.isBlank(item.number)) {
            hasError = true;
            numberLayout.setError(getResources().getString(R.string.item_error_presence));
        }

        return !hasError;
    }

    private boolean isNewRecord() {
        return positionExtra == null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font handling applies to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
