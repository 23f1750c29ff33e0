/*
 * Help screen opened from the board's help button: shows the help layout and lets its text view
 * scroll by touch, so long text can be read.
 */
package com.bradezo.gamespack.gomoku;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import common.LayoutIds;
import common.ViewIds;

public class GomokuHelp extends Activity {

    TextView helpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.gomokuHelp);

        this.helpText = findViewById(ViewIds.helpText);

        this.helpText.setMovementMethod(new ScrollingMovementMethod());
    }

}
