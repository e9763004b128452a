/*
 * Receives the intro's single numeric startup decision from the presenter.
 */
package com.welrefen.driving.daily.ui.intro.view;

public interface IntroView {
    void onUserChoice(int code);
}
