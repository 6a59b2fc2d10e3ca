package com.priralio.tanshu;

import android.app.Application;

/**
 * The app's Application. It keeps its own instance for code that has no context at hand.
 */
public class FindToolerApplication extends Application {

    private static FindToolerApplication sInstance;

    public static FindToolerApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
