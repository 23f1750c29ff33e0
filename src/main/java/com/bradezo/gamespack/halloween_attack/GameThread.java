package com.bradezo.gamespack.halloween_attack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;



public class GameThread extends Thread
{
	private volatile boolean running = false;
	private int areaWidth;
	private int areaHeight;
	private Paint backgroundPaint;
	private final SurfaceHolder surfaceHolder;
	private List sprites;
	private long lastResetTime;

	public GameThread(SurfaceHolder surfaceHolder)
	{
		backgroundPaint = new Paint(); 
		backgroundPaint.setColor(0xFFEEEEEC);
		this.surfaceHolder = surfaceHolder;
	}

	/**
	 * Creates the sprite objects
	 */
	public void createSprites()
	{
		sprites = new ArrayList();
		// One sprite per enemy count in the current level row, sized to the play area recorded by
		// setSize.
		for(int i = 0; i < HalloweenAttackMain.levelTable[HalloweenAttackMain.level][HalloweenAttackMain.enemyColumn]; i++)
			sprites.add(new Sprite(areaWidth, areaHeight, HalloweenAttackMain.cellSize));	
	}

	public void reset()
	{
		// The same holder lock as the draw loop, so the sprite list is never replaced halfway
		// through a frame.
		synchronized (surfaceHolder)
		{
			createSprites();

			lastResetTime = System.currentTimeMillis();
			running = true;
		}
	}

	/**
	 * Stop the game
	 */
	public void stopGame()
	{
		// The list and paint are cleared while run may still be looping; the exception handler in
		// run swallows the resulting failures.
		backgroundPaint = null;

		while(sprites.size() > 0)
			sprites.remove(0);
		sprites = null;
	}

	/**
	 * Handles touches on the game board
	 */
	public void onTouch(int action, int x, int y)
	{
		// Add a sprite at the touch position
		synchronized (surfaceHolder)
		{
			// Touches count only on finger lift and only while clicks remain, so each tap uses
			// exactly one step.
			if(HalloweenAttackMain.stepsUsed < HalloweenAttackMain.stepLimit &&			// Has the user used up all of the allowed clicks?
					action == MotionEvent.ACTION_UP)										// Ignore all but complete finger clicks
			{		
				Sprite newSprite = new Sprite();
				newSprite.x = x;
				newSprite.y = y;
				newSprite.init();
				newSprite.fromTouch = true;

				sprites.add(newSprite);	

				HalloweenAttackMain.stepsUsed++;											// Update the click counter
			}
		}
	}

	public void setRunning(boolean running)
	{
		this.running = running;
	}

	public void setSize(int width, int height)
	{
		// Record the playing area size
		areaWidth = width;
		areaHeight = height;
	}

	/**
	 * Updates the sprites
	 */
	public void updateSprites()
	{
		// Size is read again on every pass, so sprites that update adds to the list are also
		// updated in the same pass.
		for(int i = 0; i < sprites.size(); i++)
			((Sprite)sprites.get(i)).update(sprites);
	}

	public void drawFrame(Canvas canvas)
	{
		canvas.drawRect
		(
			0, 0,
			canvas.getWidth(), canvas.getHeight(),
			backgroundPaint
		);

		// Counts the dying or dead sprites
		Sprite sprite;
		int count = 0;
		
		// Draw the sprites
		for(int i = 0; i < sprites.size(); i++)
		{
			sprite = (Sprite)sprites.get(i);
			
			// Remove the sprite if it is flagged for removal
			if(sprite.remove == true)
			{
				// Removing inside an index loop shifts later items down, so the index steps back to
				// reach the next sprite; the removed sprite is still drawn one last time.
				sprites.remove(i--);
			}
			
			if(sprite.dying == true || sprite.dead == true)
			{
				// Increment the count
				++count;

				canvas.drawBitmap
				(
						HalloweenAttackMain.largeBitmaps[sprite.imageIndex],
						(int)sprite.x - HalloweenAttackMain.cellSize/2, (int)sprite.y - HalloweenAttackMain.cellSize/2,
						HalloweenAttackMain.paint
				);
			}	
			else
				canvas.drawBitmap
				(
						HalloweenAttackMain.smallBitmaps[sprite.imageIndex],
						(int)sprite.x - HalloweenAttackMain.cellSize/8, (int)sprite.y - HalloweenAttackMain.cellSize/8,
						HalloweenAttackMain.paint
				);
		}

		// Check to see if all the sprites are gone and the user has used all the allowed hits
		if(count == 0 && HalloweenAttackMain.stepsUsed >= HalloweenAttackMain.stepLimit)
		{
			HalloweenAttackMain.resetLevel();
		}

		// Check to see if all the enemy sprites are gone
		if(HalloweenAttackMain.enemyCount <= 0)
		{
			// Go to the next level
			HalloweenAttackMain.nextLevel();
		}

		// Draw the text
		String statusText =
				"Enemies: " + HalloweenAttackMain.enemyCount + " Steps: " + HalloweenAttackMain.stepsUsed +
				" " +
				"Level: " + HalloweenAttackMain.level;

		canvas.drawText
		(
			statusText,
			0, HalloweenAttackMain.textY - 3,
			HalloweenAttackMain.textPaint
		);	
	}

	@Override
	public void run()
	{
		Canvas canvas;

		// This thread loops until the game is done
		while (running)
		{
			// Try to acquire the canvas
			canvas = null;

			// Get the current time
			long currentTime = System.currentTimeMillis();

			try
			{
				// lockCanvas may return null; the exception handler then skips the frame and the
				// finally block skips the unlock.
				canvas = this.surfaceHolder.lockCanvas();

				synchronized (this.surfaceHolder)
				{
					updateSprites();

					// Draw the image onto the canvas	
					drawFrame(canvas);
				}
			}
			catch(Exception e)
			{
				// Continue looping
			}
			finally
			{
				// Update the surfaceholder state only when the canvas is acquired
				if(canvas != null && surfaceHolder != null)
				{
					try
					{					
						this.surfaceHolder.unlockCanvasAndPost(canvas);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}

			// Elapsed time is cast to int before comparing; every 5000 ms the reset time is simply
			// moved forward, with no other effect.
			if(((int)(currentTime - lastResetTime) > 5000))
				lastResetTime = System.currentTimeMillis();
		}
	}
}
