/*
 * Shows the level grid for the game picked by the "Game" intent extra, one cell per level defined
 * in that game's static table. Cells up to the game's unlock limit show a fresh copy of the
 * unlocked picture with the level number painted on it; the rest share one locked picture. Tapping
 * an unlocked cell writes the index into the game class's static level field and starts that
 * activity, while the launching flag ignores more taps until onResume. Every numbered copy is
 * tracked in numberedBitmaps so it can be recycled when its cell is reused, when the grid is
 * refreshed and when the screen is destroyed. Other code can set the static refreshPending so the
 * grid is rebuilt on the next resume.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.ball_color.BallColorMain;
import com.bradezo.gamespack.halloween_attack.HalloweenAttackMain;
import com.bradezo.gamespack.mahjong.MahjongMain;
import com.bradezo.gamespack.match.MatchMain;
import com.bradezo.gamespack.memory.MemoryMain;
import com.bradezo.gamespack.puzzle.PuzzleMain;
import com.bradezo.gamespack.puzzle8.Puzzle8Main;
import com.bradezo.gamespack.repeat.RepeatMain;
import com.bradezo.gamespack.rotate.RotateMain;
import com.bradezo.gamespack.rotate_puzzle.RotatePuzzleMain;
import com.bradezo.gamespack.shape.ShapeMain;
import com.bradezo.gamespack.sokoban.SokobanMain;

import support.ScreenMetrics;
import support.UnityAdsHelper;

import java.util.LinkedList;

import common.DrawableIds;
import common.ViewIds;
import common.LayoutIds;

public class levels 
	extends Activity 
{
	/**
	 * Consumed by onResume: when set, the grid is rebuilt once and the flag is cleared.
	 */
	public static boolean refreshPending;
	/**
	 * Set when a level is started so repeated taps cannot start a second game; onResume clears it.
	 */
	private boolean launching;
	/**
	 * Read by both the click handler and the adapter to choose which game's static tables and
	 * unlock limit apply.
	 */
	private Start.GameKind gameType;
	private GridView gridView;
	private LevelAdapter adapter;
    /**
     * Holds the cell most recently built by getView; its value only matters inside one getView
     * call.
     */
    private ImageView currentView;
    /**
     * Both are scaled once to the cell size; unlockedBitmap is only the source that gets copied
     * for numbered cells, and lockedBitmap is shown directly by every locked cell.
     */
    private Bitmap unlockedBitmap, lockedBitmap;
    /**
     * Raw list of Bitmap objects, each the numbered copy shown by one unlocked cell; the last
     * element is the copy getView has just added.
     */
    LinkedList numberedBitmaps;
	
   @Override
   public void onCreate( Bundle savedInstanceState )
   {
       super.onCreate(savedInstanceState);
       // The grid is locked to portrait, turned by the sensor between the two portrait directions.
       setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
       requestWindowFeature( Window.FEATURE_NO_TITLE );
       getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    		   				 WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
       setContentView( LayoutIds.grid_screen );
       final levels activity = this;
       // The "Game" extra is an ordinal of Start.GameKind; a missing extra gives -1, which is out
       // of range for values() and throws.
       this.gameType = Start.GameKind.values()[ this.getIntent().getIntExtra( "Game", -1 ) ];
       this.launching = false;
       this.gridView = (GridView)this.findViewById( ViewIds.gridview );
       // gameType is set above before the adapter exists, because getCount and getView switch on
       // it.
       this.adapter = new LevelAdapter( this );
       this.gridView.setAdapter( this.adapter );
       this.gridView.setOnItemClickListener(
	       ( AdapterView< ? > parent, View v, int position, long id ) -> {
		   	   // After one launch every tap is ignored until onResume resets the flag.
		   	   if( !activity.launching )
		   	   {
		   		   switch( activity.gameType )
		   		   {
			           case MEMORY:
			        	   // Positions are zero based and highestLevel is the highest playable
			        	   // index, hence the inclusive comparison; the game reads levelIndex
			        	   // from the static field.
			        	   if( position <= MemoryMain.highestLevel )
			        	   {
			        		   activity.launching = true;
			        		   MemoryMain.levelIndex = position;
			        		   Intent intent = new Intent( activity, MemoryMain.class );
			        		   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			        		   activity.startActivity( intent );
			               }
			               break;
			
			           // Each case follows the MEMORY pattern with that game's own static names;
			           // for example, with maxUnlockedLevel 2 taps on positions 0 to 2 start the
			           // puzzle and a tap on 3 does nothing.
			           case JIGSAW:
			               if( position <= PuzzleMain.maxUnlockedLevel )
			               {
			            	   activity.launching = true;
			            	   PuzzleMain.levelIndex = position;
			            	   Intent intent = new Intent( activity, PuzzleMain.class );
			            	   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
			
			           case ROTATE:		    	            
			               if( position <= RotatePuzzleMain.unlockedLevel )
			               {
			            	   activity.launching = true;
			            	   RotatePuzzleMain.selectedLevel = position;
			            	   Intent intent = new Intent( activity, RotatePuzzleMain.class );
			            	   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
		
			           case PUZZLE_N:
			               if( position <= Puzzle8Main.maxLevel )
			               {
			            	   activity.launching = true;
			            	   Puzzle8Main.levelIndex = position;
			            	   Intent intent = new Intent( activity, Puzzle8Main.class );
			            	   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
			
			           case SHAPE:
			        	   if( position <= ShapeMain.highestLevel )
			        	   {
			        		   activity.launching = true;
			        		   ShapeMain.levelIndex = position;
			        		   Intent intent = new Intent( activity, ShapeMain.class );
			        		   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			        		   activity.startActivity( intent );
			               }
			               break;
	
			           case ROTATE_ONLY:
			        	   if( position <= RotateMain.maxLevel )
			        	   {
			        		   activity.launching = true;
			        		   RotateMain.levelIndex = position;
			        		   Intent intent = new Intent( activity, RotateMain.class );
			        		   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			        		   activity.startActivity( intent );
			               }
			               break;
			
			           case MATCH:		    	            
			               if( position <= MatchMain.maxLevelReached )
			               {
			            	   activity.launching = true;
			            	   MatchMain.levelIndex = position;
			                   Intent intent = new Intent( activity, MatchMain.class );
			                   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			                   activity.startActivity( intent );
			               }
			               break;
			
			           case REPEAT:
			               if( position <= RepeatMain.unlockedLevel )
			               {
			            	   activity.launching = true;
			            	   RepeatMain.level = position;
			            	   Intent intent = new Intent( activity, RepeatMain.class );
			                   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
			
			           case MAHJONG:
			               if( position <= MahjongMain.lastOpenLevel )
			               {
			            	   activity.launching = true;            	   
			            	   MahjongMain.currentLevel = position;
			            	   Intent intent = new Intent( activity, MahjongMain.class );
			            	   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
			
			           case ATTACK:		    	            
			        	   if( position <= HalloweenAttackMain.maxLevel )
			               {
			        		   activity.launching = true;
			        		   HalloweenAttackMain.level = position;
			        		   Intent intent = new Intent( activity, HalloweenAttackMain.class );
			                   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
			
			           case SOCOBAN:		    	            
			        	   if( position <= SokobanMain.lastOpenLevel )
			        	   {
			        		   activity.launching = true;
			            	   SokobanMain.currentLevel = position;
			            	   Intent intent = new Intent( activity, SokobanMain.class );
			                   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			            	   activity.startActivity( intent );
			               }
			               break;
			
			           case COUNT:
			               if( position <= BallColorMain.highestLevel )
	                       {
			            	   activity.launching = true;
	                           BallColorMain.levelIndex = position;
	                           Intent intent = new Intent( activity, BallColorMain.class );
			                   intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	                           activity.startActivity( intent );
	                       }
			               break;
			
			           // Game kinds without a case do nothing on tap; getCount gives them no cells
			           // anyway.
			           default:
			               break;
		           }
               }         
           }
	   );
       
       final DisplayMetrics metrics = ScreenMetrics.loadMetrics(this.getWindowManager());
       // Same quarter-width formula as getView's pictureSize, so the scaled bitmaps match the
       // cells; a 720 px wide screen gives 180 px.
       final int cellSize = ( metrics.widthPixels / 4 );
       // The true argument turns on filtering while scaling, for a smoother result.
       this.unlockedBitmap = Bitmap.createScaledBitmap(
           BitmapFactory.decodeResource( this.getResources(), DrawableIds.level_unlocked ),
           cellSize, cellSize, true
       );
       this.lockedBitmap = Bitmap.createScaledBitmap(
           BitmapFactory.decodeResource( this.getResources(), DrawableIds.level_locked ),
           cellSize, cellSize, true
       );
       // Starts empty; getView appends one copy for each unlocked cell it draws.
       this.numberedBitmaps = new LinkedList();   
   }

   public void onDestroy()
   {
	   super.onDestroy();
	   
       // Recycle all used bitmaps
	   this.adapter = null;
	   this.currentView = null;
	   // Both base bitmaps are recycled here; the loop at the end clears the cells' drawables.
	   this.lockedBitmap.recycle();
	   this.lockedBitmap = null;
	   this.unlockedBitmap.recycle();
	   this.unlockedBitmap = null;
       // Drains the list from the end, recycling every numbered copy the adapter made.
       while( !this.numberedBitmaps.isEmpty() )
       {
           Bitmap bitmap = (Bitmap)this.numberedBitmaps.removeLast();
           bitmap.recycle();
           bitmap = null;
       }
       
       this.numberedBitmaps = null;
	   final GridView grid = (GridView)this.findViewById( ViewIds.gridview );
       // count is the adapter's item count, but getChildAt only covers views that currently exist,
       // so an index past them gives null, which the check below skips; with 12 levels and 8 cells
       // on screen, indices 8 to 11 are skipped.
       final int count = grid.getCount();
	   for( int i = 0; i < count; i++ )
	   {
           ImageView v = (ImageView)grid.getChildAt(i);
           if( (v != null) && (v.getDrawable() != null) )
           {
	           // Detaching the callback keeps the drawable from holding a reference back to its
	           // view.
	           v.getDrawable().setCallback( null );
	           v.setImageDrawable( null );
           }
	   }
   }
   
   public boolean onKeyDown( int keyCode, KeyEvent event )
   {
       // The ad helper is called first, and the key is still passed to the superclass afterwards,
       // so normal back handling runs too.
       if( keyCode == KeyEvent.KEYCODE_BACK )
       {
           UnityAdsHelper.showAd( this );
   	   }
	   return super.onKeyDown( keyCode, event );
   }
   
   
   protected void onResume()
   {
       super.onResume();
       // Returning from a started game lands here, so taps are accepted again.
       this.launching = false;
       if( levels.refreshPending )
       {
           // Cleared before rebuilding so the refresh happens once per request.
           levels.refreshPending = false;
           this.adapter.notifyDataSetChanged();
           // Setting the adapter again makes the grid rebuild its cells through getView, which
           // reads the current unlock limits.
           this.gridView.setAdapter( this.adapter );
           // The old cells are dropped with the adapter, so their numbered copies are freed.
           while( !this.numberedBitmaps.isEmpty() )
           {
               ((Bitmap)this.numberedBitmaps.removeLast()).recycle();
           }
       }
   }
   
   /**
    * Level counts and unlock limits are read from the chosen game's static fields on every call,
    * so the grid reflects whatever those fields hold at the time.
    */
   public class LevelAdapter extends BaseAdapter
   {
       private final Context context;
       
       public LevelAdapter(Context context) 
       {
           this.context = context;
       }
       
       /**
        * One cell per level defined in the game's table, whether the level is unlocked or not; the
        * sokoban count comes from a list's size, not an array's length.
        */
       public int getCount()
       {             
           int count = 0;
           switch( levels.this.gameType )
           {
               case MEMORY:
                   count = MemoryMain.levelSizes.length;
                   break;
        
               case JIGSAW:
                   count = PuzzleMain.gridSizes.length;
                   break;
        
               case ROTATE:
                   count = RotatePuzzleMain.levelData.length;
                   break;
               
               case PUZZLE_N:
                   count = Puzzle8Main.levelSizes.length;
                   break;

               case SHAPE:
                   count = ShapeMain.gridSizes.length;
                   break;

               case ROTATE_ONLY:
                   count = RotateMain.levelTable.length;
                   break;

               case MATCH:
                   count = MatchMain.levelSizes.length;
                   break;
        
               case REPEAT:                   
                   count = RepeatMain.levelData.length;
                   break;
        
               case MAHJONG:
                   count = com.bradezo.gamespack.mahjong.BoardLayout.layouts.length;
                   break;
        
               case ATTACK:
                   count = HalloweenAttackMain.levelTable.length;
                   break;
               
               case SOCOBAN:
                   count = game.LevelList.entries.size();
                   break;
               
               case COUNT:
                   count = BallColorMain.levelTable.length;
                   break;
            
               default:
                   count = 0;
                   break;
           }        
           return count;
       }
       
       /**
        * Items and ids are just positions; the click handler uses the position as the level index.
        */
       public Object getItem( int position )
       {
         return position;
       }
       
       public long getItemId( int position )
       {
         return position;
       }
    
       /**
        * Every call for an unlocked cell makes a fresh bitmap copy; a reused cell's old copy is
        * freed first.
        */
       public View getView(int position, View convertView, ViewGroup parent) 
       {
           // Same quarter-width size used in onCreate, recomputed on each call.
           int pictureSize = ScreenMetrics.loadMetrics(
               levels.this.getWindowManager()
            ).widthPixels/4;
            
           // Only a new cell gets its size, crop mode and padding; a reused cell keeps them.
           if( convertView == null )
           {
               levels.this.currentView = new ImageView( this.context );
               levels.this.currentView.setLayoutParams(
                   new GridView.LayoutParams(pictureSize, pictureSize)
               );
               levels.this.currentView.setScaleType(
                   ImageView.ScaleType.CENTER_CROP
               );
               levels.this.currentView.setPadding(2, 2, 2, 2);
           } 
           else 
           {
               levels.this.currentView = (ImageView)convertView;
               Drawable old = levels.this.currentView.getDrawable();
               // remove returns true only for a tracked numbered copy, so the shared locked bitmap
               // is never recycled here; the view is cleared first so it does not keep a recycled
               // bitmap.
               if( old instanceof BitmapDrawable && levels.this.numberedBitmaps.remove( ((BitmapDrawable)old).getBitmap() ) )
               {
                   levels.this.currentView.setImageDrawable( null );
                   ((BitmapDrawable)old).getBitmap().recycle();
               }
           }
    
           // Uses the same static fields as the click handler, so the cells drawn as unlocked are
           // exactly the ones a tap will start.
           int highestUnlocked;
           switch( levels.this.gameType )
           {
           		case MEMORY:
                    highestUnlocked = MemoryMain.highestLevel;
            	    break;
    
           		case JIGSAW:
                    highestUnlocked = PuzzleMain.maxUnlockedLevel;
                    break;
    
           		case ROTATE:
                    highestUnlocked = RotatePuzzleMain.unlockedLevel;
                    break;
   
           		case PUZZLE_N:
                    highestUnlocked = Puzzle8Main.maxLevel;
                    break;

           		case SHAPE:
                    highestUnlocked = ShapeMain.highestLevel;
                    break;

           		case ROTATE_ONLY:
                    highestUnlocked = RotateMain.maxLevel;
                    break;

           		case MATCH:
                    highestUnlocked = MatchMain.maxLevelReached;
                    break;
    
           		case REPEAT:
                    highestUnlocked = RepeatMain.unlockedLevel;
                    break;
    
           		case MAHJONG:
                    highestUnlocked = MahjongMain.lastOpenLevel;                  
                    break;
    
           		case ATTACK:
                    highestUnlocked = HalloweenAttackMain.maxLevel;
                    break;
                
           		case SOCOBAN:
                    highestUnlocked = SokobanMain.lastOpenLevel;
                    break;
                
           		case COUNT:
                    highestUnlocked = BallColorMain.highestLevel;
                    break;
    
           		default:
           			// Unreachable in practice, because getCount gives zero cells for the same
           			// kinds.
           			highestUnlocked = 0;
           			break;
           }
           
           // With highestUnlocked 4, positions 0 to 4 (levels 1 to 5) get numbered pictures and
           // position 5 onward shows the lock.
           if( position <= highestUnlocked )
           {
               try
               {
                   // The copy is made mutable because a Canvas can only draw onto a mutable
                   // bitmap.
                   levels.this.numberedBitmaps.add(
                       levels.this.unlockedBitmap.copy(
                           Bitmap.Config.ARGB_8888, true
                        )
                    );
               } 
               catch( OutOfMemoryError e )
               {
                   // Retry once after a garbage collection
                   System.gc();
                   try
                   {
                       levels.this.numberedBitmaps.add(
                           levels.this.unlockedBitmap.copy(
                               Bitmap.Config.ARGB_8888, true
                           )
                       );
                   } 
                   catch( OutOfMemoryError ee )
                   {
                       // If the retry also fails the screen finishes, and the cell is left
                       // without a number.
                       levels.this.finish();
                       return levels.this.currentView;
                   }
               }
 
               // add appends, so getLast is the copy just made for this cell.
               Canvas canvas = new Canvas( 
                   (Bitmap)levels.this.numberedBitmaps.getLast()
               );
               Paint paint = new Paint();
               paint.setColor( Color.BLUE );
               paint.setAntiAlias( true );		
               // Text height scales with the cell: 9/30 of a 180 px cell is 54 px.
               paint.setTextSize( 9*pictureSize / 30.0f );
               paint.setStrokeWidth( 20 );
               paint.setTextAlign( Paint.Align.CENTER );
               // Labels count from 1, so position 0 shows "1"; for a 180 px cell the centred text
               // sits at x 60 with its baseline at y 135.
               canvas.drawText(
                   String.valueOf(  position+1 ),
                   pictureSize/3.0f, 3*pictureSize/4.0f, paint
               );
    
               // Passing the resources lets the drawable take the screen density into account.
               levels.this.currentView.setImageDrawable(
                   new BitmapDrawable( 
                       levels.this.currentView.getContext().getResources(), 
                       (Bitmap)levels.this.numberedBitmaps.getLast()
                    )
                );
           }
           else
           {
               // Locked cells share the one locked bitmap without copying or tracking it.
               levels.this.currentView.setImageDrawable(
                   new BitmapDrawable( 
                       levels.this.currentView.getContext().getResources(), 
                       levels.this.lockedBitmap
                    )
                );
           }
           
           return levels.this.currentView; 
       } // end method getView
   } // end inner class LevelAdapter
}
