/*
 * Shows the preferences screen by putting a SettingsFragment into the activity's content view,
 * only on first creation.
 */
package com.weldanor.utils.user_interface;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.weldanor.utils.user_interface.fragments.SettingsFragment;

/**
 * Hosts the preferences screen (SettingsFragment).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This runs before the check below, because it restores any saved fragment.
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            // replace leaves this fragment as the only one in android.R.id.content.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
