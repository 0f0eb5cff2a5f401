/*
 * Base activity that wraps every screen's content in a common advert layout with a toolbar, a
 * logo, a header advert slot and an overlaid progress fragment. Adverts are built by
 * advertFromBitmap from a stored Banner bitmap, a gif web view or an HTML web view fetched from
 * the advert server, and the replies are cached in fields. onCreate forces the locale, reads the
 * intent extras and may show a user-type dialog and a full-screen advert. onResume and dialog
 * dismissal refresh the small advert. The loader callbacks only drive the progress indicator and a
 * subclass hook. Activity launches are delayed and animated.
 */
package com.weldanor.utils.user_interface;

import android.annotation.SuppressLint;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.AppSeries;
import com.weldanor.utils.SentryUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.api.HtmlAdverts;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.db.embeded.DB;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter;
import com.weldanor.utils.user_interface.navigation.device.AbstractNavigation;
import com.weldanor.utils.user_interface.navigation.device.SingleCollumnNavigation;
import com.weldanor.utils.user_interface.progress_indicator.OnProgressListener;
import com.weldanor.utils.user_interface.progress_indicator.ProgressFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

import io.sentry.Sentry;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;

/**
 * T only fills the loader callback signatures; onLoadFinished ignores the data it receives.
 */
public abstract class BaseActivity<T> extends AppCompatActivity implements OnProgressListener, OnAdvertFilter, DialogInterface.OnDismissListener, LoaderManager.LoaderCallbacks<T> {

    /**
     * These hold the server's reply for the small and the full advert, filled by advertFromBitmap
     * after a successful fetch so that later calls skip the request.
     */
    public String htmlAdvertLinkSmall;
    public String htmlAdvertLinkBig;
    /**
     * Created with the activity, so its delayed launches run on the thread that built the
     * activity.
     */
    public final Handler handler = new Handler();
    public Toolbar toolbar;
    public ImageView logo;
    /**
     * Null until setContent finds or adds the fragment, which is why startAction and stopAction
     * check it first.
     */
    public ProgressFragment progressFragment = null;
    /**
     * Set from the ASK_BEFORE_CLOSE extra; onBackPressed asks for confirmation only when this is
     * true and the back stack is empty.
     */
    public boolean askBeforeClose = false;
    /**
     * Stays false when the intent has no extras, even though the extra itself defaults to true.
     */
    public boolean askIfIsADoctor = false;
    /**
     * Holds the toolbar's navigation icon after it is removed for the MY_DR app.
     */
    public Drawable navIcon;
    public View toolbarShadow;
    public String activityTheme = "NORMAL";

