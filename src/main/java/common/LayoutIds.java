/*
 * Re-exports layout resource ids from R as constants in the common package. The names follow no
 * single style: one is upper case, most are camelCase and a few keep the resource's snake_case.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * Layout resource ids.
 */
public final class LayoutIds {

    /**
     * The only constant here written in upper case.
     */
    public static final int GAME_FRAGMENT = R.layout.game_fragment;
    public static final int activityPuzzle2248 = R.layout.activity_puzzle2248;
    public static final int activityHexagon = R.layout.activity_hexagon;
    public static final int activitySum = R.layout.activity_sum;
    public static final int fragmentPuzzle2248 = R.layout.fragment_puzzle2248;
    public static final int fragmentSum = R.layout.fragment_sum;
    /**
     * activity_math_expression, grid_screen and pumpkin_main keep the resource names exactly as
     * written.
     */
    public static final int activity_math_expression = R.layout.activity_math_expression;
    public static final int ballColor = R.layout.ball_color;
    public static final int dotGame = R.layout.dot_game;
    public static final int gameLayout = R.layout.game_layout;
    public static final int attackLayout = R.layout.attack_layout;
    public static final int gomokuHelp = R.layout.gomoku_help;
    public static final int gomokuMain = R.layout.gomoku_main;
    public static final int grid_screen = R.layout.grid_screen;
    public static final int hexagonGame = R.layout.hexagon_game;
    public static final int mahjong = R.layout.mahjong;
    public static final int match = R.layout.match;
    public static final int menu = R.layout.menu;
    public static final int pumpkin_main = R.layout.pumpkin_main;
    public static final int puzzle = R.layout.puzzle;
    /**
     * puzzle and puzzle8 name two distinct layouts.
     */
    public static final int puzzle8 = R.layout.puzzle8;
    public static final int repeat = R.layout.repeat;
    public static final int rotateMain = R.layout.rotate_main;
    public static final int rotatePuzzle = R.layout.rotate_puzzle;
    public static final int scratchMain = R.layout.scratch_main;
    public static final int shapeLayout = R.layout.shape_layout;
    public static final int sokobanMain = R.layout.sokoban_main;
    public static final int start = R.layout.start;
    /**
     * The same picture_dialog layout that GameData exposes as dialogLayout and hintDialogLayout.
     */
    public static final int pictureDialog = R.layout.picture_dialog;

    /**
     * Private constructor, because the class only holds constants.
     */
    private LayoutIds() {
    }
}
