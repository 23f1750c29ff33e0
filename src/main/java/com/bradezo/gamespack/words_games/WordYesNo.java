package com.bradezo.gamespack.words_games;

import android.app.Activity;

/**
 * An empty screen: this word game has no code yet, and GameConfig keeps its button hidden.
 */
public class WordYesNo extends Activity {
}
