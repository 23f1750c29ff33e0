/*
 * Holds app-wide static state that the games read and write directly: the shared preferences and
 * editor, the sound switches, lists of drawable and sound ids, and decoded result bitmaps. init
 * must run before any game touches the lists, preferences or images, because they are all null
 * until then; the final resource ids need no setup. Several public names are aliases, because init
 * assigns one list or array object to two or three fields, so a change made through one name shows
 * through the others.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.res.Resources;

import com.bradezo.gamespack.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.PrefsStore;

/**
 * Shared state and resource ids that the games read. init fills it when the app starts.
 */
public final class GameData {

    /** The one preferences file, and its one Editor. */
    public static SharedPreferences preferences;
    /**
     * The editor is made once in init and then shared, so edits from any game collect in the same
     * editor until it is committed or applied.
     */
    public static SharedPreferences.Editor editor;

    /** Start's sound and effect switches; the games play their sounds when effectOn is set. */
    public static boolean soundOn = true;
    /**
     * Both switches start on, and init does not load them from the preferences.
     */
    public static boolean effectOn = true;

    /**
     * init leaves these two null.
     */
    public static Bitmap firstHalfWidthBitmap, secondHalfWidthBitmap;
    /**
     * These are decoded once in init at full resource size, and loseImage is the same Bitmap
     * object as gameOverImage.
     */
    public static Bitmap winImage, gameOverImage, loseImage, right, wrong;

    /** Hexagon cell states. */
    public enum CellState {
        STATE_NO_COLOR, STATE_HAS_COLOR, STATE_TEMP_COLOR, STATE_NEED_ELIMINATE, INVISIBLE, GONE
    }

    // Start's button backgrounds.
    public static final int memoryBackground = R.drawable.bg_memory;
    public static final int matchBackground = R.drawable.bg_match;
    public static final int repeatBackground = R.drawable.bg_repeat;
    public static final int mahjongBackground = R.drawable.bg_mahjong;
    public static final int jigsawBackground = R.drawable.bg_jigsaw;
    public static final int rotateBackground = R.drawable.bg_rotate;
    public static final int puzzleNBackground = R.drawable.bg_puzzle_n;
    public static final int shapeBackground = R.drawable.bg_shape;
    public static final int rotateOnlyBackground = R.drawable.bg_rotate_only;
    public static final int dotBackground = R.drawable.bg_dot;
    public static final int scratchBackground = R.drawable.bg_scratch;
    public static final int attackBackground = R.drawable.bg_attack;
    public static final int gomokuBackground = R.drawable.bg_gomoku;
    public static final int sokobanBackground = R.drawable.bg_sokoban;
    public static final int countBackground = R.drawable.bg_count;
    public static final int wordYesNoBackground = R.drawable.bg_word_yes_no;
    public static final int pumpkinBackground = R.drawable.bg_pumpkin;
    public static final int wordBackground = R.drawable.bg_word;
    public static final int rootBackground = R.drawable.bg_root;
    public static final int specificBackground = R.drawable.bg_specific;
    public static final int sumBackground = R.drawable.bg_sum;
    public static final int puzzle2248Background = R.drawable.bg_puzzle_2248;
    public static final int hexagonBackground = R.drawable.bg_hexagon;

    // Memory and Match: card backs and faces.
    public static final int shirtResId = R.drawable.card_back;
    /**
     * The same card_back drawable as shirtResId, under a second name.
     */
    public static final int tileBack = R.drawable.card_back;
    public static List<Integer> faceResIds, tileImages;

    // Pictures of the jigsaw games and the win sounds.
    public static List<Integer> puzzleImages, pictures, images;
    public static int[] sounds, winSounds;
    /** One picture dialog layout with one ImageView, under the names its callers use. */
    public static final int dialogLayout = R.layout.picture_dialog;
    public static final int hintDialogLayout = R.layout.picture_dialog;
    public static final int dialogImageId = R.id.pictureImage;
    public static final int dialogImage = R.id.pictureImage;
    public static final int hintImageId = R.id.pictureImage;
    /**
     * The four names from here down all resolve to the one icon_hint drawable.
     */
    public static final int buttonBackground = R.drawable.icon_hint;
    public static final int hintButtonBackground = R.drawable.icon_hint;
    public static final int menuBackground = R.drawable.icon_hint;
    public static final int defaultBackground = R.drawable.icon_hint;

