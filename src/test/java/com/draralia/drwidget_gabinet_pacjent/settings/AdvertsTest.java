/*
 * Robolectric tests for the user-type question, the full-screen and header adverts, and the exit
 * confirmation. The long test follows one start through the splash, the advert, the exit dialog, a
 * second start and the main screen's adverts. Smaller tests start the library's about activity
 * with the splash's flags to check the question's answer, its survival across recreation and
 * closing an advert without extras. Two tests load adverts from the database directly. The helpers
 * find the AdvertDialog by tag, returning null once it is gone, and read the next ACTION_VIEW
 * intent.
 */
package com.draralia.drwidget_gabinet_pacjent.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.draralia.drwidget_gabinet_pacjent.Hosts;
import com.draralia.drwidget_gabinet_pacjent.R;
import com.draralia.drwidget_gabinet_pacjent.activities.DownloadAppActivity;
import com.draralia.drwidget_gabinet_pacjent.activities.MainActivity;
import com.weldanor.libdrwidgetseries.activities.AboutDrWidgetActivity;
import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.UserType;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23: the "are you a doctor" question, the adverts and the exit confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AdvertsTest {

    @Rule
    public final TestRule hosts = Hosts.rule();

    @Test
    public void firstStartMakesADoctorWhoGetsTheAdverts() {
        // this app answers the question itself: its screens store every user as a doctor
        Activity start = Hosts.splash();
        // The first start lands on DownloadAppActivity with userType "1" already stored, and no
        // user-type dialog fragment is attached.
        assertTrue(start instanceof DownloadAppActivity);
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(start).getString("userType", null));
        assertNull(fragments(start).findFragmentByTag(FragmentDialogUtil.UserDialog.TAG));
        // the full-screen advert is the adverts server's script
        WebView script = (WebView) advert(start).advert;
        // The advert is loaded as HTML data with a base URL, and that data must reference the mock
        // adverts server's script for the big banner.
        assertTrue(shadowOf(script).getLastLoadDataWithBaseURL().data.contains(
                Hosts.adverts.baseUrl() + "drwidget/advert.js?type=big_banner&kind=Android&app=drw_patient"));
        // Close removes the dialog; after the looper runs, the tag lookup returns null.
        advert(start).requireView().findViewById(R.id.ibClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(advert(start));

        // back asks before closing
        back(start);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(start.getString(R.string.exit), shadowOf(exit).getMessage());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.isFinishing());
        back(start);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());

        // the next start shows it again; the main screen then shows the database's doctor
        // adverts, each opening its address
        assertNotNull(advert(Hosts.splash()));
        Activity main = Hosts.login("jan.kowalski", "Haslo123");
        // Clicking the full-screen advert opens its address and dismisses the dialog.
        advert(main).advert.performClick();
        Hosts.idle();
        assertEquals("https://www.example.com/dla-lekarzy", opened(main));
        assertNull(advert(main));
        // advert clicks less than 3 s apart count once
        Hosts.idle();
        Hosts.idle();
        // The header advert is the first child of flAdvertHeader, and it opens a different address
        // from the full-screen advert.
        ImageView small = (ImageView) ((ViewGroup) main.findViewById(R.id.flAdvertHeader)).getChildAt(0);
        small.performClick();
        Hosts.idle();
        assertEquals("http://www.example.com/lekarz", opened(main));

        // once closed, the full-screen advert waits for the next start
        Activity again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup().get();
        Hosts.idle();
        assertNull(advert(again));
        assertTrue(((ViewGroup) again.findViewById(R.id.flAdvertHeader)).getChildAt(0) instanceof ImageView);
    }

    @Test
    public void theQuestionStoresTheAnswerOnce() {
        // the library's screen started with the splash's flags asks on the first start
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutDrWidgetActivity.class);
        // The two flags mark the intent as the splash marks its own, which makes the about screen
        // ask the question.
        AbstractSplashActivity.putCloseQuestionFlag(intent);
        AbstractSplashActivity.putAdvertFlag(intent);
        Activity about = Robolectric.buildActivity(AboutDrWidgetActivity.class, intent).setup().get();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.getString(R.string.userQuestion), shadowOf(question).getMessage());
        // The neutral button answers "patient", which is then stored, so isDoctor reads false.
        question.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Hosts.idle();
        assertEquals(UserType.PATIENT, CommonUtils.getUserType(about));
        assertFalse(FragmentDialogUtil.UserDialog.isDoctor(about));

        Activity next = Robolectric.buildActivity(AboutDrWidgetActivity.class, intent).setup().get();
        // The stored answer stops a second start from attaching the question again.
        assertNull(fragments(next).findFragmentByTag(FragmentDialogUtil.UserDialog.TAG));
    }

    @Test
    public void theQuestionTurnsWithTheScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutDrWidgetActivity.class);
        AbstractSplashActivity.putCloseQuestionFlag(intent);
        AbstractSplashActivity.putAdvertFlag(intent);
        ActivityController<AboutDrWidgetActivity> about = Robolectric.buildActivity(AboutDrWidgetActivity.class, intent).setup();
        // recreate replaces the activity, so about.get() afterwards returns the new instance.
        about.recreate();
        Hosts.idle();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(about.get().getString(R.string.userQuestion), shadowOf(question).getMessage());
        Context context = question.getContext();
        // The dialog's context may be wrapped several times; the loop unwraps it until it reaches
        // an Activity, and the cast assumes each wrapper is a ContextWrapper.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        assertSame(about.get(), context);
    }

    @Test
    public void closingAnAdvertOnAScreenStartedWithoutExtras() {
        Activity about = Robolectric.buildActivity(AboutDrWidgetActivity.class).setup().get();
        // The advert is shown on an about screen whose intent has no extras at all.
        AdvertDialog.displayAdvert(fragments(about), new ImageView(about));
        shadowOf(Looper.getMainLooper()).idle();
        advert(about).requireView().findViewById(R.id.ibClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(advert(about));
        // The extra is read with a default of true, so reading false means closing wrote it into
        // the intent.
        assertFalse(about.getIntent().getBooleanExtra("DISPLAY_ADERT", true));
    }

    @Test
    public void imageOnlyAdvertsLoadFromADatabaseWithoutAddresses() {
        Hosts.drugDatabase();
        Context app = RuntimeEnvironment.getApplication();
        // Dropping o_url leaves a database without advert addresses, yet one image-only advert and
        // a banner still load.
        DataBase.getInstance(app).db.execSQL("DROP TABLE o_url");
        DB.getInstance(app).createAdvertsWithOnlyImage(app, "big_banner");
        assertEquals(1, DB.images.size());
        assertNotNull(DB.getInstance(app).createBigAdvertWithOnlyImage(app, "big_banner", false).banner);
    }

    @Test
    public void anAdvertWithAnAddressIsNotImageOnlyAfterTheFirstDownload() {
        Context app = RuntimeEnvironment.getApplication();
        // The DB instance is created before the drug database is loaded; the null result shows a
        // banner with an address is not treated as image-only.
        DB.getInstance(app);
        Hosts.drugDatabase();
        assertNull(DB.getInstance(app).createBigAdvertWithOnlyImage(app, "doctor_big_banner", false));
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FragmentManager fragments(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    private static AdvertDialog advert(Activity activity) {
        // Returns null when no advert dialog is attached, which the tests use to check that one
        // was closed.
        return (AdvertDialog) fragments(activity).findFragmentByTag(AdvertDialog.DIALOG_TAG);
    }

    private static String opened(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails if the started intent is not a view intent, and throws if no activity was started
        // at all.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
