/*
 * Asks the user to rate the app and stores the answer. "Rate now" opens the app's store page
 * through a market: URI, sets "RATE_QUESTION" to true in the package-named preferences and sends a
 * yes tracking event. "Not now" overwrites "INSTALL_DATE" with the current time and sends a no
 * event.
 */
package com.weldanor.utils.rate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.weldanor.utils.TrackingApplication;
import com.draralia.drwidget_gabinet_pacjent.R;

public class RateDialog extends DialogFragment {
    /**
     * Substituted into the rateCaption format string when the dialog is built, so it must be set
     * before the fragment creates its dialog.
     */
    public String appName = "DrWidget";

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once for the negative-button lambda. It can be null when the fragment is not
        // attached, which is why that lambda checks it.
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.rateApp);
        builder.setMessage(getString(R.string.rateCaption, appName));

        builder.setPositiveButton(R.string.rateNow, (dialog, which) -> {
            // The context comes from the dialog itself, so this handler does not depend on the
            // fragment still being attached.
            Context context = ((AlertDialog) dialog).getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            dialog.dismiss();
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles store links; the answer is still stored below.
            }

            // The preferences file is named after the package, the same file the negative button
            // writes to.
            SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
            editor.putBoolean("RATE_QUESTION", true);

            TrackingApplication.trackerEvent("Alert", "Rate_Question", getString(R.string.yes));
            editor.apply();
        });

        builder.setNegativeButton(R.string.notNow, (dialog, which) -> {
            if (activity != null) {
                SharedPreferences.Editor editor = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit();
                // Stores epoch milliseconds, so any interval measured from this key restarts at
                // the moment of refusal.
                editor.putLong("INSTALL_DATE", System.currentTimeMillis());
                editor.apply();
            }
            TrackingApplication.trackerEvent("Alert", "Rate_Question", getString(R.string.no));

            dialog.dismiss();

        });

        return builder.create();
    }

}
