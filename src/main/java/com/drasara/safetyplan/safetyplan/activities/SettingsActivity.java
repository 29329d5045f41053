/*
 * Shows the About screen with a toolbar whose home arrow leads up, and fills the version line from
 * the version name that the package manager reports for this app's own package.
 */
package com.drasara.safetyplan.safetyplan.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.drasara.safetyplan.safetyplan.R;

/**
 * The About screen: the app's name and version.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // The layout's toolbar becomes the action bar here, so getSupportActionBar below has a bar
        // to configure; the null check covers the case where none is set.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String version;
        try {
            // If the package lookup throws NameNotFoundException, the version becomes an empty
            // string, so the about_version text still shows, with nothing filled in.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.about_version, version));
    }
}
