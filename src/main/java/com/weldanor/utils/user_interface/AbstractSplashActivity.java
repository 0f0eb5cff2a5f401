/*
 * A splash screen base class that checks the embedded database in the background and then moves
 * on. onCreate may force the default locale to Utils.PL and inflate an optional layout. onStart
 * then starts loader 0, whose task returns a State. onLoadFinished(State) turns that State into
 * navigation: OK opens the subclass's createOnSuccesIntent target with the close-question and
 * advert flags, NO_DATA hands over to UpdateActivity, and DOWNLOADING checks again later.
 */
package com.weldanor.utils.user_interface;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.embeded.DataBase;
import com.weldanor.utils.updateDbWithReminders.UpdateActivity;

import java.util.Locale;

/**
 * Klasa pozwalająca na utworzenie splasha, który
 * ładuje w tle bazę danych.
 */

public abstract class AbstractSplashActivity extends AppCompatActivity
        implements  LoaderManager.LoaderCallbacks {

    public static final int clinitFlag=0;

    /**
     * onLoadFinished acts only on OK, NO_DATA and DOWNLOADING. A null result, which the loader
     * returns after an error, matches no branch and leaves the splash on screen.
     */
    public enum State {
        OK, UNKNOWN_ERROR, NO_DATA, DOWNLOADING
    }

  public static void putAdvertFlag(Intent intent) {
      intent.putExtra("DISPLAY_ADERT", true);
  }

    public static void putCloseQuestionFlag(Intent intent) {
        intent.putExtra("ASK_BEFORE_CLOSE", true);
    }

    public static void putDontAskIsADoctorQuestionFlagAndSetUserADoctor(Context context, Intent intent) {
        intent.putExtra("ASK_IF_IS_A_DOCTOR", false);
        // zapisanie użytkownika jako lekarza
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("userType", "1");
        editor.apply();
    }

    /**
     * Subclasses override this to give a layout resource; the default null makes onCreate skip
     * setContentView.
     */
    public Integer getContentView(){
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Translation stays on unless TRANSLATED is stored as true; a missing key or a stored
        // false both leave it on.
        boolean translate = true;
        if (prefs.contains("TRANSLATED")) {
            translate = !prefs.getBoolean("TRANSLATED", false);
        }
        if (translate) {
            Locale defaultLocale = Utils.PL;
            Locale.setDefault(defaultLocale);
            Configuration conf = getResources().getConfiguration();
            conf.setLocale(defaultLocale);
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        Integer contentId = getContentView();
        if (contentId != null) {
            this.setContentView(contentId);
        }
    }

    @Override
    public Loader<State> onCreateLoader(int id, Bundle args) {
        return new BackgroundLoader.SpalshLoader<>(this, context -> {
            State res;
            DataBase dataBase = DataBase.getInstance(getApplicationContext());
            boolean isOpen = DataBase.isOpen(context, dataBase);
            // The result is NO_DATA only when the database is not open and dataBase.app.hasDb() is
            // true; every other combination reports OK.
            if (!isOpen && dataBase.app.hasDb()) {
                res =  State.NO_DATA;
            } else {
                res = State.OK;
            }
            return res;
        });
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // nothing to do
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onLoadFinished((State) data);
    }


    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with id 0, so returning to this screen delivers its
        // held result instead of always starting a fresh check.
        getLoaderManager().initLoader(0, null, this);
    }

    public final void onLoadFinished(State state) {
        if (State.OK == state ) {
            Intent intent = createOnSuccesIntent();
            putCloseQuestionFlag(intent);//pytanie przy zamknieciu czy aby na pewno
            putAdvertFlag(intent); //pokazywanie prezentacji/reklamy
            CommonUtils.setPreferencesBooleanValue(this, "DISPLAY_ADERT", true);
            startActivity(intent);
            finish();
        } else if (state == State.NO_DATA) {
            // getClass() gives the concrete subclass, which is passed as the NEXT_ACTIVITY extra
            // so the update screen knows which splash started it.
            Class nextActivity = this.getClass();
            Intent intent = new Intent(this, UpdateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("NEXT_ACTIVITY", nextActivity);
            startActivity(intent);
            finish();
        } else if (state == State.DOWNLOADING) {
            // Restarting loader 0 after 4000 ms repeats the check, so DOWNLOADING keeps polling
            // every four seconds until another state arrives.
            new Handler().postDelayed(()-> getLoaderManager().restartLoader(0, null, this), 4000);
        }
    }

    public abstract Intent createOnSuccesIntent();
}
