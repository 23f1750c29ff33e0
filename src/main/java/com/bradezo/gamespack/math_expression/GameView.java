package com.bradezo.gamespack.math_expression;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

import sprites.SpriteHitTest;

/**
 * The math game: an expression whose result is missing, and one card per level step, of which
 * exactly one shows the result. The right card scores and brings a new expression; a wrong card is
 * marked on its footer.
 */
public class GameView extends View {

    private static final String[] OPERATORS = {"+", "-", "×"};
    private static final String WRONG = "Wrong";

    private final Random random = new Random();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    final PlainLabel expressionLabel = new PlainLabel();
    final PlainLabel scoreLabel = new PlainLabel();
    final CardLabel[] cards;
    // values[i] is shown on cards[i].
    final int[] values;
    String expression;
    int score = 0;
    private int result;

    public GameView(Context context, int level) {
        super(context);
        // The labels pass their centre x to drawText.
        paint.setTextAlign(Paint.Align.CENTER);
        // level is the card count and must be 1 to 11. Wrong values come from result-5..result+5
        // without result, which allows only 10 distinct ones. More cards would never finish the
        // loop below.
        cards = new CardLabel[level];
        values = new int[level];
        for (int i = 0; i < level; i++) {
            cards[i] = new CardLabel();
        }
        newExpression();
        showScore();
    }

    private void newExpression() {
        // Operands are 1..10, so results run from -9 to 100. Subtraction can give a negative
        // result.
        int a = 1 + random.nextInt(10);
        int b = 1 + random.nextInt(10);
        String operator = OPERATORS[random.nextInt(OPERATORS.length)];
        if (operator.equals("+")) {
            result = a + b;
        } else if (operator.equals("-")) {
            result = a - b;
        } else {
            result = a * b;
        }
        expression = a + " " + operator + " " + b + " = ?";
        expressionLabel.setText(expression);

        // The result goes on one card at random; the others get other numbers near it, no two alike.
        int right = random.nextInt(values.length);
        values[right] = result;
        for (int i = 0; i < values.length; i++) {
            if (i == right) {
                continue;
            }
            int value;
            do {
                // A candidate is within 5 of the result.
                value = result + random.nextInt(11) - 5;
            } while (value == result || shownBefore(value, i));
            values[i] = value;
        }
        for (int i = 0; i < cards.length; i++) {
            cards[i].setTopText(String.valueOf(values[i]));
            // Clears any "Wrong" mark left from the previous expression.
            cards[i].setFooterText(null);
        }
    }

    private boolean shownBefore(int value, int count) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    private void showScore() {
        scoreLabel.setText("Score: " + score);
    }

    /**
     * The expression on top, the cards in two rows below it, the score at the bottom.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float line = h * 0.12f;
        expressionLabel.setSize(w, line);
        expressionLabel.setPosition(w * 0.5f, line);
        scoreLabel.setSize(w, line * 0.6f);
        scoreLabel.setPosition(w * 0.5f, h - line * 0.5f);

        // Half the cards, rounded up, per row. Five cards give 3 columns, with 2 cards centred in
        // the second row.
        int columns = (cards.length + 1) / 2;
        float cardWidth = w / (float) columns;
        // Three text lines are reserved: two above the cards for the expression, one below for the
        // score.
        float cardHeight = (h - line * 3) / 2;
        for (int i = 0; i < cards.length; i++) {
            int row = i / columns;
            int column = i % columns;
            // A shorter second row is centred.
            int inRow = Math.min(columns, cards.length - row * columns);
            float left = (w - inRow * cardWidth) / 2;
            cards[i].setSize(cardWidth, cardHeight);
            // Cards start two lines down. The first row centres at 2*line + cardHeight/2.
            cards[i].setPosition(left + (column + 0.5f) * cardWidth, line * 2 + (row + 0.5f) * cardHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (CardLabel card : cards) {
            // The card itself; CardLabel draws its panel and texts over it.
            RectF body = card.getBounds();
            // Leaves a 4% gap on each side between neighbouring cards.
            body.inset(card.getWidth() * 0.04f, card.getHeight() * 0.04f);
            paint.setColor(Color.rgb(0x90, 0xca, 0xf9));
            canvas.drawRoundRect(body, body.width() * 0.1f, body.width() * 0.1f, paint);
            card.draw(canvas, paint);
        }
        expressionLabel.draw(canvas, paint);
        scoreLabel.draw(canvas, paint);
    }

    /**
     * A card is chosen when the finger lifts on it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        for (int i = 0; i < cards.length; i++) {
            if (SpriteHitTest.contains(cards[i], event.getX(), event.getY())) {
                // The wrong cards never hold the result, so only the right card scores.
                if (values[i] == result) {
                    score++;
                    showScore();
                    newExpression();
                } else {
                    cards[i].setFooterText(WRONG);
                }
                // Redraws for a hit only; a tap outside every card changes nothing.
                invalidate();
                break;
            }
        }
        return true;
    }

    /**
     * Nothing runs between taps, so there is nothing to stop.
     */
    public void pause() {
    }

    /**
     * Holds nothing beyond its labels, so there is nothing to free.
     */
    public void release() {
    }
}
