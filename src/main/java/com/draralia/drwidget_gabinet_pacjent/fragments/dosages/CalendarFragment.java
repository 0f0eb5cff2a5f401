/*
 * Shows a month calendar for the logged-in patient and lists the chosen day's visits and doses in
 * dosesList below it. The calendar marks dose statuses, upcoming doses, today and each day's visit
 * count. Visit counts come from a blocking network call in getVisitDays, which also stores them in
 * visitDays. onCreateView turns those counts into VisitDecorator instances, and onMonthChanged
 * refetches the counts and swaps those decorators. Dose rows and dose-status days are read from
 * LocalDB. Every list refresh (on date selection, on the "refresh_main" local broadcast and at
 * start) calls showVisits before showDoses, because showVisits clears dosesList and showDoses only
 * appends.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments.dosages;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.db.LocalDB;
import com.draralia.drwidget_gabinet_pacjent.entity.Dose;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.model.visits.GetVisitCountForDay;
import com.draralia.drwidget_gabinet_pacjent.utils.DateTimeFormat;
import com.draralia.drwidget_gabinet_pacjent.utils.DosageStatus;
import com.draralia.drwidget_gabinet_pacjent.utils.DoseClickListener;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;
import com.draralia.drwidget_gabinet_pacjent.utils.Urls;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fragment pozwalający
 * na nawigacje po kalendarzu
 * dla zalogowanego pacjenta
 */

public class CalendarFragment extends BaseFragment{
    //calendar component
    public MaterialCalendarView calendar;

