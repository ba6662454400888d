/*
 * Stand-in for the FFmpegKit library (not the real one): the states of a session.
 */
package com.arthenica.ffmpegkit;

public enum SessionState {
    CREATED, RUNNING, FAILED, COMPLETED
}
