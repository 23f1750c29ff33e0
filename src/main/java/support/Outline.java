/*
 * Describes a path on an integer grid as a start point and a sequence of unit Direction steps. The
 * constructor walks the steps once to find the end point and a length in which each diagonal step
 * counts as about 0.707. Equality compares origin, end and steps; the hash uses origin and steps.
 */
package support;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Outline {
	private final int originX;
	private final int originY;
	private final int endX;
	private final int endY;
	private final Direction[] edges;
	private final List edgeList;
	private final double length; // diagonal steps count as sqrt(2)/2

	/**
	 * Added once per diagonal step, turning that step's count of 1 into sqrt(2)/2. Example: 4
	 * steps of which 2 are diagonal give 4 + 2 × (−0.293) ≈ 3.414.
	 */
	private static final double DIAGONAL_FACTOR = Math.sqrt(2) / 2 - 1;

	public Outline(int originX, int originY, Direction[] edges) {
		this.originX = originX;
		this.originY = originY;
		this.edges = edges.clone();
		this.edgeList = Collections.unmodifiableList(Arrays.asList(edges));

		int x = originX;
		int y = originY;
		int diagonalCount = 0;
		for (Direction edge : edges) {
			x += edge.dx;
			y += edge.dy;
			if (edge.dx != 0 && edge.dy != 0) {
				++diagonalCount;
			}
		}
		this.endX = x;
		this.endY = y;
		this.length = edges.length + diagonalCount * DIAGONAL_FACTOR;
	}

	public Outline(int originX, int originY, List<Direction> edges) {
		this(originX, originY, edges.toArray(new Direction[edges.size()]));
	}

	public List getEdgeList() {
		return edgeList;
	}

	public int getOriginX () {
		return originX;
	}

	public int getOriginY () {
		return originY;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (!(o instanceof Outline)) return false;
		final Outline that = (Outline)o;
		return this.originX == that.originX
				&& this.originY == that.originY
				&& this.endX == that.endX
				&& this.endY == that.endY
				&& Arrays.equals(this.edges, that.edges);
	}

	@Override
	public int hashCode() {
		return originX ^ (originY * 7) ^ Arrays.hashCode(edges);
	}

	@Override
	public String toString() {
		return "X: " + originX + ", Y: " + originY + " " + Arrays.toString(edges);
	}
}
