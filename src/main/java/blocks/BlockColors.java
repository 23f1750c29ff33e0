package blocks;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import common.DialogStrings;
import support.GameConfig;

abstract class BlockColors {
  public static final String tag = "d";
  public static final boolean debug = GameConfig.DEBUG;

  public static int getBlockColor(Context context, int settings) {
    int lv_clr = 0;
    String[] lv_astr = context.getResources().getStringArray(DialogStrings.BLOCK_COLORS);
    // A settings value equal to the array length passes this check; the modulo below maps it to
    // index 0. Negative values return 0, which is transparent.
    if (settings < 0 || settings > lv_astr.length) {
      if (debug) {
        String msg = "param error! life = " + settings;
        Log.d(tag, "getBlockColor: msg = " + msg);
      }
      return lv_clr;
    }
    return Color.parseColor(lv_astr[settings % lv_astr.length]);
  }
}
