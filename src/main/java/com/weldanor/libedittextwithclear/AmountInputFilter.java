/*
 * Restricts an EditTextWithClear to numeric amounts by vetting each edit before it lands. filter
 * first rebuilds the text as it would read after the change. It then rejects a dot that is
 * forbidden, leading or a second one, and caps the digits after the dot at maxDecimals. It also
 * asks the editor's valueIsTooBig to compare the amount with maxValue, which may show a toast.
 * Returning source accepts the edit, an empty string drops an insertion, and the replaced part of
 * dest undoes a deletion.
 */
package com.weldanor.libedittextwithclear;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public final class AmountInputFilter implements InputFilter {
    private final EditTextWithClear editor;
    /**
     * When true, a typed single dot is refused, leaving whole numbers.
     */
    private final boolean forbidDot;
    /**
     * A value of -1 turns the decimal limit off; otherwise it is the number of digits allowed
     * after the dot.
     */
    private final int maxDecimals;
    private final long maxValue;
    private final String toastMessage;
    private final Context context;

    public AmountInputFilter(EditTextWithClear editor, boolean forbidDot, int maxDecimals, long maxValue, String toastMessage, Context context) {
        this.editor = editor;
        this.forbidDot = forbidDot;
        this.maxDecimals = maxDecimals;
        this.maxValue = maxValue;
        this.toastMessage = toastMessage;
        this.context = context;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String resultAsString;
        // Builds the text as it would read after the edit, where an empty source means deletion of
        // dest from dstart to dend, so deleting at 0 in "123" gives "23".
        if (((!source.equals("")) || !(dest.toString().isEmpty()))) {
            if (((source.equals("")) && (dstart == 0))) {
                resultAsString = dest.toString().substring(dend);
            } else if (((source.equals("")) && (dend == dest.length()))) {
                resultAsString = dest.toString().substring(0, dstart);
            } else if (source.equals("")) {
                resultAsString = String.format("%s%s", dest.toString().substring(0, dstart), dest.toString().substring(dend));
            } else if (dstart == 0) {
                resultAsString = String.format("%s%s", source.toString(), dest.toString());
            } else if (dend == dest.length()) {
                resultAsString = String.format("%s%s", dest.toString(), source.toString());
            } else {
                resultAsString = String.format("%s%s%s", dest.toString().substring(0, dstart), source, dest.toString().substring(dend));
            }
        } else {
            resultAsString = "";
        }
        //отбрасываем пустой результат и недопустимые точки
        if (((!source.equals("")) || !(resultAsString.isEmpty()))
                && ((!forbidDot) || !(source.equals(".")))
                && ((!dest.toString().isEmpty()) || (!(source.equals("."))))
                && ((!dest.toString().contains(".")) || !(source.equals(".")))
        ) {
            // A deletion that would leave a leading dot is undone by returning the removed
            // characters, as when deleting "0" from "0.5".
            if ((source.equals("")) && (resultAsString.startsWith("."))) {
                return dest.subSequence(dstart, dend);
            }
            // Every digit insertion is checked in this branch; the decimals only when it goes after
            // the dot.
            if (StringUtils.isNumeric(source) && (!source.equals("."))) {

                boolean tooManyDecimals = false;
                // With maxDecimals 2, dest "1.25" and source "3" typed after the dot give
                // reducedText ".253", whose length 4 is more than 3, so the digit is refused.
                if ((maxDecimals != -1) && (dest.toString().contains(".")) && (dstart > dest.toString().indexOf("."))) {
                    String reducedText = String.format("%s%s", dest.toString(), source).substring(dest.toString().indexOf(".")); //текущее значение + часть после точки
                    tooManyDecimals = reducedText.length() > maxDecimals + 1; //1 for coma
                }

                // The value check splices source into dest exactly as resultAsString does, so a
                // digit that lifts the amount past maxValue is dropped by returning an empty
                // string.
                if (tooManyDecimals || editor.valueIsTooBig(String.format("%s%s%s", dest.toString().substring(0, dstart), source, dest.toString().substring(dend)), maxValue, toastMessage, context)) {
                    return "";
                }
            } else if ((source.equals("")) && (!dest.toString().endsWith("."))
                    && ((dest.toString().length()) > 1)) {
                // A deletion can raise the amount: removing the dot from "12.5" gives 125, and if
                // that exceeds maxValue the removed span is returned so the text stays as it was.
                if (editor.valueIsTooBig(resultAsString, maxValue, toastMessage, context)) {
                    return dest.subSequence(dstart, dend);
                }
            } else if (!(resultAsString.isEmpty())) {
                BigDecimal resultAsBigDecimal = EditTextWithClear.stringToBigDecimal(resultAsString);
                // Reached for a source that is not all digits, such as a dot appended to an amount
                // without one; the dot is refused with the toast when the amount before it already
                // exceeds maxValue.
                if (((source.equals(".")) && !(dest.toString().isEmpty())) && ((!dest.toString().contains("."))) && resultAsBigDecimal.compareTo(new BigDecimal(maxValue)) > 0) {
                    if (toastMessage != null)
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                    return "";
                } else if (((source.equals("."))) && ((dest.toString().contains(".")))) {
                    if (toastMessage != null)
                        Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                    return "";
                }
            }
            return source;
        }
        return "";
    }
}
