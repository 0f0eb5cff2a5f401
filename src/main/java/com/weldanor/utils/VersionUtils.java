package com.weldanor.utils;

import java.util.Observable;
import java.util.Observer;

public class VersionUtils extends Observable {

    public static VersionObservableForSettings versionObservable = null;

    /**
     * Notifies with no argument, so observers cannot tell which key changed.
     */
    public static class VersionObservable extends Observable {

        public void changeMe(String key) {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Forwards every notification to the shared settings observable, if one has been set.
     */
    public static class VersionObserver implements Observer {

        @Override
        public void update(Observable o, Object arg) {
            if (versionObservable != null)
                versionObservable.changeMe();
        }
    }

    public static class VersionObservableForSettings extends Observable {

        public void changeMe() {
            setChanged();
            notifyObservers();
        }
    }
}
