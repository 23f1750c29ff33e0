package game;

import java.util.ArrayList;
import java.util.List;

/**
 * The Sokoban levels. Compile skeleton: the levels come with the Sokoban issue.
 */
public class LevelList {
    public static List<String[]> entries = new ArrayList<>();
}
