/*
 * Builds the navigation menu: the constructor inflates the menu layout, registers itself as click
 * listener on each item and fills in the logged user's name and the app version. onClick turns the
 * clicked item into a fragment, hands it to the host activity's navigator and closes the menu; log
 * off and a denied diseases view open no fragment. Clicks are handled only once a listener is set,
 * and it must be a MenuListener whose activity's application is the Globals instance.
 */
package com.draralia.drwidget_gabinet_pacjent.views;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.MenuListener;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.draralia.drwidget_gabinet_pacjent.fragments.DiseasesFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.LoginFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.SettingsFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.CalendarFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DosagesListFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.measurments.MainMeasurementsFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.patients.UserDataFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.VisitListFragment;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;
import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

public class MenuView extends LinearLayout implements View.OnClickListener {

    public OnMenuItemClick onMenuItemClickListener = null;
    public Globals globals;

    /**
     * globals is assigned before inflateMenu, which reads the logged user from it.
     */
    public MenuView(final Context context, final Globals globals) {
        super(context);
        this.globals = globals;
        inflateMenu(context);
    }

    public final void inflateMenu(Context context) {
        inflate(context, R.layout.menu_layout, this);

        // All nine ids must exist in menu_layout, since findViewById's result is used without a
        // null check.
        int[] viewIds ={R.id.userLayout,R.id.visitsMenu,R.id.myDrugsMenu,R.id.myMeasurementsMenu,
                R.id.myDiseasesMenu,R.id.bSettings,R.id.logOff,R.id.calendarMenu,R.id.myBadaniaMenu};
        for (int id : viewIds) {
            findViewById(id).setOnClickListener(this);
        }

        TextView loggedName = findViewById(R.id.loggedName);
        TextView loggedSurname = findViewById(R.id.loggedSurname);
        // With no logged user the name fields keep their layout text.
        if (globals.loggedUser != null) {
            loggedName.setText(globals.loggedUser.name);
            loggedSurname.setText(globals.loggedUser.surname);
        }

        TextView versionTextMenu = findViewById(R.id.version_text_menu);
        // Shown as "v. " followed by the version AppUtils reports for this context.
        versionTextMenu.setText(String.format("v. %s", AppUtils.getAppVersion(context)));
    }

    @Override
    public void onClick(final View view) {
        if (onMenuItemClickListener != null) {
            int id = view.getId();
            // OnMenuItemClick declares no methods, so the listener is cast to MenuListener to
            // reach its activity; any other implementation throws ClassCastException here.
            MenuListener listener = (MenuListener) onMenuItemClickListener;
            Globals application = (Globals) listener.activity.getApplication();
            BaseFragment fragment;
            if (id == R.id.visitsMenu) {
                // Set on the shared application object before the list fragment is created.
                application.shouldLoadVisits = true;
                fragment = new VisitListFragment();
                fragment.setArguments(new Bundle());
            } else if (id == R.id.myDrugsMenu) {
                fragment = new DosagesListFragment();
                fragment.setArguments(new Bundle());
            } else if (id == R.id.myMeasurementsMenu) {
                fragment = MainMeasurementsFragment.newInstance(new Bundle());
            } else if (id == R.id.myDiseasesMenu) {
                // Either permission suffices; the map must hold ALLERGIES, and DISEASES when
                // ALLERGIES is false, since each Boolean is unboxed.
                if (application.patientPortalPermissions.get(PatientPortalPerm.ALLERGIES).booleanValue()
                        || application.patientPortalPermissions.get(PatientPortalPerm.DISEASES).booleanValue()) {
                    fragment = new DiseasesFragment();
                    fragment.setArguments(new Bundle());
                } else {
                    Toast.makeText(listener.activity,
                            "Nie masz uprawnie\u0144 do podgl\u0105du chor\u00f3b ani alergii.", Toast.LENGTH_SHORT).show();
                    fragment = null;
                }
            } else if (id == R.id.calendarMenu) {
                fragment = new CalendarFragment();
                fragment.setArguments(new Bundle());
            } else if (id == R.id.bSettings) {
                SettingsFragment settingsFragment = new SettingsFragment();
                // Settings gets no arguments bundle; its button callbacks go to the host activity,
                // which must be a MainActivity.
                settingsFragment.onButtonsListener = (MainActivity) listener.activity;
                fragment = settingsFragment;
            } else if (id == R.id.logOff) {
                // fragment stays null, so this branch neither navigates nor closes the menu.
                LoginFragment.logOff(application);
                fragment = null;
            } else if (id == R.id.userLayout) {
                fragment = new UserDataFragment();
                fragment.setArguments(new Bundle());
            } else {
                fragment = null;
            }
            if (fragment != null) {
                NavigateActivity activity = listener.activity;
                // Settings opens at a backable level, every other screen at the first level.
                NavigationLevel level = fragment instanceof SettingsFragment
                        ? NavigationLevel.FIRST_BACKABLE : NavigationLevel.FIRST;
                // Order: hide the keyboard, point fragment.onAdvertFilter at the activity,
                // navigate, then close the menu.
                activity.hideKeyboard();
                fragment.onAdvertFilter = activity;
                activity.navigateListener.navigate(fragment, level, true);
                activity.closeMenu();
            }
        }
    }

    public void setOnMenuItemClickListener(final OnMenuItemClick onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public interface OnMenuItemClick {
    }
}
