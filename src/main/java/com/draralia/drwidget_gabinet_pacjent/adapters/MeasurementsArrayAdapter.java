/*
 * Renders a list of Measurement objects into item_measurement rows. getView reuses a passed row or
 * inflates one, writes the date and time taken from measurementDate, and passes each of the three
 * readings to setValue. It reads positions from dataSet, the same list given to ArrayAdapter.
 */
package com.draralia.drwidget_gabinet_pacjent.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.entity.Measurement;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.views.BloodPressureValueView;

import java.util.ArrayList;

/**
 * Measurement rows: date and time, systolic, diastolic and pulse values, the day's drugs and the
 * note.
 */
public class MeasurementsArrayAdapter extends ArrayAdapter<Measurement> {
    public final ArrayList<Measurement> dataSet;

    public MeasurementsArrayAdapter(ArrayList<Measurement> dataSet, Context context) {
        super(context, R.layout.item_measurement, dataSet);
        this.dataSet = dataSet;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when the ListView has none to recycle, and it is not
            // attached, because the list adds it.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_measurement, parent, false);
        }
        Measurement measurement = dataSet.get(position);
        ((TextView) view.findViewById(R.id.measurement_date)).setText(String.format("%s %s",
                DateTimeFormat.getDateToStringDottedInverted(measurement.measurementDate),
                DateTimeFormat.getTimeWithoutSecondsToString(measurement.measurementDate)));
        // The class picks the normal range: 0 systolic, 1 diastolic, 2 pulse.
        setValue(view, R.id.systolic_value, 0, measurement.systolicPressure);
        setValue(view, R.id.diastolic_value, 1, measurement.diastolicPressure);
        setValue(view, R.id.pulse_value, 2, measurement.pulse);
        ((TextView) view.findViewById(R.id.measurement_drugs)).setText(measurement.drugsString);
        ((TextView) view.findViewById(R.id.measurement_note)).setText(measurement.note);
        return view;
    }

    /**
     * Shared by the three value views: it finds the view by id inside this row, then applies the
     * class and the value in that order.
     */
    private void setValue(View row, int viewId, int classOfPressure, int value) {
        BloodPressureValueView valueView = row.findViewById(viewId);
        // The class is assigned before setValue runs, so setValue sees this field's class. In a
        // recycled row, each view id always gets the same class again.
        valueView.classOfPressure = classOfPressure;
        valueView.setValue(value);
    }
}
