package app.game;

/**
 * What the hexagon board tells its host.
 */
public interface GameCallback
{
    /**
     * The value passed is named as the running total, not the points just gained.
     */
    void onScoreChanged(int totalScore);

    void showGameOverDialog();
}
