/*
 * Shows one dosage schedule for a drug. setUpData runs from both onCreateView and onResume, and
 * each time it looks up the "dosage_id" argument in LocalDB; the result decides what gets filled
 * in. If a dosage with a start date is found, createDosesList writes the date range, the day
 * interval, the doses per day and one row per default dose time. Otherwise a no-doses message is
 * shown, or only the drug name and visit section are filled from the arguments. The remove and
 * empty menu items reflect whether a start date exists, and both onCreateOptionsMenu and
 * createDosesList set them, since either can run first.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.utils.CustomDrug;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.DefaultDosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.DescriptionClickListener;
import com.draralia.drwidget_gabinet_pacjent.utils.Frequency;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

import java.util.ArrayList;

public class DosageInfoFragment extends BaseFragment {

    public View rootView;
    public Globals globals;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called; without it remove and puste stay null, and
        // createDosesList skips them through its null checks.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // The application object is cast to Globals; globals stays null if there is no host
        // activity yet.
        if (getActivity() != null)
            globals = (Globals) getActivity().getApplication();
    }

    /**
     * The dosage id is stored under "dosage_id" and is the id setUpData looks up. visitId goes
     * under "visit_id", and date and time go under "visit_date" and "visit_time".
     */
    public static DosageInfoFragment newInstance(int dosageId, String drugName, long visitId, String date, String time) {
        Bundle bundle = new Bundle();
        bundle.putInt("dosage_id", dosageId);
        bundle.putString("drug_name", drugName);
        bundle.putLong("visit_id", visitId);
        bundle.putString("visit_date", date);
        bundle.putString("visit_time", time);
        DosageInfoFragment fragment = new DosageInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These views are bound in onCreateView, and setUpData and createDosesList write into them, so
     * neither may run before the view exists.
     */
    public TextView drugName;
    public TextView dosageName;
    public TextView dosageDates;
    public TextView infoDosageDayInterval;
    public TextView infoDosageDayDoses;
    public LinearLayout dosesList;

    /**
     * Reloaded from LocalDB on every setUpData; null when no dosage has the given id, which
     * selects the fallback path that uses only the arguments.
     */
    public Dosage dosage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dosage_info, container, false);

        drugName = rootView.findViewById(R.id.info_drug_name);
        dosageName = rootView.findViewById(R.id.info_dosage_name);
        dosageDates = rootView.findViewById(R.id.info_dosage_dates);
        infoDosageDayInterval = rootView.findViewById(R.id.info_dosage_day_interval);
        infoDosageDayDoses = rootView.findViewById(R.id.info_dosage_day_doses);
        dosesList = rootView.findViewById(R.id.info_dosage_doses_list);
        Button infoAboutDosage = rootView.findViewById(R.id.info_about_dosage);
        // Must run before the info button is set up, because the button's visibility depends on
        // the dosage this call loads.
        setUpData();
        // The info button is hidden when there is no drug or when both its comment and desc are
        // empty; otherwise it opens the description through the host NavigateActivity.
        if (dosage != null && dosage.drug != null) {
            if (dosage.drug.comment.isEmpty() && dosage.drug.desc.isEmpty()) {
                infoAboutDosage.setVisibility(View.GONE);
            } else {
                infoAboutDosage.setOnClickListener(new DescriptionClickListener(dosage.drug, (NavigateActivity)getActivity(), false));
            }
        } else {
            infoAboutDosage.setVisibility(View.GONE);
        }
        ImageButton editDosage = rootView.findViewById(R.id.editDosage);
        editDosage.setOnClickListener(new DosageInfoEditClickListener(this));

        return rootView;
    }

    /**
     * Both stay null until onCreateOptionsMenu runs.
     */
    public MenuItem remove;
    public MenuItem puste;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu,  menu);
        remove = menu.findItem(R.id.remove_dosage);
        // puste is shown exactly when remove is hidden, so one of the two items is always visible.
        remove.setVisible(dosage != null && dosage.startDate != null);
        remove.setOnMenuItemClickListener(new DosageInfoDeleteMenuItemClickListener(this));
        puste = menu.findItem(R.id.empty_item);
        puste.setVisible(dosage == null || dosage.startDate == null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            ((NavigateActivity)getActivity()).showNavigationAsArrow(!Utils.isTablet(getActivity()));
        // Reloading on every resume picks up changes saved elsewhere, such as through the edit
        // button, before the fragment is seen again.
        setUpData();
    }

    public final void setUpData() {
        // getInt returns 0 when "dosage_id" is absent; without arguments, dosage keeps whatever it
        // held before.
        if (getArguments() != null) {
            int dosageId = getArguments().getInt("dosage_id");
            dosage = LocalDB.getInstance(getActivity()).findDosage(dosageId);
        }

        // No stored dosage: only the drug name and visit section come from the arguments, and the
        // schedule views are left untouched.
        if (dosage == null) {
            drugName.setText(getArguments().getString("drug_name"));
            createVisitInfo(getArguments().getLong("visit_id"), getArguments().getString("visit_date"), getArguments().getString("visit_time"));
        } else {
            Frequency frequency = dosage.frequency;
            // A dosage without a linked drug falls back to the "drug_name" argument for its title.
            if (dosage.drug != null) {
                CustomDrug customDrug = dosage.drug;
                drugName.setText(customDrug.name);
            } else
                drugName.setText(getArguments().getString("drug_name"));
            dosageName.setText(dosage.name);
            createDosesList(frequency);
            createVisitInfo(dosage.visitId, dosage.visitDate, dosage.visitTime);
        }
    }

    public final void createDosesList(Frequency frequency) {
        // Plain label words use the first colour, and values such as dates and counts use the
        // second.
        int defaultDescColor = ContextCompat.getColor(getActivity(), R.color.drug_separator);
        int defaultValueColor = ContextCompat.getColor(getActivity(), R.color.login_button_color);
        TextView noDoses = rootView.findViewById(R.id.noDosages);
        // A start date is what marks a dosage as having a schedule; without one, the no-doses
        // branch below runs.
        if(dosage.startDate != null) {
            noDoses.setVisibility(View.GONE);
            // setText replaces any earlier text, and the appends that follow build label, bold
            // start date, label, bold end date, separated by single spaces.
            dosageDates.setText(getSpannable(defaultDescColor, getString(R.string.from), false));
            dosageDates.append(" ");
            dosageDates.append(getSpannable(defaultValueColor, DateTimeFormat.getDateToStringDottedInverted(dosage.startDate), true));
            dosageDates.append(" ");
            dosageDates.append(getSpannable(defaultDescColor, getString(R.string.to), false));
            dosageDates.append(" ");
            dosageDates.append(getSpannable(defaultValueColor, DateTimeFormat.getDateToStringDottedInverted(dosage.endDate), true));

            final int dayInterval = frequency.dayInterval;
            final int dayDoses = frequency.dayDoses;

            // For example, an interval of 1 shows only the one_day string, and 3 shows the "every"
            // label, a bold "3", then the days label.
            if (dayInterval == 1) {
                infoDosageDayInterval.setText(getSpannable(defaultValueColor, getString(R.string.one_day), false));
            } else {
                infoDosageDayInterval.setText(getSpannable(defaultDescColor, getString(R.string.every),  false));
                infoDosageDayInterval.append(" ");
                infoDosageDayInterval.append(getSpannable(defaultValueColor, Integer.toString(dayInterval), true));
                infoDosageDayInterval.append(" ");
                infoDosageDayInterval.append(getSpannable(defaultDescColor, this.getResources().getString(R.string.days), false));
            }

            // Each count replaces the text, e.g. 3 becomes "3" followed by " " and the per-day
            // label.
            switch (dayDoses) {
                // Only counts 1 and 2 get fixed words; any other value, including 0, goes to the
                // default branch.
                case 1:
                    infoDosageDayDoses.setText(getSpannable(defaultValueColor, String.format(" %s", this.getResources().getString(R.string.once_daily)), false));
                    break;
                case 2:
                    infoDosageDayDoses.setText(getSpannable(defaultValueColor, String.format(" %s", this.getResources().getString(R.string.twice)), false));
                    break;
                default:
                    infoDosageDayDoses.setText(getSpannable(defaultValueColor, Integer.toString(dayDoses), false));
                    infoDosageDayDoses.append(getSpannable(defaultDescColor, String.format(" %s", this.getResources().getString(R.string.per_day)), false));
            }

            // Rows come from the default dosages stored for this frequency id; the old rows are
            // removed first because setUpData runs on every resume and would otherwise add them
            // again.
            ArrayList<DefaultDosage> defaultDosageList = LocalDB.getInstance(getActivity()).findDefaultDosageForFrequency(frequency.id);
            dosesList.removeAllViews();
            for (DefaultDosage defaultDosage : defaultDosageList) {
                // Inflated with attachToRoot false so the row takes its layout params from
                // dosesList and is added once, by addView below.
                View view = LayoutInflater.from(dosesList.getContext()).inflate(R.layout.item_dose_in_dosage_info, dosesList, false);
                ((TextView) view.findViewById(R.id.dose_info_hour)).setText(DateTimeFormat.getTimeWithoutSecondsToString(defaultDosage.time));
                ((TextView) view.findViewById(R.id.dose_info_amount)).setText(String.valueOf(defaultDosage.count));
                dosesList.addView(view);
            }
            // The menu items are updated here as well, for when the menu was created before the
            // dosage was loaded.
            infoDosageDayInterval.setVisibility(View.VISIBLE);
            if(remove != null)
                remove.setVisible(true);
            if(puste != null)
                puste.setVisible(false);
        }
        else{
            // No schedule: the interval row is hidden and the no-doses text is shown instead.
            infoDosageDayInterval.setVisibility(View.GONE);
            noDoses.setVisibility(View.VISIBLE);
            if(remove != null)
                remove.setVisible(false);
            if(puste != null)
                puste.setVisible(true);
        }

    }

    public final void createVisitInfo(long visitId, String date, String time){
        TextView selfAdded = rootView.findViewById(R.id.selfAddedDrugText);
        TextView remeberDoctor = rootView.findViewById(R.id.remeberDoctorInform);
        LinearLayout doctorLayout = rootView.findViewById(R.id.doctorVisitLayout);
        // A visit id above 0 links the dosage to a doctor's visit; 0 or a negative id shows the
        // self-added notice and the reminder to inform a doctor.
        if(visitId > 0) {
            selfAdded.setVisibility(View.GONE);
            remeberDoctor.setVisibility(View.GONE);
            doctorLayout.setVisibility(View.VISIBLE);
            TextView placowkaName = rootView.findViewById(R.id.placowkaName);

            TextView visitDate = rootView.findViewById(R.id.visitDate);
            // The stored date string is parsed with getStringToDate and shown in dotted form; an
            // empty string leaves the view's current text unchanged.
            if(!date.isEmpty()) {
                visitDate.setText(DateTimeFormat.getDateToStringDottedInverted(DateTimeFormat.getStringToDate(date)));
            }
            TextView visitTime = rootView.findViewById(R.id.visitTime);
            if(!time.isEmpty())
                visitTime.setText(time);

            TextView docName = rootView.findViewById(R.id.doctorName);

            TextView wywiadText = rootView.findViewById(R.id.wywiadText);
            TextView badanieText = rootView.findViewById(R.id.badanieText);
            TextView rozpoznanieOpisoweText = rootView.findViewById(R.id.rozpoznanieOpisoweText);
        }
        else {
            selfAdded.setVisibility(View.VISIBLE);
            remeberDoctor.setVisibility(View.VISIBLE);
            doctorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * color is a resolved colour value, as returned by ContextCompat.getColor, not a resource
     * id. Spans cover the whole text and are exclusive at both ends, so text inserted at either
     * edge doesn't take on the colour or bold.
     */
    public final Spannable getSpannable(int color, String text, boolean isBold) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (isBold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }


}
