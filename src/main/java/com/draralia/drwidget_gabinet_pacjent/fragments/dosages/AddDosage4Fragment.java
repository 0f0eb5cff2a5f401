/*
 * A screen for choosing how many doses a day a dosage has and at what times. When the view is
 * built, it adds one row per possible daily dose, each with a label, a 24-hour time picker and a
 * count field, and fills them from stored default dosages when editing. A seek bar sets how many
 * rows are shown and, except on its first call while editing, fills the shown pickers with evenly
 * spread suggested times. The cancel and save listeners each get this fragment.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.utils.DefaultDosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Dosage;
import com.draralia.drwidget_gabinet_pacjent.utils.Frequency;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class AddDosage4Fragment extends BaseFragment {
	/**
	 * Number of doses shown, always seek bar progress plus one, so progress 0 means one dose.
	 */
	public int dosesCount;
	/**
	 * True while editing until the first progress callback, so that callback keeps the loaded
	 * times instead of overwriting them.
	 */
	public boolean initUse;
	/**
	 * Pickers in the same order as the rows in dosesList, so index i refers to row i in both.
	 */
	public ArrayList<TimePicker> timePickers;
	public LinearLayout dosesList;
	public SeekBar seekBar;
	public TextView dosesCountText;
	public Button save;
	public final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			String dailyDosesNumS;
			// Rows at index dosesCount and above are set to GONE rather than removed, so their
			// entered values stay in place.
			dosesCount = progress + 1;
			for (int i = 0; i < dosesList.getChildCount(); i++) {
				dosesList.getChildAt(i).setVisibility((i < dosesCount) ? View.VISIBLE : View.GONE);
				if (!initUse && i < dosesCount) {
					Calendar cal;
					TimePicker picker = timePickers.get(i);
					// One dose is rounded up to the next half hour from now, for example 10:17 to
					// 10:30, while 10:00 becomes 10:30 because a zero remainder still adds 30
					// minutes.
					if (dosesCount == 1) {
						int minutes = 30;
						cal = Calendar.getInstance();
						cal.add(Calendar.MINUTE, minutes - (cal.get(Calendar.MINUTE) % minutes));
					} else if (dosesCount == 2) {
						int morningHour = 8;
						int eveningHour = 20;
						cal = new GregorianCalendar(0,0,0, morningHour,0);
						cal.add(Calendar.MINUTE, 60*i*(eveningHour - morningHour));
					} else {
						int theShortestActiveDayHours = 16;
						int firstDoseHour = 8;
						cal = new GregorianCalendar(0,0,0, firstDoseHour,0);
						cal.add(Calendar.MINUTE, (theShortestActiveDayHours * 60 / (dosesCount - 1)) * i);
						// round to the nearest half hour
						int remainder = cal.get(Calendar.MINUTE) % 30;
						// A remainder under 15 minutes rounds down and 15 or more rounds up.
						int rounding = (remainder < (int) Math.round(30/2d)) ? -remainder : 30 - remainder;
						cal.add(Calendar.MINUTE, rounding);
					}
					picker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
					picker.setCurrentMinute(cal.get(Calendar.MINUTE));
				}
			}
			initUse = false;
			// Counts above two use the number followed by the per-day text.
			switch (dosesCount) {
				case 1:
					dosesCountText.setText(getResources().getString(R.string.once_daily));
					break;
				case 2:
					dosesCountText.setText(getResources().getString(R.string.twice));
					break;
				default:
					dailyDosesNumS = String.format(" %s", getResources().getString(R.string.per_day));
					dosesCountText.setText(String.format("%s%s", Integer.toString(dosesCount), dailyDosesNumS));
					break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Only the empty menu item stays visible on this screen, and the next and remove items are
		// hidden.
		inflater.inflate(R.menu.emptymenu, menu);

		MenuItem next = menu.findItem(R.id.nextScreen);
		next.setVisible(false);
		MenuItem empty = menu.findItem(R.id.empty_item);
		empty.setVisible(true);
		MenuItem del = menu.findItem(R.id.remove_dosage);
		del.setVisible(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MainActivity activity = (MainActivity) getActivity();
		Dosage dosage = activity.editDosage;
		// A missing argument bundle or a false "edit" flag means a new dosage.
		boolean isNewDosage = (getArguments() == null || !getArguments().getBoolean("edit"));
		List<DefaultDosage> defaultDosages = null;
		if (!isNewDosage && dosage != null) {
			Frequency frequency = dosage.frequency;
			if (frequency != null) {
				LocalDB localDB = LocalDB.getInstance(getActivity());
				defaultDosages = localDB.findDefaultDosageForFrequency(frequency.id);
			}
		}

		View view = inflater.inflate(R.layout.fragment_add_dosage_4, container, false);
		int maxDailyDosesNum = getResources().getInteger(R.integer.max_doses_daily);
		timePickers = new ArrayList<>();
		dosesList = view.findViewById(R.id.doses_list);
		save = view.findViewById(R.id.add_dosage_save);
 		// Each row is built up front, up to the max_doses_daily resource. Row visibility is left
 		// to the seek bar listener.
 		for (int i = 0; i < maxDailyDosesNum; i++) {
			View itemView = LayoutInflater.from(dosesList.getContext()).inflate(R.layout.item_dose_in_add_dosage_4, dosesList, false);
			String label = String.format("%s %s", getResources().getString(R.string.dose_no), Integer.toString(i+1));
			SpannableString spannable = new SpannableString(label);
			// Colour and bold apply from character 5 to the end of the label.
			spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(), R.color.login_button_color)), 5, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new StyleSpan(Typeface.BOLD), 5, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			((TextView) itemView.findViewById(R.id.dose_no)).setText(spannable);
			TimePicker picker = itemView.findViewById(R.id.hour_picker);
			picker.setIs24HourView(true);
			// An empty list lets the size check below treat "nothing loaded" the same as "fewer
			// stored doses than rows".
			if (defaultDosages == null)
				defaultDosages = new ArrayList<>();
			// New dosages and rows without a stored default start at the current hour and keep the
			// picker's default minute.
			if (isNewDosage || defaultDosages.size() <= i) {
				picker.setCurrentHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
			} else {
				DefaultDosage defaultDosage = defaultDosages.get(i);
				picker.setCurrentHour(defaultDosage.time.get(Calendar.HOUR_OF_DAY));
				picker.setCurrentMinute(defaultDosage.time.get(Calendar.MINUTE));
				EditText countText = itemView.findViewById(R.id.edit_text);
				countText.setText(String.format(Utils.PL, "%d", defaultDosage.count));
			}
			timePickers.add(picker);
			dosesList.addView(itemView);
		}

		seekBar = view.findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		dosesCountText = view.findViewById(R.id.doses_count);

		// This must be set before the progress calls below, so an edited dosage keeps its loaded
		// times.
		initUse = !isNewDosage;
		if (!isNewDosage && dosage != null && dosage.frequency != null) {
			Frequency frequency = dosage.frequency;
			if (frequency != null) {
				// setProgress calls the listener only when the value changes, and progress starts
				// at 0. One daily dose therefore needs the explicit call below to update
				// visibility and text.
				seekBar.setProgress(frequency.dayDoses-1);
				if (frequency.dayDoses == 1) {
					onSeekBarChangeListener.onProgressChanged(seekBar, frequency.dayDoses - 1, true);
				}
			}
		} else {
			// A new dosage starts with one dose at the next half hour, an edited one without a
			// frequency with one dose.
			onSeekBarChangeListener.onProgressChanged(seekBar, 0, true);
		}

		View cancel = view.findViewById(R.id.add_dosage_cancel);
		cancel.setOnClickListener(new AddDosage4ResetClickListener(this));

		save.setOnClickListener(new AddDosage4SaveClickListener(this));

		return view;
	}
}
