/*
 * Listener whose five methods report a time string, an unlock code and countdown events.
 */
package com.weldera.androidprison.prison;

public interface PrisonFunCallback {
    void countTimeUpdate(String time);
    void focusUnlock(int code);
    void countDownStart();
    void countDownLock();
    void stopCountDown();
}
