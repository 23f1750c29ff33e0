package model;

import com.bradezo.gamespack.ball_color.BallColorMain;

import java.util.List;
import java.util.Random;

/**
 * A ball of the Count game: one of the level's colours, at a random place with a random speed,
 * bouncing off the edges of its area and off the other balls.
 */
public class Ball {
    private static final Random random = new Random();

    public int color;
    public float x, y;

    private float dx, dy; // speed in pixels per frame
    private final int viewWidth;
    private final int maxY;
    private final int radius;

    public Ball(int viewWidth, int maxY, int radius) {
        this.viewWidth = viewWidth;
        this.maxY = maxY;
        this.radius = radius;
        color = random.nextInt(BallColorMain.colorCount);
        // This keeps the centre within [radius, viewWidth - radius]. When the area is narrower
        // than a ball, Math.max pins it at radius.
        x = radius + random.nextFloat() * Math.max(0, viewWidth - 2 * radius);
        y = radius + random.nextFloat() * Math.max(0, maxY - 2 * radius);
        double angle = random.nextDouble() * 2 * Math.PI;
        // The speed runs from max(1, radius/16) up to twice that. For example, radius 48 gives 3
        // to 6 pixels per frame.
        float speed = Math.max(1, radius / 16f) * (1 + random.nextFloat());
        dx = (float) (Math.cos(angle) * speed);
        dy = (float) (Math.sin(angle) * speed);
    }

    public void move(List balls) {
        x += dx;
        y += dy;
        // The speed flips only while the ball still heads outward. A ball past the edge is then
        // not turned back and forth on every frame.
        if ((x < radius && dx < 0) || (x > viewWidth - radius && dx > 0)) dx = -dx;
        if ((y < radius && dy < 0) || (y > maxY - radius && dy > 0)) dy = -dy;

        // Two touching balls that close in on each other swap their speeds along the line between
        // their centres.
        for (int i = 0; i < balls.size(); i++) {
            Ball other = (Ball) balls.get(i);
            if (other == this) continue;
            float nx = other.x - x;
            float ny = other.y - y;
            float distance = (float) Math.hypot(nx, ny);
            // A distance of zero is skipped, since the direction could not be divided out.
            if (distance == 0 || distance >= radius + other.radius) continue;
            nx /= distance;
            ny /= distance;
            float closing = (dx - other.dx) * nx + (dy - other.dy) * ny;
            // A closing value of zero or less means the pair is already separating.
            if (closing <= 0) continue;
            // With equal masses the pair swaps closing speed, and their total speed is kept. When
            // the other ball's turn comes, closing is no longer positive, so the pair is handled
            // once.
            dx -= closing * nx;
            dy -= closing * ny;
            other.dx += closing * nx;
            other.dy += closing * ny;
        }
    }
}
