/*
 * Runs a BackgroungTask callback on a loader worker thread and returns its result.
 * loadInBackground passes the loader's context to the task and turns any Throwable into a logged
 * null. onStartLoading forces a fresh load and onStopLoading cancels it. SpalshLoader makes the
 * same load last at least one second and reports an interrupted pause to Sentry.
 */
package com.weldanor.utils.user_interface;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.weldanor.utils.SentryUtils;

import java.lang.ref.WeakReference;

public class BackgroundLoader<T> extends AsyncTaskLoader<T> {

    public static final String TAG = BackgroundLoader.class.getName();

    public Bundle args = null;
    /**
     * May be null, in which case loadInBackground skips the call and returns null.
     */
    public final BackgroungTask<T> background;

    public BackgroundLoader(Context context, Bundle args, BackgroungTask<T> background) {
        super(context);
        this.background = background;
        this.args = null;
    }

    /**
     * Wykonuje zadanie poza wątkiem UI.
     */
    @Override
    public T loadInBackground() {
        T state = null;
        if (background != null) {
            try {
                Context context = getContext();
                state = background.loadInBackground(context);
            }catch (Throwable e) {
              Log.e(TAG,e.getMessage(),e);
              return null;
            }
        }
        return state;
    }

    /**
     * Wymusza rozpoczęcie ładowania.
     */
    @Override
    public void onStartLoading() {
        // forceLoad runs the task even when a result is already held, so every start repeats the
        // work.
        forceLoad();
    }

    @Override
    public void onStopLoading() {
        cancelLoad();
    }

    public interface BackgroungTask<T> {
        T loadInBackground(Context context);
    }

    public static class SpalshLoader<T> extends BackgroundLoader<T> {
        public final WeakReference<Context> weakContext;

        public SpalshLoader(Context context, BackgroungTask<T> background) {
            super(context, null, background);
            this.weakContext = new WeakReference<>(context);
        }

        @Override
        public T onLoadInBackground() {
            long timeStarted= System.currentTimeMillis();
            T res = super.onLoadInBackground();
            long timeEnded=System.currentTimeMillis();
            // This is the time left to a one-second minimum: a 300 ms load gives 700 ms of sleep,
            // while a 1200 ms load gives -200 and no sleep.
            long timeSleep = timeStarted + 1000-timeEnded;
            if(timeSleep>0){
                try {
                    Thread.sleep(timeSleep);
                } catch (InterruptedException e) {
                    String tag = "SplashLoader";
                    String message = "Interrupted";
                    Log.v(tag, message);
                        // weakContext.get() returns null once the context has been collected.
                        SentryUtils.logSentryDefaultError(weakContext.get(), e,
                                "Splash",
                                "Błąd wczytywania splasha",
                                null);
                }
            }
          return res;
        }
    }



}
