package com.bradezo.gamespack.mahjong;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.bradezo.gamespack.levels;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;
import java.util.Vector;

import common.GameData;
import common.ViewIds;
import common.LayoutIds;

public class MahjongMain extends Activity implements IUnityAdsInitializationListener
{
	private MahjongView boardView;
	private Configuration configuration;
	private Button shuffleButton, undoButton, redoButton;
	protected Handler handler = new Handler();
	protected int strokeWidth = 2;
	private int         matchCount, tileSearchRadius = 20;
	static Random random;
	// board layout of the current level
	private BoardLayout layout;
	int[][][] tileGrid;
	protected int[] shuffledTiles = new int[200];  // tile order for a new game
	Bitmap[] tileBitmaps;
	protected int tileWidth, tileHeight, boardLeft, layerShift, boardTop;
	protected Bitmap boardBitmap, tileFrameBitmap;
	private static int topBarHeight;
	public static int currentLevel, lastOpenLevel;	
	// currently selected tiles
	private final Vector selectedTiles = new Vector();
	// tiles which are currently free to be taken
	private final Vector freeTiles = new Vector();
	private MoveHistory controller;

	/**
	 * Used only to decide which tiles get a face drawn; play decisions use isUncovered. A tile on
	 * the top layer is always free; otherwise it is blocked by a tile directly above, or by
	 * neighbours on both sides one cell away.
	 */
	private boolean isFree( int layer, int row, int col )
	{
		// if on top of stack, it's free
		int layerCount = getLayerCount();
		if ( layer == layerCount - 1 )
			return true;

		// if covered by tile on upper layer, not free
		if ( tileGrid[layer + 1][row][col] >= 0 )
			return false;
		
		// tile is free if there is some space for it to move left
		// or right on it's layer

		final boolean centralRow = row > 0 && row < getRowCount() - 2;
		if ( centralRow && tileGrid[layer][row - 1][col] >= 0 && tileGrid[layer][row + 1][col] >= 0 )
		{
			return false;
		}
		
		if ( col > 0 && col < getColumnCount() - 2 )
		{
			if ( tileGrid[layer][row][col - 1] >= 0 && tileGrid[layer][row][col + 1] >= 0 )
			{
				return false;
			}
			if ( centralRow && tileGrid[layer][row - 1][col - 1] >= 0
					&& tileGrid[layer][row - 1][col + 1] >= 0 && tileGrid[layer][row + 1][col - 1] >= 0
					&& tileGrid[layer][row + 1][col + 1] >= 0 )
			{
				return false;
			}
		}

		return true;
	}

	/**
	 * A tile counts as playable when no upper-layer tile touches its 3x3 cell area and it is not
	 * boxed in on both sides. Because tiles span two cells, side neighbours sit two columns away,
	 * in the same row or one row up or down.
	 */
	private boolean isUncovered( int layer, int row, int col )
	{
		// check if tile is not covered with tiles on upper layer
		int layerCount = getLayerCount();
		int columnCount = getColumnCount();
		int rowCount = getRowCount();

		// neighbour range around the tile, clipped to the board
		int dcol1 = col > 0 ? 1 : 0;
		int drow1 = row > 0 ? 1 : 0;
		int dcol2 = col < columnCount - 1 ? 1 : 0;
		int drow2 = row < rowCount - 1 ? 1 : 0;
		
		// nothing upper if area around is free
		for ( int l = layer + 1; l < layerCount; ++l )
		{
			for ( int r = row - drow1; r <= row + drow2; ++r )
			{
				for ( int c = col - dcol1; c <= col + dcol2; ++c )
				{
					if ( tileGrid[l][r][c] >= 0 )
						return false;
				}
			}
		}

		// on the same layer the tile is blocked only if there are
		// tiles on both its left and its right side
		if ( col >= 2 )
		{
			if ( tileGrid[layer][row][col - 2] >= 0 || row > 0 && tileGrid[layer][row - 1][col - 2] >= 0
					|| row < rowCount - 2 && tileGrid[layer][row + 1][col - 2] >= 0 )
			{
				// Blocked only when there is a neighbour on the left and also one on the right; a
				// tile within four columns of the right edge is never blocked from that side.
				if ( col <= columnCount - 4 && ( tileGrid[layer][row][col + 2] >= 0 || row > 0
						&& tileGrid[layer][row - 1][col + 2] >= 0 || row < rowCount - 2
						&& tileGrid[layer][row + 1][col + 2] >= 0 ) )
				{
					return false;
				}
			}
		}

		return true;
	}

