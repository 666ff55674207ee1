/*
 * Application subclass holding one in-memory boolean, fresh, which starts true and is not
 * persisted.
 */
package com.melriNor.been;

import android.app.Application;

public class PersonalRefreshApplication extends Application {

    private boolean fresh = true;

    public boolean getIsFresh() {
        return fresh;
    }

    public void setFresh(boolean isFresh) {
        this.fresh = isFresh;
    }

}
