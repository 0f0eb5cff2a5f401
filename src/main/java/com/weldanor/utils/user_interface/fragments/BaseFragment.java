package com.weldanor.utils.user_interface.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.NavigateActivity;
import com.weldanor.utils.user_interface.navigation.OnAdvertFilter;
import com.weldanor.utils.user_interface.progress_indicator.OnProgressListener;
import com.draralia.drwidget_gabinet_pacjent.R;

/**
 * <p>Klasa <code>BaseFragment</code> służy jako klasa bazowa dla
 * wszystkich fragmentów.</p>
 */
public abstract class BaseFragment extends Fragment {
	/** Referencja do listenera obsugi procesu */
	public OnProgressListener onProgressListener = null;
	/** Wynik pracy AsynckTask */
	public Object asyncResult = null;
	/** Zadanie asynchroniczne do wykonania jako operacja niezalezna od fragmentu */
	public AsyncFragment startTask = null;
	/** Listener filtrowania reklam */
	public OnAdvertFilter onAdvertFilter = null;
	/** Zmienna identyfikująca wyświetlenie reklamy */
	public boolean advertDisplayed = false;

	/**
	 * Klas pomocnicza wykorzystywana przez fragmenty do wykonania procesów asynchronicznie
	 */
	public class AsyncFragment extends AsyncTask<Void, Void, Object> {
		/** Konstruktor AsyncFragment dla klasy BaseFragment */
		public AsyncFragment() {
		}

		@Override
		public void onPreExecute() {
			// onStartAction is paired with onFinishAction in onCancelled or onPostExecute.
			if(onProgressListener != null) onProgressListener.onStartAction();
		};
		
		@Override
		public Object doInBackground(Void... nothings) {
			Log.v(BaseFragment.class.getName(), "doInBackground");
			// Runs on a worker thread, so subclass doInBackground must not touch views.
			return BaseFragment.this.doInBackground();
		}
		
		@Override
		public void onCancelled() {
			super.onCancelled();
			
			// A cancelled task also ends the progress indicator, because onPostExecute is not
			// called then.
			if(onProgressListener != null) onProgressListener.onFinishAction();
		}

		@Override
		public void onPostExecute(Object result) {
			//jeżeli widok jest podpięty (fragment do niego aplikuje wartości) i jest powiązana aktywność
			if (getView() != null && getActivity()!=null) {
				// advertDisplayed is reset before the subclass runs. A subclass may set it to true
				// to stop the small advert below.
				advertDisplayed = false;

				BaseFragment.this.onPostExecute(result);

				// onAdvertFilter must be a BaseActivity because of this cast.
				if(onAdvertFilter != null && !advertDisplayed) {
					((BaseActivity) onAdvertFilter).setSmallAdvert();
					advertDisplayed = true;
				}

				//oznaczenie jako wykonane
				asyncResult = result;

				// When the view or activity is gone, the result is dropped and asyncResult stays
				// null. The task is then rerun on the next onActivityCreated.
				if (onProgressListener != null) onProgressListener.onFinishAction();
			}
		}
	}

	/**
	 * Przesłonięta metoda <code>onActivityCreated</code> służąca customizowaniu elementów stworzonej <code>Activity</code>.</br>
	 * Wewnątrz metody <code>onActivateCreated</code> realizowana jest obsługa procesu wykonywanych w tle czynności.</br>
	 * 
	 * @param savedInstanceState - <code>Bundle</code>, wartości zapisane instancji aktywności </br>
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		AppCompatActivity activity = (AppCompatActivity) getActivity();
		if (activity != null) {
			TrackingApplication.trackerReport(activity, this);
			activity.invalidateOptionsMenu();
		}

		//pobranie listenera obsługi procesu
		if(activity instanceof OnProgressListener) {
			onProgressListener = (OnProgressListener)activity;
		} else {
			// Without a listener, all progress callbacks are skipped.
			Log.w(BaseFragment.class.getName(), String.format("Activity: %s is not a instanceof %s", activity, OnProgressListener.class.getName()));
		}
		
		//jeżeli wcześniej wykonana operacja istnieje
		if(startTask!= null && asyncResult != null) {
			// A retained fragment keeps startTask and asyncResult across recreation, so the
			// finished result is replayed instead of loading again.
			onPostExecute(asyncResult);
			
			if (savedInstanceState != null) onRestoreFragmentState();
			
		//jeżeli oepracje muszą zostać wykonane ponownie / pierwszy raz
		} else {
			// An AsyncTask can execute only once, so each run needs a new instance.
			startTask = new AsyncFragment();
			startTask.execute();
		}
	}

	public void onBackPressed() {
		advertDisplayed = false;
		if(onAdvertFilter != null) {
			((BaseActivity) onAdvertFilter).setSmallAdvert();
			advertDisplayed = true;
		}
	}

	/**
	 * <p>Metoda <code>onRestoreFragmentState</code> służy do przywracania zapisanych stanów fragmentu</p>
	 */
	public void onRestoreFragmentState() {
	}

