package com.bradezo.gamespack.math_expression;

/**
 * Which part of the math screen is shown.
 */
public enum ScreenState {
    Home, Game
}
