/*
 * Relays version-change events: a VersionObserver registered on a VersionObservable forwards each
 * update to the static versionObservable, which then notifies its own observers; while that field
 * is null, events are dropped.
 */
package com.weldanor.utils;

import java.util.Observable;
import java.util.Observer;

public class VersionUtils extends Observable {

    public static VersionObservableForSettings versionObservable = null;

    /**
     * Notifies with no argument, so observers do not receive the version date.
     */
    public static class VersionObservable extends Observable {

        public void notifyVersionChanged(String versionDate) {
            // setChanged is required because notifyObservers does nothing unless the changed flag
            // is set.
            setChanged();
            notifyObservers();
        }
    }

    public static class VersionObserver implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            if (versionObservable != null)
                versionObservable.notifyVersionChanged();
        }
    }

    public static class VersionObservableForSettings extends Observable {

        public void notifyVersionChanged() {
            setChanged();
            notifyObservers();
        }
    }
}
