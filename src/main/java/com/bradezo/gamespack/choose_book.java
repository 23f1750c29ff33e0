/*
 * Shows a full-screen grid of images taken from one of four id lists in PumpkinMain, chosen by
 * PumpkinMain.currentKind, and hands the tapped position to the running PumpkinView through
 * addItem before closing. The adapter's getCount and getView read the same static list, so the
 * grid has exactly one cell per listed image. The lifecycle overrides only pass through to the
 * superclass.
 */
package com.bradezo.gamespack;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bradezo.gamespack.pumpkin.PumpkinMain;
import com.bradezo.gamespack.pumpkin.PumpkinView;

import support.ScreenMetrics;

import java.util.Objects;

import common.ViewIds;
import common.LayoutIds;

public class choose_book extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call and
		// the fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(LayoutIds.grid_screen);
		final GridView gridview = (GridView) findViewById(ViewIds.gridview);
		gridview.setAdapter(new ImageAdapter(this));
		final choose_book activity = this;

		gridview.setOnItemClickListener(
				(AdapterView<?> parent, View v, int position, long id) -> {
					// When the holder yields null there is no game view to update, and the tap
					// only closes the screen.
					if(PumpkinMain.viewHolder.get() != null){
						PumpkinView game = (PumpkinView) PumpkinMain.viewHolder.get();
						// The position is the index into the current kind's list, the same index
						// getView used to pick this cell's image.
						Objects.requireNonNull(game).addItem(position);
					}
					// Finishing happens on every tap, whether or not an item was added.
					activity.finish();
				}
		);
	}

	@Override
	protected void onResume() {super.onResume();}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}



	/**
	 * Items and ids are plain positions; the image for a position comes from the id list selected
	 * by currentKind at the time of the call.
	 */
	public class ImageAdapter extends BaseAdapter {
		private final Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			// A null currentKind makes the switch throw NullPointerException, as does a null list;
			// both are caught and give 0 cells, and a kind matching no case also falls through to
			// 0.
			try {
				switch(PumpkinMain.currentKind){
					case pumpkin:
						return PumpkinMain.pumpkinPressedIds.size();
					case rot:
						return PumpkinMain.rotPressedIds.size();
					case nos:
						return PumpkinMain.nosPressedIds.size();
					case glaza:
						return PumpkinMain.glazaPressedIds.size();
	                }
			} catch(NullPointerException e) {
				e.printStackTrace();
			}
			return 0;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {

			// Cells are a quarter of the screen width, so four fit per row; for example a 1080 px
			// wide screen gives 270 px square cells.
			DisplayMetrics metrics = ScreenMetrics.loadMetrics( getWindowManager() );
			int pictureSize = metrics.widthPixels/4;
			ImageView imageView;
			// Only a new view gets its size, crop mode and padding; a recycled one keeps them and
			// just has its image replaced below.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new GridView.LayoutParams(pictureSize, pictureSize));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(2, 2, 2, 2);
			} else {
				imageView = (ImageView) convertView;

			}


			// Each list must hold drawable resource ids.
			switch(PumpkinMain.currentKind){
				case pumpkin:
					imageView.setImageResource(
							PumpkinMain.pumpkinPressedIds.get(position));
					break;
				case rot:
					imageView.setImageResource(
							PumpkinMain.rotPressedIds.get(position));
					break;
				case nos:
					imageView.setImageResource(
							PumpkinMain.nosPressedIds.get(position));
					break;
				case glaza:
					imageView.setImageResource(
							PumpkinMain.glazaPressedIds.get(position));
					break;
                }

			return imageView;
		}
	}
}