    // Shape and Dot: figures on a transparent background; Scratch's pictures.
    public static List<Integer> backgrounds, levelList, pictureIds;
    public static List<Integer> dotImageIds, visitedDotImageIds, hintImageIds;

    // Count, Halloween Attack and Mahjong.
    public static List<Integer> ballDrawables, resourceIds, tileResources;

    // Gomoku.
    public static final int playerPiece = R.drawable.piece_player;
    public static final int computerPiece = R.drawable.piece_computer;
    public static final int boardBackground = R.drawable.board_wood;

    // Pumpkin buttons and handles.
    public static final int pumpkin_button_bg = R.drawable.pumpkin_button_bg;
    public static final int rot_button_bg = R.drawable.rot_button_bg;
    public static final int nos_button_bg = R.drawable.nos_button_bg;
    public static final int glaza_button_bg = R.drawable.glaza_button_bg;
    public static final int resize_handle = R.drawable.handle_resize;
    public static final int rotate_left = R.drawable.handle_rotate_left;
    public static final int rotate_right = R.drawable.handle_rotate_right;
    public static final int bring_to_front = R.drawable.handle_front;
    public static final int delete_item = R.drawable.handle_delete;

    private GameData() {
    }

    /**
     * Opens the preferences and fills the lists and result images; called once when the app
     * starts.
     */
    public static void init(Context context) {
        // Private mode lets only this app read the file; the file name comes from PrefsStore.
        preferences = context.getSharedPreferences(PrefsStore.PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();

        // The 72 faces, face_1 to face_72, are shared as one list by tileImages and tileResources.
        faceResIds = numbered(context, "face_", 72);
        tileImages = faceResIds;
        tileResources = faceResIds;
        // picture_1 to picture_4; the rotating jigsaw picks from pictures using its image index
        // modulo the list size, so index 5 wraps to picture_2.
        puzzleImages = numbered(context, "picture_", 4);
        pictures = puzzleImages;
        images = puzzleImages;
        // The same four-figure list also serves as levelList and backgrounds.
        pictureIds = numbered(context, "figure_", 4);
        levelList = pictureIds;
        backgrounds = pictureIds;
        // Three parallel lists of 20: entry i of each names dot_, dot_visited_ and dot_hint_ with
        // number i+1.
        dotImageIds = numbered(context, "dot_", 20);
        visitedDotImageIds = numbered(context, "dot_visited_", 20);
        hintImageIds = numbered(context, "dot_hint_", 20);
        ballDrawables = numbered(context, "ball_", 11);
        resourceIds = numbered(context, "enemy_", 3);
        // winSounds is this same array, so both names see the same three ids.
        sounds = new int[] {R.raw.win_1, R.raw.win_2, R.raw.win_3};
        winSounds = sounds;

        Resources res = context.getResources();
        winImage = BitmapFactory.decodeResource(res, R.drawable.result_win);
        gameOverImage = BitmapFactory.decodeResource(res, R.drawable.result_game_over);
        loseImage = gameOverImage;
        right = BitmapFactory.decodeResource(res, R.drawable.result_right);
        wrong = BitmapFactory.decodeResource(res, R.drawable.result_wrong);
    }

    /**
     * Looks up prefix1 to prefixN by name with getIdentifier, which returns 0 when no drawable has
     * that name, so a missing image becomes a 0 entry rather than an exception; prefix dot_ with
     * count 20 gives dot_1 to dot_20.
     */
    private static List<Integer> numbered(Context context, String prefix, int count) {
        Integer[] ids = new Integer[count];
        for (int i = 0; i < count; i++) {
            ids[i] = context.getResources().getIdentifier(prefix + (i + 1), "drawable", context.getPackageName());
        }
        // Copying into an ArrayList gives a resizable list, whereas Arrays.asList alone would be
        // fixed-size.
        return new ArrayList<>(Arrays.asList(ids));
    }
}
