package com.bradezo.gamespack.hexagon;

import android.app.Activity;

/**
 * The Hexagon game's screen. Compile skeleton: the game comes with the Hexagon issue.
 */
public class Hexagon extends Activity {
}
