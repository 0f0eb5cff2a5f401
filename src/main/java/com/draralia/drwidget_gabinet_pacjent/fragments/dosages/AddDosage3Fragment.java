/*
 * Third step of adding or editing a dosage: sets how many days apart doses are, when they are
 * taken relative to meals, and an optional comment. A seek bar sets the interval through
 * setTextDayInterval, which keeps dayInterval and its label in step. The meal choice is a
 * RadioGroup of ToggleButtons. In edit mode onCreateView restores the interval, comment and meal
 * choice from MainActivity.editDosage; in add mode it restores only the meal choice from the new
 * dosage. The next menu item hands this fragment to AddDosage3NextMenuItemClickListener.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;

public class AddDosage3Fragment extends BaseFragment {

    public RadioGroup radioGroup;
    /**
     * Interval last shown, in days. It is 1 once onCreateView has run, until the seek bar or a
     * restore changes it.
     */
    public int dayInterval;
    public TextView dayIntervalText;
    public EditText comment;
    /**
     * Set from the arguments' edit flag in onCreateView.
     */
    public boolean edit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
        MenuItem item = menu.findItem(R.id.nextScreen);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new AddDosage3NextMenuItemClickListener(this));
        MenuItem itemEmpty = menu.findItem(R.id.empty_item);
        itemEmpty.setVisible(false);
        MenuItem remove = menu.findItem(R.id.remove_dosage);
        remove.setVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle mArguments = getArguments();
        edit = mArguments != null && mArguments.getBoolean("edit");

        View view = inflater.inflate(R.layout.fragment_add_dosage_3, container, false);


        final SeekBar seekBar = view.findViewById(R.id.seek_bar_day_interval);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);

        dayIntervalText = view.findViewById(R.id.day_interval);

        // Shows the default of one day before any restore.
        setTextDayInterval(1);

        comment = view.findViewById(R.id.add_comment);

        radioGroup = view.findViewById(R.id.radio_group);
        // the toggle buttons act as radio buttons: only the checked id stays on
        radioGroup.setOnCheckedChangeListener(new AddDosage3CheckedChangeListener(this));

        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            // Every child of the group must be a ToggleButton, or this cast throws
            // ClassCastException.
            ToggleButton btn = (ToggleButton) radioGroup.getChildAt(i);
            // A click checks the clicked button's id on its parent group, so the group's listener
            // sees the change.
            btn.setOnClickListener(v -> ((RadioGroup) v.getParent()).check(v.getId()));
        }

        if (getActivity() != null) {
            if (edit) {
                Dosage dosage = ((MainActivity) getActivity()).editDosage;
                if (dosage != null) {
                    if (dosage.frequency != null) {
                        // Progress is the interval minus one. The explicit text update covers an
                        // interval of 1: progress 0 may equal the current progress, and then no
                        // change callback would refresh the label.
                        seekBar.setProgress(dosage.frequency.dayInterval - 1);
                        setTextDayInterval(dosage.frequency.dayInterval);
                    }

                    if (dosage.comment != null) {
                        comment.setText(dosage.comment);
                    }
                }
                // This is called even when editDosage is null, because colorFoodButtons ignores a
                // null dosage or food status.
                colorFoodButtons(dosage);

            } else if (((MainActivity) getActivity()).getNewDosage() != null) {
                colorFoodButtons(((MainActivity) getActivity()).getNewDosage());
            }
        }

        return view;
    }

    /**
     * Checks the toggle matching the dosage's food status: ordinal 1 is before_eat, 2 is
     * during_eat, 3 is after_eat, and any other ordinal is no_matter. Each case clears the group
     * first. With a null dosage or status the group is left untouched.
     */
    public final void colorFoodButtons(Dosage dosage) {
        if (dosage != null && dosage.foodStatus != null) {
            // FoodStatus constants by their ordinal position
            switch (dosage.foodStatus.ordinal()) {
                case 1:
                    radioGroup.clearCheck();
                    radioGroup.check(R.id.before_eat);
                    break;
                case 3:
                    radioGroup.clearCheck();
                    radioGroup.check(R.id.after_eat);
                    break;
                case 2:
                    radioGroup.clearCheck();
                    radioGroup.check(R.id.during_eat);
                    break;
                default:
                    radioGroup.clearCheck();
                    radioGroup.check(R.id.no_matter);
                    break;
            }
        }
    }

    /**
     * Seek bar progress N stands for an interval of N + 1 days.
     */
    public final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Runs for user drags and for setProgress alike. Progress 4, for instance, shows every 5
        // days.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            setTextDayInterval(progress + 1);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Stores the interval and labels it. 1 uses R.string.one_day; any other value, such as 3,
     * joins the every string, the number and the days string with spaces. The string resources
     * need the fragment attached.
     */
    public final void setTextDayInterval(int dayInterval) {
        this.dayInterval = dayInterval;

        String text;
        if (dayInterval == 1) {
            text = getString(R.string.one_day);
        } else {
            text = String.format(
                    "%s %s %s",
                    getResources().getString(R.string.every),
                    this.dayInterval,
                    getResources().getString(R.string.days)
            );
        }

        dayIntervalText.setText(text);
    }
}
