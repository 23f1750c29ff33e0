package com.bradezo.gamespack.halloween_attack;

import java.util.List;

/**
 * An enemy or a blast. Compile skeleton: the behaviour comes with the Halloween Attack issue.
 */
public class Sprite {
	public float x, y;
	public boolean remove, dying, dead, fromTouch;
	public int imageIndex;

	public Sprite() {
	}

	public Sprite(int areaWidth, int areaHeight, int cellSize) {
	}

	public void init() {
	}

	public void update(List sprites) {
	}
}
