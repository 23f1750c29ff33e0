/*
 * Runs a connect-the-dots puzzle on a custom Android view. loadPicture scales the level picture to
 * the free screen area and hands its pixels to PerimeterTracer to get an outline. placePoints then
 * walks the outline's direction list and drops dotCount dots evenly along it, and resolveOverlaps
 * pushes overlapping dots apart. onTouchEvent advances progress only when the next dot in order is
 * released on, and plays that dot's sound. onDraw draws the visited lines and dots, or the whole
 * picture once every dot is reached. The static soundIds, dotImages, visitedDotImages, hintBitmaps
 * and dotCount are shared by all instances and must be filled before loading and drawing.
 */
package com.bradezo.gamespack.dot_game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import support.Direction;
import support.PerimeterTracer;
import support.Outline;

import java.util.List;

import common.GameData;
import common.SoundIds;

//******************************************************************************
public class DotView extends View
{
	/**
	 * The row of soundGroups picked by selectSoundGroup, indexed by dot number when that dot is
	 * reached.
	 */
	public static Integer[] soundIds;
	/**
	 * One image per dot, indexed like points; its width is used both as the square hit box size
	 * and to centre connecting lines.
	 */
	public static Bitmap[] dotImages;
	/**
	 * Drawn instead of dotImages for dots whose index is at or below progress.
	 */
	public static Bitmap[] visitedDotImages;
	/**
	 * Drawn over the next dot (progress + 1) while DotMain.hintShown is set.
	 */
	public static Bitmap[] hintBitmaps;
	/**
	 * Number of dots per picture; it is also the divisor for stepsPerDot, so zero makes
	 * loadPicture throw inside its try blocks.
	 */
	public static int dotCount;
	/**
	 * Top-left corners of the dots in outline order, sized to dotCount by loadPicture and filled
	 * by placePoints.
	 */
	private Point[] points;
	private int pointCount;
	/**
	 * Outline steps between two consecutive dots.
	 */
	private int stepsPerDot;
	Outline outline;
	List moves;
	/**
	 * Holds the picture's pixels only while the tracer is built; it is cleared right after.
	 */
	int[] pixels;
	/**
	 * Index of the last dot reached, -1 before the first; onDraw shows the picture once it equals
	 * pointCount - 1.
	 */
	int progress;
	/**
	 * Static and thread-local, so the Context is only found on the thread that last called
	 * setContext, and a newer view replaces an older view's Context.
	 */
	private static final ThreadLocal contextHolder = new ThreadLocal();
	/**
	 * Player for the most recent dot sound; kept so it can be released before the next one is
	 * created.
	 */
	MediaPlayer mediaPlayer;	
	Bitmap pictureBitmap;
	/**
	 * Push directions returned by overlapFlag and consumed by movePoint; though bit-valued, only
	 * one is ever returned at a time.
	 */
	final int flagNone = 0;
	final int flagLeftDown = 1;
	final int flagLeftUp = 2;
	final int flagRightDown = 4;
	final int flagRightUp = 8;
	/**
	 * 24 groups of 20 sound ids; a row covers dot indexes 0 to 19.
	 */
	public static Integer[][] soundGroups =
	{
		{
			SoundIds.group0Dot0, SoundIds.group0Dot1, SoundIds.group0Dot2, SoundIds.group0Dot3, SoundIds.group0Dot4, SoundIds.group0Dot5, SoundIds.group0Dot6, SoundIds.group0Dot7, SoundIds.group0Dot8, SoundIds.group0Dot9,
			SoundIds.group0Dot10, SoundIds.group0Dot11, SoundIds.group0Dot12, SoundIds.group0Dot13, SoundIds.group0Dot14, SoundIds.group0Dot15, SoundIds.group0Dot16, SoundIds.group0Dot17, SoundIds.group0Dot18, SoundIds.group0Dot19
		},
		{
			SoundIds.group1Dot0, SoundIds.group1Dot1, SoundIds.group1Dot2, SoundIds.group1Dot3, SoundIds.group1Dot4, SoundIds.group1Dot5, SoundIds.group1Dot6, SoundIds.group1Dot7, SoundIds.group1Dot8, SoundIds.group1Dot9,
			SoundIds.group1Dot10, SoundIds.group1Dot11, SoundIds.group1Dot12, SoundIds.group1Dot13, SoundIds.group1Dot14, SoundIds.group1Dot15, SoundIds.group1Dot16, SoundIds.group1Dot17, SoundIds.group1Dot18, SoundIds.group1Dot19
		},
		{
			SoundIds.group2Dot0, SoundIds.group2Dot1, SoundIds.group2Dot2, SoundIds.group2Dot3, SoundIds.group2Dot4, SoundIds.group2Dot5, SoundIds.group2Dot6, SoundIds.group2Dot7, SoundIds.group2Dot8, SoundIds.group2Dot9,
			SoundIds.group2Dot10, SoundIds.group2Dot11, SoundIds.group2Dot12, SoundIds.group2Dot13, SoundIds.group2Dot14, SoundIds.group2Dot15, SoundIds.group2Dot16, SoundIds.group2Dot17, SoundIds.group2Dot18, SoundIds.group2Dot19
		},
		{
			SoundIds.group3Dot0, SoundIds.group3Dot1, SoundIds.group3Dot2, SoundIds.group3Dot3, SoundIds.group3Dot4, SoundIds.group3Dot5, SoundIds.group3Dot6, SoundIds.group3Dot7, SoundIds.group3Dot8, SoundIds.group3Dot9,
			SoundIds.group3Dot10, SoundIds.group3Dot11, SoundIds.group3Dot12, SoundIds.group3Dot13, SoundIds.group3Dot14, SoundIds.group3Dot15, SoundIds.group3Dot16, SoundIds.group3Dot17, SoundIds.group3Dot18, SoundIds.group3Dot19
		},
		{
			SoundIds.group4Dot0, SoundIds.group4Dot1, SoundIds.group4Dot2, SoundIds.group4Dot3, SoundIds.group4Dot4, SoundIds.group4Dot5, SoundIds.group4Dot6, SoundIds.group4Dot7, SoundIds.group4Dot8, SoundIds.group4Dot9,
			SoundIds.group4Dot10, SoundIds.group4Dot11, SoundIds.group4Dot12, SoundIds.group4Dot13, SoundIds.group4Dot14, SoundIds.group4Dot15, SoundIds.group4Dot16, SoundIds.group4Dot17, SoundIds.group4Dot18, SoundIds.group4Dot19
		},
		{
			SoundIds.group5Dot0, SoundIds.group5Dot1, SoundIds.group5Dot2, SoundIds.group5Dot3, SoundIds.group5Dot4, SoundIds.group5Dot5, SoundIds.group5Dot6, SoundIds.group5Dot7, SoundIds.group5Dot8, SoundIds.group5Dot9,
			SoundIds.group5Dot10, SoundIds.group5Dot11, SoundIds.group5Dot12, SoundIds.group5Dot13, SoundIds.group5Dot14, SoundIds.group5Dot15, SoundIds.group5Dot16, SoundIds.group5Dot17, SoundIds.group5Dot18, SoundIds.group5Dot19
		},
		{
			SoundIds.group6Dot0, SoundIds.group6Dot1, SoundIds.group6Dot2, SoundIds.group6Dot3, SoundIds.group6Dot4, SoundIds.group6Dot5, SoundIds.group6Dot6, SoundIds.group6Dot7, SoundIds.group6Dot8, SoundIds.group6Dot9,
			SoundIds.group6Dot10, SoundIds.group6Dot11, SoundIds.group6Dot12, SoundIds.group6Dot13, SoundIds.group6Dot14, SoundIds.group6Dot15, SoundIds.group6Dot16, SoundIds.group6Dot17, SoundIds.group6Dot18, SoundIds.group6Dot19
		},
		{
			SoundIds.group7Dot0, SoundIds.group7Dot1, SoundIds.group7Dot2, SoundIds.group7Dot3, SoundIds.group7Dot4, SoundIds.group7Dot5, SoundIds.group7Dot6, SoundIds.group7Dot7, SoundIds.group7Dot8, SoundIds.group7Dot9,
			SoundIds.group7Dot10, SoundIds.group7Dot11, SoundIds.group7Dot12, SoundIds.group7Dot13, SoundIds.group7Dot14, SoundIds.group7Dot15, SoundIds.group7Dot16, SoundIds.group7Dot17, SoundIds.group7Dot18, SoundIds.group7Dot19
		},
		{
			SoundIds.group8Dot0, SoundIds.group8Dot1, SoundIds.group8Dot2, SoundIds.group8Dot3, SoundIds.group8Dot4, SoundIds.group8Dot5, SoundIds.group8Dot6, SoundIds.group8Dot7, SoundIds.group8Dot8, SoundIds.group8Dot9,
			SoundIds.group8Dot10, SoundIds.group8Dot11, SoundIds.group8Dot12, SoundIds.group8Dot13, SoundIds.group8Dot14, SoundIds.group8Dot15, SoundIds.group8Dot16, SoundIds.group8Dot17, SoundIds.group8Dot18, SoundIds.group8Dot19
		},
		{
			SoundIds.group9Dot0, SoundIds.group9Dot1, SoundIds.group9Dot2, SoundIds.group9Dot3, SoundIds.group9Dot4, SoundIds.group9Dot5, SoundIds.group9Dot6, SoundIds.group9Dot7, SoundIds.group9Dot8, SoundIds.group9Dot9,
			SoundIds.group9Dot10, SoundIds.group9Dot11, SoundIds.group9Dot12, SoundIds.group9Dot13, SoundIds.group9Dot14, SoundIds.group9Dot15, SoundIds.group9Dot16, SoundIds.group9Dot17, SoundIds.group9Dot18, SoundIds.group9Dot19
		},
		{
			SoundIds.group10Dot0, SoundIds.group10Dot1, SoundIds.group10Dot2, SoundIds.group10Dot3, SoundIds.group10Dot4, SoundIds.group10Dot5, SoundIds.group10Dot6, SoundIds.group10Dot7, SoundIds.group10Dot8, SoundIds.group10Dot9,
			SoundIds.group10Dot10, SoundIds.group10Dot11, SoundIds.group10Dot12, SoundIds.group10Dot13, SoundIds.group10Dot14, SoundIds.group10Dot15, SoundIds.group10Dot16, SoundIds.group10Dot17, SoundIds.group10Dot18, SoundIds.group10Dot19
		},
		{
			SoundIds.group11Dot0, SoundIds.group11Dot1, SoundIds.group11Dot2, SoundIds.group11Dot3, SoundIds.group11Dot4, SoundIds.group11Dot5, SoundIds.group11Dot6, SoundIds.group11Dot7, SoundIds.group11Dot8, SoundIds.group11Dot9,
			SoundIds.group11Dot10, SoundIds.group11Dot11, SoundIds.group11Dot12, SoundIds.group11Dot13, SoundIds.group11Dot14, SoundIds.group11Dot15, SoundIds.group11Dot16, SoundIds.group11Dot17, SoundIds.group11Dot18, SoundIds.group11Dot19
		},
		{
			SoundIds.group12Dot0, SoundIds.group12Dot1, SoundIds.group12Dot2, SoundIds.group12Dot3, SoundIds.group12Dot4, SoundIds.group12Dot5, SoundIds.group12Dot6, SoundIds.group12Dot7, SoundIds.group12Dot8, SoundIds.group12Dot9,
			SoundIds.group12Dot10, SoundIds.group12Dot11, SoundIds.group12Dot12, SoundIds.group12Dot13, SoundIds.group12Dot14, SoundIds.group12Dot15, SoundIds.group12Dot16, SoundIds.group12Dot17, SoundIds.group12Dot18, SoundIds.group12Dot19
		},
		{
			SoundIds.group13Dot0, SoundIds.group13Dot1, SoundIds.group13Dot2, SoundIds.group13Dot3, SoundIds.group13Dot4, SoundIds.group13Dot5, SoundIds.group13Dot6, SoundIds.group13Dot7, SoundIds.group13Dot8, SoundIds.group13Dot9,
			SoundIds.group13Dot10, SoundIds.group13Dot11, SoundIds.group13Dot12, SoundIds.group13Dot13, SoundIds.group13Dot14, SoundIds.group13Dot15, SoundIds.group13Dot16, SoundIds.group13Dot17, SoundIds.group13Dot18, SoundIds.group13Dot19
		},
		{
			SoundIds.group14Dot0, SoundIds.group14Dot1, SoundIds.group14Dot2, SoundIds.group14Dot3, SoundIds.group14Dot4, SoundIds.group14Dot5, SoundIds.group14Dot6, SoundIds.group14Dot7, SoundIds.group14Dot8, SoundIds.group14Dot9,
			SoundIds.group14Dot10, SoundIds.group14Dot11, SoundIds.group14Dot12, SoundIds.group14Dot13, SoundIds.group14Dot14, SoundIds.group14Dot15, SoundIds.group14Dot16, SoundIds.group14Dot17, SoundIds.group14Dot18, SoundIds.group14Dot19
		},
		{
			SoundIds.group15Dot0, SoundIds.group15Dot1, SoundIds.group15Dot2, SoundIds.group15Dot3, SoundIds.group15Dot4, SoundIds.group15Dot5, SoundIds.group15Dot6, SoundIds.group15Dot7, SoundIds.group15Dot8, SoundIds.group15Dot9,
			SoundIds.group15Dot10, SoundIds.group15Dot11, SoundIds.group15Dot12, SoundIds.group15Dot13, SoundIds.group15Dot14, SoundIds.group15Dot15, SoundIds.group15Dot16, SoundIds.group15Dot17, SoundIds.group15Dot18, SoundIds.group15Dot19
		},
		{
			SoundIds.group16Dot0, SoundIds.group16Dot1, SoundIds.group16Dot2, SoundIds.group16Dot3, SoundIds.group16Dot4, SoundIds.group16Dot5, SoundIds.group16Dot6, SoundIds.group16Dot7, SoundIds.group16Dot8, SoundIds.group16Dot9,
			SoundIds.group16Dot10, SoundIds.group16Dot11, SoundIds.group16Dot12, SoundIds.group16Dot13, SoundIds.group16Dot14, SoundIds.group16Dot15, SoundIds.group16Dot16, SoundIds.group16Dot17, SoundIds.group16Dot18, SoundIds.group16Dot19
		},
		{
			SoundIds.group17Dot0, SoundIds.group17Dot1, SoundIds.group17Dot2, SoundIds.group17Dot3, SoundIds.group17Dot4, SoundIds.group17Dot5, SoundIds.group17Dot6, SoundIds.group17Dot7, SoundIds.group17Dot8, SoundIds.group17Dot9,
			SoundIds.group17Dot10, SoundIds.group17Dot11, SoundIds.group17Dot12, SoundIds.group17Dot13, SoundIds.group17Dot14, SoundIds.group17Dot15, SoundIds.group17Dot16, SoundIds.group17Dot17, SoundIds.group17Dot18, SoundIds.group17Dot19
		},
		{
			SoundIds.group18Dot0, SoundIds.group18Dot1, SoundIds.group18Dot2, SoundIds.group18Dot3, SoundIds.group18Dot4, SoundIds.group18Dot5, SoundIds.group18Dot6, SoundIds.group18Dot7, SoundIds.group18Dot8, SoundIds.group18Dot9,
			SoundIds.group18Dot10, SoundIds.group18Dot11, SoundIds.group18Dot12, SoundIds.group18Dot13, SoundIds.group18Dot14, SoundIds.group18Dot15, SoundIds.group18Dot16, SoundIds.group18Dot17, SoundIds.group18Dot18, SoundIds.group18Dot19
		},
		{
			SoundIds.group19Dot0, SoundIds.group19Dot1, SoundIds.group19Dot2, SoundIds.group19Dot3, SoundIds.group19Dot4, SoundIds.group19Dot5, SoundIds.group19Dot6, SoundIds.group19Dot7, SoundIds.group19Dot8, SoundIds.group19Dot9,
			SoundIds.group19Dot10, SoundIds.group19Dot11, SoundIds.group19Dot12, SoundIds.group19Dot13, SoundIds.group19Dot14, SoundIds.group19Dot15, SoundIds.group19Dot16, SoundIds.group19Dot17, SoundIds.group19Dot18, SoundIds.group19Dot19
		},
		{
			SoundIds.group20Dot0, SoundIds.group20Dot1, SoundIds.group20Dot2, SoundIds.group20Dot3, SoundIds.group20Dot4, SoundIds.group20Dot5, SoundIds.group20Dot6, SoundIds.group20Dot7, SoundIds.group20Dot8, SoundIds.group20Dot9,
			SoundIds.group20Dot10, SoundIds.group20Dot11, SoundIds.group20Dot12, SoundIds.group20Dot13, SoundIds.group20Dot14, SoundIds.group20Dot15, SoundIds.group20Dot16, SoundIds.group20Dot17, SoundIds.group20Dot18, SoundIds.group20Dot19
		},
		{
			SoundIds.group21Dot0, SoundIds.group21Dot1, SoundIds.group21Dot2, SoundIds.group21Dot3, SoundIds.group21Dot4, SoundIds.group21Dot5, SoundIds.group21Dot6, SoundIds.group21Dot7, SoundIds.group21Dot8, SoundIds.group21Dot9,
			SoundIds.group21Dot10, SoundIds.group21Dot11, SoundIds.group21Dot12, SoundIds.group21Dot13, SoundIds.group21Dot14, SoundIds.group21Dot15, SoundIds.group21Dot16, SoundIds.group21Dot17, SoundIds.group21Dot18, SoundIds.group21Dot19
		},
		{
			SoundIds.group22Dot0, SoundIds.group22Dot1, SoundIds.group22Dot2, SoundIds.group22Dot3, SoundIds.group22Dot4, SoundIds.group22Dot5, SoundIds.group22Dot6, SoundIds.group22Dot7, SoundIds.group22Dot8, SoundIds.group22Dot9,
			SoundIds.group22Dot10, SoundIds.group22Dot11, SoundIds.group22Dot12, SoundIds.group22Dot13, SoundIds.group22Dot14, SoundIds.group22Dot15, SoundIds.group22Dot16, SoundIds.group22Dot17, SoundIds.group22Dot18, SoundIds.group22Dot19
		},
		{
			SoundIds.group23Dot0, SoundIds.group23Dot1, SoundIds.group23Dot2, SoundIds.group23Dot3, SoundIds.group23Dot4, SoundIds.group23Dot5, SoundIds.group23Dot6, SoundIds.group23Dot7, SoundIds.group23Dot8, SoundIds.group23Dot9,
			SoundIds.group23Dot10, SoundIds.group23Dot11, SoundIds.group23Dot12, SoundIds.group23Dot13, SoundIds.group23Dot14, SoundIds.group23Dot15, SoundIds.group23Dot16, SoundIds.group23Dot17, SoundIds.group23Dot18, SoundIds.group23Dot19
		}
	};
	
