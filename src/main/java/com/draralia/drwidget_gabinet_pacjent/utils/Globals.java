/*
 * Application object holding process-wide state: the logged user and token, cached visit and
 * dosage lists, visit adapters, department lookups, portal permissions and the active activity.
 * Components that reach the Application instance read and write these fields directly. Only
 * isLogging and prod are volatile, so only their writes are guaranteed visible across threads.
 * Implementing Configuration.Provider makes WorkManager take its configuration from this class
 * when it initialises on demand.
 */
package com.draralia.drwidget_gabinet_pacjent.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.weldanor.utils.TrackingApplication;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.UpdateVisitsHandler;
import com.draralia.drwidget_gabinet_pacjent.adapters.visits.VisitAdapter;
import com.draralia.drwidget_gabinet_pacjent.entity.Department;
import com.draralia.drwidget_gabinet_pacjent.entity.LoggedUser;
import com.draralia.drwidget_gabinet_pacjent.entity.ParcelableString;
import com.draralia.drwidget_gabinet_pacjent.entity.Visit;
import com.draralia.drwidget_gabinet_pacjent.model.permissions.PatientPortalPerm;

import java.util.ArrayList;
import java.util.HashMap;

public class Globals extends TrackingApplication implements Configuration.Provider {

    public LoggedUser loggedUser;
    public String token;
    public long loginDuration;

    /**
     * Final references, so callers change the lists' contents but never swap the list objects.
     */
    public final ArrayList<Visit> historicalVisits = new ArrayList<>();
    public final ArrayList<Visit> plannedVisits = new ArrayList<>();
    public final ArrayList<Dosage> dosages = new ArrayList<>();

    /**
     * volatile so a change made on one thread is seen by reads on others without locking.
     */
    public volatile boolean isLogging = false;
    public boolean shouldLoadVisits = false;

    public VisitAdapter visitAdapter;           // visit adapter for regular visits
    public VisitAdapter visitAdapterForFreeTerms;   // visit adapter for free terms visits

    /**
     * Keyed by int id; SparseArray avoids boxing the keys.
     */
    public SparseArray<Department> departments = new SparseArray<>();
    public HashMap<String, String> fieldsToAddVisit = new HashMap<>();
    public SparseArray<ParcelableString> departmentsAsStrings = new SparseArray<>();
    public SparseBooleanArray departmentIdsForVisit = new SparseBooleanArray();

    public CountDownTimer timer;
    public UpdateVisitsHandler updateVisitsHandler;

    public volatile boolean prod;

    public HashMap<PatientPortalPerm, Boolean> patientPortalPermissions = new HashMap<>();

    public Activity active;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public LoggedUser getLoggedUser() {
        return loggedUser;
    }

    public void setLoggedUser(LoggedUser loggedUser) {
        this.loggedUser = loggedUser;
    }

    public void setLoginDuration(long loginDuration) {
        this.loginDuration = loginDuration;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * WorkManager starts on demand with this configuration (the reminders' worker).
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // An empty builder yields WorkManager's defaults, including its default executor and
        // worker factory.
        return new Configuration.Builder().build();
    }
}
