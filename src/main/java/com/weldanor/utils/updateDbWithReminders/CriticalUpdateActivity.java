/*
 * Shows a blocking critical-update prompt without an action bar. As soon as the activity is
 * created it writes "ASK_FOR_UPDATE" = false to the default preferences. The dialog is wrapped in
 * a ConvertedDialog fragment tagged with the class name. The activity also handles the permission
 * result for request code 0: a grant runs Utils.doUpdate and finishes, and a refusal shows an
 * explanation and leaves the activity open.
 */
package com.weldanor.utils.updateDbWithReminders;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;

public class CriticalUpdateActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // These are the default shared preferences, not the package-named file used by the update
        // and rate code. The flag is cleared whichever button is later pressed.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putBoolean("ASK_FOR_UPDATE", false);
        editor.apply();


        builder.setPositiveButton(R.string.ud_positive, new CriticalUpdateYesListener(this));
        builder.setNegativeButton(R.string.ud_negative, new CriticalUpdateNoListener(this));

        builder.setTitle(R.string.ud_title);
        builder.setMessage(R.string.ud_critical_message);
        builder.setIcon(R.drawable.ic_launcher);

        // The fully qualified class name is used as the fragment tag. Looking it up first means a
        // recreated activity reuses the dialog that the fragment manager already restored instead
        // of stacking a second one.
        String dialogReference = this.getClass().getName();

        FragmentManager manager = getSupportFragmentManager();
        Fragment dialog = manager.findFragmentByTag(dialogReference);

        if (dialog == null) {
            FragmentDialogUtil.ConvertedDialog newFragment = new FragmentDialogUtil.ConvertedDialog();
            // The builder is handed over through a public field rather than fragment arguments.
            newFragment.builder = builder;
            newFragment.show(manager, dialogReference);
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 0 is handled here; every other code goes to the superclass.
        if (requestCode == 0) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // permission was granted
                Utils.doUpdate(this);
                // The activity closes immediately after the update is started.
                finish();

            } else {

                // User refused to grant permission.
                String text = getString(R.string.noPermissionsToUpdateDbText);

                // The themed wrapper makes the refusal dialog use PermissionsDialogTheme. Its OK
                // button has a null listener, so it only dismisses and the user stays on this
                // screen.
                ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.PermissionsDialogTheme);
                new AlertDialog.Builder(ctw)
                        .setMessage(text) // Your message
                        .setTitle(ctw.getString(R.string.weNeedsPermissions)) // Your title
                        .setIcon(R.drawable.ic_launcher) // Set Icon Image
                        .setPositiveButton(ctw.getString(R.string.ok), null) // Positive button
                        .create()
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
