/*
 * Stand-in for the FFmpegKit library (not the real one): progress of a session.
 */
package com.arthenica.ffmpegkit;

/**
 * Holds only the time; the library's Statistics also reports frame number, fps, size, bitrate and
 * speed.
 */
public class Statistics {
    private final double time;

    public Statistics(double time) {
        this.time = time;
    }

    /** Position reached in the output, in milliseconds. */
    public double getTime() {
        return time;
    }
}
