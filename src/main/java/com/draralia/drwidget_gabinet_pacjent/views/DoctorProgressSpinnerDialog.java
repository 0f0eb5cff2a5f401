/*
 * Shows a spinner dialog from a custom layout; setMessage caches the message in text so one set
 * before onCreate still appears once the layout is inflated.
 */
package com.draralia.drwidget_gabinet_pacjent.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.R;

public class DoctorProgressSpinnerDialog extends ProgressDialog {
    public TextView textView;
    public String text;

    public DoctorProgressSpinnerDialog(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spinner_loader);
        textView = findViewById(R.id.getting_patients_data_spinner);
        textView.setText(text);
    }


    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);

        // message must not be null, since toString is called on it.
        text = message.toString();
        if (textView != null) {
            textView.setText(text);
        }
    }
}
