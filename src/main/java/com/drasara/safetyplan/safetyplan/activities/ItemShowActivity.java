/*
 * Shows one stored safety-plan item, picked by its list index passed in as an extra, and offers
 * actions on it. Each time the activity starts it reloads the item through ItemService and hides
 * every optional view. It then shows only the views whose data is present, tints the button and
 * app bar by kind, and formats the availability times. The click handlers reuse the loaded item to
 * dial, text, open a map or open the edit screen. The delete menu asks for confirmation before
 * removing the item and its image, and the image is loaded only after PermissionActivity reports
 * that the storage-read permission was granted.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt;
import com.drasara.safetyplan.safetyplan.helpers.FileUtilKt;
import com.drasara.safetyplan.safetyplan.helpers.ItemHelper;
import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.helpers.ResourceUtilKt;
import com.drasara.safetyplan.safetyplan.helpers.StringHelper;
import com.drasara.safetyplan.safetyplan.models.Availability;
import com.drasara.safetyplan.safetyplan.models.ViewItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_item_show)
@OptionsMenu(R.menu.menu_item_show_activity)
public class ItemShowActivity extends PermissionActivity {

    @ViewById
    ImageView itemImage;
    @ViewById
    TextView title;
    @ViewById
    TextView name;
    @ViewById
    TextView link;
    @ViewById
    ImageView kindImage;
    @ViewById
    FloatingActionButton fab;
    @ViewById
    TextView description;
    @ViewById
    CollapsingToolbarLayout toolbarLayout;
    @ViewById
    AppBarLayout appBar;
    @ViewById
    TextView location;
    @ViewById
    TextView sms;
    @ViewById
    TextView call;
    @ViewById
    LinearLayout availabilityLayout;
    @ViewById
    TextView availability;
    /**
     * Index of the item in ItemService's stored list; it must be set, because it is unboxed when
     * passed to findAt and deleteAt, which take an int.
     */
    @Extra
    Integer positionExtra;

    /**
     * Set in onStart and read later by the click handlers, the delete dialog and
     * permissionGranted.
     */
    private ViewItem item;

    @Override
    protected void onStart() {
        super.onStart();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // The item is re-read from storage on every start, so the screen reflects edits saved
        // while it was in the background.
        item = ItemService.findAt(this, positionExtra);

        // Every optional view is hidden first, because onStart can run again on the same views and
        // a field that has since been cleared must not stay visible.
        description.setVisibility(View.GONE);
        link.setVisibility(View.GONE);
        call.setVisibility(View.GONE);
        sms.setVisibility(View.GONE);
        location.setVisibility(View.GONE);
        itemImage.setVisibility(View.GONE);
        availabilityLayout.setVisibility(View.GONE);

        // The FAB and app bar are tinted with the color for the item's kind; an unknown kind makes
        // the lookup index -1 and throws. The app bar's background is mutated first, so the tint
        // does not carry over to other drawables of the same colour.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(fab.getDrawable()),
                getResources().getColorStateList(ItemHelper.itemColorId(item.kind))
        );

        DrawableCompat.setTintList(
                DrawableCompat.wrap(appBar.getBackground().mutate()),
                getResources().getColorStateList(ItemHelper.itemColorId(item.kind))
        );

        name.setText(item.name);

        // Html.fromHtml renders the description as HTML markup rather than plain text.
        if (StringHelper.isPresent(item.description)) {
            description.setVisibility(View.VISIBLE);
            description.setText(Html.fromHtml(item.description));
        }

        if (StringHelper.isPresent(item.uri)) {
            link.setVisibility(View.VISIBLE);
            link.setText(item.uri);
        }

        // The title is the string resource whose name equals the kind, so kind "distraction" shows
        // R.string.distraction.
        title.setText(StringHelper.getStringResource(this, item.kind));
        kindImage.setImageResource(ItemHelper.itemKindDrawable(this, item.kind));

        // Coping strategies never show location, call or SMS rows, even if those fields hold data.
        if (!item.kind.equals("coping_strategy")) {
            if (StringHelper.isPresent(item.location)) {
                location.setVisibility(View.VISIBLE);
                location.setText(item.location);
            }

            // A row appears only when its flag is on and the number is not blank; the same number
            // serves both the call and SMS rows.
            if (item.isCallEnabled && StringHelper.isPresent(item.number)) {
                call.setText(getString(R.string.item_show_call, item.number));
                call.setVisibility(View.VISIBLE);
            }

            if (item.isSmsEnabled && StringHelper.isPresent(item.number)) {
                sms.setText(getString(R.string.item_show_sms));
                sms.setVisibility(View.VISIBLE);
            }
        }

        // The image view stays hidden here; it is shown in permissionGranted once the check
        // succeeds.
        if (item.getImageUri() != null) {
            permissionCheck(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        displayAvailabilities(item.availabilities);
    }

    /**
     * Builds one text line per distinct start/end time, listing the days that share it, and shows
     * the block only when the item has availabilities and is not always available.
     */
    private void displayAvailabilities(ArrayList<Availability> availabilities) {
        if (item.availabilities != null && !AvailabilityHelperKt.isAlwaysAvailable(availabilities)) {
            // group availabilities sharing the same time range
            HashMap<String, ArrayList<Availability>> hash = new HashMap<>();

            for (Availability availability : availabilities) {
                // The key is the two times concatenated, so "09:00" and "17:00" give "09:0017:00",
                // and all days with that range fall into one group.
                String key = availability.startTime + availability.endTime;

                ArrayList<Availability> availabilitiesForThisTime = hash.get(key);

                if (availabilitiesForThisTime == null) {
                    availabilitiesForThisTime = new ArrayList<>();
                }

                availabilitiesForThisTime.add(availability);

                hash.put(key, availabilitiesForThisTime);
            }

            List<String> lines = new ArrayList<>();

            // HashMap iteration order is unspecified, so the lines can appear in any order, while
            // days inside a line keep their input order.
            for (Map.Entry<String, ArrayList<Availability>> entry : hash.entrySet()) {
                List<String> weekdays = new ArrayList<>();

                for (Availability a : entry.getValue()) {
                    // The abbreviation comes from a string resource named "abbr_" plus the
                    // lowercased day constant, so a day constant X looks up abbr_x.
                    weekdays.add(ResourceUtilKt.getStringResourceByName(this, "abbr_" + a.day.name().toLowerCase()));
                }

                // For example, two days sharing 09:00–17:00 give "<abbr1>, <abbr2> <from> 09:00
                // <to> 17:00", and a group holding seven entries shows the daily string instead of
                // the list; the times are taken from the first entry because every entry in the
                // group shares the key.
                List<String> line = Arrays.asList(
                        weekdays.size() == 7 ? getString(R.string.daily) : TextUtils.join(", ", weekdays),
                        getString(R.string.from),
                        entry.getValue().get(0).startTime,
                        getString(R.string.to),
                        entry.getValue().get(0).endTime
                );

                lines.add(TextUtils.join(" ", line));
            }

            availability.setText(TextUtils.join("\n", lines));
            availabilityLayout.setVisibility(View.VISIBLE);
        }
    }

    @Click
    void fabClicked() {
        // The edit screen gets the same index, and this activity finishes so that going back from
        // the editor does not return to this screen.
        ItemEditActivity_.intent(this)
                .positionExtra(positionExtra)
                .start();
        finish();
    }

    @Click
    void callClicked() {
        // ACTION_DIAL opens the dialer with the number filled in without placing the call, and the
        // resolveActivity check skips the launch when no app can handle it.
        String uri = "tel:" + Uri.encode(item.number);
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(uri));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Click
    void smsClicked() {
        // The sms: URI opened with ACTION_VIEW hands the number to a messaging app, and nothing
        // happens if none is installed.
        String uri = "sms:" + Uri.encode(item.number);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Click
    void locationClicked() {
        // The geo: URI with coordinates 0,0 and a q= query asks a map app to search for the
        // location text.
        Uri geoLocation = Uri.parse("geo:0,0?q=" + Uri.encode(item.location));
        Uri navigation = Uri.parse("google.navigation:q=" + Uri.encode(item.location));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(geoLocation);
        // If no app handles geo: URIs, the same intent is retried with the google.navigation
        // scheme, and it is silently dropped if that also has no handler.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            intent.setData(navigation);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        }
    }

    @OptionsItem
    void actionDestroy() {
        confirmDestroy().show();
    }

    /**
     * Confirming deletes the image file first, while the item still holds its URI, then removes
     * the stored item at positionExtra and closes the screen; cancelling only dismisses the
     * dialog.
     */
    private AlertDialog confirmDestroy() {
        return new AlertDialog.Builder(this)
                .setTitle(getString(R.string.delete_dialog_title))
                .setMessage(getString(R.string.delete_dialog_message))
                .setPositiveButton(
                        getString(R.string.delete_dialog_btn_positive),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (item.getImageUri() != null) {
                                    FileUtilKt.deleteFile(item.getImageUri());
                                }
                                ItemService.deleteAt(getApplicationContext(), positionExtra);
                                dialog.dismiss();
                                finish();
                            }
                        }
                )
                .setNegativeButton(
                        getString(R.string.delete_dialog_btn_negative),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).create();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void permissionDenied(int _requestId) {
    }

    @Override
    public void permissionGranted(int _requestId) {
        // Glide loads the image from the item's URI asynchronously into the view that has just
        // been made visible.
        itemImage.setVisibility(View.VISIBLE);
        Glide
                .with(this)
                .load(item.getImageUri())
                .into(itemImage);
    }
}
