/*
 * Runs a path-sum puzzle on a surface view. resetGame lays out a rows × columns grid of Cells and
 * fills it with signed random numbers, planting one adjacent pair that reaches the target. Touch
 * events build a path of neighbouring cells in selectedCells, with lastCell marking its end; on
 * release the path's sum is compared with target, and a match adds to score, raises target and
 * refills the grid. onRender draws the path lines under the cells, then the score and status,
 * reading the same selection state that touches change. onTouchEvent indexes cells directly, so
 * the grid built by resetGame from onSurfaceReady has to exist first.
 */
package com.bradezo.gamespack.sum_game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bradezo.framework_library.views.BaseSurfaceViewFPS;

import support.GameConfig;

import java.util.concurrent.CopyOnWriteArrayList;

import shapes.ShapeUtils;

import common.ColorRes;
import common.GameData;
import common.StringRes;

public class GameView extends BaseSurfaceViewFPS {
	/**
	 * Indexed [row][column], matching the x-is-row, y-is-column loops used throughout.
	 */
	private Cell[][] cells;
	/**
	 * The path in drag order; CopyOnWriteArrayList iterators work on a snapshot, so adding or
	 * clearing during a for-each does not throw.
	 */
	private final CopyOnWriteArrayList selectedCells = new CopyOnWriteArrayList();
	private int columns = GameConfig.gridSize[0];
	private int rows = GameConfig.gridSize[1];
	/**
	 * Starts at 1 and rises by one per solved path; the grid is regenerated around each new value.
	 */
	private int target = 1;

	/**
	 * Sum of the path as it stood at the start of the latest touch event; 0 while fewer than two
	 * cells are selected.
	 */
	private long currentSum = 0;

	private int score = 0;
	private int bestScore = 0;

	private Cell lastCell = null;

