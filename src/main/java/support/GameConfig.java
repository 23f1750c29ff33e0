package support;

/**
 * Which games the pack shows, and the settings that the screens share.
 */
public final class GameConfig {

    /**
     * These are plain mutable statics, shared by the whole process. A new process starts again
     * from these values.
     */
    public static boolean memoryEnabled = true;
    public static boolean matchEnabled = true;
    public static boolean repeatEnabled = true;
    public static boolean mahjongEnabled = true;
    public static boolean jigsawEnabled = true;
    public static boolean rotateEnabled = true;
    public static boolean puzzleNEnabled = true;
    public static boolean shapeEnabled = true;
    public static boolean rotateOnlyEnabled = true;
    public static boolean dotEnabled = true;
    public static boolean scratchEnabled = true;
    public static boolean sokobanEnabled = true;
    public static boolean pumpkinEnabled = true;
    public static boolean attackEnabled = true;
    public static boolean gomokuEnabled = true;
    public static boolean countEnabled = true;
    public static boolean sumEnabled = true;
    public static boolean mathEnabled = true;
    public static boolean puzzle2248Enabled = true;
    public static boolean hexagonEnabled = true;
    /** The word games and IsSpecificThing have no code yet, so their buttons stay hidden. */
    public static boolean wordYesNoEnabled = false;
    public static boolean wordEnabled = false;
    public static boolean specificEnabled = false;

    /** Start's buttons are sized in units of a third of the screen width. */
    public static float buttonWidthFactor = 0.9f;
    public static float buttonHeightFactor = 0.6f;

    /** Set when the user confirms the exit question on Start. */
    public static boolean exitRequested = false;

    /**
     * DEBUG is a compile-time constant, so javac drops code guarded by it when it is false.
     */
    public static final boolean DEBUG = false;

    /** Columns and rows of the Sum game's grid. */
    public static int[] gridSize = {5, 6};

    /** The application id; the FileProvider's authority is this plus ".provider". */
    public static final String applicationId = "com.bradezo.gamespack";
    /**
     * packageName is the same string as applicationId.
     */
    public static final String packageName = applicationId;

    private GameConfig() {
    }
}
