/*
 * Reacts to a tap on a visit row, with behaviour chosen by the adapter's mode. In the
 * booked-visits list, an actual visit opens a dialog with change and remove buttons, and both
 * listeners receive that dialog so they can dismiss it. In the free-terms list, the tap asks for
 * confirmation. The adapter's edit flag, set by ChangeVisitClickListener and cleared by
 * RemoveVisitClickListener, decides whether yes edits the old visit or adds a new one.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters.visits;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;

final class VisitItemClickListener implements View.OnClickListener {

    private final VisitAdapter adapter;

    private final Visit visit;

    VisitItemClickListener(VisitAdapter adapter, Visit visit) {

        this.adapter = adapter;
        this.visit = visit;
    }

    public void onClick(View v) {

        VisitAdapter adapter = this.adapter;

        Visit visit = this.visit;

        if (!adapter.forFreeTerms) {
            // A tap on a visit that is not actual gets no reaction at all.
            if (visit.actual) {
                // A finishing activity can no longer host a dialog, so the adapter switches to the
                // activity held in globals.active. That object must be a NavigateActivity, or the
                // cast fails.
                if (adapter.activity.isFinishing()) {
                    adapter.activity = ((NavigateActivity) adapter.globals.active);
                }
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.activity);
                View layout = adapter.activity.getLayoutInflater().inflate(R.layout.visit_change_dialog, null);
                dialogBuilder.setView(layout);
                Button changeVisitButton = layout.findViewById(R.id.changeTerm);
                Button removeVisitButton = layout.findViewById(R.id.removeTerm);
                AlertDialog dialog = dialogBuilder.create();
                changeVisitButton.setOnClickListener(new ChangeVisitClickListener(adapter, visit, dialog));
                removeVisitButton.setOnClickListener(new RemoveVisitClickListener(adapter, dialog, visit));
                // Inside this branch visit.actual is already true, so the dialog is skipped only
                // when even the replacement activity is finishing.
                if (visit.actual && !adapter.activity.isFinishing()) {
                    dialog.show();
                } else {
                    Log.d("VISIT_BLOCKED", String
                            .format("Visit.isActual(): %s", visit.actual));
                }
                // The dialog window gets a transparent background, so only the inflated layout's
                // own drawing shows around the buttons.
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                }
            }
        } else {
            // Among these listeners, edit is set true by ChangeVisitClickListener and false by
            // RemoveVisitClickListener.
            if (adapter.edit) {

                // The question names the tapped term by its date, start time and end time. For
                // example, a term from 10:00 to 10:30 fills the three placeholders in that order.
                String shouldChangeVisitTerm =
                        String.format(adapter.activity.getString(R.string
                                        .shouldChangeVisitTerm), visit.date,
                                visit.timeFrom, visit.timeTo);

                EditVisitClickListener yesDialogYesListener = new EditVisitClickListener(adapter, visit);

                NoOpClickListener yesDialogNoListener = NoOpClickListener.INSTANCE;

                // This is the same replacement as above, done before the activity is used to host
                // the confirmation dialog.
                if (adapter.activity.isFinishing()) {
                    adapter.activity = ((NavigateActivity) adapter.globals.active);
                }
                FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(adapter.activity,
                        adapter.activity.getString(R.string.lookOut), R.id.visitConflictTitle,
                        shouldChangeVisitTerm,
                        R.id.visitConflict, adapter.activity.getString(R.string.yes),
                        R.id.okYesButton,
                        yesDialogYesListener,
                        adapter.activity.getString(R.string.no), R.id.noNoButton,
                        yesDialogNoListener,
                        true, R.layout.yes_no_info, true);

            } else {

                // Without a pending edit, the tapped term is offered as a new booking, and yes
                // runs AddVisitClickListener for it.
                String shouldAddVisitTerm = String.format(
                        adapter.activity.getString(R.string
                                .shouldAddVisitTerm), visit.date,
                        visit.timeFrom, visit.timeTo);

                AddVisitClickListener yesDialogYesListener = new AddVisitClickListener(adapter, visit);

                NoOpDialogClickListener yesDialogNoListener =
                        NoOpDialogClickListener.INSTANCE;

                if (adapter.activity.isFinishing()) {
                    adapter.activity = ((NavigateActivity) adapter.globals.active);
                }
                FragmentDialogUtil.showTwoAnswerInfoDialogWithTitleAndBackground(adapter.activity,
                        adapter.activity.getString(R.string.lookOut), R.id.visitConflictTitle,
                        shouldAddVisitTerm,
                        R.id.visitConflict, adapter.activity.getString(R.string.yes),
                        R.id.okYesButton,
                        yesDialogYesListener,
                        adapter.activity.getString(R.string.no), R.id.noNoButton,
                        yesDialogNoListener,
                        true, R.layout.yes_no_info, true);
            }
        }
    }
}