	public GameView(Context context, int columns, int rows ) {
		super( context );

		this.columns = columns;
		this.rows = rows;
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSurfaceReady() {
		resetGame();
	}

	@Override
	protected void onUpdate(){}

	@Override
	public void onRender() {
		drawPath( canvas, paint);
		drawCells( canvas, paint);
		drawScore( canvas, paint);
		drawStatus( canvas, paint);
	}
	
	private void drawCells( Canvas canvas, Paint paint ){
		if (isGridMissing()) {
			return;
		}

		for ( int x = 0; x < rows; x++) {
			for ( int y = 0; y < columns; y++) {
				Cell cell = cells[ x][ y];
				// Zero takes the negative colour because it fails the > 0 test; the selected
				// colours then override either.
				if ( cell.getValue() > 0) {
					cell.setColor( getResources().getColor( ColorRes.positiveCell));
					cell.setTextColor( getResources().getColor( ColorRes.cellText));
				}
				else {
					cell.setColor( getResources().getColor( ColorRes.negativeCell));
					cell.setTextColor( getResources().getColor( ColorRes.cellText));
				}

				if ( cell.isSelected()) {
					cell.setColor( getResources().getColor( ColorRes.selectedCell));
					cell.setTextColor( getResources().getColor( ColorRes.selectedCellText));
				}
				cell.draw( canvas, paint);
			}
		}
	}
	
	private void drawPath( Canvas canvas, Paint paint ){

		if ( selectedCells.size() < 2) {
			return;
		}

		// Segments join consecutive path cells centre to centre, with a stroke 2% of the view
		// width.
		paint.setStrokeWidth( viewWidth * 0.02f);
		paint.setColor( getResources().getColor( ColorRes.pathLine));
		
		for ( int x = 0; x < selectedCells.size() - 1;  x++) {

			Cell first = ( Cell) selectedCells.get( x);
			Cell second = ( Cell) selectedCells.get( x + 1);
			
			canvas.drawLine( first.getCenterX(), first.getCenterY(), second.getCenterX(), second.getCenterY(), paint);
		}
	}

	private void drawScore( Canvas canvas, Paint paint ) {
		paint.setColor( getResources().getColor( ColorRes.negativeCell));
		paint.setTextSize( viewHeight * 0.03f);
		canvas.drawText( "Score: " + score + "  Best score: " + bestScore, viewWidth * 0.5f, viewHeight * 0.95f, paint);
	}

	private void drawStatus( Canvas canvas, Paint paint ) {
		paint.setColor( getResources().getColor( ColorRes.statusText));
		paint.setTextSize( viewHeight * 0.05f);
		String text = String.valueOf( currentSum);
		// With fewer than two cells selected, the target is shown instead of the running sum.
		if ( selectedCells.size() < 2) {
			text = getResources().getString( StringRes.targetLabel) + " " + target;
		}
		canvas.drawText( text, viewWidth * 0.5f, viewHeight * 0.8f, paint);
	}

	private void layoutGrid() {
		float gridMargin = viewWidth * 0.04f;
		// The top and bottom reserves are fixed dp values converted with the system display
		// density.
		float topMargin = 80f * Resources.getSystem().getDisplayMetrics().density;
		float bottomMargin = 120f * Resources.getSystem().getDisplayMetrics().density;
		float availableWidth = viewWidth - gridMargin * 2f;
		float availableHeight = viewHeight - topMargin - bottomMargin;
		// Cells are square, so the tighter of the two fits wins and the leftover space is split
		// evenly to centre the grid; e.g. 920 px across 5 columns gives 184, and if the height
		// allows 200 per row, the size is 184 and the grid is centred vertically.
		float cellSize = Math.min(availableWidth / columns, availableHeight / rows);
		float left = gridMargin + (availableWidth - cellSize * columns) * 0.5f;
		float top = topMargin + (availableHeight - cellSize * rows) * 0.5f;

		cells = new Cell[rows][columns];
		for ( int x = 0; x < rows; x++) {
			for (int y = 0; y < columns; y++) {
				// Each cell is 60% of its slot and centred in it, leaving gaps between neighbours.
				Cell cell = (Cell) new Cell.CellBuilder()
						.withColumn( y)
						.withRow( x)
						.setWidth(cellSize * 0.6f)
						.setHeight(cellSize * 0.6f)
						.setPosition(left + (y + 0.5f) * cellSize, top + (x + 0.5f) * cellSize)
						.build();

				cells[x][y] = cell;
			}
		}
	}

	private boolean isGridMissing() {
		// Also true after columns or rows change without a new layout, so drawing and filling skip
		// a grid of the wrong shape.
		return cells == null || cells.length != rows || cells[0].length != columns;
	}
	
	private boolean areAdjacent( Cell firstCell, Cell secondCell ){
		
		if ( firstCell == null || secondCell == null) {
			return false;
		}

		int dx = Math.abs( firstCell.getColumn() - secondCell.getColumn());
		int dy = Math.abs( firstCell.getRow() - secondCell.getRow());
		// Diagonals count as neighbours; a cell is also adjacent to itself, which onTouchEvent
		// rules out earlier by checking lastCell.
		return dx <= 1 && dy <= 1;
	}

	private void setupDotGridNumber( long value ){
		if ( isGridMissing()) {
			return;
		}

		// setup Dots
		for ( int x = 0; x < rows; x++) {
			for ( int y = 0; y < columns; y++) {
				Cell cell = cells[ x][ y];
				// Lifetime 0 restarts each cell's grow-in animation.
				cell.setLifetime( 0);

				// Pick a number between 1 and value + 5
				long newValue = ( long) ( Math.random() * ( value + 5) + 1);

				// 30% chance to have them negative
				if ( Math.random() < 0.3) {
					// Truncation gives 1 to value + 5 inclusive before negation, e.g. 1 to 6 for
					// target 1.
					newValue = -newValue;
				}

				cell.setValue( newValue);
			}
		}

		// Plant the final pair
		int column = ( int) ( Math.random() * ( columns - 1));
		// The ranges run to columns - 2 and rows - 2 so the +1 offsets below stay inside; the grid
		// needs at least two rows and two columns.
		int row = ( int) ( Math.random() * ( rows - 1));

		// Adds 0 or 1, so the second cell is a neighbour; when the first offset is 0 the second is
		// 1, so it is never the first cell itself.
		int column2 = ( int) ( column + Math.random() * 2);
		int row2 = column2 == column ? row + 1 : ( int) ( row + Math.random() * 2);
		

		Cell cell02 = cells[ row2][ column2];

		// The neighbour gets whatever makes the pair sum to the target: for target 3, a first cell
		// of -2 plants 5.
		long cell01Value = value - cells[ row][ column].getValue();
		
		// If the first cell already equals the target, a zero would be planted; instead the cell
		// below is set to minus the cell on the right, so below → first → right is an adjacent
		// path summing to the target.
		if( cell01Value == 0 ){
			Cell cell11 = cells[ row + 1][ column];
			Cell cell 
			= cells[ row][ column + 1];
			
			cell11.setValue( -cell 
			.getValue());
		} else {
			cell02.setValue( cell01Value);
		}


	}
	
	public void resetGame() {
		layoutGrid();
		target = 1;
		setupDotGridNumber( target);

		score = 0;
		// The best score persists across sessions under this preferences key, while the score
		// restarts at 0.
		bestScore = GameData.preferences.getInt( "SumGameBestScore", 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// Computed from the selection before this event changes it, so at ACTION_UP it covers the
		// whole dragged path; a single cell always yields 0 and can never score.
		if( selectedCells.size() <= 1 ){
			currentSum = 0;
		} else {
			currentSum = 0;
			for( int x = 0; x < selectedCells.size(); x ++ ){
				Cell cell = ( Cell )selectedCells.get( x );
				currentSum += cell.getValue();
			}
		}
		
		// get the action from the event object
		int action = event.getAction();

		// get pointer coordinates
		float eventX = event.getX();
		float eventY = event.getY();
		
		switch ( action ) {

			case MotionEvent.ACTION_UP : {
				
				if( currentSum == target ){
					// Longer paths pay more: target 4 reached with three cells adds 12.
					score += target * selectedCells.size();
					
					if ( bestScore < score ){
						bestScore = score;
						
						GameData.editor.putInt( "SumGameBestScore", score );
						GameData.editor.commit();
					}
					
					target ++;
					setupDotGridNumber( target );
				}
				
				currentSum = 0;
				// Every release, match or not, clears the path so the next touch starts fresh.
				lastCell = null;
				for ( Cell cell: ( CopyOnWriteArrayList <Cell>) selectedCells ) {
					cell.setSelected( false );
				}
				selectedCells.clear();
				
				return true;
			}
		}

		// Every other action, down and move alike, hit-tests the cells; the first cell containing
		// the point decides the outcome and ends the handler.
		for ( int x = 0; x < rows; x ++) {
			for ( int y = 0; y < columns; y ++) {
				Cell cell = cells[ x][ y];

				if( !ShapeUtils.contains( cell, eventX, eventY)){
					continue;
				}
				
				if( lastCell == null ){
					cell.setSelected( true );
					selectedCells.add( cell );
					lastCell = cell;
					return true;
				} else if ( cell  == lastCell ){
					return true;
				}
				
				// Dragging back onto the cell before the end undoes one step; touching any earlier
				// path cell is ignored.
				if( selectedCells.contains( cell )){
					
					// only stepping back onto the previous cell removes the last one
					int selectedIndex = selectedCells.indexOf( cell ) + 1;
					
					// selectedIndex points just past the touched cell, so it must equal the last
					// index: in a path A, B, C, touching B gives 2 and only C is removed.
					if( selectedIndex != selectedCells.size() - 1 ){
						return true;
					}
					
					int selectedListSize = selectedCells.size();
					for ( int y2 = selectedIndex; y2 < selectedListSize; y2 ++ ){
						
						Cell cellAtIndex = ( Cell )selectedCells.get( selectedIndex );
						cellAtIndex.setSelected( false );
						
						selectedCells.remove( cellAtIndex );
					}
					
					// reset last cell
					lastCell = cell;
					return true;
				}
				
				// ignore if this cell is not adjacent to last cell
				if( !areAdjacent( cell, lastCell) ){
					return true;
				}
				
				cell.setSelected( true );
				selectedCells.add( cell);
				lastCell = cell;
				
				return true;
			}
		}

		return true;
	}
	
}
