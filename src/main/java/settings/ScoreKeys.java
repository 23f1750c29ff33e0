package settings;

/**
 * Preference keys of the 2248 scores.
 */
public class ScoreKeys {
    public static String bestScoreKey(int mode) {
        // Each mode keeps its own best. For example, mode 2 gives "Puzzle2248BestScore2".
        return "Puzzle2248BestScore" + mode;
    }
}
