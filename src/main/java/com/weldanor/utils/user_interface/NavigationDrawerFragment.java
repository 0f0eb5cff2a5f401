/*
 * Fragment for the side drawer: it wraps a menu view in a ScrollView and drives the drawer through
 * an ActionBarDrawerToggle. onAttach registers it with the hosting NavigateActivity and rejects
 * any other host after reporting the error. onCreateView builds the ScrollView, and
 * onActivityCreated finds the DrawerLayout and creates the toggle. setMenuView can run before or
 * after the view exists: it always stores the view and colour, and it applies them at once only
 * when mDrawerContent is set.
 */
package com.weldanor.utils.user_interface;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.HashMap;

public class NavigationDrawerFragment extends Fragment {

    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    public View mFragmentContainerView;
    public ScrollView mDrawerContent;

    /**
     * Background colour resource for the ScrollView; setMenuView may set it to 0.
     */
    public int bgResource = android.R.color.transparent;
    /**
     * Records whether a menu view is set; it decides if the drawer indicator shows when the toggle
     * is created.
     */
    public boolean showMenu=false;

    public NavigationDrawerFragment() { }

    public View menuView=null;


    public void setMenuView(View view, @ColorRes int bgResource){

        Log.i("menu","set view");

        showMenu = (view!=null);
        menuView=view;
        this.bgResource = bgResource;
        if (mDrawerContent!=null){
            // Clearing first keeps the ScrollView at one child, the most a ScrollView accepts.
            mDrawerContent.removeAllViews();
            if (menuView!=null) mDrawerContent.addView(view);
            mDrawerContent.setBackgroundResource(bgResource);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity()!=null){
            mFragmentContainerView = getActivity().findViewById(R.id.navigation_drawer);
            mDrawerLayout = getActivity().findViewById(R.id.drawer_layout);
        }
        // Without a DrawerLayout no toggle is created, so mDrawerToggle stays null and its callers
        // check for that.
        if (mDrawerLayout==null) return;
        mDrawerLayout.setDrawerShadow(ContextCompat.getDrawable(mDrawerLayout.getContext(),R.drawable.drawer_shadow), Gravity.START);
        ActionBar actionBar=null;

        if (getActivity()!=null) actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        mDrawerToggle= new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        // The indicator follows showMenu as it stands at this point; later changes go through
        // NavigateActivity.showNavigationAsArrow.
        mDrawerToggle.setDrawerIndicatorEnabled(showMenu);
        // Defer code dependent on restoration of previous instance state.
        mDrawerLayout.post(() -> mDrawerToggle.syncState());
        mDrawerLayout.addDrawerListener(mDrawerToggle);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the activity's reference as soon as the fragment attaches.
        if (context instanceof NavigateActivity) ((NavigateActivity) context).navigationDrawerFragment = this;
        else {
            // Any other host is reported through SentryUtils, with the activity's class name when
            // the host is an Activity, and then the attach fails.
            ClassCastException ex = new ClassCastException("Activity must extend BaseActivity.");

            HashMap<String, String> contexts = new HashMap<>();
            if (context instanceof Activity) contexts.put("Activity",((Activity) context).getLocalClassName());

            SentryUtils.logSentryDefaultError(context, ex, "Błąd", "Aktywność musi dziedziczyć po BaseActivity", contexts);

            throw ex;
        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Skipped until onActivityCreated has created the toggle.
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Log.i("menu","create view");

        // A new ScrollView is built each time the view is created, and the stored menuView and
        // colour are applied to it.
        mDrawerContent = new ScrollView(inflater.getContext());

        if (menuView!=null) mDrawerContent.addView(menuView);
        mDrawerContent.setBackgroundResource(bgResource);
        return mDrawerContent;
    }

    @SuppressWarnings("SameParameterValue")
    public boolean onKeyDown(final int keyCode) {
        // Only the MENU key is handled: it opens a closed drawer or closes an open one and returns
        // true. Without a DrawerLayout it returns false.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (mDrawerLayout == null) return false;
            else {
                if (mDrawerLayout.isDrawerOpen(mFragmentContainerView)) mDrawerLayout.closeDrawer(Gravity.START);
                else mDrawerLayout.openDrawer(Gravity.START);
                return true;
            }
        }
        return false;
    }

}
