package model;

import java.util.List;

/**
 * A ball of the Count game. Compile skeleton: the behaviour comes with the Count issue.
 */
public class Ball {
    public int color;
    public float x, y;

    public Ball(int viewWidth, int maxY, int radius) {
    }

    public void move(List balls) {
    }
}
