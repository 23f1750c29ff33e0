package com.bradezo.gamespack.repeat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;

import java.lang.ref.WeakReference;

/**
 * The Repeat game. Compile skeleton: the game comes with the Repeat issue.
 */
public class RepeatMain extends Activity {
    public enum CellState { FACE, CORRECT, INCORRECT }
    public enum GameState { SHOW, START, WIN, GAME_OVER }

    public static int unlockedLevel, level;
    public static int[][] levelData = {{2, 2}};
    public static int[] sequenceLengths = {3};
    public static int rowCount, colCount;
    public static CellState[][] cellStates;
    public static int[][] cellValues;
    public static GameState gameState;
    public static Point[] sequence;
    public static int sequencePos;
    public static int cellWidth, cellHeight, gridTop;
    public static Paint textPaint;
    public static Bitmap correctMark, incorrectMark;
    public static Bitmap[][] cellImages;
    public static WeakReference<RepeatView> viewRef;
}
