/*
 * Application subclass holding one in-memory flag, carFresh, which starts false and is not
 * persisted.
 */
package com.melriNor.been;

import android.app.Application;

public class EntryApplication extends Application {

    private boolean carFresh = false;

    public boolean isCarFresh() {
        return carFresh;
    }

    public void setCarFresh(boolean carFresh) {
        this.carFresh = carFresh;
    }

}
