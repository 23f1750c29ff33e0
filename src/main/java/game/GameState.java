package game;

import java.io.Serializable;

/**
 * A Sokoban level in play. Compile skeleton: the rules come with the Sokoban issue.
 */
public class GameState implements Serializable {
    public GameState(int level) {
    }

    public void loadLevel(int level) {
    }

    public void undo() {
    }
}
