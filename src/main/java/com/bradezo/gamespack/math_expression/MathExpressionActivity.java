/*
 * Single-activity host for the math-expression game. It toggles between a menu of level buttons
 * and a container that holds one GameView. The screen field records which of the two is showing,
 * and onBackPressed uses it to either return to the menu or ask whether to exit. Choosing a level
 * always replaces any earlier GameView with a new one for that level.
 */
package com.bradezo.gamespack.math_expression;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import common.ViewIds;
import common.LayoutIds;
import common.StringRes;

public class MathExpressionActivity extends AppCompatActivity
        implements View.OnClickListener
{
    private LinearLayout menuLayout;
    private LinearLayout gameLayout;
    private GameView gameView;

    /**
     * Switched to Game by startGame and back to Home by onBackPressed.
     */
    private ScreenState screen = ScreenState.Home;

    /**
     * The previous GameView is released before the new one is built, and the container is emptied
     * so it holds only the new view.
     */
    private void startGame(int level) {
        screen = ScreenState.Game;

        menuLayout.setVisibility(View.GONE);
        gameLayout.setVisibility(View.VISIBLE);

        if (gameView != null) {
            gameView.release();
            gameView = null;
        }

        gameView = new GameView(this, level);

        gameLayout.removeAllViews();
        gameLayout.addView(gameView);
    }

    /**
     * Yes closes the activity; No just dismisses the dialog.
     */
    private void showExitDialog() {
        new AlertDialog
                .Builder(this)
                .setMessage(StringRes.exitMessage)
                .setPositiveButton(StringRes.exitPositiveAnswer, (dialog, id) -> {
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton(StringRes.exitNegativeAnswer, (dialog, id) -> dialog.dismiss())
                .create()
                .show();
    }

    @Override
    public void onBackPressed()
    {
        if(screen == ScreenState.Home)
        {
            showExitDialog();
        }
        else if(screen == ScreenState.Game)
        {
            screen = ScreenState.Home;

            menuLayout.setVisibility(View.VISIBLE);
            gameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The three level buttons map to levels 3, 4 and 5; any other id is ignored.
        if(id == ViewIds.level3) {
            startGame(3);
        }
        else if(id == ViewIds.level4) {
            startGame(4);
        }
        else if(id == ViewIds.level5) {
            startGame(5);
        }
        else if(id == ViewIds.exit) {
            showExitDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_math_expression);

        menuLayout = findViewById(ViewIds.menu);
        gameLayout = findViewById(ViewIds.gameView);

        Button level3Button = findViewById(ViewIds.level3);
        Button level4Button = findViewById(ViewIds.level4);
        Button level5Button = findViewById(ViewIds.level5);
        Button exitButton = findViewById(ViewIds.exit);

        level3Button.setOnClickListener(this);
        level4Button.setOnClickListener(this);
        level5Button.setOnClickListener(this);
        exitButton.setOnClickListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // onPause pauses a running game; before any level has started there is nothing to pause.
        if(gameView != null) {
            gameView.pause();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
