package com.bradezo.gamespack.rotate_puzzle;

import android.app.Activity;

/**
 * The rotating jigsaw. Compile skeleton: the game comes with the Rotate jigsaw issue.
 */
public class RotatePuzzleMain extends Activity {
    public static int unlockedLevel, selectedLevel;
    public static int[][] levelData = {{2, 2}};
}
