/*
 * Robolectric tests of the side menu of the logged-in main screen, a NavigateActivity. The menu
 * shows the user's first name, last name and app version. Each menu item opens its fragment, and
 * log-off clears the stored refresh token and starts LoginActivity. A second test checks that
 * backToLevel unwinds deeper navigation. Every action is followed by Hosts.idle(), so fragment
 * transactions finish before getActiveFragment is read.
 */
package com.draralia.drwidget_gabinet_pacjent.views;

import android.widget.TextView;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.LoginActivity;
import com.draralia.drwidget_gabinet_pacjent.db.InternalDBHelper;
import com.draralia.drwidget_gabinet_pacjent.fragments.DiseasesFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.SettingsFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.CalendarFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.dosages.DosagesListFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.measurments.MainMeasurementsFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.patients.UserDataFragment;
import com.draralia.drwidget_gabinet_pacjent.fragments.visits.VisitListFragment;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.AboutFragment;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuViewTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Test
    public void menuShowsTheUserOpensEachScreenAndLogsOff() {
        NavigateActivity main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        assertEquals("Jan", ((TextView) main.menuView.findViewById(R.id.loggedName)).getText().toString());
        assertEquals("Kowalski", ((TextView) main.menuView.findViewById(R.id.loggedSurname)).getText().toString());
        assertTrue(((TextView) main.menuView.findViewById(R.id.version_text_menu)).getText().toString().startsWith("v. "));

        // items and screens are parallel arrays: index i pairs a menu item with the fragment class
        // it must open, so adding an item needs an entry in both arrays.
        int[] items = {R.id.visitsMenu, R.id.myMeasurementsMenu, R.id.myDiseasesMenu, R.id.calendarMenu,
                R.id.userLayout, R.id.bSettings, R.id.myDrugsMenu};
        Class<?>[] screens = {VisitListFragment.class, MainMeasurementsFragment.class, DiseasesFragment.class,
                CalendarFragment.class, UserDataFragment.class, SettingsFragment.class, DosagesListFragment.class};
        for (int i = 0; i < items.length; i++) {
            main.menuView.findViewById(items[i]).performClick();
            Hosts.idle();
            assertEquals(screens[i], main.getActiveFragment().getClass());
        }

        // Activities started earlier are cleared, so Hosts.next below returns the one started by
        // log-off.
        shadowOf(main).clearNextStartedActivities();
        main.menuView.findViewById(R.id.logOff).performClick();
        Hosts.idle();
        // An empty refresh token shows that log-off removed the stored session.
        assertEquals("", InternalDBHelper.getInstance(main).getRefreshToken());
        assertTrue(Hosts.next(main) instanceof LoginActivity);
    }

    @Test
    public void backToALevelFromADeeperScreen() {
        NavigateActivity main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        Class<?> start = main.getActiveFragment().getClass();
        // Two screens are pushed at levels SECOND and THIRD; backToLevel(SECOND) is expected to
        // drop both and leave the fragment shown at the start.
        main.navigate(new AboutFragment(), NavigationLevel.SECOND);
        Hosts.idle();
        main.navigate(new SimpleViewFragment(), NavigationLevel.THIRD);
        Hosts.idle();
        main.backToLevel(NavigationLevel.SECOND);
        Hosts.idle();
        assertEquals(start, main.getActiveFragment().getClass());
    }
}