	/**
	 * <p>Metoda <code>onCreate</code> włącza zachowywanie instancji fragmentów, które nie mają fragmentu nadrzędnego.</p>
	 * 
	 * @param savedInstanceState wartości zapisane instancji aktywności
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Nested fragments cannot be retained, so only top-level fragments keep their instance.
		if(getParentFragment() == null ) {
			setRetainInstance(true);
		}
	}

	/**
	 * <p>Metoda <code>onCreateOptionsMenu</code> służy do obsługi menu.</p>
	 * 
	 * @param menu menu widoku
	 * @param inflater inflater menu
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.emptymenu, menu);
	}
	
	/**
	 * <p><code>onSaveInstanceState</code> zapisuje argumenty fragmentu w stanie instancji.</p>
	 * 
	 * @param outState obiekt <code>Bundle</code> zawierający zapisane wartości
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Arguments are saved under ARGUMENTS_KEY.
		if(getArguments() !=null) outState.putBundle("ARGUMENTS_KEY", getArguments());
	}
		
	/**
	 * Przesłonięta metoda <code>onDestroy</code> w celu zatrzymania wykonywanego <code>Task</code>.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//zatrzymanie aktywnego procesu
		if(startTask != null && startTask.getStatus() != AsyncTask.Status.FINISHED)
			startTask.cancel(true);
	}

	@Override
	public void onResume() {
		//reset ustawionego reklamowanego leka
		if(getActivity() != null && getActivity() instanceof NavigateActivity) {
			NavigateActivity activity = (NavigateActivity)getActivity();
			Log.d("SET_DR_AD", "null");
			// The preferences file is named after the application enum. A null value removes
			// DRUG_FOR_ADVERT, and this happens before super.onResume.
			SharedPreferences.Editor editor = activity.getSharedPreferences(UpdateUtils.Application.fromContext(activity).name(), Context.MODE_PRIVATE).edit();
			editor.putString("DRUG_FOR_ADVERT", null);
			editor.apply();
		}

		super.onResume();

		advertDisplayed = false;
		if(onAdvertFilter != null) {
			((BaseActivity) onAdvertFilter).setSmallAdvert();
			advertDisplayed = true;
		}

		BaseActivity activity = getActivityBase();
		if(activity instanceof NavigateActivity) {
			((NavigateActivity) activity).getCurrentLevel(false);
		}
	}

	/**
	 * 
	 * @return BaseActivity
	 */
	public BaseActivity getActivityBase() {
		// The host must be a BaseActivity.
		return (BaseActivity)getActivity();
	}
	
	/**
	 * <p>Metoda <code>doInBackground</code> służy do wykonywania operacji w tle.</p>
	 * 
	 * @return wynik wykonanej operacji
	 */
	public Object doInBackground() {
		// The default returns a non-null result, so asyncResult becomes non-null and the replay
		// path in onActivityCreated can be taken.
		return new Object();
	}

	/**
	 * <p>Metoda <code>onPostExecute</code> służy do operacji na widoku po zkaończonych operacjach w tle.</p>
	 * 
	 * @param result, obiekt typu <code>Object</code> zawiera w sobie wynik wykonanego zadania w metodzie <code>doInBackground</code>
	 */
	public void onPostExecute(Object result) { }
}