	int getLayerCount()
	{
		return layout.getLayerCount();
	}

	protected boolean isLayerVisible( int layer )
	{
		return true;
	}
	
	int getRowCount()
	{
		return layout.getRowCount();
	}
	
	int getColumnCount()
	{
		return layout.getColumnCount();
	}

	int getOffsetX()
	{
		return layout.getOffsetX();
	}
	
	int getOffsetY()
	{
		return layout.getOffsetY();
	}
	
	protected boolean isSelected( int layer, int row, int col )
	{
		for ( Object element : selectedTiles )
		{
			TileEntry entry = (TileEntry)element;
			if ( entry.layer == layer && entry.row == row && entry.column == col )
			{
				return true; 
			}
		}
		
		return false;
	}

	boolean resizeBoard( int width, int height )
	{
		boolean resized = computeLayout( width, height, width, height );

		if ( resized )
		{
			boardView.setZBuffer( boardBitmap );
		}

		return resized;
	}
	
	/**
	 * Returns true only when the board bitmap was (re)created, so callers know to hand the new
	 * buffer to the view. Grid cells are half a tile, so a tile spans two columns and two rows.
	 */
	protected boolean computeLayout( int width, int height, int requestedWidth, int requestedHeight )
	{
		if ( width <= 0 || height <= 0 )
			return false;

		// bigger layer shift and selection border on larger screens
		DisplayMetrics metrics = MahjongUtils.getDisplayMetrics( this );
		if ( Math.min( metrics.heightPixels, metrics.widthPixels ) >= 480 )
		{
			layerShift = 3 * 4;
			strokeWidth = 9;
		}
		else
		{
			layerShift = 3 * 3;		
		}
		
		int ncols = getColumnCount();
		int nrows = getRowCount();
		int offsetx = getOffsetX();
		int offsety = getOffsetY();
		
		// One grid cell after reserving layerShift pixels per layer offset. Example: width 480,
		// offsetx 2, layerShift 12, ncols 30 gives (480 - 24) / 30 = 15, so tileWidth is 30.
		int cellW = ( width - offsetx * layerShift ) / ncols;
		int cellH = ( height - offsety * layerShift ) / nrows;

		tileWidth = 2 * cellW;

		if ( metrics.heightPixels <= metrics.widthPixels )
		{
			tileHeight = cellH * 2;
			// tile must not be wider than high
			if ( tileWidth > tileHeight )
			{
				tileWidth = tileHeight;
				cellW = cellH;
			}
		}
		else
		{
			int h = tileBitmaps[0].getHeight();
			int w = tileBitmaps[0].getWidth();
			// keep the image proportions, rounded to an even height
			tileHeight = 0xfffe & ( tileWidth * h / w + 2 ); // even
			// If the proportional height does not fit the rows, the cell height wins and the tile
			// is squashed instead.
			if ( cellH < tileHeight / 2 )
			{
				tileHeight = cellH * 2;
			}
			else
			{
				cellH = tileHeight / 2;
			}
		}

		tileFrameBitmap = MahjongUtils.createTileBitmap( tileWidth, tileHeight, layerShift );

		// center the board horizontally
		boardLeft = ( width - offsetx * layerShift - ncols * cellW ) / 2;
		// and vertically
		boardTop = ( height - offsety * layerShift - nrows * cellH ) / 2;
		if ( requestedWidth < width )
		{
			// shrink the buffer so both margins get equal
			if ( boardLeft > boardTop )
			{
				width -= 2 * ( boardLeft - boardTop );
				if ( width < requestedWidth )
				{
					boardLeft =
					( requestedWidth - offsetx * layerShift - ncols * cellW )
					/ 2;
					width = requestedWidth;
				}
				else
				{
					boardLeft = boardTop;
				}
			}
			else if ( boardLeft < boardTop )
			{
				height -= 2 * ( boardTop - boardLeft );
				if ( height < requestedHeight )
				{
					boardTop =
					( requestedHeight - offsety * layerShift - nrows * cellH )
					/ 2;
					height = requestedHeight;
				}
				else
				{
					boardTop = boardLeft;
				}
			}
		}
		// Each upper layer is drawn layerShift pixels higher, so room for the extra layers is
		// reserved at the top.
		boardTop += ( offsety - 1 ) * layerShift;

		// create buffer if not there yet, or create new if dimensions changed
		boolean recreated = ( boardBitmap == null )
				|| boardBitmap.getWidth() != width
				|| boardBitmap.getHeight() != height;
		
		if ( recreated )
		{
			boardBitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
			drawBoard();
		}

		// return true if dimensions are changed
		return recreated;
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN );
		random = new Random();
		setupContentView();
		configuration = getResources().getConfiguration();
		initBoard();
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Releases the tile bitmaps before the view is released; the catch covers an array
			// shorter than tileTypeCount.
			for ( int i = 0; i < MahjongUtils.tileTypeCount; ++i )
			{
				// cleanup bitmap pool
				if ( tileBitmaps[i] != null )
				{
					tileBitmaps[i].recycle();
					tileBitmaps[i] = null;
				}
			}
		}
		catch ( ArrayIndexOutOfBoundsException e )
		{
			e.printStackTrace();
		}			 
		
		UnityAdsHelper.showAd( this );
		
		shuffleButton = undoButton = redoButton = null; 
		if ( boardView != null )
			boardView.release();

		super.onDestroy();
	}

	private void setupContentView()
	{
		setContentView( LayoutIds.mahjong );
		topBarHeight = 0;
	}

	/**
	 * Puts the tiles back in the original deal order from shuffledTiles, filling slots in layer,
	 * row, column order, and clears the move history.
	 */
	void restoreLayout()
	{
		controller.clear( true );
		
		// rearrange positions so they respect shuffled layout order    
		int layerCount = layout.getLayerCount();
		int columnCount = layout.getColumnCount();
		int rowCount = layout.getRowCount();
		for (int layer = 0, index = 0; layer < layerCount; ++layer)
		{
			for (int row = 0; row < rowCount; ++row)
			{
				for (int col = 0; col < columnCount; ++col)
				{
					// note it respects current layout's tiles count, -4 marks an empty slot
					tileGrid[layer][row][col] = layout.isSlot( layer, row, col )
							&& index < shuffledTiles.length
							? shuffledTiles[index++]
							: -4; 
				}
			}
		}

		onBoardChanged();
	}
	
	private void recreateGame()
	{
		// level finished: show the result, then load the next board
		MahjongUtils.showResultDialog( this, true, (dialog, which) -> {
			// new board is expected
			try
			{
				for ( int i = 0; i < MahjongUtils.tileTypeCount; ++i )
				{
					// cleanup bitmap pool
					tileBitmaps[i].recycle();
					tileBitmaps[i] = null;
				}
			}
			catch ( ArrayIndexOutOfBoundsException e )
			{
				e.printStackTrace();
			}			 
			
			// References are dropped so initBoard builds a new grid, history and view binding for
			// the next level.
			tileGrid = null;
			controller = null;
			boardView = null;

			UnityAdsHelper.showAd( this );

			initBoard();
		} );
	}

	// tile value with its position on the board
	private final class TileEntry implements Comparable
	{
		final int value;
		final int layer;
		final int row;
		final int column;
		int distance;

		TileEntry( int value, int layer, int row, int column )
		{
			this.value = value;
			this.layer = layer;
			this.row = row;
			this.column = column;
		}

		public int compareValue( TileEntry tile )
		{
			return value - tile.value;
		}

		@Override
		public int compareTo( Object obj )
		{
			TileEntry tile = (TileEntry) obj;
			return compareValue( tile );
		}

		@Override
		public boolean equals( Object obj )
		{
			if ( !( obj instanceof TileEntry ) )
			{
				return false;
			}

			TileEntry tile = (TileEntry) obj;
			return tile.value == value && tile.layer == layer && tile.row == row
					&& tile.column == column;
		}
	}

	/**
	 * A touch on a tile matching a selected one removes both and records the pair; otherwise the
	 * selection moves to a nearby tile.
	 */
	private void selectTileAt( int x, int y )
	{
		// find free tiles near the touch, closest first
		Vector tileList = findTilesNear( x, y );
		if ( tileList.size() <= 0 )
		{
			clearSelection();
			return;
		}

		TileEntry current = null;
		if ( selectedTiles.size() > 0 )
		{
			for ( Object sl : selectedTiles )
			{
				TileEntry selected = (TileEntry)sl;
				for ( Object tl : tileList )
				{
					TileEntry tile = (TileEntry)tl;
					// The same slot touched again is not a match with itself.
					if ( !tile.equals( selected ) && tile.value == selected.value )
					{
						tileGrid[selected.layer][selected.row][selected.column] = -4;
						tileGrid[tile.layer][tile.row][tile.column] = -4;
						
						// The history takes column before row for each tile.
						controller.push(tile.value, tile.layer, tile.column, tile.row, 
										selected.value, selected.layer, selected.column, selected.row);						
						
						selectedTiles.clear();
						onBoardChanged();
						return;
					}
				}
			}
			
			// remove previously active tile
			current = (TileEntry) selectedTiles.get( 0 );
			clearSelection();
		}

		// select the closest tile that has a free partner
		search:
		for ( Object tl : tileList )
		{			
			TileEntry tile = (TileEntry)tl;
			for ( Object obj : freeTiles )
			{
				TileEntry free = ( TileEntry) obj;
				// The slot that was just deselected is skipped, so touching it again picks a
				// different tile instead of reselecting it.
				if ( current != null && current.column == tile.column && current.row == tile.row
						&& current.layer == tile.layer || tile.equals( free ) || tile.value != free.value )
				{
					// skip the slot selected before, skip same object
					// skip if tiles have different values
					continue;
				}

				selectedTiles.add( tile );
				// selection determined
				break search;
			}
		}

		// if no tile with a free partner was found, select the closest one
		if ( selectedTiles.size() == 0 )
		{
			selectedTiles.add( tileList.firstElement() );
		}

		drawBoard();
		boardView.invalidate();
	}

	private void showNoMovesDialog()
	{
		MahjongUtils.showResultDialog( this, false, (dialog, whichButton) -> startNewGame( true ) ); 
	}
	
	/**
	 * freeTiles is sorted by value so equal tiles sit next to each other. Only zero versus
	 * non-zero matters to the caller. Example: values 2, 5, 5, 7 give 1; three equal values add
	 * more than one.
	 */
	private void countMatches()
	{
		// count tile pairs
		Collections.sort( freeTiles );
		matchCount = 0;
		for ( int i = 0; i < freeTiles.size() - 1; )
		{
			if ( ((TileEntry)freeTiles.elementAt(i) ).value == ((TileEntry)freeTiles.elementAt(i + 1) ).value )
			{
				++matchCount;
				if ( i < freeTiles.size() - 2 && ((TileEntry)freeTiles.elementAt(i) ).value == ((TileEntry)freeTiles.elementAt(i + 2) ).value )
				{
					++matchCount;
				}
			}
			i++;
		}
	}

	private void updateFreeTiles()
	{
		freeTiles.clear();
		int layerCount = layout.getLayerCount();
		int colCount = layout.getColumnCount();
		int rowCount = layout.getRowCount();
		for ( int layer= 0; layer < layerCount; ++layer)
		{
			for (int row = 0; row < rowCount; ++row)
			{
				for (int col = 0; col < colCount; ++col)
				{
					if ( tileGrid[layer][row][col] >= 0 && isUncovered( layer, row, col ) )
					{
						freeTiles.add( new TileEntry( tileGrid[layer][row][col], layer, row, col ) );
					}
				}
			}
		}

		countMatches();		
	}

	/**
	 * Keeps every tile on the slot it occupies and only permutes the values. The buffer assumes at
	 * most four tiles of each type. Rebuilds freeTiles as it goes.
	 */
	private void shuffleBoard( boolean clear )
	{
		// put the remaining tiles back on their slots in random order
		Random random = new Random();
		int value;
		int layerCount = layout.getLayerCount();
		int colCount = layout.getColumnCount();
		int rowCount = layout.getRowCount();

		int[] tiles = new int[4 * MahjongUtils.tileTypeCount];
		Vector  covered = new Vector();
		int tileCount = 0;

		// take each active tile into one table
		for ( int layer= 0; layer < layerCount; ++layer )
		{
			for (int row= 0; row < rowCount; ++row )
			{
				for (int col= 0; col < colCount; ++col )
				{
					value = tileGrid[layer][row][col];
					if ( value >= 0 )
					{
						tiles[tileCount++] = value;
					}
				}
			}
		}

		int[] shuffled = new int[tileCount];
		int index = 0;
		// pick the tiles in random order
		while ( tileCount > 1 )
		{
			int pick = random.nextInt( tileCount );
			if ( pick >= tileCount )
			{
				pick = tileCount - 1;
			}
			shuffled[index] = tiles[pick];
			// crop list without that index
			for ( int i = pick + 1; i < tileCount; ++i )
			{
				tiles[i - 1] = tiles[i];
			}
			tileCount -= 1;
			index += 1;
		}
		
		// last tile left
		shuffled[index] = tiles[0];

		// clear list of free tiles to fill it up again
		freeTiles.clear();

		// put shuffled data back to original layout
		for ( int layer= 0, i=0; layer < layerCount; ++layer)
		{
			for (int row = 0; row < rowCount; ++row)
			{
				for (int col = 0; col < colCount; ++col)
				{
					if ( tileGrid[layer][row][col] >= 0 )
					{
						tileGrid[layer][row][col] = shuffled[i++];
						if ( isUncovered( layer, row, col ) )
						{
							freeTiles.add( new TileEntry( tileGrid[layer][row][col], layer, row, col ) );
						}
						else
						{
							covered.add( new TileEntry( tileGrid[layer][row][col], layer, row, col ) );
						}
					}
				}
			}
		}

		// count tile pairs
		countMatches();					

		// clear is only from user actions
		if ( clear )
		{
			// cancel selection and redraw
			controller.clearRedo();
			clearSelection();
			onBoardChanged();
		}
	}

	private Vector findTilesNear( int x, int y )
	{
		Vector vector = new Vector();
		int layerCount = layout.getLayerCount();
		// top layer first: the stable sort keeps an upper tile before an equally near lower one
		for ( int layer= layerCount - 1; layer >= 0; --layer)
		{
			collectTilesNear( x, y, vector, layer, tileSearchRadius );		
		}

		// be more aggressive
		if ( vector.size() == 0 )
		{
			// extend search radius
			for ( int layer= layerCount - 1; layer >= 0; --layer)
			{
				collectTilesNear( x, y, vector, layer, 2 * tileSearchRadius );
			}
		}

		// sort by distance, closest first
		Collections.sort( vector, new Comparator()
		{
			public int compare( Object l, Object r )
			{
				return ( (TileEntry)l ).distance - ( (TileEntry)r ).distance;
			}
		} );

		return vector;
	}

	/**
	 * Converts the touch into board coordinates for this layer, since upper layers are drawn
	 * shifted right and up by layerShift, and scans only the cells within searchRadius.
	 */
	private void collectTilesNear( int x, int y, Vector vector, int layer, int searchRadius )
	{
		final int w = tileWidth / 2;
		final int h = tileHeight / 2;
		final int colCount = layout.getColumnCount();
		final int rowCount = layout.getRowCount();

		final int[][] layerArray = tileGrid[layer];
		final int yshift = boardTop - layer * layerShift;
		final int xshift = boardLeft + layer * layerShift;
		int row = y - yshift;
		int col = x - xshift;
		// range of stacks to check
		int col1 = Math.max( 0, ( col - searchRadius - w ) / w );
		int col2 = Math.min( colCount - 1, ( col + searchRadius + w - 1 ) / w );
		int row1 = Math.max( 0, ( row - searchRadius - h ) / h );
		int row2 = Math.min( rowCount - 1, ( row + searchRadius + h - 1 ) / h );

		for ( ; row1 <= row2; ++row1 )
		{
			for ( int c = col1; c <= col2; ++c )
			{
				if ( layerArray[row1][c] >= 0 )
				{
					if ( isUncovered( layer, row1, c ) )
					{
						TileEntry entry = new TileEntry( layerArray[row1][c], layer, row1, c );
						vector.add( entry );
						// distance between x,y and the tile rectangle
						int deltaX = c * w;
						int deltaY = row1 * h;
						entry.distance = col < deltaX ? deltaX - col 
								: col > deltaX + tileWidth - 1 ? col - ( deltaX + tileWidth - 1 ) : 0;
						entry.distance = Math.max( entry.distance, row < deltaY ? deltaY - row 
								: row > deltaY + tileHeight - 1 ? row - ( deltaY + tileHeight - 1 ) : 0 );
					}
				}
			}
		}
	}

	void onBoardTouch( int x, int y )
	{
		selectTileAt( x, y );
	}

	/**
	 * Redraws first, then checks the position. With no matching pair left the level is won only
	 * when the history holds 2 * tileTypeCount entries; otherwise the game is stuck.
	 */
	void onBoardChanged()
	{
		drawBoard();
		boardView.invalidate();
		if ( controller.isFull() )
		{
			return;
		}
		
		updateFreeTiles();
		if ( matchCount == 0 ) 
		{
			if (  controller.getSize() == 2 * MahjongUtils.tileTypeCount )
			{
				// go to next level and save record 
				if ( ++currentLevel >= ( BoardLayout.layouts.length ) )
				{
					currentLevel = 0; 
				}
				
				if ( currentLevel > lastOpenLevel )
				{
					lastOpenLevel = currentLevel;
					levels.refreshPending = true;
					// save record
					GameData.editor.putInt( "MahjongLastOpenLevel", lastOpenLevel );
					GameData.editor.commit();
				}
				recreateGame();
			}
			else
			{
				showNoMovesDialog();
			}
		}
	}

	void initBoard()
	{
		Resources res = getResources();
		final int levelIndex = currentLevel;
		layout = new BoardLayout( this, levelIndex );
		int layerCount = layout.getLayerCount();
		int colCount = layout.getColumnCount();
		int rowCount = layout.getRowCount();

		// cache the tile bitmaps
		tileBitmaps = new Bitmap[MahjongUtils.tileTypeCount];
		for ( int i = 0; i < MahjongUtils.tileTypeCount; ++i )
		{
			// Both sizes come from the screen width, so tile bitmaps are square. One cell of width
			// is reserved besides the tile columns.
			int w= ScreenMetrics.loadMetrics( getWindowManager() ).widthPixels /( 1 + colCount/2);
			int h= ScreenMetrics.loadMetrics( getWindowManager() ).widthPixels /( 1 + colCount/2);
			try
			{
				tileBitmaps[i] = Bitmap.createScaledBitmap( BitmapFactory.decodeResource( res, GameData.tileResources.get(i).intValue() ), w, h, true);
			}
			catch ( Exception e )
			{
				// try to free something
				System.gc();
				try
				{
					// second run to load bitmaps
					tileBitmaps[i] = Bitmap.createScaledBitmap( BitmapFactory.decodeResource( res, GameData.tileResources.get(i).intValue() ), w, h, true);
				}
				catch ( Exception exc )
				{
					// images could not be decoded
					finish();
					
					return;
				}
			}
		}

		// touch search radius depends on the screen size
		DisplayMetrics metrics = MahjongUtils.getDisplayMetrics( this );
		// The touch tolerance grows with the shortest screen side: 15 below 320, 20 at exactly
		// 320, 30 above.
		int shortest = Math.min( metrics.heightPixels, metrics.widthPixels );
		if ( shortest < 320 )
		{
			tileSearchRadius = 15;
		}
		else if ( shortest > 320 )
		{
			tileSearchRadius = 30;
		}
		else
		{
			tileSearchRadius = 20;
		}

		// allocate
		tileGrid = new int[layout.getLayerCount()][layout.getRowCount()][layout.getColumnCount()];
		// create controller
		controller = new MoveHistory( this );
		// setup callbacks
		boardView = (MahjongView) findViewById(ViewIds.boardView);
		shuffleButton = (Button) findViewById(ViewIds.shuffleButton);		
		undoButton = (Button) findViewById(ViewIds.hintButton);		
		redoButton = (Button) findViewById(ViewIds.undoButton);
		// board gets the screen height without the button bar
		ViewGroup.LayoutParams params = shuffleButton.getLayoutParams();
		// The board gets the screen height minus the button bar, measured from the shuffle
		// button's layout height.
		resizeBoard(metrics.widthPixels, metrics.heightPixels - topBarHeight - params.height ); 
		shuffleButton.setOnClickListener( view -> {
			// put tiles back on slots
			restoreLayout();

			// redistribute tiles
			shuffleBoard( true );
			boardView.invalidate();
		} );
		// This button undoes the last move.
		undoButton.setOnClickListener( view -> {
			controller.undo();
			boardView.invalidate();
		} );
		// This button redoes an undone move.
		redoButton.setOnClickListener( view -> {
			controller.redo();
			boardView.invalidate();
		} );
		// mark all slots empty
		for (int l = 0; l < layerCount; ++l)
		{
			for (int r= 0; r < rowCount; ++r)
			{
				for (int c= 0; c < colCount; ++c)
				{
					tileGrid[l][r][c] = -4;
				}
			}			
		}
			
		// Starting with false posts the first board check to the next UI tick instead of running
		// it inside onCreate.
		startNewGame( false );
	}

	void startNewGame( boolean immediate )
	{
		// clear undo stack
		controller.clear( false );

		// create tile order in the inventory
		MahjongUtils.shuffle( shuffledTiles );

		// fill in layout while not thinking about free
		int layerCount = layout.getLayerCount();
		int colCount = layout.getColumnCount();
		int rowCount = layout.getRowCount();
		for (int layer = 0, index = 0; layer < layerCount; ++layer )
		{
			for (int row = 0; row < rowCount; ++row)
			{
				for (int col = 0; col < colCount; ++col)
				{
					// note it respects current layout's tiles count, -4 marks an empty slot
					tileGrid[layer][row][col] = layout.isSlot( layer, row, col ) && index < shuffledTiles.length 
							? shuffledTiles[index++] : -4;
				}
			}
		}

		shuffleBoard( false );

		if ( immediate )
		{
			onBoardChanged();
		}
		else
		{
			// post in next UI tick
			handler.post( new Runnable(){ public void run() { onBoardChanged(); } } );				
		}
	}

	void drawBoard()
	{
		// render each tile
		Bitmap table = boardBitmap;
		
		if ( table == null )
			return;

		try
		{
			Canvas canvas = new Canvas( table );
			canvas.drawColor( Color.BLACK );
			Paint paint = new Paint();
			paint.setAntiAlias( true );
			paint.setFilterBitmap( true );
			paint.setDither( true );
			int layerCount = getLayerCount();
			int colCount = getColumnCount();
			int rowCount = getRowCount();

			// half tile step between columns and rows
			final int w = tileWidth / 2;
			final int h = tileHeight / 2;
			Rect frameRect = new Rect( layerShift, 0, tileWidth + layerShift,	tileHeight );
			Rect faceRect = new Rect( 0, 0, tileBitmaps[0].getWidth(), tileBitmaps[0].getHeight() );
			Rect transform = new Rect();

			// face rect in tile frame
			int faceWidth = ( tileHeight - 1 ) * tileBitmaps[0].getWidth()	/ tileBitmaps[0].getHeight();
			int xShift = layerShift + ( tileWidth - faceWidth ) / 2;
			
			Paint activePaint = new Paint();
			activePaint.setStyle( Paint.Style.STROKE );
			activePaint.setColor( Color.RED );
			activePaint.setStrokeWidth( strokeWidth );
			
			// draw layers from bottom to top
			for ( int l = 0; l < layerCount; ++l )
			{
				if ( !isLayerVisible( l ) )
				{
					continue;
				}

				// draw the frames of all the stacks first	
				int row0 = boardTop - l * layerShift;
				for ( int row = 0, yt = row0; row < rowCount; ++row )
				{
					// Frames are drawn right to left so that overlapping frames stack in the
					// intended order.
					for ( int c = colCount - 1, xt = boardLeft + ( l * layerShift ) + c * w; c >= 0; --c, xt -= w )
					{
						if ( tileGrid[l][row][c] >= 0 )
						{
							canvas.drawBitmap( tileFrameBitmap, xt, yt, paint );
						}
					}
					
					yt += h;
				}

				int x0 = -1;
				int y0 = -1;
				for ( int row = 0, yt = row0; row < rowCount; ++row )
				{
					for ( int c = 0, xt = boardLeft + l * layerShift; c < colCount; ++c, xt += w )
					{
						// Faces are drawn only for free tiles; covered tiles show just their
						// frame.
						if ( tileGrid[l][row][c] >= 0 && isFree( l, row, c ) )
						{
							transform.set( xt + layerShift, yt, xt + layerShift + tileWidth, tileHeight + yt );
							canvas.drawBitmap( tileFrameBitmap, frameRect, transform, paint );
							// draw the face inside the frame with a small margin
							transform.set(xt + xShift + (int)(0.05 * faceWidth), 1 + yt + (int)(0.05 * tileHeight), xt + xShift + (int)(0.9* faceWidth), yt + (int)(0.9 * tileHeight));
							canvas.drawBitmap( tileBitmaps[tileGrid[l][row][c]], faceRect, transform, paint );
							if ( isSelected( l, row, c ) )
							{
								// remember selected tile to draw its border on top
								x0 = xt;
								y0 = yt;
							}
						}
					}
					
					yt += h;
				}

				// selection on top for current layer
				if ( x0 != -1 ) 
				{
					// draw with active border
					transform.set( x0 + layerShift + 1, 1 + y0, x0 + layerShift + tileWidth - 1, y0	+ tileHeight - 1);
					canvas.drawRect( transform, activePaint );
				}
			}
		}
		catch ( java.lang.RuntimeException e )
		{
			finish();
		}
	}

	void clearSelection()
	{
		if ( selectedTiles.size() > 0 )
		{
			selectedTiles.clear();
			drawBoard();
			boardView.invalidate();
		}
	}

	boolean handleKeyUp( int keyCode, KeyEvent event )
	{
		return false;
	}

	boolean handleKeyDown( int keyCode, KeyEvent event )
	{
		return false;
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		return super.onKeyDown( keyCode, event );
	}

	@Override
	public void onInitializationComplete()
	{
		UnityAdsHelper.loadAd( );
	}

	@Override
	public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String message)
	{
		Log.e( "UnityAdsExample", "Unity Ads initialization failed with error: [" + unityAdsInitializationError + "] " + message);
	}
}
