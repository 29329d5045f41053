/*
 * Shows one entry as a FastAdapter list row whose Gson-exposed fields carry the entry's data. The
 * shared FACTORY builds ViewHolders that look up their child views once. bindView then copies the
 * fields into whichever recycled holder it receives, choosing a kind-dependent icon and colour and
 * an optional call or SMS button. It also dims the row when the availability helper reports the
 * item unavailable. unbindView clears text and the button listener before the holder goes back to
 * the pool.
 */
package com.drasara.safetyplan.safetyplan.models;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.helpers.AvailabilityHelperKt;
import com.drasara.safetyplan.safetyplan.helpers.ItemHelper;
import com.drasara.safetyplan.safetyplan.helpers.StringHelper;
import com.google.gson.annotations.Expose;
import com.mikepenz.fastadapter.IDraggable;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.items.AbstractItem;
import com.mikepenz.fastadapter.utils.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

public class ViewItem extends AbstractItem<ViewItem, ViewItem.ViewHolder> implements IDraggable<ViewItem, IItem> {
    /**
     * Starts true, so every item can be dragged unless withIsDraggable(false) is called.
     */
    private boolean isDraggable = true;
    @Expose
    public String name;
    @Expose
    public String description;
    @Expose
    public String uri;
    @Expose
    public String imageUri;
    @Expose
    public String kind;
    @Expose
    public String location;
    @Expose
    public boolean isCallEnabled;
    @Expose
    public boolean isSmsEnabled;
    @Expose
    public String number;
    /**
     * Null means no availability data, and bindView then shows the item at full opacity.
     */
    @Expose
    public ArrayList<Availability> availabilities;

    @Override
    public boolean isDraggable() {
        return isDraggable;
    }

    @Override
    public ViewItem withIsDraggable(boolean draggable) {
        isDraggable = draggable;
        return this;
    }

    @Override
    public int getType() {
        return R.id.fastadapter_sample_item_id;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_item;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List<Object> payloads) {
        // The superclass call runs first so its own binding is in place before this item's data is
        // written.
        super.bindView(viewHolder, payloads);

        //get the context
        Context ctx = viewHolder.itemView.getContext();
        //set the data
        viewHolder.name.setText(name);
        viewHolder.description.setText(description);
        // The button appears only when calling or texting is enabled and a number is present;
        // otherwise it is GONE and takes no space.
        boolean showPrimaryAction =
            (isCallEnabled || isSmsEnabled) &&
            StringHelper.isPresent(number);
        viewHolder.primaryAction.setVisibility(showPrimaryAction ? View.VISIBLE : View.GONE);
        if (showPrimaryAction) {
            // When both flags are set, calling wins, matching the choice made in the click
            // listener.
            if (isCallEnabled) {
                viewHolder.primaryAction.setImageResource(R.drawable.ic_local_phone_24dp);
            } else {
                viewHolder.primaryAction.setImageResource(R.drawable.ic_textsms_24dp);
            }
            // The tint follows the item's kind so the button matches the category text colour. The
            // drawable is mutated first, so the tint stays out of the state that every drawable of
            // the same resource shares.
            DrawableCompat.setTint(
                viewHolder.primaryAction.getDrawable().mutate(),
                ItemHelper.itemColor(ctx, kind));
            // The listener reads isCallEnabled and number when the button is clicked, not when the
            // row is bound.
            viewHolder.primaryAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if (isCallEnabled) {
                        // Uri.encode percent-escapes characters such as '#' or '+', which would
                        // otherwise change how the tel: URI is parsed.
                        String uri = "tel:" + Uri.encode(number);
                        // ACTION_DIAL opens the dialer with the number filled in and leaves
                        // placing the call to the user.
                        intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                    } else {
                        String uri = "sms:" + Uri.encode(number);
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(uri));
                    }
                    // Without this check, startActivity would throw ActivityNotFoundException on a
                    // device with no app for the intent, so the click does nothing instead.
                    if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(intent);
                    }
                }
            });
        }

        viewHolder.kindImage.setImageResource(ItemHelper.itemKindDrawable(ctx, kind));
        viewHolder.category.setText(
            StringHelper.getStringResource(ctx, kind));
        viewHolder.category.setTextColor(
            ItemHelper.itemColor(ctx, kind)
        );

        // dim items that are currently unavailable
        if (availabilities != null && !AvailabilityHelperKt.isAvailable(availabilities)) {
            // The MULTIPLY filter darkens the icon towards the tint colour; an alpha of 64 out of
            // 255 leaves it about a quarter opaque.
            viewHolder.kindImage.setColorFilter(
                ContextCompat.getColor(ctx, R.color.availability_tint),
                PorterDuff.Mode.MULTIPLY
            );
            viewHolder.kindImage.setImageAlpha(64);
            viewHolder.name.setAlpha(0.50f);
            viewHolder.description.setAlpha(0.50f);
            viewHolder.category.setAlpha(0.50f);
        } else {
            // Every property the dimmed branch sets is reset here, because a recycled holder may
            // still carry dimming from a previously bound item.
            viewHolder.kindImage.setColorFilter(null);
            viewHolder.kindImage.setImageAlpha(255);
            viewHolder.name.setAlpha(1.0f);
            viewHolder.description.setAlpha(1.0f);
            viewHolder.category.setAlpha(1.0f);
        }
    }

    //clears the bound data and removes the attached click listener
    @Override
    public void unbindView(ViewHolder holder) {
        super.unbindView(holder);

        holder.name.setText(null);
        holder.description.setText(null);
        holder.category.setText(null);
        // Removing the listener drops the holder's reference to this item so a reused holder
        // cannot act on old data.
        holder.primaryAction.setOnClickListener(null);
    }

    //returns the factory creating the ViewHolder for this item
    @Override
    public ViewHolderFactory<? extends ViewHolder> getFactory() {
        return FACTORY;
    }

    /**
     * One stateless factory instance serves all items.
     */
    private static final ViewHolderFactory<? extends ViewHolder> FACTORY = new ItemFactory();

    public Uri getImageUri() {
        // A null string gives a null Uri instead of parsing it.
        return imageUri == null ? null : Uri.parse(imageUri);
    }

    /**
     * Creates the ViewHolder for this item.
     */
    protected static class ItemFactory implements ViewHolderFactory<ViewHolder> {
        @Override
        public ViewHolder create(View v) {
            return new ViewHolder(v);
        }
    }

    /**
     * Child views are found once when the holder is created, so rebinding avoids repeated
     * findViewById lookups.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public TextView description;
        public TextView category;
        public ImageView kindImage;
        public ImageButton primaryAction;
        protected View view;

        public ViewHolder(View view) {
            super(view);
            this.name = view.findViewById(R.id.name);
            this.description = view.findViewById(R.id.description);
            this.category = view.findViewById(R.id.category);
            this.kindImage = view.findViewById(R.id.kind_image);
            this.primaryAction = view.findViewById(R.id.primary_action);
            this.view = view;
        }
    }
}
