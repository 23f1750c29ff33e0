package app.game;

import android.content.Context;

import common.GameData;

/**
 * One position of the hexagon board or of a piece, in doubled-width coordinates.
 */
public class Cell
{
    private static final int EMPTY_COLOR = 0xFFDDDDDD;

    /**
     * A new cell is an empty, uncoloured position.
     */
    private GameData.CellState state = GameData.CellState.STATE_NO_COLOR;
    private int color = EMPTY_COLOR;

    public Cell(Context context)
    {
    }

    public GameData.CellState getState()
    {
        return state;
    }

    public void setState(GameData.CellState state)
    {
        this.state = state;
    }

    public int getColor()
    {
        return color;
    }

    public void setColor(int color)
    {
        this.color = color;
    }

    /** Not drawn: outside the hexagon, or between lattice positions. */
    public boolean isHidden()
    {
        return state == GameData.CellState.INVISIBLE || state == GameData.CellState.GONE;
    }

    /** Holds a placed piece, including one about to be cleared. */
    public boolean isFilled()
    {
        return state == GameData.CellState.STATE_HAS_COLOR || state == GameData.CellState.STATE_NEED_ELIMINATE;
    }

    /** A position between lattice positions. */
    public boolean isShifted()
    {
        // GONE cells also count as hidden, so every shifted cell is hidden.
        return state == GameData.CellState.GONE;
    }

    public void reset(Context context)
    {
        // This also turns a GONE or INVISIBLE cell into an empty position, so it is meant only for
        // cells inside the hexagon.
        state = GameData.CellState.STATE_NO_COLOR;
        color = EMPTY_COLOR;
    }
}