    /**
     * Checks are made in order: no banner and no network gives null; a stored image is used when
     * fromDb is set or a non-gif banner is offline; a gif banner gets a web view; DR_WIDGET apps
     * other than GABINET get an HTML web view; any other case falls back to the stored image or
     * null. drugName is used only when a cached link exists.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public View advertFromBitmap(final Banner banner, boolean fullAdvert, String drugName, boolean fromDb) {

        // Without a banner there is nothing to show offline, so no view is built.
        if (banner == null && !Utils.isNetworkAvailable(this)) return null;

        // Example: a non-gif banner with fromDb false while offline returns its bitmap view. A gif
        // banner while offline skips this step and renders its own HTML below, which needs no
        // request.
        if (banner != null && (fromDb || (!banner.gif && !Utils.isNetworkAvailable(this)))) {
            return createAdvertFromDb(banner, fullAdvert);
        }

        if (banner != null && banner.gif) {
            WebView webView = new WebViewLollipopFixed(this);
            webView.setWebChromeClient(new WebChromeClient());
            // Swapping the full width for auto lets the gif keep its natural size instead of
            // stretching to the view.
            webView.loadData(banner.gifHtml.replace("width: 100%", "width: auto"), "text/html; charset=utf-8",
                    "utf-8");
            webView.setOnClickListener(new AdvertClickListener(this, banner, fullAdvert));
            return webView;
        }

        // The HTML advert path is used only by apps in the DR_WIDGET series, with GABINET left
        // out.
        boolean shouldLoadHtml = UpdateUtils.Application.fromContext(this).getAppSeries() == AppSeries.DR_WIDGET
                && UpdateUtils.Application.fromContext(this) != UpdateUtils.Application.GABINET;
        if (shouldLoadHtml) {
            String link;
            WebView webView = new WebViewLollipopFixed(this);
            webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // JavaScript is enabled for the HTML advert content loaded below.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            // Overview mode with a wide viewport scales the advert page down to fit the view's
            // width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);

            // A previously fetched advert link is reused instead of asking the server again
            link = (fullAdvert ? htmlAdvertLinkBig : htmlAdvertLinkSmall);
            if (link != null && !link.isEmpty()) {
                // The cached reply goes through AppUtils.calculateHtmlAdvertsLink with the advert
                // size before it is loaded.
                link = AppUtils.calculateHtmlAdvertsLink(this, link, fullAdvert);
                String baseUrl = null;
                if (drugName != null) {
                    // The registered sign is removed from the drug name before it becomes the path
                    // of the base URL.
                    drugName = drugName.replaceAll("\u00ae", "");
                    Log.d("DRUG_NAME_HTML", drugName);
                    baseUrl = String.format("http://www.test.pl/%s", drugName);
                }
                Log.d("HTML_ADVERT_LINK", link);
                // With no drug name the base URL stays null.
                webView.loadDataWithBaseURL(baseUrl, link, "text/html", "utf-8", null);
            } else {
                // The task is given the web view and the advert size as well as the request link.
                AsyncTask<String, Integer, String> task = new HtmlAdverts(this, webView, fullAdvert);
                // The base address comes from the adverts.url system property, with a fallback.
                // The placeholders become big_banner or banner, Android, and an app code: calcmed
                // for MED_CALC, the link name of the DRUG_BASE_POLPHARMA entry for ICD10, and the
                // current app's own link name otherwise.
                link = String.format(System.getProperty("adverts.url", "http://api.adverts.example/") + "drwidget/banner" +
                                ".php?type=%s&kind=%s&app=%s", "##BANNER##", "##KIND##",
                        "##APP##").
                        replace("##BANNER##", fullAdvert ? "big_banner" : "banner").
                        replace("##KIND##", "Android").
                        replace("##APP##", AppUtils.isApp(this, UpdateUtils.Application
                                .MED_CALC) ?
                                "calcmed" :
                                AppUtils.isApp(this, UpdateUtils.Application
                                        .ICD10) ? UpdateUtils.Application
                                        .DRUG_BASE_POLPHARMA.getAppForLinks() :
                                        UpdateUtils.Application.fromContext(this)
                                                .getAppForLinks());
                // Stays empty when the request fails, so the code below falls back to the stored
                // image.
                String result = "";
                try {
                    // Waits up to 10 seconds for the server's reply. A timeout leaves result empty
                    // and cancels the task.
                    result = task.execute(link).get(10000, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | ExecutionException e) {
                    // The advert size and URL go into a breadcrumb sent with the exception; the
                    // breadcrumbs are cleared afterwards so they are not attached to later events.
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("fullAdvert", String.valueOf(fullAdvert));
                    extra.put("link", link);
                    SentryUtils.createBreadcrumb(this,
                            "Reklamy", "Błąd tworzenia reklamy html", extra, null);
                    Sentry.captureException(e);
                    Sentry.clearBreadcrumbs();
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    // cancel(true) also interrupts the background thread if the task is still
                    // running.
                    task.cancel(true);
                    e.printStackTrace();
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("fullAdvert", String.valueOf(fullAdvert));
                    extra.put("link", link);
                    SentryUtils.createBreadcrumb(this,
                            "Reklamy", "Błąd tworzenia reklamy html", extra, null);
                    Sentry.captureException(e);
                    Sentry.clearBreadcrumbs();
                }
                // This method does not load result into the returned web view itself. The cached
                // value lets the next call take the cached-link branch.
                if (result != null && !result.isEmpty()) {
                    if (fullAdvert) htmlAdvertLinkBig = result;
                    else htmlAdvertLinkSmall = result;
                } else {
                    // banner may be null here, and createAdvertFromDb then returns null.
                    return createAdvertFromDb(banner, fullAdvert);
                }
            }

            return webView;
        }
        
        // Reached only by apps outside the HTML path and without a gif banner.
        return banner != null ? createAdvertFromDb(banner, fullAdvert) : null;
    }

    /**
     * Has no effect until setContent has found the toolbar logo.
     */
    public void changeLogo(int drawable) {
        if (this.logo != null) this.logo.setImageResource(drawable);
    }