    //Liczba wizyt w dniach danego miesiaca
    public HashMap<String, Integer> visitDays;
    /**
     * Registered for "refresh_main" in onCreateView and unregistered in onDestroy. On each
     * broadcast it rebuilds the list for the date selected in calendar.
     */
    public BroadcastReceiver localReceiver;
    /**
     * Application object cast to Globals; getVisitDays reads its token and prod fields, and it is
     * set only when the fragment is attached.
     */
    public Globals globals;
    /**
     * Holds, for one day, the visit rows first and then the dose rows, in the order showVisits and
     * showDoses add them.
     */
    public LinearLayout dosesList;
    /**
     * Visit days grouped by their visit count, keyed by the count. onCreateView fills it only when
     * it is null, and onMonthChanged sets it back to null.
     */
    public SparseArray<ArrayList<CalendarDay>> datesWithCount;
    //Visit count decorators now on the calendar, replaced when the month changes
    public ArrayList<VisitDecorator> visitDecorators = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null)
            globals = (Globals) getActivity().getApplication();
        // Fetches the current month's visit counts before any view exists, so onCreateView can
        // decorate them at once. The call waits up to ten seconds.
        visitDays = getVisitDays(CalendarDay.from(Calendar.getInstance(Locale.getDefault())));
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The shared emptymenu is inflated, then only the calendar action is shown here and
        // remove_dosage is hidden.
        inflater.inflate(R.menu.emptymenu, menu);
        MenuItem item = menu.findItem(R.id.action_calendar);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new CalendarFragmentToggleCalendarClickListener(this));

        menu.findItem(R.id.remove_dosage).setVisible(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads calendar.getSelectedDate(), so it relies on a date being selected; onCreateView
        // selects today a few steps below.
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showVisits(calendar.getSelectedDate().getCalendar());
                showDoses(calendar.getSelectedDate().getCalendar());
            }
        };
        if (getActivity() != null)
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver((localReceiver), new IntentFilter("refresh_main"));

        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        calendar = view.findViewById(R.id.calendar_doses);
        dosesList = view.findViewById(R.id.list_calendar);

        //Set current date
        Calendar currentDateTime = Calendar.getInstance(Locale.getDefault());
        // Weeks start on Monday. Each state().edit() change takes effect only on commit().
        calendar.state().edit().setFirstDayOfWeek(Calendar.MONDAY).commit();
        calendar.setDateSelected(CalendarDay.from(currentDateTime), true);

        //Set weekDays
        DateFormatSymbols dateFormatSymbols = DateFormatSymbols.getInstance();
        int i = 0;
        String[] daysWeek = new String[7];
        // getShortWeekdays returns an array whose first entry is empty, since its index follows
        // Calendar.SUNDAY (1) to SATURDAY (7). Skipping blank entries therefore fills exactly
        // seven labels, starting with Sunday.
        for (String day : dateFormatSymbols.getShortWeekdays()) {
            if (!day.trim().isEmpty())
                daysWeek[i++] = day;

        }
        calendar.setWeekDayLabels(daysWeek);

        //Set months
        String[] months = new String[12];
        // "LLLL" gives the stand-alone full month name in the default locale. The loop formats
        // months 0 to 11 on one reused Calendar.
        SimpleDateFormat month_date = new SimpleDateFormat("LLLL", Locale.getDefault());
        Calendar cal = Calendar.getInstance();

        for (i = 0; i < 12; i++) {
            cal.set(Calendar.MONTH, i);
            months[i] = month_date.format(cal.getTime());
        }
        calendar.setTitleMonths(months);

        //Next 5 years
        currentDateTime.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR) + 5);
        // The maximum is five years after today, because the year was just advanced by five.
        calendar.state().edit().setMaximumDate(CalendarDay.from(currentDateTime)).commit();

        // Subtracting ten from the already advanced year puts the minimum five years back. For
        // example, year Y gives a maximum in Y+5 and a minimum in Y-5, on the same day and month.
        currentDateTime.set(Calendar.YEAR, currentDateTime.get(Calendar.YEAR) - 10);
        calendar.state().edit().setMinimumDate(CalendarDay.from(currentDateTime)).commit();

        //Show days from another month
        calendar.setShowOtherDates(MaterialCalendarView.SHOW_OTHER_MONTHS);
        //Set header font
        calendar.setHeaderTextAppearance(R.style.MonthTextAppearance);
        //Set Weekday font
        calendar.setWeekDayTextAppearance(R.style.WeekTextAppearance);
        // All decorators are built only while attached, because the colors and LocalDB need the
        // activity.
        if (getActivity() != null) {
            final int colorDosageDateDecorator = ContextCompat.getColor(getActivity(), R.color.blue_middle_color);
            final int colorSelectionDate = ContextCompat.getColor(getActivity(), R.color.visit_det);

            final int colorTakenDate = ContextCompat.getColor(getActivity(), R.color.button_green);
            final int colorNoTakenDate = ContextCompat.getColor(getActivity(), R.color.login_button_color);


            LocalDB localDB = LocalDB.getInstance(getActivity());

            HashSet<CalendarDay> statusDays;

            EventDecorator taken;
            EventDecorator noTaken;
            EventDecorator pending;

            // Each dose status gets its own dot set. Taken days use button_green. Missed and
            // NORMAL days both use login_button_color, which TodayDecorator also uses for its
            // oval.
            statusDays = CommonUtils.convertStringToCalendarDay(localDB.findDaysWithDosesWithStatus(Dose.Status.TAKEN));
            taken = new EventDecorator(colorTakenDate, statusDays);

            TodayDecorator todayDecorator = new TodayDecorator(colorNoTakenDate);

            statusDays = CommonUtils.convertStringToCalendarDay(localDB.findDaysWithDosesWithStatus(Dose.Status.MISSED));
            noTaken = new EventDecorator(colorNoTakenDate, statusDays);

            statusDays = CommonUtils.convertStringToCalendarDay(localDB.findDaysWithDosesWithStatus(Dose.Status.NORMAL));
            pending = new EventDecorator(colorNoTakenDate, statusDays);

            SQLiteDatabase db = LocalDB.getInstance(getActivity()).getReadableDatabase();
            // Reads every distinct notification_date in the dose table; the loop below keeps only
            // those from today on.
            Cursor cursorDatesUpcoming = db.rawQuery("SELECT DISTINCT notification_date FROM dose", null);
            HashSet<String> datesUpcomingString = new HashSet<>();
            // today is set to midnight at the start of the current day, so the loop compares whole
            // days rather than times.
            Calendar today = Calendar.getInstance();
            today.setTime(new Date(System.currentTimeMillis()));
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            //collecting dose dates from today on
            try {
                cursorDatesUpcoming.moveToFirst();
                while (!cursorDatesUpcoming.isAfterLast()) {
                    String date = cursorDatesUpcoming.getString(0);
                    // Keeps a date unless it is before today's midnight. A dose at 08:00 today
                    // stays, and one at 23:00 yesterday is dropped.
                    if(!DateTimeFormat.getStringToDate(date).before(today)){
                        datesUpcomingString.add(date);
                    }
                    cursorDatesUpcoming.moveToNext();
                }
            } finally {
                // Closed in finally, so the cursor is released even when a date fails to parse.
                cursorDatesUpcoming.close();
            }

            HashSet<CalendarDay> datesUpcoming = CommonUtils.convertStringToCalendarDay(datesUpcomingString);
            // Upcoming-dose dots share blue_middle_color with the visit count text.
            EventDecorator upcoming = new EventDecorator(colorDosageDateDecorator, datesUpcoming);

            ArrayList<DayViewDecorator> eventDecorators = new ArrayList<>();

            //Insert visits in decorators
            if (visitDays != null) {
                // Groups visit days by their count so that one VisitDecorator is made per distinct
                // count. For example, {d1:2, d2:2, d3:1} gives 2 → [d1, d2] and 1 → [d3]. It is
                // built only when null. onMonthChanged resets it and replaces these decorators.
                if (datesWithCount == null) {
                    datesWithCount = new SparseArray<>();
                    for (Map.Entry<String, Integer> entry : visitDays.entrySet()) {

                        if (datesWithCount.get(entry.getValue()) == null) {
                            datesWithCount.put(entry.getValue(), new ArrayList<CalendarDay>());
                        }

                        datesWithCount.get(entry.getValue()).add(CalendarDay.from(DateTimeFormat.getStringToDate(entry.getKey())));
                    }
                }

                // Makes one VisitDecorator per distinct count, passing the list held in
                // datesWithCount. Each one is also recorded in visitDecorators, so that
                // onMonthChanged can remove exactly these and no other decorators.
                for (i = 0; i < datesWithCount.size(); i++) {
                    ArrayList<CalendarDay> keys = datesWithCount.valueAt(i);
                    VisitDecorator visitDecorator = new VisitDecorator(colorDosageDateDecorator, keys, datesWithCount.keyAt(i));
                    eventDecorators.add(visitDecorator);
                    visitDecorators.add(visitDecorator);
                }
            }

            //Set Current Date decorator
            eventDecorators.add(todayDecorator);
            //Set dose status decorators
            eventDecorators.add(taken);
            eventDecorators.add(noTaken);
            eventDecorators.add(pending);
            eventDecorators.add(upcoming);

            // All decorators are added in one call: visits first, then today, taken, missed,
            // pending and upcoming.
            calendar.addDecorators(eventDecorators);

            //Set selected day color
            calendar.setSelectionColor(colorSelectionDate);
        }

        // Rebuilds the list for the tapped date, visits before doses, because showVisits clears
        // the list.
        calendar.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
                    showVisits(date.getCalendar());
                    showDoses(date.getCalendar());
            }
        });

        calendar.setOnMonthChangedListener(new OnMonthChangedListener() {
            @Override
            public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

                // Refetches visit counts for the newly shown month, blocking as in getVisitDays,
                // drops the grouped cache and puts the new counts on the calendar, one decorator
                // a day.
                visitDays = getVisitDays(date);
                // With datesWithCount null, a later onCreateView regroups from the new visitDays
                // instead of reusing last month's groups.
                datesWithCount = null;
                // Only the decorators tracked in visitDecorators are removed; the status, today
                // and upcoming decorators stay on the calendar.
                for (VisitDecorator visitDecorator : visitDecorators) {
                    widget.removeDecorator(visitDecorator);
                }
                visitDecorators.clear();
                if (visitDays != null) {
                    for (Map.Entry<String, Integer> entry : visitDays.entrySet()) {
                        // Unlike onCreateView, this makes one decorator per day, each holding a
                        // single-day list and that day's count.
                        visitDecorators.add(new VisitDecorator(ContextCompat.getColor(widget.getContext(), R.color.blue_middle_color),
                                new ArrayList<>(Collections.singletonList(CalendarDay.from(DateTimeFormat.getStringToDate(entry.getKey())))), entry.getValue()));
                    }
                }
                // When getVisitDays returned null, visitDecorators is empty here and the month
                // shows no counts.
                widget.addDecorators(visitDecorators);
            }
        });

        // Fills the list once for today, matching the date selected above, before any listener
        // fires.
        showVisits(Calendar.getInstance());
        showDoses(Calendar.getInstance());

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Pairs with the registration in onCreateView; without it the receiver would keep
            // getting "refresh_main" after the fragment is gone.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires the host activity to be a NavigateActivity.
        if (getActivity() != null)
            ((NavigateActivity) getActivity()).showNavigationAsArrow(false);

    }

    //Metoda wyszukujaca w bazie lokalnej dawki, ktore nastepuja w danym dniu, i wyswietlajaca je
    public final void showDoses(Calendar date) {
        // Queries doses by the date formatted with DateTimeFormat.sdf_date.
        LocalDB localDB = LocalDB.getInstance(getActivity());

        Cursor cursor = localDB.findDosesForDay(DateTimeFormat.sdf_date.format(date.getTime()));
        FragmentActivity activity = getActivity();
        //Pobranie listy dawek
        ArrayList<Dose> doses = new ArrayList<>();
        // All rows are parsed into Dose objects, and the cursor is closed in finally, before any
        // view is built.
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                doses.add(Dose.parseDoseFromCursor(cursor, activity));
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        // Each dose appends one row after whatever dosesList already holds. Callers therefore run
        // showVisits first, which clears the list.
        for (Dose dose : doses) {
            View addView = LayoutInflater.from(dosesList.getContext()).inflate(R.layout.item_dosage_list_for_calendar, dosesList, false);

            TextView start = addView.findViewById(R.id.dosage_start);
            TextView field = addView.findViewById(R.id.drug_name);
            TextView status = addView.findViewById(R.id.dose_status);
            TextView doctor = addView.findViewById(R.id.fromDoctorText);
            final ImageButton ring = addView.findViewById(R.id.ring_dose);

            final LinearLayout item = addView.findViewById(R.id.dosage_item);
            TextView owner = addView.findViewById(R.id.dose_owner);
            RelativeLayout linearLayout4 = addView.findViewById(R.id.linearLayout4);
            // The owner line is shown only for GET_OBS dosages; a dose with a null dosage counts
            // as not GET_OBS.
            if(dose.dosage!=null && dose.dosage.dosageStatus == DosageStatus.GET_OBS){
                owner.setVisibility(View.VISIBLE);
                owner.setText(dose.dosage.owner);
            }else{
                owner.setVisibility(View.GONE);
            }
            field.setText(dose.drugName);
            start.setText(DateTimeFormat.getTimeWithoutSecondsToString(dose.notificationDate));
            activity = getActivity();
            int takenColor = ContextCompat.getColor(activity, R.color.button_green);
            int upcomingColor = ContextCompat.getColor(activity, R.color.drug_separator);
            int missedColor = ContextCompat.getColor(activity, R.color.gray_searcher);
            int overdueColor = ContextCompat.getColor(activity, R.color.red_orange);

            // backgroundColor holds a color resource ID, not a color value, which is why it goes
            // to setBackgroundResource.
            int backgroundColor = 0;
            int textColor;
            // A NORMAL dose later than the current moment counts as upcoming: status label and
            // ring are hidden, and text uses drug_separator on white. A NORMAL dose earlier today
            // falls to the else branch.
            if (dose.notificationDate.after(Calendar.getInstance()) && dose.status == Dose.Status.NORMAL) {
                status.setVisibility(View.INVISIBLE);
                ring.setVisibility(View.INVISIBLE);

                backgroundColor = R.color.white;
                textColor = upcomingColor;
                linearLayout4.setBackgroundResource(backgroundColor);
                start.setTextColor(textColor);
                field.setTextColor(textColor);
                doctor.setTextColor(textColor);

            } else {
                status.setVisibility(View.VISIBLE);
                ring.setVisibility(View.INVISIBLE);

                // TAKEN shows "taken" in green on white, and MISSED shows "missed" in
                // gray_searcher on early_gray. Any other case, such as a past NORMAL dose, gets
                // red_orange text and the ring in place of the label.
                if (dose.status == Dose.Status.TAKEN) {
                    backgroundColor = R.color.white;
                    textColor = takenColor;
                    status.setText(R.string.taken);
                } else if (dose.status == Dose.Status.MISSED) {
                    backgroundColor = R.color.early_gray;
                    textColor = missedColor;
                    status.setText(R.string.missed);
                } else {
                    backgroundColor = R.color.white;
                    textColor = overdueColor;
                    status.setVisibility(View.INVISIBLE);
                    ring.setVisibility(View.VISIBLE);
                }
                linearLayout4.setBackgroundResource(backgroundColor);
                status.setTextColor(textColor);
                start.setTextColor(textColor);
                field.setTextColor(textColor);
                doctor.setTextColor(textColor);
            }

            activity = getActivity();
            // GET_OBS rows are not clickable. Other rows are clickable, but they get a
            // DoseClickListener only when notificationDate is before the time
            // DateTimeFormat.setTimeInEndDate puts on today's Calendar. Later doses are clickable
            // with no listener.
            if (dose.dosage!=null && dose.dosage.dosageStatus == DosageStatus.GET_OBS) {
                item.setClickable(false);
            } else {
                item.setClickable(true);
                Calendar notificationDate = dose.notificationDate;
                Calendar today = Calendar.getInstance();
                DateTimeFormat.setTimeInEndDate(today);
                if(notificationDate.before(today))
                    item.setOnClickListener(new DoseClickListener(activity, dose));
            }
            dosesList.addView(addView);
        }
    }

    public final void showVisits(Calendar date){
        // Clearing here is what lets every refresh start from an empty list; showDoses relies on
        // running after this.
        dosesList.removeAllViews();
        // Keys become CalendarDay objects. Being map keys, they allow at most one entry per day,
        // so at most one visit row is added per call.
        HashMap<CalendarDay, Integer> visitFiltered = new HashMap<>();

        if (visitDays != null) {
            for (Map.Entry<String, Integer> entry : visitDays.entrySet()) {
                visitFiltered.put(CalendarDay.from(DateTimeFormat.getStringToDate(entry.getKey())), entry.getValue());
            }
        }

        for (Map.Entry<CalendarDay, Integer> filter : visitFiltered.entrySet()) {
            CalendarDay tmpDate = filter.getKey();
            // Matches the whole date, as visitDays holds the month last fetched by getVisitDays,
            // which need not be the month of the date.
            if(CalendarDay.from(date).equals(tmpDate)){
                View addView = LayoutInflater.from(dosesList.getContext()).inflate(R.layout.item_visit_list_for_calendar, dosesList, false);

                TextView start = addView.findViewById(R.id.dosage_start);
                // Builds dd.MM.yyyy with zero padding. For example, getDay() 5 and getMonth() 2
                // give "05.03." followed by the year.
                String day = String.valueOf(tmpDate.getDay());
                if (day.length() == 1)
                    day = String.format("0%s", day);
                String month = String.valueOf(tmpDate.getMonth()+1);
                if (month.length() == 1)
                    month = String.format("0%s", month);

                String dateText = String.format(Utils.PL, "%s.%s.%d", day, month, tmpDate.getYear());
                start.setText(dateText);

                addView.setOnClickListener(new CalendarFragmentVisitListClickListener(this));

                dosesList.addView(addView);
            }

        }
    }

    /**
     * Builds the URL for the whole month of calendarDay, fetches the counts synchronously and
     * stores them in visitDays as well as returning them. Without a token it logs off and returns
     * null, leaving visitDays untouched. On failure or timeout it reports to Sentry and returns
     * whatever visitDays held before.
     */
    public final HashMap<String, Integer> getVisitDays(CalendarDay calendarDay){
        // getMonth() is shifted by one and zero-padded. For example, getMonth() 1 in year Y gives
        // "02" and a range from Y-02-01 to Y-02-28, or 29 in a leap year, from getActualMaximum.
        String month = String.valueOf(calendarDay.getMonth() + 1);

        if (month.length() == 1)
            month = String.format("0%s", month);

        String url;

        if (globals.token == null) {
            LoginFragment.logOff(globals);
            return null;
        } else {
            url = String.format("%s%s",
                    Urls.chooseProperlyCore(globals.prod),
                    Urls.VISITS_FOR_DAY
                            .replace("##TOKEN##", globals.token)
                            .replace("##START_DATE_VALUE##", String.format(Utils.PL, "%d-%s-01",
                                    calendarDay.getYear(),
                                    month))
                            .replace("##END_DATE_VALUE##", String.format(Utils.PL, "%d-%s-%d",
                                    calendarDay.getYear(),
                                    month,
                                    calendarDay.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)))
            );
        }

        try {
            // get blocks the calling thread (onCreate or the month listener here) for up to ten
            // seconds while the task runs.
            visitDays = new GetVisitCountForDay(getActivity()).execute(url).get(10, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            e.printStackTrace();
            HashMap<String, String> map = new HashMap<>();
            // The token is masked before the URL goes into the error report.
            map.put("url", Urls.hideToken(url));
            SentryUtils.logSentryDefaultError(getActivity(), e, "Wizyty", "B\u0142\u0105d pobierania dni wizyt", map);
        }

        return visitDays;
    }

    public static class TodayDecorator implements DayViewDecorator {

        public final int colorToday;

        public TodayDecorator(int colorToday) {
            this.colorToday = colorToday;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
          // A range from today to today matches only today's date.
          return day.isInRange(CalendarDay.today(), CalendarDay.today());
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Fills the whole day cell's background with an oval in colorToday, unlike the other
            // decorators, which add spans.
            ShapeDrawable oval = new ShapeDrawable(new OvalShape());
            oval.getPaint().setColor(colorToday);
            view.setBackgroundDrawable(oval);
        }
    }

    public static class EventDecorator implements DayViewDecorator {

        public final int color;
        public final HashSet<CalendarDay> dates;

        public EventDecorator(int color, Collection<CalendarDay> dates) {
            this.color = color;
            // Copies the dates into its own HashSet, so later changes to the caller's collection
            // don't change the marked days, and each lookup is a hash lookup.
            this.dates = new HashSet<>(dates);
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Adds a dot of radius 5 in this decorator's color.
            view.addSpan(new DotSpan(5, color));
        }

    }

    public static class VisitDecorator implements DayViewDecorator {
        public final ArrayList<CalendarDay> dates;
        public final int color;
        public final int visitCount;



        public VisitDecorator(int color, ArrayList<CalendarDay> dates, int visitCount) {
            this.color = color;
            // Kept as given, so in onCreateView it is the same list object stored in
            // datesWithCount.
            this.dates = dates;
            this.visitCount = visitCount;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            // A linear search of the list, which in onCreateView is shared with datesWithCount.
            return dates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // The count is drawn as text under the day number by SubTextSpan, not as a dot.
            view.addSpan(new SubTextSpan(color, String.valueOf(visitCount)));
        }

    }

    //Draws the visit count below the day number
    public static class SubTextSpan extends DotSpan {

        public final int color;
        public final String text;

        public SubTextSpan(int color, String text) {
            this.color = color;
            this.text = text;
        }


        @Override
        public void drawBackground(Canvas canvas, Paint paint, int left, int right, int top, int baseline, int bottom, CharSequence charSequence, int start, int end, int lnum) {
            // The paint is shared with the day's own text, so its color and size are saved here
            // and restored after drawing.
            int oldColor = paint.getColor();
            float oldTextSize = paint.getTextSize();
            // A color of 0 keeps the paint's current color.
            if (color != 0) {
                paint.setColor(color);
            }
            float newTextSize = oldTextSize - 3f;
            paint.setTextSize(newTextSize);
            // Centres the text roughly, shifted 3 px left. For example, left 0 and right 40 give x
            // = 17.
            float xPos = (left + right) / 2f - 3f;
            // The baseline at twice bottom places the count below the day number.
            canvas.drawText(text, xPos, 2f * bottom, paint);

            paint.setColor(oldColor);
            paint.setTextSize(oldTextSize);

        }


    }
}
