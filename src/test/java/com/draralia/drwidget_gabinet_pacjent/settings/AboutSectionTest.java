/*
 * Robolectric tests for the settings section and the shared library's about screens. The long test
 * clicks each visible settings button in turn and checks either the fragment it shows or the
 * intent it starts, using back to return between screens. The smaller tests cover the about
 * activity's database date, the rate dialog when no store app can handle it, the payment-level
 * lookup and the reuse of indication rows. The click helper asserts the view is shown, clicks,
 * drains the loopers and returns the next started intent, so each click consumes at most one
 * recorded intent.
 */
package com.draralia.drwidget_gabinet_pacjent.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.fragments.SettingsFragment;
import com.weldanor.libdrwidgetseries.activities.AboutDrWidgetActivity;
import com.weldanor.libdrwidgetseries.fragments.RecommendedFragment;
import com.weldanor.libdrwidgetseries.recomended.RecommendedItem;
import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.enums.PaymentsLevel;
import com.weldanor.utils.user_interface.fragments.AboutFragment;
import com.weldanor.utils.user_interface.fragments.ExplainsFragment;
import com.weldanor.utils.user_interface.fragments.SimpleViewFragment;
import com.weldanor.utils.user_interface.simple_adapters.IndicationAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22: the settings (about) section that the side menu opens, and the library's about screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutSectionTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Test
    public void eachShownButtonOpensItsScreenOrIntent() {
        Hosts.splash();
        NavigateActivity main = (NavigateActivity) Hosts.login("jan.kowalski", "Haslo123");
        main.findViewById(R.id.bSettings).performClick();
        Hosts.idle();
        assertTrue(main.getActiveFragment() instanceof SettingsFragment);

        // The help button starts an intent that carries the actual send-to intent under
        // EXTRA_INTENT, so the test unwraps it first.
        Intent help = click(main, R.id.bHelp).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, help.getAction());
        // The scheme-specific part of a send-to URI is the address itself.
        assertEquals("contact@clinic-app.example", help.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.mailSubject), help.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(UpdateActivity.class.getName(), click(main, R.id.bDoUpdate).getComponent().getClassName());

        click(main, R.id.bInfo);
        assertTrue(main.getActiveFragment() instanceof SimpleViewFragment);
        // texts joins every text in the fragment's view tree, so startsWith checks the screen's
        // opening words.
        assertTrue(texts(main.getActiveFragment().getView()).startsWith("Gabinet Pacjent pozwala"));
        // Going back shows the settings buttons again, which the next click needs because the
        // helper asserts isShown.
        back(main);
        click(main, R.id.bLicense);
        assertTrue(texts(main.getActiveFragment().getView()).startsWith("Aplikacja jest udostępniana"));
        back(main);

        // the payment levels and indications of the database, each in its colour
        click(main, R.id.bExplains);
        assertTrue(main.getActiveFragment() instanceof ExplainsFragment);
        // The test collects every payment level but checks only B's colour; the names are compared
        // as a set, so their order does not matter.
        ViewGroup payments = main.findViewById(R.id.paymentsList);
        List<String> levels = new ArrayList<>();
        for (int i = 0; i < payments.getChildCount(); i++) {
            TextView name = payments.getChildAt(i).findViewById(R.id.indicationItemName);
            levels.add(name.getText().toString());
            if (name.getText().toString().equals("B")) {
                // The background must be a ColorDrawable, or the cast throws before the colour is
                // compared.
                assertEquals(main.getColor(R.color.a_B_color), ((ColorDrawable) name.getBackground()).getColor());
            }
        }
        assertEquals(new HashSet<>(List.of("B", "R", "30%", "50%")), new HashSet<>(levels));
        ViewGroup indications = main.findViewById(R.id.indicationList);
        // The database yields three indication rows; the first covers every indication and uses
        // indic_color_10.
        assertEquals(3, indications.getChildCount());
        TextView first = indications.getChildAt(0).findViewById(R.id.indicationItemName);
        assertEquals("We wszystkich wskazaniach", first.getText().toString());
        assertEquals(main.getColor(R.color.indic_color_10), ((ColorDrawable) first.getBackground()).getColor());
        back(main);

        click(main, R.id.bAbout);
        assertTrue(main.getActiveFragment() instanceof AboutFragment);
        back(main);

        click(main, R.id.bRate);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // The rate dialog's positive button starts the store page of this app's own package.
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.idle();
        assertEquals("market://details?id=com.draralia.drwidget_gabinet_pacjent",
                shadowOf(main).getNextStartedActivity().getDataString());

        // every recommended app opens its own store page
        click(main, R.id.bRecommended);
        assertTrue(main.getActiveFragment() instanceof RecommendedFragment);
        // The list is the first child of the fragment's root view; children that are not
        // RecommendedItem are skipped below.
        ViewGroup list = (ViewGroup) ((ViewGroup) main.getActiveFragment().getView()).getChildAt(0);
        HashSet<String> pages = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecommendedItem) {
                // Each click takes its own started intent. Collecting them in a set means two
                // items with the same page would leave fewer than 10.
                pages.add(click(main, list.getChildAt(i)).getDataString());
            }
        }
        assertEquals(10, pages.size());
        assertTrue(pages.contains("market://details?id=com.weldanor.pes"));
    }

    @Test
    public void aboutScreenShowsTheDatabaseDate() {
        Hosts.splash();
        // The library's about activity is built directly, without going through login.
        NavigateActivity about = Robolectric.buildActivity(AboutDrWidgetActivity.class).setup().get();
        Hosts.idle();
        // the stand-in database's data_version, in seconds
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(1735689600 * 1000L));
        assertEquals(date, ((TextView) about.findViewById(R.id.dbText)).getText().toString());
        click(about, R.id.bAbout);
        assertTrue(about.getActiveFragment() instanceof AboutFragment);
    }

    @Test
    public void rateWithoutAStoreAppKeepsTheAnswer() {
        // the library's dialog on a plain screen, which starts activities at once
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With checkActivities on, starting an activity that no installed app resolves throws, as
        // it would with no store app present.
        shadowOf(host.getApplication()).checkActivities(true);
        CommonUtils.showRateDialog(host, "Gabinet Pacjent");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hosts.idle();
        // The answer is stored under RATE_QUESTION in preferences named after the package, even
        // though the store could not be opened.
        assertTrue(host.getSharedPreferences(host.getPackageName(), Context.MODE_PRIVATE).getBoolean("RATE_QUESTION", false));
    }

    @Test
    public void paymentLevelsOfUnknownNames() {
        // Both null and an unknown name fall back to OTHER, while a known name maps to its level.
        assertSame(PaymentsLevel.OTHER, PaymentsLevel.getPaymentLevelByName(null));
        assertSame(PaymentsLevel.OTHER, PaymentsLevel.getPaymentLevelByName("X"));
        assertSame(PaymentsLevel.B_LEVEL, PaymentsLevel.getPaymentLevelByName("B"));
    }

    @Test
    public void indicationRowsKeepTheirStyleAndTheirScreen() {
        // A second activity gets its own adapter over the same rows, and the first adapter's views
        // must still use the first activity as their context.
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        // The two rows differ only in onlyBorder, so row 0 is drawn as a border and row 1 as a
        // coloured row.
        for (String border : new String[]{"true", "false"}) {
            HashMap<String, String> row = new HashMap<>();
            row.put("indicName", "B");
            row.put("indicDescr", "opis");
            // indicID carries a colour resource id written as a decimal string.
            row.put("indicID", String.valueOf(R.color.a_B_color));
            row.put("onlyBorder", border);
            rows.add(row);
        }
        IndicationAdapter adapter = new IndicationAdapter(first, rows);
        new IndicationAdapter(second, rows);
        View bordered = adapter.getView(0, null, null);
        assertSame(first, bordered.getContext());
        // a list reusing the bordered row for the coloured one
        TextView name = adapter.getView(1, bordered, null).findViewById(R.id.indicationItemName);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) name.getLayoutParams()).leftMargin);
    }

    private static Intent click(NavigateActivity activity, int id) {
        // Looks the view up by id and delegates to the overload below.
        return click(activity, activity.findViewById(id));
    }

    /** Clicks the view and returns the intent that this started, if any. */
    private static Intent click(NavigateActivity activity, View view) {
        assertTrue(view.isShown());
        view.performClick();
        Hosts.idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void back(NavigateActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the tree depth first and concatenates TextView texts in child order with no separator;
     * any other leaf view contributes "".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
