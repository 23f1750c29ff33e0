package com.bradezo.gamespack.halloween_attack;

import java.util.List;
import java.util.Random;

import common.GameData;

/**
 * An enemy, or a blast set off by a touch. Enemies move about and bounce inside the play area;
 * a blast, and every enemy it catches, is dying for a while, then dead for a while, then removed.
 */
public class Sprite
{
	private static final int DYING_FRAMES = 30;													// Frames a sprite spends dying
	private static final int DEAD_FRAMES = 30;														// Frames a sprite stays dead before removal

	private static final Random random = new Random();

	public float x, y;
	public boolean remove, dying, dead, fromTouch;
	public int imageIndex;

	private float dx, dy;																			// Speed in pixels per frame
	private int areaWidth, areaHeight;
	private int cellSize;
	private int age;																				// Frames since the sprite began dying

	/**
	 * A blast; the caller places it and calls init
	 */
	public Sprite()
	{
		// GameData must already be filled and resourceIds non-empty, or nextInt throws.
		imageIndex = random.nextInt(GameData.resourceIds.size());
	}

	/**
	 * An enemy at a random place in the area, moving in a random direction
	 */
	public Sprite(int areaWidth, int areaHeight, int cellSize)
	{
		this();
		this.areaWidth = areaWidth;
		this.areaHeight = areaHeight;
		this.cellSize = cellSize;

		x = random.nextFloat() * areaWidth;
		y = random.nextFloat() * areaHeight;

		double angle = random.nextDouble() * 2 * Math.PI;
		// Speed is one to two 64ths of a cell per frame. A 64-pixel cell gives 1 to 2 pixels a
		// frame.
		float speed = cellSize / 64f * (1 + random.nextFloat());
		dx = (float)(Math.cos(angle) * speed);
		dy = (float)(Math.sin(angle) * speed);
	}

	/**
	 * Sets the sprite off: it starts dying where it is
	 */
	public void init()
	{
		dying = true;
		dead = false;
		// Restarts the death timer, so a sprite set off again dies from the start.
		age = 0;
	}

	/**
	 * Advances the sprite one frame
	 */
	public void update(List sprites)
	{
		if(remove)
			return;

		if(dying || dead)
		{
			age++;
			// age counts up first, so the sprite is dying for 30 updates and dead at age 30. It is
			// removed at age 60.
			if(dying && age >= DYING_FRAMES)
			{
				dying = false;
				dead = true;
			}
			else if(dead && age >= DYING_FRAMES + DEAD_FRAMES)
				remove = true;
			// A dying or dead sprite neither moves nor catches others.
			return;
		}

		// Move, bouncing off the edges of the play area
		x += dx;
		y += dy;
		// The velocity flips only while moving outward, so a sprite past the edge is not flipped
		// back and forth every frame.
		if((x < 0 && dx < 0) || (x > areaWidth && dx > 0))
			dx = -dx;
		if((y < 0 && dy < 0) || (y > areaHeight && dy > 0))
			dy = -dy;

		// A living enemy touching a blast or a dying or dead enemy dies too. Blasts are drawn a cell
		// wide and enemies a quarter cell wide.
		float reach = cellSize / 2f + cellSize / 8f;
		// The reach is the half widths of a blast and an enemy added together. A 64-pixel cell
		// gives 32 + 8 = 40 pixels.
		for(int i = 0; i < sprites.size(); i++)
		{
			Sprite other = (Sprite)sprites.get(i);
			// Dying and dead enemies catch others as well, so one blast can set off a chain.
			if(other != this && !other.remove && (other.dying || other.dead) &&
					Math.hypot(other.x - x, other.y - y) < reach)
			{
				// init makes this sprite dying, so each enemy is counted only once.
				HalloweenAttackMain.enemyCount--;
				init();
				return;
			}
		}
	}
}
