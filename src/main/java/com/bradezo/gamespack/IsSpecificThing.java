package com.bradezo.gamespack;

import android.app.Activity;

/**
 * An empty screen: this game has no code yet, and GameConfig keeps its button hidden.
 */
public class IsSpecificThing extends Activity {
}
