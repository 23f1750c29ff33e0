/*
 * Robolectric tests for the math-expression game that open MathExpressionActivity from Start,
 * start a level from its menu, and read the GameView's expression text and card values. The right
 * card is found by working the expression out from its text, and cards are tapped at their
 * centres. The tests check the score, each card's private footer text, menu and game visibility,
 * and the exit dialog. They also check the expression's contrast and that every deal has exactly
 * one right card.
 */
package com.bradezo.gamespack.math_expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.bradezo.gamespack.Start;
import com.bradezo.gamespack.StartTest;
import com.bradezo.gamespack.Words;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import common.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class MathExpressionTest {

    /** Works the expression out from its text, e.g. "7 × 3 = ?" gives 21. */
    static int resultOf(String expression) {
        // The text splits on single spaces into operand, operator, operand, "=" and "?". Only +
        // and - are matched, and any other operator counts as multiplication, so "12 - 5 = ?"
        // gives 7.
        String[] parts = expression.split(" ");
        int a = Integer.parseInt(parts[0]);
        int b = Integer.parseInt(parts[2]);
        return parts[1].equals("+") ? a + b : parts[1].equals("-") ? a - b : a * b;
    }

    static int cardShowing(GameView view, boolean right) {
        int result = resultOf(view.expression);
        // With right true this finds the first card holding the result; with false, the first card
        // that does not. It returns -1 when no card qualifies.
        for (int i = 0; i < view.values.length; i++) {
            if ((view.values[i] == result) == right) {
                return i;
            }
        }
        return -1;
    }

    static void tapCard(GameView view, int index) {
        // Down and up share one timestamp at the card's centre, and each event is recycled after
        // dispatch.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action,
                    view.cards[index].getCenterX(), view.cards[index].getCenterY(), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    static Object footer(CardLabel card) throws Exception {
        // footerText is private, so it is read by reflection.
        Field field = CardLabel.class.getDeclaredField("footerText");
        field.setAccessible(true);
        return field.get(card);
    }

    static GameView startLevel(MathExpressionActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Idling the main looper lets the switch from menu to game finish before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(ViewIds.menu).getVisibility());
        ViewGroup game = activity.findViewById(ViewIds.gameView);
        assertEquals(View.VISIBLE, game.getVisibility());
        // The level's GameView is the game container's first child.
        return (GameView) game.getChildAt(0);
    }

    @Test
    public void levelsFromStartScoreMarkGoBackAndExit() throws Exception {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.math_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        MathExpressionActivity activity = Robolectric.buildActivity(MathExpressionActivity.class, intent).setup().get();

        GameView view = startLevel(activity, ViewIds.level4);
        // Level 4 deals four cards, and they are laid out with real sizes.
        assertEquals(4, view.cards.length);
        assertTrue(view.getWidth() > 0 && view.cards[3].getHeight() > 0);

        int wrong = cardShowing(view, false);
        tapCard(view, wrong);
        // A wrong card shows "Wrong" in its footer and scores nothing.
        assertEquals("Wrong", footer(view.cards[wrong]));
        assertEquals(0, view.score);

        String before = view.expression;
        tapCard(view, cardShowing(view, true));
        assertEquals(1, view.score);
        // A right card scores one, brings a new expression object and clears the earlier "Wrong"
        // footer.
        assertNotSame(before, view.expression);
        assertNull(footer(view.cards[wrong]));

        // Back from a game returns to the menu, and level 5 then deals five cards.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(ViewIds.menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(ViewIds.gameView).getVisibility());
        assertEquals(5, startLevel(activity, ViewIds.level5).cards.length);

        // A second back returns to the menu so the exit button can be clicked. Confirming the exit
        // finishes the activity.
        activity.onBackPressed();
        activity.findViewById(ViewIds.exit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theExpressionIsDarkOnALightGame() {
        Start start = Robolectric.buildActivity(Start.class).setup().get();
        StartTest.tap(start, ViewIds.math_button);
        Intent intent = shadowOf(start).getNextStartedActivity();
        MathExpressionActivity activity = Robolectric.buildActivity(MathExpressionActivity.class, intent).setup().get();
        GameView view = startLevel(activity, ViewIds.level3);

        // The whole window is drawn into a bitmap, so the pixel read shows what lies on screen
        // around the game view.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Beside the expression, on its line: what PlainLabel's black text is drawn on.
        int behind = screen.getPixel(at[0] + 1, at[1] + (int) view.expressionLabel.getCenterY());
        // 4.5 is the lowest contrast ratio allowed between black text and that background.
        assertTrue(Words.contrast(Color.BLACK, behind) >= 4.5);
    }

    @Test
    public void exactlyOneCardIsRight() {
        for (int level = 3; level <= 5; level++) {
            for (int round = 0; round < 200; round++) {
                // Views are built straight from the application context, 200 per level for levels
                // 3 to 5, so many random deals are checked.
                GameView view = new GameView(RuntimeEnvironment.getApplication(), level);
                int result = resultOf(view.expression);
                int right = 0;
                for (int i = 0; i < level; i++) {
                    if (view.values[i] == result) {
                        right++;
                    }
                    for (int j = 0; j < i; j++) {
                        // No two cards may hold the same value, so at most one can match the
                        // result.
                        assertFalse(view.values[i] == view.values[j]);
                    }
                }
                assertEquals(1, right);
            }
        }
    }
}
