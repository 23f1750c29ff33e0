/*
 * Re-exports drawable resource ids as constants. Most keep their resource name, but the icon_
 * resources are renamed so that the word icon becomes a suffix or, for brushes, the size does:
 * icon_brush_large becomes brushLarge and icon_color becomes colorIcon.
 */
package common;

import com.bradezo.gamespack.R;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {

    /**
     * Three brush sizes, each mapping to the icon_brush_ drawable of the matching size.
     */
    public static final int brushLarge = R.drawable.icon_brush_large;
    public static final int brushMedium = R.drawable.icon_brush_medium;
    public static final int brushSmall = R.drawable.icon_brush_small;
    public static final int colorIcon = R.drawable.icon_color;
    public static final int decreaseIcon = R.drawable.icon_decrease;
    public static final int down_arrow = R.drawable.down_arrow;
    public static final int effect_off = R.drawable.effect_off;
    public static final int effect_on = R.drawable.effect_on;
    public static final int first_half_width_image = R.drawable.first_half_width_image;
    public static final int grayIcon = R.drawable.icon_gray;
    public static final int hideIcon = R.drawable.icon_hide;
    public static final int increaseIcon = R.drawable.icon_increase;
    public static final int languageIcon = R.drawable.icon_language;
    public static final int levelIcon = R.drawable.icon_level;
    /**
     * The locked and unlocked level markers keep their snake_case names, unlike the camelCase icon
     * names above.
     */
    public static final int level_locked = R.drawable.level_locked;
    public static final int level_unlocked = R.drawable.level_unlocked;
    public static final int mark_correct = R.drawable.mark_correct;
    public static final int mark_incorrect = R.drawable.mark_incorrect;
    public static final int second_half_width_image = R.drawable.second_half_width_image;
    public static final int shareIcon = R.drawable.icon_share;
    public static final int share_button_bg = R.drawable.share_button_bg;
    /**
     * SokobanView lists these six in the order wall, floor, goal, box, box_on_goal, player and
     * indexes its scaled art by that order.
     */
    public static final int sokoban_box = R.drawable.sokoban_box;
    public static final int sokoban_box_on_goal = R.drawable.sokoban_box_on_goal;
    public static final int sokoban_floor = R.drawable.sokoban_floor;
    public static final int sokoban_goal = R.drawable.sokoban_goal;
    public static final int sokoban_player = R.drawable.sokoban_player;
    public static final int sokoban_wall = R.drawable.sokoban_wall;
    public static final int sound_off = R.drawable.sound_off;
    public static final int sound_on = R.drawable.sound_on;

    /**
     * Private, so the class only serves its constants.
     */
    private DrawableIds() {
    }
}
