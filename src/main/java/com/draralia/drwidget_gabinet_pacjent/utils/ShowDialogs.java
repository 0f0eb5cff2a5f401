/*
 * Builds two custom alert dialogs from inflated layouts. The take-or-miss dialog shows a dose's
 * drug name, time and amount. Either of its buttons writes the new status to the Dose object and
 * the database, cancels the dose's reminder, dismisses the dialog and sends a local "refresh_main"
 * broadcast. The info dialog only shows a title and HTML-formatted text with one closing button.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Dose;
import com.draralia.drwidget_gabinet_pacjent.reminders.NotificationHandler;

import java.util.Calendar;

public class ShowDialogs {

    public static void showTakeOrMissDialog(Context context, Dose dose, boolean canceledOutside) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        AlertDialog dialog;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.take_dose_dialog, null);
        alert.setView(dialogLayout);

        TextView name = dialogLayout.findViewById(R.id.alert_drug_name);
        TextView time = dialogLayout.findViewById(R.id.alert_time);
        TextView portions = dialogLayout.findViewById(R.id.alert_portions);
        Button take = dialogLayout.findViewById(R.id.alert_take);
        Button miss = dialogLayout.findViewById(R.id.alert_miss);

        // A null dose shows no dialog at all; only a debug log line is written.
        if (dose != null) {
            name.setText(dose.drugName);
            Calendar notificationDate = dose.notificationDate;
            // Without a notification date, the time view keeps whatever text the layout gives it.
            if (notificationDate != null)
                time.setText(DateTimeFormat.sdf_time_no_sec.format(notificationDate.getTime()));
            portions.setText(String.format(Utils.PL, "%d", dose.amount));

            // The dialog is created before the listeners because the lambdas capture it to dismiss
            // it, and a captured local must already be assigned.
            dialog = alert.create();

            // The order is: in-memory status, database row by status id, reminder cancel, dismiss,
            // then the broadcast, so receivers of refresh_main reload with the stored status.
            take.setOnClickListener(view -> {
                dose.status = Dose.Status.TAKEN;
                LocalDB.updateDoseStatus(Dose.Status.TAKEN.getStatusId(), dose.id, context);

                NotificationHandler.cancelReminder(context, dose.id);
                dialog.dismiss();
                Intent intent = new Intent("refresh_main");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            });

            // The same steps as the take button, with MISSED instead of TAKEN.
            miss.setOnClickListener(view -> {
                dose.status = Dose.Status.MISSED;
                LocalDB.updateDoseStatus(Dose.Status.MISSED.getStatusId(), dose.id, context);

                NotificationHandler.cancelReminder(context, dose.id);
                dialog.dismiss();
                Intent intent = new Intent("refresh_main");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            });

            dialog.setCanceledOnTouchOutside(canceledOutside);
            dialog.show();

            // The window background is made transparent after show, and only when getWindow
            // returns a window.
            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else
            Log.d("DOSE", "dose jest nullem");
    }

    /**
     * Touching outside does not close this dialog; its button dismisses it. The text goes through
     * AppUtils.setTextFormHtml rather than a plain setText.
     */
    public static void showInfoDialog(String title, String text, Context context) {
        AlertDialog dialog;
        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.info_dialog, null);

        alert.setView(dialogLayout);

        TextView textTitle = dialogLayout.findViewById(R.id.share_dialog_title);
        TextView textInfo = dialogLayout.findViewById(R.id.share_dialog_text);
        Button buttonYes = dialogLayout.findViewById(R.id.alert_yes);

        textTitle.setText(title);
        AppUtils.setTextFormHtml(textInfo, text);

        // The dialog is created before the button listener for the same capture reason as in
        // showTakeOrMissDialog; unlike that dialog, its window background is left as it is.
        dialog = alert.create();

        buttonYes.setOnClickListener(view -> dialog.dismiss());

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
