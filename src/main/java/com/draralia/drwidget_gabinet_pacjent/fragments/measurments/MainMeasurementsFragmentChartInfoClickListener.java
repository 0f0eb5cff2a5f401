/*
 * Builds and shows the chart information dialog for the measurements screen. It inflates the info
 * layout and rebuilds the third text view as styled text. An icon is placed after the text, and
 * the part from the getting string resource to the end is colored and bold. The OK button is wired
 * to dismiss the dialog, and after the dialog is shown its window background becomes transparent.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.measurments;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet_pacjent.R;

// r8 wrapper class
public final class MainMeasurementsFragmentChartInfoClickListener implements View.OnClickListener {
    public final /* synthetic */ MainMeasurementsFragment fragment;

    public /* synthetic */ MainMeasurementsFragmentChartInfoClickListener(MainMeasurementsFragment mainMeasurementsFragment) {
        this.fragment = mainMeasurementsFragment;
    }

    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        // A null parent means the layout's root layout params are not applied here; the dialog
        // builder hosts the view instead.
        View dialogView = fragment.getActivity().getLayoutInflater().inflate(R.layout.pressure_meas_chart_info, null);
        builder.setView(dialogView);
        TextView thirdText = dialogView.findViewById(R.id.thirdText);
        // two trailing spaces; the last one is replaced by the icon
        String text = thirdText.getText() + "  ";
        SpannableString spannable = new SpannableString(text);
        Context context = fragment.getActivity();
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_lek_ico);
        if (drawable != null) {
            // ImageSpan draws with the drawable's bounds, and a fresh drawable's bounds are empty,
            // so the bounds are set to the intrinsic size for the icon to appear.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            // The span covers only the last character: for text "abc  " of length 5, index 4
            // becomes the icon and one space stays between the words and the icon.
            spannable.setSpan(new ImageSpan(drawable), text.length() - 1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The colored and bold range runs from the first occurrence of the getting string to the
        // end, so it also covers the icon character.
        int start = text.toString().indexOf(fragment.getString(R.string.getting));
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(fragment.getActivity(), R.color.meas_info_color)),
                start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Bold, and inclusive at both ends of the span.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), start, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        thirdText.setText(spannable);
        Button okButton = dialogView.findViewById(R.id.okYesButton);
        AlertDialog dialog = builder.create();
        // If the layout has no okYesButton, the dialog is still shown, just without this dismiss
        // handler.
        if (okButton != null) {
            // The listener captures the dialog, so create must come before this wiring.
            okButton.setOnClickListener(new MainMeasurementsFragmentChartInfoOkClickListener(dialog));
        }
        dialog.show();
        if (dialog.getWindow() != null) {
            // Done after show, giving the window a transparent background so the default dialog
            // background does not show around the inflated layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
