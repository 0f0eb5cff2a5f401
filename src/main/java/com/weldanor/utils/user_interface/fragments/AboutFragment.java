/*
 * Shows the app version in one TextView, and for most apps the database date with optional refund
 * and extra notes. newInstance turns a seconds timestamp into a yyyy-MM-dd string and stores it in
 * the arguments with the refund and extra strings. onCreateView inflates the layout and keeps
 * tvAppVer, which must happen before onActivityCreated builds and sets the text. onResume shows
 * the navigation as an arrow or not depending on the device type.
 */
package com.weldanor.utils.user_interface.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.AppSeries;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class AboutFragment extends BaseFragment {

    /**
     * Bound in onCreateView; onActivityCreated relies on that having run first.
     */
    public TextView tvAppVer;

    /**
     * newInstance constructor for creating fragment with arguments
     *
     * @param dbUpdateDate - info about last db update date (seconds)
     * @param refundVersion - info about refund compatibilty
     * @param extra - additional information shown below the version
     * @return new fragment with arguments set
     */
    public static AboutFragment newInstance(int dbUpdateDate, String refundVersion, String extra) {
        // The seconds are widened with 1000L before multiplying so large values don't overflow
        // int; 86400 becomes 86,400,000 ms, formatted with the default locale and time zone.
        String outdatedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(dbUpdateDate * 1000L));
        AboutFragment fragment = new AboutFragment();

        Bundle args = new Bundle();
        args.putString("DB_VERSION_KEY", outdatedDate);
        args.putString("REFUND_KEY", refundVersion);
        args.putString("EXTRA_KEY", extra);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        // Only arguments built by newInstance carry DB_VERSION_KEY; without it nothing is shown.
        if (args != null && args.containsKey("DB_VERSION_KEY")) {
            String outdatedDate = args.getString("DB_VERSION_KEY");
            String refundVersion = args.getString("REFUND_KEY");
            String extra = args.getString("EXTRA_KEY");

            UpdateUtils.Application application = UpdateUtils.Application.fromContext(getActivity());
            // The refund note is appended only when refundVersion is non-blank, a date exists and
            // the application has refunds, giving date + resource text + space + refundVersion.
            if (StringUtils.isNotBlank(refundVersion) && (outdatedDate != null && application.hasRefund())) {
                String compatibleWithRefundListForDay = getString(R.string.compatibleWithRefundListForDay);
                outdatedDate = outdatedDate.concat(compatibleWithRefundListForDay).concat(" ").concat(refundVersion);
            }

            // The extra text goes on its own line below the date.
            if (StringUtils.isNotBlank(extra) && outdatedDate != null) {
                outdatedDate = outdatedDate.concat("\n").concat(extra);
            }

            //wyświetlenie wersji aplikacji i daty wersji bazy danych
            try {
                //pobieranie wszystkich potrzebnych informacji i ustawianie ich w TextView
                String text = null;
                // The CECHA_BOBASA application shows only the version; every other one also gets
                // the composed date text.
                if (AppUtils.isApp(getActivity(), UpdateUtils.Application.CECHA_BOBASA)) {
                    text = getString(R.string.app_version_short, AppUtils.getAppVersion(getActivity()));
                } else {
                    text = getString(R.string.app_version, AppUtils.getAppVersion(getActivity()), outdatedDate);
                }

                // For the DR_WIDGET series, or for blank text, the view is left as the layout
                // defines it.
                if (StringUtils.isNotBlank(text) && application.getAppSeries() != AppSeries.DR_WIDGET) {
                    tvAppVer.setText(text);
                    tvAppVer.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                Log.e(AboutFragment.class.getName(), "version number exception", e);
                HashMap<String, String> tags = new HashMap<>();
                // Only non-null inputs become tags of the report.
                if (outdatedDate != null) tags.put("wersja bazy", outdatedDate);
                if (refundVersion != null) tags.put("wersja refundacji", refundVersion);
                if (extra != null) tags.put("dodatkowy klucz", extra);
                SentryUtils.logSentryDefaultError(getActivity(), e, "Błąd bazy danych", "Błąd wersji bazy", tags);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_layout, container, false);

        tvAppVer = view.findViewById(R.id.tvAppVer);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast happens before the null check, and a null activity just skips the change; only
        // in the leaflets app, tablets keep the normal navigation and phones get the arrow.
        NavigateActivity activity = (NavigateActivity) getActivity();
        if (AppUtils.isDrugBaseLeaflets(getActivity())) {
            if(activity != null) {
                if (Utils.isTablet(getActivity())) {
                    activity.showNavigationAsArrow(false);
                } else {
                    activity.showNavigationAsArrow(true);

                }
            }
        }
    }
}
