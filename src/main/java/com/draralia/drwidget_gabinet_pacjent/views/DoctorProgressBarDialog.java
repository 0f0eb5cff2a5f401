/*
 * Shows a progress dialog from a custom layout, copying the message, maximum and progress given
 * through the ProgressDialog setters into its own views. Setters may run before onCreate inflates
 * the layout, so the message is cached in text and the maximum is read back with getMax, then both
 * are applied once the views exist.
 */
package com.draralia.drwidget_gabinet_pacjent.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.R;

public class DoctorProgressBarDialog extends ProgressDialog {

    public TextView textView;
    public TextView progressText;
    public TextView maxField;
    public ProgressBar progressBar;
    public View progressLayout;
    public String text;

    public DoctorProgressBarDialog(final Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_bar_loader);
        progressBar = findViewById(R.id.progress);
        textView = findViewById(R.id.getting_patients_data);
        progressText = findViewById(R.id.progress_start);
        if (progressText != null)
            progressText.setText(String.valueOf(0));
        maxField = findViewById(R.id.progress_max);
        // A max of 0 means none was set yet, so the bar and its label are left unchanged.
        if (getMax() != 0 && maxField != null) {
            maxField.setText(String.valueOf(getMax()));
            progressBar.setMax(getMax());
        }
        textView.setText(text);
        progressLayout = findViewById(R.id.progressLayout);
        // The counters stay hidden until setMax is called after creation, which makes them
        // visible.
        progressLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void setMax(int max) {
        super.setMax(max);
        if (progressLayout != null)
            progressLayout.setVisibility(View.VISIBLE);
        if (maxField != null)
            maxField.setText(String.valueOf(max));
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // message must not be null, since toString is called on it; the cached copy is applied by
        // onCreate if the view does not exist yet.
        text = message.toString();
        if (textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public void setProgress(int value) {
        super.setProgress(value);
        if (progressText != null)
            progressText.setText(String.valueOf(value));
        if (progressBar != null)
            progressBar.setProgress(value);
    }
}
