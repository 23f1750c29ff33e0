/*
 * Re-exports 18 string resource ids from R as constants, each named exactly as its resource, so
 * camelCase and snake_case names such as exitMessage and exit_question sit side by side.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * String resource ids.
 */
public final class StringRes {

    public static final int back = R.string.back;
    public static final int bestScore = R.string.bestScore;
    public static final int boardSizeTitle = R.string.boardSizeTitle;
    public static final int dialogButton = R.string.dialogButton;
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitNegativeAnswer = R.string.exitNegativeAnswer;
    public static final int exitPositiveAnswer = R.string.exitPositiveAnswer;
    public static final int exit_question = R.string.exit_question;
    public static final int gameOverMessage = R.string.gameOverMessage;
    public static final int gameOverTitle = R.string.gameOverTitle;
    public static final int image_saved = R.string.image_saved;
    public static final int levelTitle = R.string.levelTitle;
    /**
     * no and yes are resources distinct from exitNegativeAnswer and exitPositiveAnswer.
     */
    public static final int no = R.string.no;
    public static final int playAgain = R.string.playAgain;
    public static final int restart = R.string.restart;
    public static final int score = R.string.score;
    public static final int targetLabel = R.string.targetLabel;
    public static final int yes = R.string.yes;

    /**
     * Private, so the class is never instantiated.
     */
    private StringRes() {
    }
}
