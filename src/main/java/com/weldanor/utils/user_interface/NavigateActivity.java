/*
 * Base activity that sends every navigation request to a shared navigation object held in
 * AbstractNavigation.device and wires an optional side drawer menu. onCreate picks the theme from
 * the font_size preference, sets the fixed layout, and chooses a one-, two- or three-column
 * navigation from the configured column count and the screen size. It then shows the start
 * fragment if the content container is empty and, on a fresh start, schedules a repeating
 * UpdateService alarm. The navigation object is static, so later activities reuse it and rebind
 * its context and CLASS_NAME in onCreate and onResume. Navigation calls hide the keyboard before
 * the delegate call and close the drawer after it.
 */
package com.weldanor.utils.user_interface;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.UpdateService;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;
import com.weldanor.utils.user_interface.navigation.device.LargeNavigation;
import com.weldanor.utils.user_interface.navigation.device.SingleCollumnNavigation;
import com.weldanor.utils.user_interface.navigation.device.XLargeNavigation;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.List;

/**
 * Subclasses supply the start fragment and the drawer menu view. navigateListener is null until
 * onCreate assigns it, so the delegating methods need onCreate to have run.
 */
public abstract class NavigateActivity extends BaseActivity implements Navigable,UpdateService.OnUpdateListener {

    public Navigable navigateListener = null;
    /**
     * Set by showNavigationAsArrow; when true, onOptionsItemSelected treats the home button as
     * back instead of toggling the drawer.
     */
    public boolean navigationAsArrow = false;
    /**
     * Set by NavigationDrawerFragment.onAttach, and again in setContentView from the layout's
     * navigation_drawer fragment; it stays null when there is no drawer fragment.
     */
    public NavigationDrawerFragment navigationDrawerFragment=null;
    /**
     * Built once in setContentView from getMenuView; showNavigationDrawer attaches it to the
     * drawer again.
     */
    public View menuView;

    public abstract BaseFragment getStartFragment();
    /**
     * Returning null leaves the drawer empty, and setContentView then skips the drawer lookup.
     */
    public abstract View getMenuView(LayoutInflater layoutInflater,ViewGroup parentView, boolean attach);

    /**
     * Closes only an open drawer; the fragment and its DrawerLayout can both be null before the
     * fragment's onActivityCreated has run.
     */
    public void closeMenu(){
        if (navigationDrawerFragment!=null) {
            DrawerLayout drawerLayout = navigationDrawerFragment.mDrawerLayout;
            if (drawerLayout!=null && drawerLayout.isDrawerOpen(navigationDrawerFragment.mFragmentContainerView))
                navigationDrawerFragment.mDrawerLayout.closeDrawer(Gravity.START);
        }
    }



