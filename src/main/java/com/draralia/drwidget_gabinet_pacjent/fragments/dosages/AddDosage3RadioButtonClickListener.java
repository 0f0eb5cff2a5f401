/*
 * Selects the clicked view in its parent radio group by the view's id; each view using it must sit
 * directly inside a RadioGroup.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.view.View;
import android.widget.RadioGroup;

public final class AddDosage3RadioButtonClickListener implements View.OnClickListener {
    /**
     * Holds no state, so a single shared instance serves every button.
     */
    public static final AddDosage3RadioButtonClickListener INSTANCE = new AddDosage3RadioButtonClickListener();

    private AddDosage3RadioButtonClickListener() { }

    @Override
    public final void onClick(View item)
    {
        ((RadioGroup) item.getParent()).check(item.getId());
    }
}
