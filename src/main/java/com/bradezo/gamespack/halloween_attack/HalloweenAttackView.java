package com.bradezo.gamespack.halloween_attack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Displays the game
 * 
 */
public class HalloweenAttackView extends SurfaceView
implements SurfaceHolder.Callback
{
	/**
	 * The thread that actually draws the animation
	 */										
	private static GameThread gameThread;

	/**
	 * Constructor for the game view
	 */
	public HalloweenAttackView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Register the callback
		getHolder().addCallback(this);

		// Set the focus	
		setFocusable(true);
	}

	/**
	 *  Delete the thread object
	 */
	public static void release()
	{
		// Clearing the static reference lets a later surfaceCreated install a fresh thread; the
		// null check makes repeated calls harmless.
		if(gameThread != null)
		{
			gameThread.stopGame();
			gameThread = null;
		}
	}

	/**
	 * Starts the game
	 */
	public static void startGame()
	{
		// Start the thread
		gameThread.reset();
		// A Java thread can be started only once; a thread already started by surfaceChanged
		// goes on running with the reset level.
		if(gameThread.getState() == Thread.State.NEW)
			gameThread.start();
	}

	/**
	 * Stops the game 
	 */
	public static void stopGame()
	{
		// Stop the thread
		try
		{
			// Waits one second before setting the stop flag, blocking whichever thread called
			// this.
			Thread.sleep(1000);
			if(gameThread != null)
			{
				gameThread.setRunning(false);
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		if(gameThread != null)
			gameThread.interrupt();
	}

	/**
	 * Handle touches on the image
	 */
	public boolean onTouchEvent(MotionEvent ev)
	{
		int x = (int)ev.getX();
		int y = (int)ev.getY();

		// Pass the touch on to the game thread
		if(gameThread != null)
			gameThread.onTouch(ev.getAction(), x, y);

		return true;
	}

	/**
	 * Thread management - surface changed
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			// Acquire the surface
			if(gameThread.getState() == Thread.State.NEW)
			{
				// Resize the play area and start the game
				gameThread.setSize(width, height - HalloweenAttackMain.topOffset);
				gameThread.reset();
				gameThread.start();
			}
		}
		catch(NullPointerException | IllegalThreadStateException e)
		{
			// The surface was not acquired
		}
	}

	/**
	 * Thread management - surface created
	 */
	public void surfaceCreated(SurfaceHolder holder)
	{
		// Create the thread that draws the image onto the surface of the the SurfaceView
		gameThread = new GameThread(holder);
	}

	/**
	 * Thread management - surface destroyed
	 */
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Tell the thread to stop
		boolean retry = true;
		
		try
		{
			if(gameThread != null)
				gameThread.setRunning(false);
	
			// Join is retried after each interruption until the drawing thread has actually ended,
			// so the surface is not torn down while it is being drawn.
			while (retry)
			{
				try
				{
					gameThread.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
					// Keep trying until it is stopped
				}
			}
		}
		catch(NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
