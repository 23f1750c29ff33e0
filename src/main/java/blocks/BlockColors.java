package blocks;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import common.DialogStrings;
import support.GameConfig;

abstract class BlockColors {
  public static final String tag = "d";
  public static final boolean debug = GameConfig.DEBUG;

  public static int getBlockColor(Context context, int life) {
    int color = 0;
    String[] colors = context.getResources().getStringArray(DialogStrings.BLOCK_COLORS);
    // A life value equal to the array length passes this check; the modulo below maps it to
    // index 0. Negative values return 0, which is transparent.
    if (life < 0 || life > colors.length) {
      if (debug) {
        String msg = "param error! life = " + life;
        Log.d(tag, "getBlockColor: msg = " + msg);
      }
      return color;
    }
    return Color.parseColor(colors[life % colors.length]);
  }
}
