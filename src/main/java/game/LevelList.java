package game;

import java.util.Arrays;
import java.util.List;

/**
 * The Sokoban levels, one map per entry, a row per string: '#' wall, ' ' floor, '.' goal,
 * '$' box, '*' box on a goal, '@' player, '+' player on a goal. Every row of a map is as long as
 * the first, and each map has as many goals as boxes.
 */
public class LevelList {
    /**
     * Level numbers are indexes here, starting at 0. Arrays.asList gives a fixed-size list:
     * entries may be replaced but not added or removed. Every map is walled all round, and off-map
     * cells count as walls as well.
     */
    public static List<String[]> entries = Arrays.asList(
            new String[] {
                    "########",
                    "#      #",
                    "#@ $  .#",
                    "#      #",
                    "########"},
            new String[] {
                    "#######",
                    "#.   .#",
                    "#  $  #",
                    "# $@  #",
                    "#     #",
                    "#######"},
            new String[] {
                    "########",
                    "###  ###",
                    "#  $.  #",
                    "# #$. ##",
                    "#  @   #",
                    "########"},
            new String[] {
                    "#######",
                    "#. #  #",
                    "# $   #",
                    "#.$$@ #",
                    "#.    #",
                    "#######"},
            new String[] {
                    "########",
                    "#  .   #",
                    "# $##$ #",
                    "#@ .*  #",
                    "# $##  #",
                    "#  .   #",
                    "########"});
}
