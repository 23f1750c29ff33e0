/*
 * Holds the layout view ids, one constant per view, each set from the app's generated R.id field
 * of the same name. Other packages can then look views up through common.ViewIds instead of the
 * app's R class, as the Hexagon tests do with hexagon_button, sizeFiveButton, boardContainer,
 * scoreText and bestScoreText. The class holds only these constants and cannot be instantiated.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * View ids used in the layouts.
 */
public final class ViewIds {

    /**
     * Each constant keeps the exact spelling of its R.id name, whether upper case, camel case or
     * underscores, because the right-hand side must match the generated field.
     */
    public static final int CONTAINER = R.id.CONTAINER;
    public static final int attack_button = R.id.attack_button;
    public static final int bestScoreText = R.id.bestScoreText;
    public static final int boardContainer = R.id.boardContainer;
    public static final int boardView = R.id.boardView;
    public static final int brushButton = R.id.brushButton;
    /**
     * colorButton and colorButtonId are two separate ids, so a view given one is not found by
     * looking up the other.
     */
    public static final int colorButton = R.id.colorButton;
    public static final int colorButtonId = R.id.colorButtonId;
    public static final int colorButtons = R.id.colorButtons;
    public static final int colorButtonsFrame = R.id.colorButtonsFrame;
    public static final int count_button = R.id.count_button;
    public static final int decreaseButton = R.id.decreaseButton;
    public static final int dotView = R.id.dotView;
    public static final int dot_button = R.id.dot_button;
    public static final int down_button = R.id.down_button;
    public static final int effect_button = R.id.effect_button;
    public static final int exit = R.id.exit;
    public static final int fragmentContainer = R.id.fragmentContainer;
    public static final int gameView = R.id.gameView;
    public static final int glaza_button = R.id.glaza_button;
    public static final int gomokuView = R.id.gomokuView;
    public static final int gomoku_button = R.id.gomoku_button;
    public static final int grayButton = R.id.grayButton;
    public static final int gridview = R.id.gridview;
    public static final int helpButton = R.id.helpButton;
    public static final int helpText = R.id.helpText;
    public static final int hexagon_button = R.id.hexagon_button;
    public static final int hideButton = R.id.hideButton;
    public static final int hintButton = R.id.hintButton;
    public static final int increaseButton = R.id.increaseButton;
    public static final int jigsaw_button = R.id.jigsaw_button;
    public static final int languageButton = R.id.languageButton;
    /**
     * level3, level4 and level5 name three separate views; the digits are part of the resource
     * names, not values used here.
     */
    public static final int level3 = R.id.level3;
    public static final int level4 = R.id.level4;
    public static final int level5 = R.id.level5;
    public static final int levelButton = R.id.levelButton;
    public static final int mahjong_button = R.id.mahjong_button;
    public static final int matchView = R.id.matchView;
    public static final int match_button = R.id.match_button;
    public static final int math_button = R.id.math_button;
    public static final int memory_button = R.id.memory_button;
    public static final int menu = R.id.menu;
    public static final int menuButton = R.id.menuButton;
    public static final int newGameButton = R.id.newGameButton;
    public static final int nos_button = R.id.nos_button;
    public static final int pumpkin_button = R.id.pumpkin_button;
    public static final int pumpkin_view = R.id.pumpkin_view;
    public static final int puzzleView = R.id.puzzleView;
    public static final int puzzle_2248_button = R.id.puzzle_2248_button;
    public static final int puzzle_n_button = R.id.puzzle_n_button;
    public static final int repeat_button = R.id.repeat_button;
    public static final int repeatView = R.id.repeatView;
    public static final int resetButton = R.id.resetButton;
    public static final int root_layout = R.id.root_layout;
    public static final int rot_button = R.id.rot_button;
    public static final int rotateView = R.id.rotateView;
    public static final int rotatePuzzleView = R.id.rotatePuzzleView;
    public static final int rotate_button = R.id.rotate_button;
    public static final int rotate_only_button = R.id.rotate_only_button;
    public static final int scoreText = R.id.scoreText;
    public static final int scratchView = R.id.scratchView;
    public static final int scratch_button = R.id.scratch_button;
    public static final int scroll_view = R.id.scroll_view;
    public static final int shapeView = R.id.shapeView;
    public static final int shape_button = R.id.shape_button;
    /**
     * shareButton and share_button are distinct resources, so findViewById with the wrong one
     * returns null unless the layout also has a view with that id.
     */
    public static final int shareButton = R.id.shareButton;
    public static final int share_button = R.id.share_button;
    public static final int shuffleButton = R.id.shuffleButton;
    public static final int sizeButton = R.id.sizeButton;
    /**
     * sizeFiveButton is the button HexagonTest clicks to open a size-five board, and the one it
     * looks for again after the game-over dialog's negative button.
     */
    public static final int sizeFiveButton = R.id.sizeFiveButton;
    public static final int sizeSevenButton = R.id.sizeSevenButton;
    public static final int sizeSixButton = R.id.sizeSixButton;
    public static final int sokobanView = R.id.sokobanView;
    public static final int sokoban_button = R.id.sokoban_button;
    public static final int sound_button = R.id.sound_button;
    public static final int specific_button = R.id.specific_button;
    public static final int sum_button = R.id.sum_button;
    public static final int undoButton = R.id.undoButton;
    public static final int word_button = R.id.word_button;
    public static final int word_yes_no_button = R.id.word_yes_no_button;
    /**
     * pictureImage sits after the alphabetical run; the order has no effect, since each constant
     * is read by name.
     */
    public static final int pictureImage = R.id.pictureImage;

    /**
     * Private and empty, so no instance can be made outside the class; every field is static.
     */
    private ViewIds() {
    }
}
