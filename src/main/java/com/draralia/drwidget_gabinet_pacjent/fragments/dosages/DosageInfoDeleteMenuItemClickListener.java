/*
 * Asks for confirmation before deleting the fragment's dosage. "Yes" hands the dosage and the
 * activity to a DeleteDosageListener, and "no" uses the shared dismiss listener, so nothing is
 * deleted in this method itself. The fragment must be attached, since a null activity throws at
 * getResources. The click is always consumed.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.app.AlertDialog;
import android.view.MenuItem;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.DeleteDosageListener;
import com.draralia.drwidget_gabinet_pacjent.utils.DismissDialogListener;

public final class DosageInfoDeleteMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
    public final DosageInfoFragment fragment;

    public DosageInfoDeleteMenuItemClickListener(DosageInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        Dosage dosage = fragment.dosage;
        NavigateActivity activity = (NavigateActivity) fragment.getActivity();
        // ask for confirmation before deleting the dosage
        DeleteDosageListener confirmListener = new DeleteDosageListener(dosage, activity);
        String title = activity.getResources().getString(R.string.delete_dosage_deleting_dosage);
        String message = activity.getResources().getString(R.string.delete_dosage_confirm);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.yes, confirmListener);
        builder.setNegativeButton(R.string.no, DismissDialogListener.INSTANCE);
        builder.show();
        return true;
    }
}
