/*
 * Callback for the login outcome: the presenter sends 1 after a response and 0 on error.
 */
package com.welrefen.driving.daily.ui.user.listener;

/**
 * 로그인 결과
 */
public interface LoginResultListener {
    void onLoginResult(int resultCode);
}
