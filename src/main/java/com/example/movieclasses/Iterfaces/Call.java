/*
 * Callback contract: tic takes total and remaining seconds; finish takes nothing.
 */
package com.example.movieclasses.Iterfaces;

public interface Call {
    void tic(int totalSeconds, int secondsLeft);
    public void finish();
}
