/*
 * Traces the boundary of the filled cells in a row-major int grid, where any nonzero value counts
 * as filled. trace walks from grid corner to grid corner, choosing each step from cornerMask, a
 * 4-bit code of which surrounding cells are filled, until it is back at the start. It then returns
 * the steps as an Outline with its y origin negated, and findStart begins at the first filled cell
 * in scan order.
 */
package support;

import java.util.ArrayList;

public class PerimeterTracer {
	private final int width;
	private final int height;
	private final int[] grid;
	public static int stepCount = 0;

	public PerimeterTracer(int width, int height, int[] grid) {
		this.width = width;
		this.height = height;
		this.grid = grid;
	}

	private boolean isFilled(int x, int y) {
		// Coordinates here are 1-based, and anything outside the grid reads as empty, so the
		// grid's edges need no special case.
		return x > 0 && x <= width && y > 0 && y <= height
				&& grid[(x - 1) + (y - 1) * width] != 0;
	}

	private int cornerMask(int x, int y) {
		int mask = 0;
		if (isFilled(x, y)) {
			mask |= 1;
		}
		if (isFilled(x + 1, y)) {
			mask |= 2;
		}
		if (isFilled(x, y + 1)) {
			mask |= 4;
		}
		if (isFilled(x + 1, y + 1)) {
			mask |= 8;
		}
		return mask;
	}

	public Outline findStart() {
		int size = width * height;
		for (int i = 0; i < size; i++) {
			if (grid[i] != 0) {
				// Every cell before this one in scan order is empty, so this corner's mask is
				// exactly 8 and trace accepts it.
				return trace(i % width, i / width);
			}
		}
		return null;
	}

	public Outline trace(int sx, int sy) {
		sx = sx < 0 ? 0 : sx; if (sx > width ) sx = width;
		sy = sy < 0 ? 0 : sy; if (sy > height) sy = height;
		int cornerMask = cornerMask(sx, sy);
		if (cornerMask == 0 || cornerMask == 15) {
			throw new IllegalArgumentException(
					String.format("Supplied initial coordinates (%d, %d) do not lie on a perimeter.", sx, sy));
		}
		Direction prev = null;
		ArrayList<Direction> edges = new ArrayList<>();
		stepCount = 0;
		for (int x = sx, y = sy; ; x += prev.dx, y += prev.dy) {
			switch (cornerMask(x, y)) {
				case  1: prev = Direction.N; break;
				case  2: prev = Direction.E; break;
				case  4: prev = Direction.W; break;
				// Masks 6 and 9 have two diagonally opposite filled cells; the previous step
				// decides the turn so the walk stays on one boundary.
				case  6: prev = prev == Direction.N ? Direction.W : Direction.E; break;
				case  8: prev = Direction.S; break;
				case  9: prev = prev == Direction.E ? Direction.N : Direction.S; break;
				case 13: prev = Direction.N; break;
				case  5: prev = Direction.N; break;
				case  7: prev = Direction.E; break;
				case 10: prev = Direction.S; break;
				case 12: prev = Direction.W; break;
				case 14: prev = Direction.W; break;
				case  3: prev = Direction.E; break;
				case 11: prev = Direction.S; break;
				// Only masks 0 and 15 reach here, meaning the walk has left the boundary.
				default:
					throw new IllegalStateException();
			}
			edges.add(prev);
			stepCount++;
			if (x + prev.dx == sx && y + prev.dy == sy)
				break;
		}
		return new Outline(sx, -sy, edges);
	}
}
