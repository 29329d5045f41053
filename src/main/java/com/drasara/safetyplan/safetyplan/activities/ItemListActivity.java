/*
 * Shows all stored items in a reorderable list, with menu actions and a floating menu that adds
 * items of four kinds. setupList builds the adapter once in onStart, and onResume refills it from
 * ItemService, so changes saved by the edit and show screens appear on return. Tapping an item
 * opens ItemShowActivity with the item's list position, the index that ItemService.findAt
 * resolves. A drag swaps two items only when they share a kind, and the new order is saved right
 * away.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.drasara.safetyplan.safetyplan.R;
import com.drasara.safetyplan.safetyplan.TextDialogFragment;
import com.drasara.safetyplan.safetyplan.helpers.ItemService;
import com.drasara.safetyplan.safetyplan.models.ViewItem;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.mikepenz.fastadapter.FastAdapter;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter_extensions.drag.ItemTouchCallback;
import com.mikepenz.fastadapter_extensions.drag.SimpleDragCallback;

import java.util.Collections;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.ViewById;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@EActivity(R.layout.activity_item_list)
@OptionsMenu(R.menu.info)
public class ItemListActivity extends AppCompatActivity implements ItemTouchCallback {
    @ViewById
    RecyclerView recyclerView;

    @ViewById
    Toolbar toolbar;

    @ViewById
    FloatingActionMenu fam;

    @ViewById
    FloatingActionButton fabSupportContact;

    private FastItemAdapter fastAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears and reloads the whole list from storage, then notifies the adapter so the rows
        // redraw.
        if (fastAdapter != null) {
            fastAdapter.clear();
            fastAdapter.add(ItemService.findAll(this));
            fastAdapter.notifyAdapterDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        setSupportActionBar(toolbar);

        // The adapter and its listeners are set up only once; later onStart calls reuse them.
        if (fastAdapter == null) {
            setupList();
        }

        firstStartInfo();
    }

    private void firstStartInfo() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true, so help shows automatically only until the flag is first
        // written as false. It is cleared before the dialog opens.
        if (prefs.getBoolean("first_start_info", true)) {
            prefs.edit().putBoolean("first_start_info", false).apply();
            actionHelp();
        }
    }

    @OptionsItem
    void actionFeedback() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("mailto:feedback@app.example"));
        // The intent starts only when some installed app can handle it; otherwise the action does
        // nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @OptionsItem
    void actionHelp() {
        TextDialogFragment helpFragment = new TextDialogFragment();
        helpFragment.setMessage(getString(R.string.main_help));

        if (getSupportFragmentManager() != null) {
            helpFragment.show(getSupportFragmentManager(), "show_help");
        }
    }

    @OptionsItem
    void actionAbout() {
        // The floating menu closes without animation before another screen opens; the add buttons
        // and item taps do the same.
        fam.close(false);
        Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
    }

    @OptionsItem
    void actionRecommend() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_recommend));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.recommend_app_text));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(intent, getString(R.string.action_recommend)));
        }
    }

    @OptionsItem
    void actionMindcare() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.drasara.mindcare"));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    @Click
    void fabSupportContactClicked(View view) {
        fam.close(false);
        // Only a kind extra is passed, so positionExtra stays null and ItemEditActivity treats the
        // item as new.
        ItemEditActivity_.intent(this).kind("support_contact").start();
    }

    @Click
    void fabDistractionClicked(View view) {
        fam.close(false);
        ItemEditActivity_.intent(this).kind("distraction").start();
    }

    @Click
    void fabEmergencyContactClicked(View view) {
        fam.close(false);
        ItemEditActivity_.intent(this).kind("emergency_contact").start();
    }

    @Click
    void fabCopingStrategyClicked(View view) {
        fam.close(false);
        ItemEditActivity_.intent(this).kind("coping_strategy").start();
    }

    void setupList() {
        fastAdapter = new FastItemAdapter();
        recyclerView.setAdapter(fastAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);
        // Filled in the order findAll returns, so adapter positions match the indices that
        // ItemService uses for lookup.
        recyclerView.setAdapter(fastAdapter);

        List<ViewItem> items = ItemService.findAll(this);
        fastAdapter.add(items);

        // The drag callback reports each move to itemTouchOnMove on this activity.
        SimpleDragCallback dragCallback = new SimpleDragCallback(this);
        ItemTouchHelper touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        fastAdapter.withOnClickListener(new FastAdapter.OnClickListener<ViewItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ViewItem> adapter, ViewItem item, int position) {
                fam.close(false);
                // The adapter position becomes positionExtra for the show screen.
                ItemShowActivity_.intent(v.getContext()).extra("positionExtra", position).start();
                return true;
            }
        });

        fastAdapter.notifyAdapterDataSetChanged();

        fastAdapter.withSavedInstanceState(null);
    }

    @Override
    public boolean itemTouchOnMove(int oldPosition, int newPosition) {
        List items = fastAdapter.getAdapterItems();
        ViewItem o1 = (ViewItem) items.get(oldPosition);
        ViewItem o2 = (ViewItem) items.get(newPosition);
        if (o1.kind.equals(o2.kind)) {
            Collections.swap(items, oldPosition, newPosition);
            ItemService.saveItems(this, items);
            fastAdapter.notifyAdapterItemMoved(oldPosition, newPosition);
            fastAdapter.notifyAdapterDataSetChanged();
        }

        return true;
    }
}