    /**
     * Returns null when the banner or its bitmap is missing. Otherwise the image view fits the
     * bitmap and opens the banner on click.
     */
    public final ImageView createAdvertFromDb(Banner banner, boolean fullAdvert) {
        ImageView advert = new ImageView(this);
        if (banner != null && banner.banner != null) {
            advert.setImageBitmap(banner.banner);
            advert.setAdjustViewBounds(true);
            advert.setScaleType(ImageView.ScaleType.FIT_CENTER);
            advert.setOnClickListener(new AdvertClickListener(this, banner, fullAdvert));
        } else {
            return null;
        }
        return advert;
    }

    /**
     * An indexUrl of 0 tracks the large or the regular address. Any other value uses the large
     * address or urlLink; when that is blank, the DRUG_BASE_POLPHARMA app shows an information
     * dialog instead. Any exception is reported to Sentry and swallowed.
     */
    private void onAdvertClicked(Banner banner, boolean fullAdvert) {
        try {
            if (banner.indexUrl == 0) {
                Banner.trackBanner(this,
                        fullAdvert ? Uri.parse(banner.largeUrlAddress) : Uri.parse(banner
                                .urlAddress),
                        fullAdvert);
            } else {
                String uri = fullAdvert ? banner.largeUrlAddress : banner.urlLink;
                // defaultIfBlank turns null and whitespace-only links into an empty string, so
                // both count as missing.
                if (!StringUtils.defaultIfBlank(uri, "").isEmpty()) {
                    Banner.trackBanner(this, Uri.parse(uri), fullAdvert);
                } else if (AppUtils.isApp(this, UpdateUtils.Application.DRUG_BASE_POLPHARMA)) {
                    String dialogNeutral = getString(R.string.dialogTrackBannerFalseNeutral);
                    // The message is the neutral text, two blank lines, then the company-name
                    // string formatted with that same neutral text.
                    FragmentDialogUtil.createAlertDialog(this, TextUtils.concat(dialogNeutral, "\n")
                                    + "\n"
                                    + "\n"
                                    + getString(R.string.dialogCompanyName, dialogNeutral), null,
                            getString(R.string.exit), null, null, null,
                            getString(R.string.dialogTrackBannerFalseTitle), null, null).
                            show(getSupportFragmentManager(), FragmentDialogUtil.class.getName());
                }
            }
        } catch (Exception e) {
            SentryUtils.createBreadcrumb(this, "E-booki", "Funkcja zarządzająca e-bookami", null,
                    null);
            Sentry.captureException(e);
            Sentry.clearBreadcrumbs();
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        super.finishActivity(requestCode);
    }

    /**
     * Navigation hooks do nothing here; subclasses override them, and onBackPressed calls
     * navigateBack before the default back handling.
     */
    public void navigate(BaseFragment fragment, NavigationLevel level) {

    }

    public void navigateBack() {

    }

    /**
     * Called from onCreate after the action bar setup and before the extras are read.
     */
    public void onPreCreate() {

    }

    /**
     * On a tablet with multi-column navigation, a fragment in content tagged FULL_SCREEN wins,
     * then content3, then content2. Otherwise, or when those are empty, the fragment in content is
     * returned, which may be null.
     */
    public BaseFragment getActiveFragment() {
        FragmentManager manager = getSupportFragmentManager();

        boolean multiColumnLayout = Utils.isTablet(this) && !(AbstractNavigation.device instanceof
                SingleCollumnNavigation);

        if (multiColumnLayout) {
            BaseFragment fragment = (BaseFragment) manager.findFragmentById(R.id.content);
            if (fragment != null && fragment.getTag() != null && fragment.getTag().endsWith("FULL_SCREEN")) {
                return fragment;
            }
            Fragment fragment3 = manager.findFragmentById(R.id.content3);
            if (fragment3 != null)
                return (BaseFragment) fragment3;

            Fragment fragment2 = manager.findFragmentById(R.id.content2);
            if (fragment2 != null)
                return (BaseFragment) fragment2;
        }

        return (BaseFragment) manager.findFragmentById(R.id.content);
    }

    /**
     * With the default null, setSmallAdvert only clears the header slot; subclasses supply the
     * advert.
     */
    public View getSmallAdvert() {
        return null;
    }

    /**
     * ADVERT_ON defaults to true only when the intent has extras; with no extras no advert is
     * shown. The user must also pass the doctor check. Launches made through startActivity set
     * ADVERT_ON to false.
     */
    public View getFullScreenAdvert() {
        Bundle args = getIntent().getExtras();

        boolean showAdvert = false;
        if (args != null) {
            showAdvert = args.getBoolean("ADVERT_ON", true);
        }
        if (showAdvert && FragmentDialogUtil.UserDialog.isDoctor(this)) {
            Banner bigBanner = DB.getInstance(this).getBigAdvert(this);
            return advertFromBitmap(bigBanner, true, null, false);
        } else {
            return null;
        }
    }

    @Override
    public void onBackPressed() {
        // Confirmation is asked only at the root of the back stack; deeper presses pop normally.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && askBeforeClose) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.yes, (dialog, which) -> finish());
            builder.setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss());
            builder.setMessage(getString(R.string.exit))
                    .setTitle(getString(R.string.app_name))
                    .setIcon(R.drawable.ic_launcher);
            // The builder is shown through a fragment dialog on the support fragment manager
            // instead of being shown directly.
            FragmentDialogUtil.ConvertedDialog dialog = new FragmentDialogUtil.ConvertedDialog();
            dialog.builder = builder;
            dialog.show(getSupportFragmentManager(), FragmentDialogUtil.class
                    .getName());
        } else {
            // The navigateBack hook runs first, then the header advert is rebuilt, then the
            // default back behaviour pops or finishes.
            navigateBack();
            setSmallAdvert();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Unless TRANSLATED is stored as true, the locale is forced to Utils.PL for this
        // activity's resources and as the JVM default.
        if (!pref.contains("TRANSLATED")
                || !pref.getBoolean("TRANSLATED", false)) {
            Locale locale = Utils.PL;
            Locale.setDefault(locale);
            Configuration configuration = getResources().getConfiguration();
            configuration.setLocale(locale);
            getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setIcon(R.drawable.dr_widget);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        onPreCreate();
        boolean advertOn = false;
        if (extras != null) {
            askBeforeClose = extras.getBoolean("ASK_BEFORE_CLOSE", false);
            askIfIsADoctor = extras.getBoolean("ASK_IF_IS_A_DOCTOR", true);
            // The full-screen advert needs both the DISPLAY_ADERT intent extra and the same flag
            // in the preferences file named after the current application enum.
            if (extras.getBoolean("DISPLAY_ADERT", false) &&
                    getSharedPreferences(UpdateUtils.Application.fromContext(this).name()
                            , MODE_PRIVATE).getBoolean("DISPLAY_ADERT", false)) {
                advertOn = true;
            }
        }

        // After recreation only the advert is shown again; the user-type dialog is considered only
        // on a fresh start.
        if (savedInstanceState != null) {
            if (advertOn) {
                View advert = getFullScreenAdvert();
                if (advert != null) AdvertDialog.displayAdvert(getSupportFragmentManager(), advert);
            }
        } else {
            if (askIfIsADoctor) {
                String fragmentName = FragmentDialogUtil.UserDialog.TAG;
                // Any non-blank stored userType counts as answered, so the dialog is skipped.
                boolean isADoctor = StringUtils.isNotBlank(PreferenceManager.getDefaultSharedPreferences(this)
                        .getString("userType", null));
                FragmentManager manager = getSupportFragmentManager();
                // The tag lookup keeps a second copy of the dialog from being added.
                if (!isADoctor && manager.findFragmentByTag(fragmentName) == null) {
                    new FragmentDialogUtil.UserDialog().show(manager, fragmentName);
                }
            }
            if (advertOn) {
                View advert = getFullScreenAdvert();
                if (advert != null) AdvertDialog.displayAdvert(getSupportFragmentManager(), advert);
            }
        }
    }

    // No real loader is created; the callbacks only drive the progress indicator
    @Override
    public final Loader<T> onCreateLoader(int id, Bundle args) {
        // The progress is shown and then hidden again at once through onLoadFinished, which also
        // runs the subclass hook.
        setProgressVisible(true);
        onLoadFinished(null, null);
        return null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        setSmallAdvert();
    }

    @Override
    public void onFinishAction() {
        // Posted to the UI thread because progress callbacks may come from other threads.
        runOnUiThread(stopAction);
    }

    /**
     * Hook run each time onCreateLoader completes, from onStart.
     */
    public void onLoadFinished() {

    }

    @Override
    public final void onLoadFinished(Loader<T> loader, T data) {
        onLoadFinished();
        setProgressVisible(false);
    }

    @Override
    public final void onLoaderReset(Loader<T> loader) {
        setProgressVisible(true);
        loader.reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button acts as back. Every item returns true, so no item reaches other
        // handlers.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setSmallAdvert();
        // NavigateActivity is left out of tracking here.
        if (!(this instanceof NavigateActivity)) TrackingApplication.trackerReport(this, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loader id 0 drives the progress and onLoadFinished hook chain each time the activity
        // starts.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStartAction() {
        runOnUiThread(startAction);
    }

    /**
     * The fragment's commit is asynchronous, so its indicator view may not exist yet;
     * setVisibility then does nothing.
     */
    public final Runnable startAction = () -> {
        if (this.progressFragment != null)
            progressFragment.setVisibility(true);
    };
    /**
     * Hides the indicator, with the same null guard as startAction.
     */
    public final Runnable stopAction = () -> {
        if (this.progressFragment != null)
            progressFragment.setVisibility(false);
    };

    /**
     * Every setContentView overload goes through setContent, so all screens get the advert layout.
     */
    @Override
    public void setContentView(View view) {
        setContent(view);
    }

    public void setContent(View view) {
        // The frame comes from advert_layout; the caller's view goes inside its flAdvertContent.
        super.setContentView(R.layout.advert_layout);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbarShadow = findViewById(R.id.toolbar_shadow);

        // For MY_DR, the first non-null navigation icon is kept in navIcon and then removed from
        // the toolbar; setLogoSize repeats this after layout changes.
        if (AppUtils.isApp(this, UpdateUtils.Application.MY_DR)) {
            if ((navIcon == null) && (toolbar.getNavigationIcon() != null))
                navIcon = toolbar.getNavigationIcon();
            toolbar.setNavigationIcon(null);
        }
        if (toolbarShadow != null) {
            toolbarShadow.setVisibility(View.GONE);
        }
        if (this.toolbar != null) {
            // Both elevation and translationZ are set to 30 so the toolbar casts a shadow over the
            // content.
            this.toolbar.setElevation(30.0f);
            this.toolbar.setTranslationZ(30.0f);
            this.toolbar.onRtlPropertiesChanged(View.LAYOUT_DIRECTION_RTL);
            setSupportActionBar(this.toolbar);

            logo = this.toolbar.findViewById(R.id.toolbar_logo);
            if (logo != null) {
                // The logo is resized on every layout change, since the toolbar height is known
                // only after layout.
                logo.addOnLayoutChangeListener((view1, left, top, right, bottom, oldLeft, oldTop,
                                               oldRight, oldBottom) -> setLogoSize(toolbar));
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The action bar's own logo is turned off; the toolbar_logo view is shown instead.
            getSupportActionBar().setLogo(R.drawable.dr_widget);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
        FrameLayout content = findViewById(R.id.flAdvertContent);
        if (content != null) {
            // If the layout lacks flAdvertContent, the view is not added anywhere.
            content.addView(view);
        }
        // The tag lookup reuses a fragment restored after recreation. A new one goes on
        // android.R.id.content, over the whole layout.
        progressFragment = (ProgressFragment) getSupportFragmentManager().findFragmentByTag("PROGRESS_TAG");
        if (progressFragment == null) {
            progressFragment = new ProgressFragment();
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(android.R.id.content, progressFragment, "PROGRESS_TAG");
            transaction.commit();
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            // With a null root, layout parameters from the XML root element are not applied.
            View view = inflater.inflate(layoutResID, null, false);
            setContent(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        setContent(view);
        // The params are dropped; only the view is placed in the advert layout.
        Log.w(BaseActivity.class.getName(), "Does not support LayoutParams");
    }

    private void setLogoSize(Toolbar toolbarView) {
        if (toolbarView != null && logo != null) {
            // The logo is a square 1.1 times the toolbar height, for example 56 px gives 61.6,
            // truncated to 61 px, pinned to the top right.
            int newSize = (int) (toolbarView.getHeight() * 1.1);
            logo.setLayoutParams(new FrameLayout.LayoutParams(newSize, newSize, Gravity.RIGHT | Gravity.TOP));
            if (AppUtils.isApp(this, UpdateUtils.Application.MY_DR)) {
                if ((navIcon == null) && (toolbar.getNavigationIcon() != null))
                    navIcon = toolbar.getNavigationIcon();
                toolbar.setNavigationIcon(null);
            }
        }
    }

    /**
     * Both cases post to the UI thread, so this may be called from any thread.
     */
    public void setProgressVisible(boolean show) {
        if (show) {
            runOnUiThread(startAction);
        } else {
            runOnUiThread(stopAction);
        }
    }

    public void setSmallAdvert() {
        // The header slot is cleared and refilled on the UI thread. It is called from onResume,
        // onDismiss and onBackPressed.
        runOnUiThread(() -> {
            FrameLayout content = findViewById(R.id.flAdvertHeader);
            if (content != null) {
                content.removeViewsInLayout(0, content.getChildCount());
                View advert = getSmallAdvert();
                if (advert != null) {
                    content.addView(advert);
                }
            }
        });
    }

    @Override
    public void startActivity(final Intent intent) {
        if (intent != null && handler != null) {
            // The launch runs 200 ms later with ADVERT_ON set to false and a scene transition. On
            // failure it falls back to a plain launch. The two-argument startActivity is not
            // overridden here, so it does not loop back. A null intent is ignored.
            handler.postDelayed(() -> {
                try {
                    intent.putExtra("ADVERT_ON", false);
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(BaseActivity.this);
                    try {
                        if (options != null)
                            startActivity(intent, options.toBundle());
                        else
                            BaseActivity.super.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseActivity.super.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 200);
        }
    }

    @Override
    public void startActivityForResult(final Intent intent, final int requestCode) {
        if (intent != null && handler != null) {
            // The launch runs 100 ms later with a scene transition, falling back to a plain launch
            // on failure. ADVERT_ON is not changed here, unlike startActivity.
            handler.postDelayed(() -> {
                try {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(BaseActivity.this);
                    try {
                        startActivityForResult(intent, requestCode, options.toBundle());
                    } catch (Exception e) {
                        e.printStackTrace();
                        BaseActivity.super.startActivityForResult(intent, requestCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 100);
        }
    }
}