	//**************************************
	public DotView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		// Stored for MediaPlayer.create in onTouchEvent.
		setContext(context);
	}

	//**************************************
	private int findTouchedDot(int x, int y)
	{
		// Any NullPointerException, such as before loadPicture has filled points or images, ends
		// up returning -1.
		try
		{
			// Only the next dot in order is hit-tested; touches on any other dot return -1.
			int i = progress + 1;
			if(i < DotView.dotCount)
			{
				// The box is the image width on both axes, widened 5 pixels on every side; for a
				// dot at (100,200) 40 wide, x must be in [95,145) and y in [195,245).
				if(x >= points[i].x - 5 && x < points[i].x + dotImages[i].getWidth() + 5)
				{
					if(y >= points[i].y - 5 && y < points[i].y + dotImages[i].getWidth() + 5)
						return i;
				}			
			}
		}
		catch(NullPointerException e)
		{
		}
		return -1;
	}

	//-------------------------------------------------------------------
	public static void selectSoundGroup(int index)
	{
		// index must lie in 0..23, the row count of soundGroups.
		soundIds = soundGroups[index];
	}
	
	//-------------------------------------------------------------------
	public void placePoints(int viewRight, int viewBottom)
	{
		int x = outline.getOriginX();
		int y = outline.getOriginY();
		// A negative origin y is turned positive before walking.
		if(y < 0)
			y = -y;
		int steps = 0;
			
		moves = outline.getEdgeList();
		// Each Direction moves one pixel, a diagonal moving one on both axes, so after k steps (x,
		// y) is the k-th outline pixel.
		for(int i = 0;i < PerimeterTracer.stepCount; ++i)
		{
			Direction en = (Direction)moves.get(i);		
			switch(en)
			{
			case N:
				y -= 1; break;
			case S:
				y += 1; break;
			case W:
				x -= 1; break;
			case E:
				x += 1; break;
			case NW:
				x -= 1;
				y -= 1;
				break;
			case NE:
				x += 1;
				y -= 1;
				break;
			case SW:
				x -= 1;
				y += 1;
				break;
			case SE:
				x += 1;
				y += 1;
				break;
			}
			++steps;
			// With stepCount 1000 and dotCount 20, stepsPerDot is 50 and dots fall at steps 50,
			// 100, ..., 1000; if stepsPerDot is 0, steps never matches and no dot is placed.
			if(steps == this.stepsPerDot)
			{
				Point p = new Point();
				this.points[pointCount] = p;
				// cellHeight / 2 is the horizontal margin and cellWidth / 2 the vertical one; with
				// cellHeight 40, x = 10 becomes 20, and with viewRight 480, x = 470 becomes 450.
				int dw = DotMain.cellHeight / 2;
				int px = x;
				if(x - dw < 0)
					px = dw;
				else if(x + dw > viewRight)
					px = x - dw;
				int py = y;
				dw = DotMain.cellWidth / 2;
				if(y - dw < 0)
					py = dw;
				else if(y + dw > viewBottom)
					py = y - dw;
				p.set(px, py);

				++pointCount;
				// Overlaps are resolved only once the full dotCount is placed; the walk stops
				// there even if outline steps remain.
				if(pointCount == DotView.dotCount)
				{
					resolveOverlaps(viewRight, viewBottom);
					break;
				}
				steps = 0;
			}
		}
	}
	
	//-------------------------------------------------------------------
	void resolveOverlaps(int viewRight, int viewBottom)
	{
		int flag;
		int i, i2;
		
		// Every ordered pair of distinct dots is checked, always moving the second dot away from
		// the first, so a dot moved early can be moved again when another pair is tested.
		i = 0;
		while(i < pointCount)
		{
			i2 = 0;
			while(i2 < pointCount)
			{
				if(i == i2)
				{
					++i2;
					continue;
				}
				int counter = 0;
				while(true)
				{
					flag = overlapFlag(i, i2);
					if(flag == flagNone)
						break;
					movePoint(i2, flag, viewRight, viewBottom);
					++counter;
					// The cap of 10 pushes stops a pair that stays overlapped, for instance when
					// clampPoint keeps pulling a dot back from an edge.
					if(counter == 10)
						break;
				}
				++i2;
			}
			++i;
		}
	}
	
	//-------------------------------------------------------------------
	// Returns the direction in which the second point is pushed away from the first, or flagNone.
	int overlapFlag(int index, int index2)
	{
		// Both dots are treated as squares of side cellHeight with their top-left at the stored
		// point; bounds are inclusive, so squares that only touch count as overlapping.
		Point p2 = points[index2];
		int left2 = p2.x;
		int right2 = left2 + DotMain.cellHeight;
		int top2 = p2.y;
		int bottom2 = top2 + DotMain.cellHeight;
		
		Point p1 = points[index];
		int left1 = p1.x;
		int top1 = p1.y;

		// Example with cellHeight 40: p1 at (100,100), p2 at (120,130); left2 120 lies in
		// [100,140] and top2 130 lies in [100,140], giving flagRightDown.
		if(left2 >= left1 && left2 <= left1 + DotMain.cellHeight)
		{
			if((top2 >= top1 && top2 <= top1 + DotMain.cellHeight))
				return flagRightDown;
			if((bottom2 >= top1 && bottom2 <= top1 + DotMain.cellHeight))
				return flagRightUp;
			// When p2's left edge is inside p1's span but neither vertical edge is, the right-edge
			// test below is not reached.
			return flagNone;
		}
		// p2's right edge falls inside p1, so p2 is pushed left, down or up by the same vertical
		// rule.
		if(right2 >= left1 && right2 <= left1 + DotMain.cellHeight)
		{
			if((top2 >= top1 && top2 <= top1 + DotMain.cellHeight))
				return flagLeftDown;
			if((bottom2 >= top1 && bottom2 <= top1 + DotMain.cellHeight))
				return flagLeftUp;
		}
		return flagNone;
	}
	
	//-------------------------------------------------------------------
	void movePoint(int index, int type, int viewRight, int viewBottom)
	{	
		// Each push moves the dot a full cellHeight on both axes at once.
		switch(type)
		{
		case flagLeftUp:
			points[index].x -= DotMain.cellHeight;
			points[index].y -= DotMain.cellHeight;
			break;
		case flagLeftDown:
			points[index].x -= DotMain.cellHeight;
			points[index].y += DotMain.cellHeight;
			break;
		case flagRightUp:
			points[index].x += DotMain.cellHeight;
			points[index].y -= DotMain.cellHeight;
			break;
		case flagRightDown:
			points[index].x += DotMain.cellHeight;
			points[index].y += DotMain.cellHeight;
			break;
		}
		// Clamping after every push keeps the dot inside the view, which can leave it overlapped
		// and is why resolveOverlaps caps its retries.
		clampPoint(index, viewRight, viewBottom);
	}
	
	//-------------------------------------------------------------------
	void clampPoint(int index, int viewWidth, int viewHeight)
	{
		// Negative coordinates go to 0; a coordinate past the size is pulled back to size minus
		// cellHeight, while one between size - cellHeight and size stays as it is.
		Point p = points[index];
		if(p.x < 0)
			p.x = 0;
		if(p.x > viewWidth)
			p.x = viewWidth - DotMain.cellHeight;
		if(p.y < 0)
			p.y = 0;
		if(p.y > viewHeight)
			p.y = viewHeight - DotMain.cellHeight;
	}
	
	//-------------------------------------------------------------------
	public void loadPicture(View imageView)
	{
		int vwidth, vheight;
		
		try
		{
			// With no view, nothing is loaded and progress, points and pictureBitmap keep their
			// old values.
			if(imageView == null)
				return;
			ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
			// Picture height is the screen height minus the image view's layout height,
			// DotMain.moves and two cell widths; the width is the full screen width.
			vheight = DotMain.displayMetrics.heightPixels - vlp.height - DotMain.moves - DotMain.cellWidth * 2;
			vwidth = DotMain.displayMetrics.widthPixels;
			// The level's picture, chosen by DotMain.levelIndex, is decoded and scaled to exactly
			// vwidth by vheight.
			Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameData.pictureIds.get(DotMain.levelIndex)), vwidth, vheight, true);
			pictureBitmap = bitmap;
			pointCount = 0;
			// One int per pixel; at 480 by 600 that is 288,000 ints.
			pixels = new int[vwidth * vheight];
		
			// Get pixel data.
			bitmap.getPixels(pixels, 0, vwidth, 0, 0, vwidth, vheight);
			points = new Point[DotView.dotCount];
			PerimeterTracer pt = new PerimeterTracer(vwidth, vheight, pixels);
			// The tracer has already been given the array, so this view drops its own reference.
			pixels = null;
			outline = pt.findStart();
			// Integer division rounds down, so dotCount dots always fit within stepCount steps
			// when the result is at least 1.
			stepsPerDot = PerimeterTracer.stepCount / DotView.dotCount;

			placePoints(vwidth, vheight);
			// -1 means no dot reached, so onDraw shows dots rather than the picture.
			progress = -1;
		}
		catch(Exception e)
		{
			// Any exception leads to a System.gc() and one full repeat of the steps above; a
			// second failure is only printed.
			try
			{
				System.gc();
				ViewGroup.LayoutParams vlp = imageView.getLayoutParams();
				vheight = DotMain.displayMetrics.heightPixels - vlp.height - DotMain.moves - DotMain.cellWidth * 2;
				vwidth = DotMain.displayMetrics.widthPixels;
				Bitmap bitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), GameData.pictureIds.get(DotMain.levelIndex)), vwidth, vheight, true);
				pictureBitmap = bitmap;
				pointCount = 0;
				pixels = new int[vwidth * vheight];
			
				// Get pixel data.
				bitmap.getPixels(pixels, 0, vwidth, 0, 0, vwidth, vheight);
				points = new Point[DotView.dotCount];
				PerimeterTracer pt = new PerimeterTracer(vwidth, vheight, pixels);
				pixels = null;
				outline = pt.findStart();
				stepsPerDot = PerimeterTracer.stepCount / DotView.dotCount;
	
				placePoints(vwidth, vheight);
				progress = -1;
			}
			catch(Exception ee)
			{ee.printStackTrace();}
		}
	}
	
	//-------------------------------------------------------------------
	public void release()
	{
		pixels = null;
		points = null;
		// pictureBitmap must still be set, so this must follow a successful loadPicture and not be
		// called twice.
		pictureBitmap.recycle();
		pictureBitmap = null;
		outline = null;
	}
	
	//-------------------------------------------------------------------
	@Override
	protected void onDraw(Canvas canvas)
	{
	    try
	    {
			// Fills the background every frame before the dots or picture are drawn.
			canvas.drawColor(0xff74a1cf);
			// All placed dots reached: the whole picture replaces the dots and lines.
			if(progress + 1 == pointCount)
			{
				canvas.drawBitmap(pictureBitmap, 0, 0, null);
				return;
			}
			if(points != null)
			{
				// Draw connecting lines.
				for(int i = 1; i <= progress; ++i)
				{
					// Lines join the centres of dots i - 1 and i, using half of dot i's image
					// width as the offset on both axes.
					int hd = dotImages[i].getWidth() / 2;
					canvas.drawLine(points[i - 1].x + hd, points[i - 1].y + hd, points[i].x + hd, points[i].y + hd, DotMain.linePaint);
				}
		
				// Draw dots.
				for(int i = 0; i < pointCount; ++i)
				{
					// Kludge to make sure dots are on screen.
					if(points[i].x + dotImages[i].getWidth() > DotMain.displayMetrics.widthPixels)
						points[i].x = DotMain.displayMetrics.widthPixels - dotImages[i].getWidth();
						
					if(i <= progress)
						canvas.drawBitmap(visitedDotImages[i], points[i].x, points[i].y, null);
					else
						canvas.drawBitmap(dotImages[i], points[i].x, points[i].y, null);
				}
				// The hint is drawn over the next dot; the catch below absorbs errors from missing
				// bitmaps or indexes.
				if(DotMain.hintShown)
				{
					canvas.drawBitmap(hintBitmaps[progress + 1], points[progress + 1].x, points[progress + 1].y, null);
				}
			}
	    }
		catch(Exception e)
		{}
	}
	
	//-------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction(); 
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		// Only finger release acts; move and cancel do nothing beyond the redraw below.
		switch(action)
        {
        case MotionEvent.ACTION_MOVE:
        	break;
        case MotionEvent.ACTION_CANCEL:
			break;
        case MotionEvent.ACTION_UP:
        	int i = findTouchedDot(x, y);
        	// Requires the touched dot to be exactly the one after progress, so dots must be
        	// reached in order.
        	if(i != -1)
	        	if(i - 1 == progress)
	        	{
	        		progress = i;
	        		DotMain.firstTick = true;
	        		// Reaching a dot sets DotMain.firstTick and hides any shown hint.
	        		DotMain.hintShown = false;
	        		if(GameData.effectOn)
	        		{
	        			// The previous sound's player is released before a new one is created.
	        			if(mediaPlayer != null)
	        				mediaPlayer.release();
	        			// create can return null, which skips playing; soundIds must have been set
	        			// by selectSoundGroup.
	        			mediaPlayer = MediaPlayer.create((Context)contextHolder.get(), soundIds[progress]);
	    				if(mediaPlayer != null)
	    					mediaPlayer.start();
	        		}
	        	}
		}
        // Every event triggers a redraw, and returning true keeps the view receiving the rest of
        // the gesture, including ACTION_UP.
        invalidate();
        return true;
	}

	public void setContext(Context context)
	{
		// Replaces the Context for this thread for every DotView, since the holder is static.
		contextHolder.set(context);
	}
}
//******************************************************************************
