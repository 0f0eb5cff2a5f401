/*
 * A compound input that pairs an EditText with a clear button inside an inflated layout, and
 * relays every text change of the inner field to the listeners in the public watchers list.
 * Enabled state, hint, input type, gravity and text pass through to the inner field, while
 * background calls go to the viewContent container. Saved state wraps the parent state and the
 * current text in a Bundle. The static parser and valueIsTooBig serve AmountInputFilter for its
 * range checks.
 */
package com.weldanor.libedittextwithclear;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.weldanor.libedittextwithclear.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EditTextWithClear extends LinearLayout implements TextWatcher {

    public LinearLayout background;
    /**
     * Callers add listeners here; the view registers itself once on the inner field and forwards
     * each callback to these watchers in list order.
     */
    public final List<TextWatcher> watchers =  new ArrayList<>();
    public ImageButton ibClear;
    public EditText etText;

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.edit_text_with_clear, this);

        ibClear = findViewById(R.id.ibClear);
        etText = findViewById(R.id.etText);

        ibClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the watchers like any other edit, and focus returns to the field
                // so typing can resume.
                etText.setText("");
                etText.requestFocus();
            }
        });
        etText.addTextChangedListener(this);

        // Attributes are read by position from R$styleable.EditTextWithClear. Without attrs none
        // of these defaults are applied.
        if(attrs != null) {
            // indices: 0 enabled, 1 gravity, 2 hint, 3 input type, 4 text
            TypedArray a = getContext().obtainStyledAttributes(attrs, R$styleable.EditTextWithClear);
            // Missing attributes fall back to plain text input, vertical centring and enabled; a
            // missing text attribute gives null, which setText shows as empty.
            setInputType(a.getInt(3, InputType.TYPE_CLASS_TEXT));
            setGravity(a.getInt(1, Gravity.CENTER_VERTICAL));
            setHint(a.getText(2));
            setEnabled(a.getBoolean(0, true));
            etText.setText(a.getString(4));
            a.recycle();
        }

    }

    public void setGravity(int gravity) {
        etText.setGravity(gravity);
    }

    public void setInputType(int type) {
        etText.setInputType(type);
    }

    public void setHint(CharSequence hint) {
        etText.setHint(hint);
    }

    public void setHint(int resId) {
        etText.setHint(resId);
    }

    /**
     * Replaces any input type set earlier, such as a number type from attributes, with multi-line
     * text.
     */
    public void setMultiline(int linesNum) {
        etText.setSingleLine(false);
        etText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        etText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        etText.setLines(linesNum);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The clear button is hidden while disabled, so the text cannot be wiped through it.
        if (enabled) {
            ibClear.setVisibility(VISIBLE);
        } else {
            ibClear.setVisibility(GONE);
        }
        etText.setEnabled(enabled);
        background = findViewById(R.id.viewContent);
        background.setEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return etText.isEnabled();
    }

    public void setBackgroundResource(int resId) {
        background = findViewById(R.id.viewContent);
        background.setBackgroundResource(resId);
    }

    /**
     * Takes a colour resource id. The transparent id tints with the normal or the disabled
     * background colour, depending on the field's state, and any other id tints with that colour.
     * MULTIPLY blends the colour into the existing drawable, and the cast requires the container's
     * background to be a StateListDrawable.
     */
    public void setBackgroundColor(int color) {
        background = findViewById(R.id.viewContent);
        StateListDrawable rectFormBg = (StateListDrawable) background.getBackground();
        if (color == android.R.color.transparent) {
            if (etText.isEnabled())
                rectFormBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.edit_text_background), PorterDuff.Mode.MULTIPLY);
            else
                rectFormBg.setColorFilter(ContextCompat.getColor(getContext(), R.color.edit_text_disabled_background), PorterDuff.Mode.MULTIPLY);
        } else
            rectFormBg.setColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        for (TextWatcher tw : watchers) {
            tw.beforeTextChanged(s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        for (TextWatcher tw : watchers) {
            tw.onTextChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        for (TextWatcher tw : watchers) {
            tw.afterTextChanged(s);
        }
    }

    public Editable getText() {
        return etText.getText();
    }

    public void setText(CharSequence text) {
        etText.setText(text);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        // The PARENT_STATE and VALUE keys must match onRestoreInstanceState, which casts the state
        // back to a Bundle.
        Parcelable superState = super.onSaveInstanceState();
        Bundle state = new Bundle();
        state.putParcelable("PARENT_STATE", superState);
        state.putCharSequence("VALUE", etText.getText());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        Parcelable superState = bundle.getParcelable("PARENT_STATE");
        super.onRestoreInstanceState(superState);
        etText.setText(bundle.getCharSequence("VALUE"));
    }

    /**
     * Commas become dots before parsing, so "1,5" and "1.5" both give 1.5, while "1,234" gives
     * 1.234; empty or unparsable text gives zero. The value passes through a double, so "0.1"
     * yields the exact binary value of that double rather than 0.1.
     */
    public static BigDecimal stringToBigDecimal(String text){
        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        decimalFormat.setParseBigDecimal(true);
        if (text.isEmpty()){
            return BigDecimal.ZERO;
        }
        String temp = text.replaceAll(",", ".");
        try {
            double d = Double.parseDouble(temp);
            return new BigDecimal(d);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * Returns true for text starting with a dot, with a fixed toast, and for amounts above
     * maxValue, with toastText shown only if it is non-empty; a value equal to maxValue passes,
     * since compareTo must be greater than zero.
     */
    public final boolean valueIsTooBig(String valueAsString, long maxValue, String toastText, Context context) {
        BigDecimal valueAsBigDecimal = null;
        boolean gratherThanMaxValue;
        if (valueAsString.startsWith(".")) {
            Toast.makeText(context, R.string.cannotStartWithComma, Toast.LENGTH_LONG).show();
            return true;
        }
        valueAsBigDecimal = stringToBigDecimal(valueAsString);
           gratherThanMaxValue = valueAsBigDecimal.compareTo(new BigDecimal(maxValue)) > 0;
        if (gratherThanMaxValue) {
            if (toastText != null && !toastText.isEmpty())
                Toast.makeText(context, toastText, Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }
}