    /**
     * Swaps the drawer icon for an up arrow. Turning the arrow off re-enables the drawer indicator
     * but leaves the action bar's home-as-up setting unchanged.
     */
    public void showNavigationAsArrow(boolean showAsArrow){
        if (showAsArrow){
            if (navigationDrawerFragment!=null) if (navigationDrawerFragment.mDrawerToggle!=null)
                navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(false);
            if (getSupportActionBar()!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            navigationAsArrow=true;
        } else {
            if (navigationDrawerFragment!=null) if (navigationDrawerFragment.mDrawerToggle!=null)
                navigationDrawerFragment.mDrawerToggle.setDrawerIndicatorEnabled(true);
            navigationAsArrow=false;
        }
    }

    @Override
    public void backToLevel(NavigationLevel level) {
        navigateListener.backToLevel(level);
        // After returning to a level, the sections of the level before it are hidden.
        NavigationLevel skipLevel = NavigationLevel.getPreviousLevel(level);
        navigateListener.hideInvisibleSections(skipLevel);
    }

    @Override
    public void navigate(BaseFragment fragment, NavigationLevel level) {

        hideKeyboard();
        // Every fragment gets this activity as its onAdvertFilter before it is shown.
        fragment.onAdvertFilter = this;
        // This two-argument form always passes true, so the transaction goes on the back stack.
        navigateListener.navigate(fragment,level,true);
        closeMenu();
    }

    public void showNavigationDrawer(boolean show){


        if (navigationDrawerFragment!=null) {
            // Hiding passes null with colour 0, which empties the drawer; showing attaches the
            // stored menuView again.
            if (show){
                navigationDrawerFragment.setMenuView(menuView,R.color.menu_bg);
            }
            else   navigationDrawerFragment.setMenuView(null,0);
        }

    }

    @Override
    public List<BaseFragment> getFragments() {
        return navigateListener.getFragments();
    }

    @Override
    public void navigate(BaseFragment baseFragment, NavigationLevel level, boolean addToBackStack) {
        hideKeyboard();
        baseFragment.onAdvertFilter = this;
        navigateListener.navigate(baseFragment,level,addToBackStack);
        closeMenu();

    }

    @Override
    public int getMenuRendererContainerId() {
        return navigateListener.getMenuRendererContainerId();
    }

    @Override
    public void hideInvisibleSections(NavigationLevel level) {
        navigateListener.hideInvisibleSections(level);
    }

    @Override
    public void navigateBack() {
        navigateListener.onBackPressed();
    }

    public void hideKeyboard() {

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // With HIDE_NOT_ALWAYS the keyboard stays up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each fragment held by the navigation object receives the result before the superclass
        // handles it.
        for (BaseFragment fragment : navigateListener.getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the back stack pops, sections are hidden for the new level unless that level is
        // full-screen; a null level skips this step.
        if (getCurrentLevel(false)!=null) if (!getCurrentLevel(false).isWithFullScreen()){
            NavigationLevel level = getCurrentLevel(false);
            navigateListener.hideInvisibleSections(level);

        }
    }
    public NavigationLevel getCurrentLevel(boolean backLevel){
        // Example: with three back stack entries and backLevel true, parse gets 2. isMenu is true
        // only when the fragment in the content container has a tag containing FULL.
        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        BaseFragment fragment = (BaseFragment)getSupportFragmentManager().findFragmentById(R.id.content);
        boolean isMenu = fragment!=null && fragment.getTag()!=null && fragment.getTag().contains("FULL");
        NavigationLevel level = NavigationLevel.parse(backStackCount - (backLevel?1:0),isMenu);
        if (level!=null)
            Log.d("NAVIGATION_LEVEL",level.name());
        return level;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before setContentView. Any value other than LARGE or BIG,
        // including the NORMAL default, gives AppTheme. activityTheme is kept so that onResume can
        // detect a changed preference.
        activityTheme = prefs.getString("font_size","NORMAL");
        if (activityTheme!=null)
            switch (activityTheme){
                case "LARGE":
                    setTheme(R.style.AppLargeFontTheme);
                    break;
                case "BIG":
                    setTheme(R.style.AppBigFontTheme);
                    break;
                default:
                    setTheme(R.style.AppTheme);
                    break;
            }
        setContentView(R.layout.activity_main_activity);


        int colCount = UpdateUtils.Application.fromContext(this).getNavigationColumnCount();
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        // The navigation object is created once and reused while the static field holds it; the
        // else branch rebinds it to this activity.
        if (AbstractNavigation.device==null) {
            // Worked cases: a count of 2 gives LargeNavigation on a LARGE or XLARGE screen and
            // SingleCollumnNavigation on smaller ones. Any count other than 1 or 2 gives
            // LargeNavigation on LARGE, XLargeNavigation on XLARGE, and SingleCollumnNavigation
            // otherwise.
            if (colCount==1) AbstractNavigation.device = new SingleCollumnNavigation(this);
            else if(colCount==2) {
                if (screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE) AbstractNavigation.device = new LargeNavigation(this);
                else AbstractNavigation.device = new SingleCollumnNavigation(this);
            } else {
                if (screenSize==Configuration.SCREENLAYOUT_SIZE_LARGE) AbstractNavigation.device = new LargeNavigation(this);
                else if (screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE) AbstractNavigation.device = new XLargeNavigation(this);
                else AbstractNavigation.device = new SingleCollumnNavigation(this);
            }
            AbstractNavigation.device.hideInvisibleSections(null);
        }
        else {
            ((AbstractNavigation) AbstractNavigation.device).context=this;
            ((AbstractNavigation) AbstractNavigation.device).CLASS_NAME = getClass().getName();
        }
        navigateListener = AbstractNavigation.device;

        NavigationLevel level = getCurrentLevel(false);
        navigateListener.hideInvisibleSections(level);


        // The start fragment is added only when the container is empty, so fragments restored by
        // the fragment manager are not stacked with a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            BaseFragment startFragment = getStartFragment();
            if (startFragment != null)     navigate(startFragment, NavigationLevel.FIRST);
        }

        if (savedInstanceState==null){
            Log.d("UPDATE_SERVICE", "Uruchomiono UpdateService");
            AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(NavigateActivity.this, UpdateService.class);
            // The PendingIntent is stored in Utils.updateService so that onDestroy can cancel the
            // same alarm. The first run is due at once because the trigger time is the current
            // elapsed time.
            Utils.updateService = PendingIntent.getService(NavigateActivity.this, 0, intent, 0);
            if (alarmManager != null) {
                // check for updates every 10 minutes
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 600000L, Utils.updateService);
            }
            UpdateService.onUpdateListener = NavigateActivity.this;
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The drawer handles the MENU key first; other keys, and every key when there is no
        // drawer, fall through to the default handling.
        return (navigationDrawerFragment !=null?navigationDrawerFragment.onKeyDown(keyCode):false) || super.onKeyDown(keyCode, event);
    }
    @Override
    public void setContentView(View view) {
        // Only layout resource ids are accepted; both View overloads end in this exception.
        throw new IllegalArgumentException(getString(R.string.notSupportCustomLayout));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContentView(view);
    }

    @Override
    public void setContentView(int layoutResID) {

        super.setContentView(layoutResID);

        // Any layout other than activity_main_activity is rejected unless the app is CENY_LEKOW.
        // The check runs after super.setContentView, so the layout is already set when it throws.
        if (layoutResID!=R.layout.activity_main_activity && !AppUtils.isApp(this, UpdateUtils.Application.CENY_LEKOW))
            throw new IllegalArgumentException(getString(R.string.notSupportCustomLayout));

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

         // Inflated with no parent and not attached, so the drawer fragment can add it to its
         // ScrollView.
         menuView = getMenuView(layoutInflater,null,false);
        if (menuView!=null) {

                navigationDrawerFragment = (NavigationDrawerFragment)getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
                // The drawer fragment comes from the layout and may be absent, so the null check
                // is needed.
                if (navigationDrawerFragment!=null) navigationDrawerFragment.setMenuView(menuView,R.color.menu_bg);

        }



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // Before onCreate assigns the navigation object, only the default menu is built.
        if (navigateListener==null) return result;
        // Only the fragment in the container reported by the navigation object adds menu items.
        Fragment fragment =getSupportFragmentManager().findFragmentById(navigateListener.getMenuRendererContainerId());
        if (fragment!=null) fragment.onCreateOptionsMenu(menu, getMenuInflater());
        return result;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With the arrow shown, home means back; otherwise home toggles the drawer when a menu
        // view exists.
        if (item.getItemId()==android.R.id.home && navigationAsArrow){
            onBackPressed();
            return true;
        }
        if (navigationDrawerFragment!=null)
            if (item.getItemId()==android.R.id.home && menuView!=null )
                if (navigationDrawerFragment.mDrawerToggle != null) {
                    navigationDrawerFragment.mDrawerToggle.onOptionsItemSelected(item);
                    return true;
                }


        // Other items go to the menu-renderer fragment, and the method returns true whatever the
        // fragment or the superclass returns.
        if (navigateListener!=null){
            Fragment fragment =getSupportFragmentManager().findFragmentById(navigateListener.getMenuRendererContainerId());
            if (fragment!=null) fragment.onOptionsItemSelected(item);
        }
        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Other activities rebind the shared navigation object in their own onCreate and onResume,
        // so it is bound back to this activity on every resume.
        String newFontSize = prefs.getString("font_size","NORMAL");
        ((AbstractNavigation)navigateListener).context=this;
        ((AbstractNavigation)navigateListener).CLASS_NAME = getClass().getName();

        // A font size changed while the activity was away restarts it with its original intent, so
        // that onCreate applies the new theme.
        if (newFontSize!=null && !newFontSize.equals(activityTheme)){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }
    @Override
    public void onDestroy() {
        Log.d("UPDATE_SERVICE", "Zatrzymano UpdateService");
        // A configuration change keeps the alarm, as the recreated activity does not schedule it.
        if (Utils.updateService!=null && !isChangingConfigurations()){
            AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(ALARM_SERVICE);
            if (alarmManager != null) alarmManager.cancel(Utils.updateService);
        }
        super.onDestroy();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
