package com.bradezo.gamespack;

import android.app.Application;

import common.GameData;

/**
 * Fills GameData when the app starts, before Start or any game screen opens.
 */
public class GamesPackApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before any activity is created, so every screen can read GameData.
        GameData.init(this);
    }
}
