package support;

/**
 * The eight steps between neighbouring cells, in screen coordinates (y grows downward).
 */
public enum Direction {
    /**
     * Listed clockwise from N, so opposite directions sit four apart in values(). For example, N
     * is at 0 and S at 4.
     */
    N(0, -1), NE(1, -1), E(1, 0), SE(1, 1), S(0, 1), SW(-1, 1), W(-1, 0), NW(-1, -1);

    public final int dx, dy;

    Direction(int dx, int dy) {
        this.dx = dx;
        this.dy = dy;
    }
}
